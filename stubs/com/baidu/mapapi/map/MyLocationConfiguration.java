// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the location layer is shown.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class MyLocationConfiguration {

    /** NORMAL leaves the map where it is; FOLLOWING and COMPASS move its centre to each new location. */
    public enum LocationMode {
        NORMAL,
        FOLLOWING,
        COMPASS
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    /** The SDK wraps the marker in a BitmapDescriptor; here it is the bitmap itself. */
    public final Bitmap customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Bitmap customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
