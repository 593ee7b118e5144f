package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location client: location is a device, which is not here. The fix comes
 * from the system property baidu.location.fix="lat,lng[,city[,province]]" (for example
 * "31.2304,121.4737,上海市,上海市") and is reported as a GPS fix; with no such property each
 * request is reported as a failure (TypeCriteriaException). Results reach the listeners on the
 * main thread once per start or restart, and again every scan span (1 s or more) while started.
 */
public class LocationClient {
    public static final String FIX_PROPERTY = "baidu.location.fix";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = readFix();
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    /**
     * The context is ignored here; the SDK's client uses it to run its location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void restart() {
        start();
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    private BDLocation readFix() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String fix = System.getProperty(FIX_PROPERTY);
        String[] parts = fix == null ? new String[0] : fix.split(",");
        if (parts.length < 2) {
            return new BDLocation(BDLocation.TypeCriteriaException, "no location fix (" + FIX_PROPERTY + " is not set)",
                    time, mOption.coorType, Double.MIN_VALUE, Double.MIN_VALUE, null, null);
        }
        String city = parts.length > 2 ? parts[2].trim() : null;
        String province = parts.length > 3 ? parts[3].trim() : city;
        return new BDLocation(BDLocation.TypeGpsLocation, "fix from " + FIX_PROPERTY, time, mOption.coorType,
                Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), city, province);
    }
}
