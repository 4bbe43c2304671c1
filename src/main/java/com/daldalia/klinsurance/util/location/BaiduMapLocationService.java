/*
 * Gives every caller the same BaiduMapLocationManager: the first constructor call creates it in a
 * static field, and every instance afterwards only delegates to it. initLocation sets up the
 * manager and can start it at once. The getters return whatever the last accepted fix stored, or
 * null and 0 before any fix arrives or after stopLocation.
 */
package com.daldalia.klinsurance.util.location;

import android.content.Context;

public class BaiduMapLocationService {
    /**
     * Shared by all instances of this class and its subclasses.
     */
    protected static BaiduMapLocationManager baiduMapLocationManager;

    public BaiduMapLocationService() {
        if (baiduMapLocationManager == null) {
            baiduMapLocationManager = new BaiduMapLocationManager();
        }
    }

    /**
     * isStart is unboxed, so passing null throws.
     */
    public void initLocation(Context context, Boolean isStart) {
        baiduMapLocationManager.initLocation(context);
        if (isStart) {
            baiduMapLocationManager.startLocation();
        }
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        baiduMapLocationManager.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        baiduMapLocationManager.stopLocation();
    }

    /**
     * The getters return the shared manager's values; they are not copied into this instance.
     */
    public int getBackType() {
        return baiduMapLocationManager.getBackType();
    }

    public String getCityString() {
        return baiduMapLocationManager.getCityString();
    }

    public Double getLatitude() {
        return baiduMapLocationManager.getLatitude();
    }

    public Double getLongitude() {
        return baiduMapLocationManager.getLongitude();
    }

    public String getAddress() {
        return baiduMapLocationManager.getAddress();
    }

    public String getProvince() {
        return baiduMapLocationManager.getProvince();
    }

    public String getDistrict() {
        return baiduMapLocationManager.getDistrict();
    }

    public String getLocationCityCode() {
        return baiduMapLocationManager.getLocationCityCode();
    }
}
