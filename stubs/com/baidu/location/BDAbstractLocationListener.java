// Stand-in for the Baidu location SDK's BDAbstractLocationListener: receives what LocationClient delivers.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** Called on the main thread with a fix or a failure (see BDLocation.getLocType). */
    public abstract void onReceiveLocation(BDLocation location);
}
