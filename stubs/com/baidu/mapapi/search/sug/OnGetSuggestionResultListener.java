package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the Baidu place suggestion callback (the search service can't be had here; see
 * {@link SuggestionSearch}).
 */
public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
