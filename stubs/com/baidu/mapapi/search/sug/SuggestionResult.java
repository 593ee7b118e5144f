package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu place suggestion result (the search service can't be had here; see
 * {@link SuggestionSearch}).
 */
public class SuggestionResult extends SearchResult {
    private final List<SuggestionInfo> mSuggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        mSuggestions = suggestions;
        error = suggestions.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return mSuggestions;
    }

    /**
     * Only key and city here; the SDK's SuggestionInfo also has district, location and uid.
     */
    public static class SuggestionInfo {
        public String key;
        public String city;
    }
}
