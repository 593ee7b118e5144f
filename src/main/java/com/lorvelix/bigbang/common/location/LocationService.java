/*
 * Wraps one location client behind a lazily created singleton, built with the application context
 * and a fixed option set. Callers register weakly held listeners, then call requestLocation or
 * start. The client reports to mInnerLocationListener, which logs each result, stores successful
 * fixes through setLocation and forwards every result to the registered listeners. setLocation
 * calls stop, which halts the client only once no live listener remains, so updates continue while
 * any listener stays registered. The class also holds coordinate validity checks and the location
 * permission request flow.
 */
package com.lorvelix.bigbang.common.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorvelix.bigbang.base.activity.BaseActivity;
import com.lorvelix.bigbang.base.interfaces.PermissionRationalListener;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.utils.ContextUtils;
import com.lorvelix.utils.ListenerUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationService {
    private static final String TAG = "LocationService";

    /**
     * Requested update interval in milliseconds: 5 * 1000 = 5000.
     */
    private static final int INTERVAL_LOCATION = 5 * 1000;
    private LocationClient mLocationClient = null;
    /**
     * Last successful fix. It is null until the first GPS, offline, network or cache result
     * arrives, and the shown code never clears it afterwards.
     */
    private BDLocation mLocation = null;
    /**
     * Declared volatile so that the double-checked locking in getInstance cannot publish a
     * half-built instance to another thread.
     */
    private static volatile LocationService locationService;

    /**
     * Holds weak references, so registering a listener does not keep its owner alive; cleared
     * entries are skipped during dispatch.
     */
    private final List<WeakReference<BDAbstractLocationListener>> mLocationListeners = new ArrayList<>();
    private LocationClientOption locationClientOption;

    /**
     * Request code passed together with LOCATION_PERMISSION to requestPermissions.
     */
    private static final int CODE_LOCATION_PERMISSION_REQUEST = 1;

    /**
     * Phone state is requested alongside the two location permissions, both here and in the
     * permission check.
     */
    private static final String[] LOCATION_PERMISSION = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * The outer test skips the lock once the instance exists. The inner test stops two threads
     * that both saw null from each creating a client.
     */
    public static LocationService getInstance() {
        if (locationService == null) {
            synchronized (LocationService.class) {
                if (locationService == null) {
                    locationService = new LocationService(ContextUtils.getContext());
                }
            }
        }
        return locationService;
    }

    public BDLocation getLastLocation() {
        return mLocation;
    }

    /**
     * Stores the fix and then asks stop to halt the client; stop does nothing while any live
     * listener is registered.
     */
    private void setLocation(BDLocation bdLocation) {
        this.mLocation = bdLocation;
        CommonLogger.i(TAG, "Location Succeed->lat=" + bdLocation.getLatitude() + ", lng=" + bdLocation.getLongitude());
        stop();
    }

    private LocationService(Context context) {
        if (mLocationClient == null) {
            //使用ApplicationContext创建LocationClient
            mLocationClient = new LocationClient((context instanceof Application) ? context : context.getApplicationContext());
            mLocationClient.setLocOption(getDefaultLocationClientOption());
            // mInnerLocationListener is already non-null here: field initializers run before the
            // constructor body, even though the field is declared further down.
            mLocationClient.registerLocationListener(mInnerLocationListener);
        }
    }

    /**
     * The only listener registered directly with the client at construction; it fans results out
     * to the weak listener list.
     */
    private BDAbstractLocationListener mInnerLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            VdsAgent.onReceiveLocation(this, bdLocation);
            CommonLogger.i(TAG, "location result=" + bdLocation);
            // Null results are logged, forwarded and then dropped.
            if (bdLocation == null) {
                dispatchLocation(bdLocation);
                return;
            }
            // Logs the full address details before the result type is examined.
            printLocationInfo(bdLocation);
            // getLocType holds either a success type or an error type. The four success types
            // (GPS, offline, network and cache) store the fix; every other type is only logged.
            int errorCode = bdLocation.getLocType();
            if (BDLocation.TypeNone == errorCode) {
            } else if (BDLocation.TypeGpsLocation == errorCode) {// GPS定位结果
                CommonLogger.i(TAG, "GpsLocation Succeed->lat=" + bdLocation.getLatitude() + ", lng=" + bdLocation.getLongitude());
                setLocation(bdLocation);
            } else if (BDLocation.TypeOffLineLocation == errorCode) { // 离线定位结果
                CommonLogger.i(TAG, "offlineLocation Succeed->lat=" + bdLocation.getLatitude() + ", lng=" + bdLocation.getLongitude());
                setLocation(bdLocation);
            } else if (BDLocation.TypeNetWorkLocation == errorCode) { // 网络定位结果
                CommonLogger.i(TAG, "netWorkLocation Succeed->lat=" + bdLocation.getLatitude() + ", lng=" + bdLocation.getLongitude());
                setLocation(bdLocation);
            } else if (BDLocation.TypeCacheLocation == errorCode) { // 缓存定位结果
                CommonLogger.i(TAG, "cacheLocation Succeed->lat=" + bdLocation.getLatitude() + ", lng=" + bdLocation.getLongitude());
                setLocation(bdLocation);
            } else if (BDLocation.TypeNetWorkException == errorCode) {
                CommonLogger.e(TAG, "failed to get location, is network available?");
            } else if (BDLocation.TypeCriteriaException == errorCode) {
                CommonLogger.e(TAG, "failed to get location, check your phone in flying mode?");
            } else {
                CommonLogger.i(TAG, "Location failed, locType=" + errorCode);
            }
            // Every non-null result, success or failure, reaches the registered listeners, after
            // setLocation may already have stopped the client.
            dispatchLocation(bdLocation);
        }
    };

    private void dispatchLocation(BDLocation bdLocation) {
        // Iterates over a copy, so a listener that registers or unregisters during its callback
        // does not disturb the loop.
        for (WeakReference<BDAbstractLocationListener> ref : new ArrayList<>(mLocationListeners)) {
            BDAbstractLocationListener listener = ref == null ? null : ref.get();
            if (listener != null) {
                listener.onReceiveLocation(bdLocation);
            }
        }
    }

    /**
     * Logs the address fields for every result. It then adds a second line with speed, satellites
     * and altitude for GPS fixes, or with operator and altitude for network fixes; other types get
     * only the first line.
     */
    private void printLocationInfo(BDLocation bdLocation) {
        if (bdLocation == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("\nlocTime=");
        sb.append(bdLocation.getTime());
        sb.append(", locType=");
        sb.append(bdLocation.getLocType());
        sb.append(", locTypeDesc=");
        sb.append(bdLocation.getLocTypeDescription());
        sb.append(", locDirection=");
        sb.append(bdLocation.getDirection());
        sb.append(", \nlocCoordType=");
        sb.append(bdLocation.getCoorType());
        sb.append(", latitude=");
        sb.append(bdLocation.getLatitude());
        sb.append(", longitude=");
        sb.append(bdLocation.getLongitude());
        sb.append(", locRadius=");
        sb.append(bdLocation.getRadius());
        sb.append(", \nlocCountry=");
        sb.append(bdLocation.getCountry());
        sb.append(", locCountryCode=");
        sb.append(bdLocation.getCountryCode());
        sb.append(", locProvince=");
        sb.append(bdLocation.getProvince());
        sb.append(", locAdCode=");
        sb.append(bdLocation.getAdCode());
        sb.append(", \nlocCity=");
        sb.append(bdLocation.getCity());
        sb.append(", locCityCode=");
        sb.append(bdLocation.getCityCode());
        sb.append(", locDistrict=");
        sb.append(bdLocation.getDistrict());
        sb.append(", locStreet=");
        sb.append(bdLocation.getStreet());
        sb.append(", locStreetNumber=");
        sb.append(bdLocation.getStreetNumber());
        sb.append(", \nlocAddrStr=");
        sb.append(bdLocation.getAddrStr());
        sb.append(", locDesc=");
        sb.append(bdLocation.getLocationDescribe());
        CommonLogger.i(TAG, sb.toString());

        sb = new StringBuilder();
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("locType=");
            sb.append(bdLocation.getLocType());

            sb.append(", speed=");
            sb.append(bdLocation.getSpeed());

            sb.append(", satelliteNumber=");
            sb.append(bdLocation.getSatelliteNumber());

            sb.append(", altitude=");
            sb.append(bdLocation.getAltitude());

            sb.append(", gpsAccuracy=");
            sb.append(bdLocation.getGpsAccuracyStatus());
            CommonLogger.i(TAG, sb.toString());
        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("locType=");
            sb.append(bdLocation.getLocType());

            sb.append(", operator=");
            sb.append(bdLocation.getOperators());

            sb.append(", altitude=");
            double altitude = bdLocation.getAltitude();
            if (bdLocation.hasAltitude()) {
                altitude = bdLocation.getAltitude();
            }
            sb.append(altitude);
            CommonLogger.i(TAG, sb.toString());
        }
    }

    /**
     * Builds the options once and caches them in locationClientOption, so repeated calls return
     * the same object.
     */
    private LocationClientOption getDefaultLocationClientOption() {
        if (locationClientOption == null) {
            locationClientOption = new LocationClientOption();
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式:Hight_Accuracy(高精度), Battery_Saving(低功耗), Device_Sensors(仅设备)
            locationClientOption.setCoorType("gcj02");//设置返回值的坐标类型
            locationClientOption.setScanSpan(INTERVAL_LOCATION);//设置发起定位请求间隔时间 5000ms
            locationClientOption.setIsNeedAddress(true);//设置定位结果包含地址信息
            locationClientOption.setIsNeedLocationDescribe(true);//设置定位结果包含地址描述
            locationClientOption.setNeedDeviceDirect(true);//设置定位结果包含手机方向

            locationClientOption.setLocationNotify(true);

            locationClientOption.setIgnoreKillProcess(false);//设置是否在stop的时候杀死这个进程，默认(建议)不杀死，即setIgnoreKillProcess(true)
            locationClientOption.setIsNeedLocationDescribe(true);//设置定位结果包含地址描述
            locationClientOption.setIsNeedLocationPoiList(true);//设置是否需要 POI 结果，可以在 BDLocation 中获取周边 POI 信息。
            locationClientOption.SetIgnoreCacheException(false);//设置是否收集CRASH信息，默认收集，即参数为false
            locationClientOption.setOpenGps(true);//设置是否打开gps进行定位
            locationClientOption.setIsNeedAltitude(false);//设置定位结果是否包含海拔信息
            locationClientOption.setOpenAutoNotifyMode();
        }
        return locationClientOption;
    }


    /**
     * The listener is tracked weakly and the inner listener forwards results to it. It therefore
     * receives every raw result, failures included. Returns false only for null.
     */
    public boolean registerListener(BDAbstractLocationListener l) {
        if (l != null) {
            ListenerUtils.registerListener(mLocationListeners, l);
            return true;
        }
        return false;
    }

    /**
     * Removes the listener from the weak list and also from the client itself; returns false only
     * for null.
     */
    public boolean unRegisterListener(BDAbstractLocationListener l) {
        if (l != null) {
            ListenerUtils.unregisterListener(mLocationListeners, l);
            mLocationClient.unRegisterLocationListener(l);
            return true;
        }
        return false;
    }

    /**
     * 请求定位
     */
    public void requestLocation(boolean isRestart) {
        // If the client is already running, it is restarted only when isRestart is true; otherwise
        // the client is started.
        if (mLocationClient != null) {
            if (mLocationClient.isStarted()) {
                CommonLogger.i(TAG, "location is started, no need to start again");
                if (isRestart) {
                    mLocationClient.restart();
                }
            } else {
                CommonLogger.i(TAG, "start location");
                mLocationClient.start();
            }
        } else {
            CommonLogger.e(TAG, "location service is not available");
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        // Halts the client only when no live listener remains, so listeners that stay registered
        // keep receiving results at the 5000 ms scan span.
        if (mLocationClient != null && !ListenerUtils.hasValidListener(mLocationListeners)) {
            CommonLogger.e(TAG, "stop location");
            mLocationClient.stop();
        }
    }

    /**
     * 启动定位
     */
    public void start() {
        // Does nothing if the client is already running; otherwise it calls stop and then start on
        // the client.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            CommonLogger.i(TAG, "start location");
            mLocationClient.stop();
            mLocationClient.start();
        }
    }

    /**
     * A point is valid unless both coordinates are 0.0 or either one equals Double.MIN_VALUE. For
     * example, (0.0, 0.0) gives false, while (0.0, 116.4) gives true because only one coordinate
     * is zero.
     */
    public boolean locationIsValid(double latitude, double longitude) {
        if ((latitude != 0.0d || longitude != 0.0d) && latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same test as the two-argument overload to the location's coordinates; a null
     * location gives false.
     */
    public boolean locationIsValid(BDLocation bdLocation) {
        if (bdLocation == null) {
            return false;
        }

        double latitude = bdLocation.getLatitude();
        double longitude = bdLocation.getLongitude();
        if ((latitude != 0.0d || longitude != 0.0d) && latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the last fix stored by setLocation, so the result is false before any successful
     * result.
     */
    public boolean locationIsValid() {
        if (mLocation == null) {
            return false;
        }
        return locationIsValid(mLocation.getLatitude(), mLocation.getLongitude());
    }

    /**
     * Delegates to the activity with the three permissions in LOCATION_PERMISSION.
     */
    public boolean checkLocationPermission(BaseActivity activity) {
        return activity.checkPermissions(LOCATION_PERMISSION);
    }

    /**
     * Maps the activity's three outcomes onto the callback. A plain denial calls onFailed(false),
     * a failure on the rationale path calls onFailed(true), and a grant calls onSuccess; with a
     * null callback the result is ignored.
     */
    public void requestLocationPermission(BaseActivity activity, final OnLocationPermissionCallback callback) {
        activity.requestPermissions(LOCATION_PERMISSION, CODE_LOCATION_PERMISSION_REQUEST, new PermissionRationalListener() {
            @Override
            public void onResultFailed(int requestCode, int[] grantResults) {
                if (callback != null) {
                    callback.onFailed(false);
                }
            }

            @Override
            public void onRationalFailed(int requestCode, int[] grantResults) {
                if (callback != null) {
                    callback.onFailed(true);
                }
            }

            @Override
            public void onResultSuccess(int requestCode) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
