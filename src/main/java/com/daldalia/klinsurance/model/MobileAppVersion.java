/*
 * Describes one mobile app version as a serializable bean with getters and setters and no logic of
 * its own.
 */
package com.daldalia.klinsurance.model;

import java.io.Serializable;

public class MobileAppVersion implements Serializable {

    /**
     * Kept constant so Java serialization accepts older streams of this class as long as its
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These fields are public, so callers can read or write them directly without going through
     * the accessors.
     */
    public String appVersionId;

    public int appType;

    public String appVersion;

    /**
     * Boxed and private, so it can be null until set.
     */
    private Integer totalSize;

    public String appAndroidUrl;

    public String remark;

    public String getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppAndroidUrl() {
        return appAndroidUrl;
    }

    public void setAppAndroidUrl(String appAndroidUrl) {
        this.appAndroidUrl = appAndroidUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Integer totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Static, so it returns the serialization constant without needing an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
