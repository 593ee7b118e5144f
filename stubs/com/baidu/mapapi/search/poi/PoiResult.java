package com.baidu.mapapi.search.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Baidu place search result (the search service can't be had here; see
 * {@link PoiSearch}).
 */
public class PoiResult extends SearchResult implements Parcelable {
    /**
     * Only the place list is kept; the SDK's paging counts, such as getTotalPageNum, are absent
     * here.
     */
    private List<PoiInfo> mPois;

    public PoiResult(List<PoiInfo> pois) {
        mPois = pois;
        error = pois.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    protected PoiResult(Parcel in) {
        error = ERRORNO.values()[in.readInt()];
        status = in.readInt();
        mPois = in.createTypedArrayList(PoiInfo.CREATOR);
    }

    public List<PoiInfo> getAllPoi() {
        return mPois;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error.ordinal());
        dest.writeInt(status);
        dest.writeTypedList(mPois);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PoiResult> CREATOR = new Creator<PoiResult>() {
        @Override
        public PoiResult createFromParcel(Parcel in) {
            return new PoiResult(in);
        }

        @Override
        public PoiResult[] newArray(int size) {
            return new PoiResult[size];
        }
    };
}
