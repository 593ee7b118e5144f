package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu place search callback (the search service can't be had here; see
 * {@link PoiSearch}).
 */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
