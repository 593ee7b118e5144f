package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the Baidu place suggestion request (the search service can't be had here; see
 * {@link SuggestionSearch}).
 */
public class SuggestionSearchOption {
    /**
     * Plain public fields, where the SDK's option sets these through keyword and city methods.
     */
    public String mKeyword;
    public String mCity;
}
