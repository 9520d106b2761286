package com.renneria.mm_sdk.db;

/**
 * Entity mapped to table "GENERAL".
 */
public class General {

    /**
     * Boxed so an entity not yet inserted can hold null. The setters below accept null even for
     * not-null columns, so a missing value only fails when the row is written.
     */
    private Long id;
    /** Not-null value. */
    private String mid;
    /** Not-null value. */
    private String adId;
    /** Not-null value. */
    private String adIdSetting;
    /** Not-null value. */
    private String deviceToken;
    /** Not-null value. */
    private String appName;
    /** Not-null value. */
    private String appPackageName;
    /** Not-null value. */
    private String appVersionName;
    /** Not-null value. */
    private String appVersionCode;
    /** Not-null value. */
    private String sdkVersionCode;
    /** Not-null value. */
    private String brandName;
    /** Not-null value. */
    private String modelName;
    /** Not-null value. */
    private String apiLevel;
    /** Not-null value. */
    private String displayHeight;
    /** Not-null value. */
    private String displayWidth;
    /** Not-null value. */
    private String errorDetail;
    /** Not-null value. */
    private String loggingDate;

    /**
     * Leaves every field null, including the not-null ones. Each of those must be set before the
     * entity is inserted.
     */
    public General() {
    }

    /**
     * All arguments after id are Strings in a fixed order. Swapping two of them still compiles and
     * stores each value under the other column, so callers must keep this order.
     */
    public General(Long id, String mid, String adId, String adIdSetting, String deviceToken, String appName, String appPackageName, String appVersionName, String appVersionCode, String sdkVersionCode, String brandName, String modelName, String apiLevel, String displayHeight, String displayWidth, String errorDetail, String loggingDate) {
        this.id = id;
        this.mid = mid;
        this.adId = adId;
        this.adIdSetting = adIdSetting;
        this.deviceToken = deviceToken;
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.sdkVersionCode = sdkVersionCode;
        this.brandName = brandName;
        this.modelName = modelName;
        // apiLevel, displayHeight and displayWidth are stored as text. Any ordering or comparison
        // in a query follows string order, so "9" sorts after "10".
        this.apiLevel = apiLevel;
        this.displayHeight = displayHeight;
        this.displayWidth = displayWidth;
        this.errorDetail = errorDetail;
        // loggingDate is text too. Its format is set by whoever writes it, and sorting by it gives
        // time order only if that format is fixed-width and year-first.
        this.loggingDate = loggingDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getMid() {
        return mid;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMid(String mid) {
        this.mid = mid;
    }

    /** Not-null value. */
    public String getAdId() {
        return adId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /** Not-null value. */
    public String getAdIdSetting() {
        return adIdSetting;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAdIdSetting(String adIdSetting) {
        this.adIdSetting = adIdSetting;
    }

    /** Not-null value. */
    public String getDeviceToken() {
        return deviceToken;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /** Not-null value. */
    public String getAppName() {
        return appName;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** Not-null value. */
    public String getAppPackageName() {
        return appPackageName;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    /** Not-null value. */
    public String getAppVersionName() {
        return appVersionName;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /** Not-null value. */
    public String getAppVersionCode() {
        return appVersionCode;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    /** Not-null value. */
    public String getSdkVersionCode() {
        return sdkVersionCode;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSdkVersionCode(String sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    /** Not-null value. */
    public String getBrandName() {
        return brandName;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /** Not-null value. */
    public String getModelName() {
        return modelName;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /** Not-null value. */
    public String getApiLevel() {
        return apiLevel;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setApiLevel(String apiLevel) {
        this.apiLevel = apiLevel;
    }

    /** Not-null value. */
    public String getDisplayHeight() {
        return displayHeight;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDisplayHeight(String displayHeight) {
        this.displayHeight = displayHeight;
    }

    /** Not-null value. */
    public String getDisplayWidth() {
        return displayWidth;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDisplayWidth(String displayWidth) {
        this.displayWidth = displayWidth;
    }

    /** Not-null value. */
    public String getErrorDetail() {
        return errorDetail;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /** Not-null value. */
    public String getLoggingDate() {
        return loggingDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLoggingDate(String loggingDate) {
        this.loggingDate = loggingDate;
    }

}
