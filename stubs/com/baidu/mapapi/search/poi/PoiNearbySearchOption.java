package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu nearby place search request (the search service can't be had here; see
 * {@link PoiSearch}).
 */
public class PoiNearbySearchOption {
    LatLng mLocation;
    int mRadius;
    String mKeyword;
    String mTag;
    /**
     * There is no page number setter here, unlike the SDK's option, so a search only ever gives
     * the first page.
     */
    int mPageCapacity = 10;
    public PoiSortType sortType;

    public PoiNearbySearchOption location(LatLng location) {
        mLocation = location;
        return this;
    }

    /**
     * In metres; 0 or less means no limit.
     */
    public PoiNearbySearchOption radius(int radius) {
        mRadius = radius;
        return this;
    }

    public PoiNearbySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public PoiNearbySearchOption tag(String tag) {
        mTag = tag;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity) {
        mPageCapacity = pageCapacity;
        return this;
    }
}
