// Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener. Only the reverse result is ever delivered here.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
