// Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener. Only onGetPoiResult is ever called here;
// the detail and indoor searches are not provided.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
