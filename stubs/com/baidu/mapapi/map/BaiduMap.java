// Stand-in for the Baidu map SDK's BaiduMap: the state of a MapView (status, location layer, click listener).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapClickListener {
        /** A tap on the map away from any base-map POI, with the point under the finger. */
        void onMapClick(LatLng point);

        /** A tap on a base-map POI. */
        void onMapPoiClick(MapPoi poi);
    }

    private final MapView view;
    // The SDK opens on Beijing at level 12.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    OnMapClickListener clickListener;
    boolean myLocationEnabled;
    MyLocationConfiguration locationConfig;
    MyLocationData locationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration config) {
        locationConfig = config;
        follow();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        follow();
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        LatLng target = s.target != null ? s.target : status.target;
        // The SDK's zoom levels run from 4 to 21.
        float zoom = Float.isNaN(s.zoom) ? status.zoom : Math.max(4f, Math.min(21f, s.zoom));
        status = new MapStatus(target, zoom);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** In FOLLOWING and COMPASS modes the map centre goes to the shown location. */
    private void follow() {
        if (myLocationEnabled && locationData != null && locationConfig != null
                && locationConfig.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            status = new MapStatus(new LatLng(locationData.latitude, locationData.longitude), status.zoom);
        }
        view.invalidate();
    }

    /** MapView.onDestroy: the map no longer reports taps nor shows the location layer. */
    void destroy() {
        clickListener = null;
        myLocationEnabled = false;
    }
}
