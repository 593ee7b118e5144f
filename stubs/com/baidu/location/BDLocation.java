package com.baidu.location;

/**
 * Stand-in for a Baidu location result (the SDK can't be had here; see {@link LocationClient}).
 * It carries what the fix setting gives: the coordinates, the city and the province; what a real
 * device would add (speed, satellites, street, ...) stays empty.
 */
public class BDLocation {
    /**
     * These codes run from 0 to 6 here, while Baidu's SDK uses 61 for GPS, 161 for network, 66 for
     * offline, 65 for cache, 63 for network exception and 62 for criteria exception. Only checks
     * made through the constants behave the same as with the SDK.
     */
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeCacheLocation = 4;
    public static final int TypeNetWorkException = 5;
    public static final int TypeCriteriaException = 6;

    private final int locType;
    private final String description;
    private final String time;
    private final String coorType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String province;

    BDLocation(int locType, String description, String time, String coorType, double latitude,
               double longitude, String city, String province) {
        this.locType = locType;
        this.description = description;
        this.time = time;
        this.coorType = coorType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.province = province;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return description;
    }

    /**
     * Returns the same text as getLocTypeDescription here; the SDK gives a description of the
     * place.
     */
    public String getLocationDescribe() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getCoorType() {
        return coorType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return null;
    }

    public String getCountryCode() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public float getRadius() {
        return 0f;
    }

    public float getDirection() {
        return 0f;
    }

    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public double getAltitude() {
        return 0d;
    }

    public boolean hasAltitude() {
        return false;
    }

    public int getGpsAccuracyStatus() {
        return 0;
    }

    public int getOperators() {
        return 0;
    }

    public String getAdCode() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", lat=" + latitude + ", lng=" + longitude + ", city=" + city + "}";
    }
}
