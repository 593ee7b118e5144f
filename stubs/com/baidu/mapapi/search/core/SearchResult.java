package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search result base (the search service can't be had here; see
 * {@link Places}).
 */
public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;
    public int status;

    /**
     * Only two codes here; the SDK's ERRORNO has more, such as a network error.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
