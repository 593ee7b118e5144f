package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for a Baidu place search reply type (the search service can't be had here; see
 * {@link PoiSearch}). The app asks for no such search, so it only names the type.
 */
public class PoiDetailResult extends SearchResult {
}
