package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu place suggestions, whose service can't be had here: the names of the
 * places in {@link Places} that match the keyword within the city, answered on the main thread.
 */
public class SuggestionSearch {
    /**
     * Suggestions come from the fixed list in Places, not from Baidu's servers, and the SDK's
     * destroy is absent here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option.mKeyword == null || option.mKeyword.isEmpty()) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
        for (PoiInfo info : Places.find(option.mCity, option.mKeyword)) {
            SuggestionResult.SuggestionInfo suggestion = new SuggestionResult.SuggestionInfo();
            suggestion.key = info.name;
            suggestion.city = info.city;
            suggestions.add(suggestion);
        }
        final SuggestionResult result = new SuggestionResult(suggestions);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }
}
