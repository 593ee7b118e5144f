package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu place search order (the search service can't be had here; see
 * {@link PoiSearch}). Without it, results keep the place list's order.
 */
public enum PoiSortType {
    /**
     * The SDK's comprehensive order is absent here.
     */
    distance_from_near_to_far
}
