// Stand-in for the Baidu map SDK's SDKInitializer: nothing to start here, the calls are taken and do nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Empty, and setCoordType below ignores its argument, whereas the SDK's initialize checks the
     * app key and starts its map engine.
     */
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
    }
}
