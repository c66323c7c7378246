// Stand-in for the Baidu map SDK's MapStatus: the map's centre and zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Zoom only; the SDK's builder also sets target, rotate and overlook.
     */
    public static final class Builder {
        // NaN: the zoom was not set, the map keeps its own.
        private float zoom = Float.NaN;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** A status without target keeps the map's centre where it is. */
        public MapStatus build() {
            return new MapStatus(null, zoom);
        }
    }
}
