package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu place search, whose service can't be had here: a nearby search over the
 * small place list in {@link Places} (keyword or tag, within the radius of the centre, nearest
 * first when asked, the first page of pageCapacity places), answered on the main thread.
 */
public class PoiSearch {
    /**
     * Results come from the fixed list in Places, not from Baidu's servers, and the SDK's destroy
     * and searchInCity are absent here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        if (option.mLocation == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo info : Places.find(null, option.mKeyword, option.mTag)) {
            if (option.mRadius <= 0 || DistanceUtil.getDistance(option.mLocation, info.location) <= option.mRadius) {
                found.add(info);
            }
        }
        if (option.sortType == PoiSortType.distance_from_near_to_far) {
            Collections.sort(found, new Comparator<PoiInfo>() {
                @Override
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(DistanceUtil.getDistance(option.mLocation, a.location),
                            DistanceUtil.getDistance(option.mLocation, b.location));
                }
            });
        }
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(0, Math.min(found.size(), Math.max(0, option.mPageCapacity)))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }
}
