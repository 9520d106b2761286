package com.renneria.mm_sdk.db;

/**
 * Entity mapped to table "SDK_SETTING".
 */
public class SdkSetting {

    /**
     * This is the only field with no not-null note. It stays null after the no-arg constructor and
     * is returned unchanged by getRowId.
     */
    private Long rowId;
    /** Not-null value. */
    private String beaconInfoIsEnable;
    /** Not-null value. */
    private String browserHistoryIsEnable;
    /** Not-null value. */
    private String browserHistoryFrequency;
    /** Not-null value. */
    private String browserBookmarkIsEnable;
    /** Not-null value. */
    private String browserBookmarkFrequency;
    /** Not-null value. */
    private String installAppIsEnable;
    /** Not-null value. */
    private String installAppFrequency;
    /** Not-null value. */
    private String appTaskIsEnable;
    /** Not-null value. */
    private String appTaskFrequency;
    /** Not-null value. */
    private String locationInfoIsEnable;
    /** Not-null value. */
    private String locationInfoPrecision;
    /** Not-null value. */
    private String locationInfoFrequency;
    /** Not-null value. */
    private String deviceBluetoothIsEnable;
    /** Not-null value. */
    private String deviceBluetoothFrequency;
    /** Not-null value. */
    private String deviceLocationIsEnable;
    /** Not-null value. */
    private String deviceLocationFrequency;
    /** Not-null value. */
    private String deviceWifiIsEnable;
    /** Not-null value. */
    private String deviceWifiFrequency;
    /** Not-null value. */
    private String geofenceInfoIsEnable;
    /** Not-null value. */
    private String debugInfoIsEnable;
    /** Not-null value. */
    private String generalInfoIsEnable;
    /** Not-null value. */
    private String sdkSettingInfoIsEnable;
    /** Not-null value. */
    private String startingLogTypeCheckServiceIsEnable;
    /** Not-null value. */
    private String startingLogTypeCheckServiceFrequency;
    /** Not-null value. */
    private String dropPixelServiceIsEnable;
    /** Not-null value. */
    private String dropPixelServiceFrequency;
    /** Not-null value. */
    private String deviceTokenSendServiceIsEnable;
    /** Not-null value. */
    private String deviceTokenSendServiceFrequency;
    /** Not-null value. */
    private String locationInfoSendServiceIsEnable;
    /** Not-null value. */
    private String locationInfoSendServiceFrequency;
    /** Not-null value. */
    private String locationInfoSendServicePrecision;
    /** Not-null value. */
    private String sendFrequency;
    /** Not-null value. */
    private String sendNetworkType;
    /** Not-null value. */
    private String loggingPeriod;
    /** Not-null value. */
    private String loggingDate;
    /** Not-null value. */
    private String notificationSettingIsEnable;
    /** Not-null value. */
    private String notificationSettingNotificationTime;
    /** Not-null value. */
    private String notificationSettingNotificationFrequency;
    /** Not-null value. */
    private String notificationSettingNotificationTimes;

    /**
     * This leaves every field null, including those noted as not-null. Each of them has to be set
     * through its setter before the row is saved.
     */
    public SdkSetting() {
    }

    /**
     * Every argument after rowId is a String and is bound by position in field order. Swapping two
     * of them, for example an IsEnable and its Frequency, still compiles and stores each value in
     * the other column.
     */
    public SdkSetting(Long rowId, String beaconInfoIsEnable, String browserHistoryIsEnable, String browserHistoryFrequency, String browserBookmarkIsEnable, String browserBookmarkFrequency, String installAppIsEnable, String installAppFrequency, String appTaskIsEnable, String appTaskFrequency, String locationInfoIsEnable, String locationInfoPrecision, String locationInfoFrequency, String deviceBluetoothIsEnable, String deviceBluetoothFrequency, String deviceLocationIsEnable, String deviceLocationFrequency, String deviceWifiIsEnable, String deviceWifiFrequency, String geofenceInfoIsEnable, String debugInfoIsEnable, String generalInfoIsEnable, String sdkSettingInfoIsEnable, String startingLogTypeCheckServiceIsEnable, String startingLogTypeCheckServiceFrequency, String dropPixelServiceIsEnable, String dropPixelServiceFrequency, String deviceTokenSendServiceIsEnable, String deviceTokenSendServiceFrequency, String locationInfoSendServiceIsEnable, String locationInfoSendServiceFrequency, String locationInfoSendServicePrecision, String sendFrequency, String sendNetworkType, String loggingPeriod, String loggingDate, String notificationSettingIsEnable, String notificationSettingNotificationTime, String notificationSettingNotificationFrequency, String notificationSettingNotificationTimes) {
        // The values are assigned as given, with no null check, trimming or format check, so a
        // null here stays null until a setter replaces it.
        this.rowId = rowId;
        this.beaconInfoIsEnable = beaconInfoIsEnable;
        this.browserHistoryIsEnable = browserHistoryIsEnable;
        this.browserHistoryFrequency = browserHistoryFrequency;
        this.browserBookmarkIsEnable = browserBookmarkIsEnable;
        this.browserBookmarkFrequency = browserBookmarkFrequency;
        this.installAppIsEnable = installAppIsEnable;
        this.installAppFrequency = installAppFrequency;
        this.appTaskIsEnable = appTaskIsEnable;
        this.appTaskFrequency = appTaskFrequency;
        this.locationInfoIsEnable = locationInfoIsEnable;
        this.locationInfoPrecision = locationInfoPrecision;
        this.locationInfoFrequency = locationInfoFrequency;
        this.deviceBluetoothIsEnable = deviceBluetoothIsEnable;
        this.deviceBluetoothFrequency = deviceBluetoothFrequency;
        this.deviceLocationIsEnable = deviceLocationIsEnable;
        this.deviceLocationFrequency = deviceLocationFrequency;
        this.deviceWifiIsEnable = deviceWifiIsEnable;
        this.deviceWifiFrequency = deviceWifiFrequency;
        this.geofenceInfoIsEnable = geofenceInfoIsEnable;
        this.debugInfoIsEnable = debugInfoIsEnable;
        this.generalInfoIsEnable = generalInfoIsEnable;
        this.sdkSettingInfoIsEnable = sdkSettingInfoIsEnable;
        this.startingLogTypeCheckServiceIsEnable = startingLogTypeCheckServiceIsEnable;
        this.startingLogTypeCheckServiceFrequency = startingLogTypeCheckServiceFrequency;
        this.dropPixelServiceIsEnable = dropPixelServiceIsEnable;
        this.dropPixelServiceFrequency = dropPixelServiceFrequency;
        this.deviceTokenSendServiceIsEnable = deviceTokenSendServiceIsEnable;
        this.deviceTokenSendServiceFrequency = deviceTokenSendServiceFrequency;
        this.locationInfoSendServiceIsEnable = locationInfoSendServiceIsEnable;
        this.locationInfoSendServiceFrequency = locationInfoSendServiceFrequency;
        this.locationInfoSendServicePrecision = locationInfoSendServicePrecision;
        this.sendFrequency = sendFrequency;
        this.sendNetworkType = sendNetworkType;
        this.loggingPeriod = loggingPeriod;
        this.loggingDate = loggingDate;
        this.notificationSettingIsEnable = notificationSettingIsEnable;
        this.notificationSettingNotificationTime = notificationSettingNotificationTime;
        this.notificationSettingNotificationFrequency = notificationSettingNotificationFrequency;
        this.notificationSettingNotificationTimes = notificationSettingNotificationTimes;
    }

    public Long getRowId() {
        return rowId;
    }

    /**
     * Any Long is accepted, null included, and nothing here keeps two instances from carrying the
     * same rowId.
     */
    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    /** Not-null value. */
    public String getBeaconInfoIsEnable() {
        // Getters return the field exactly as stored. Despite the note, this is null when neither
        // the full constructor nor the setter has supplied a value.
        return beaconInfoIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setBeaconInfoIsEnable(String beaconInfoIsEnable) {
        // Nothing in this class rejects null. The note above is the only thing that holds the
        // not-null rule for this and every other setter.
        this.beaconInfoIsEnable = beaconInfoIsEnable;
    }

    /** Not-null value. */
    public String getBrowserHistoryIsEnable() {
        // Flags are kept as text, and any string is accepted, so "true", "1" and "yes" are all
        // stored unchanged. How they are read is decided by the code that reads them.
        return browserHistoryIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setBrowserHistoryIsEnable(String browserHistoryIsEnable) {
        this.browserHistoryIsEnable = browserHistoryIsEnable;
    }

    /** Not-null value. */
    public String getBrowserHistoryFrequency() {
        // Frequencies are text as well, and this class never parses them. "60", " 60" and "abc"
        // are all stored as given.
        return browserHistoryFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setBrowserHistoryFrequency(String browserHistoryFrequency) {
        this.browserHistoryFrequency = browserHistoryFrequency;
    }

    /** Not-null value. */
    public String getBrowserBookmarkIsEnable() {
        return browserBookmarkIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setBrowserBookmarkIsEnable(String browserBookmarkIsEnable) {
        this.browserBookmarkIsEnable = browserBookmarkIsEnable;
    }

    /** Not-null value. */
    public String getBrowserBookmarkFrequency() {
        return browserBookmarkFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setBrowserBookmarkFrequency(String browserBookmarkFrequency) {
        this.browserBookmarkFrequency = browserBookmarkFrequency;
    }

    /** Not-null value. */
    public String getInstallAppIsEnable() {
        return installAppIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setInstallAppIsEnable(String installAppIsEnable) {
        this.installAppIsEnable = installAppIsEnable;
    }

    /** Not-null value. */
    public String getInstallAppFrequency() {
        return installAppFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setInstallAppFrequency(String installAppFrequency) {
        this.installAppFrequency = installAppFrequency;
    }

    /** Not-null value. */
    public String getAppTaskIsEnable() {
        return appTaskIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAppTaskIsEnable(String appTaskIsEnable) {
        this.appTaskIsEnable = appTaskIsEnable;
    }

    /** Not-null value. */
    public String getAppTaskFrequency() {
        return appTaskFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAppTaskFrequency(String appTaskFrequency) {
        this.appTaskFrequency = appTaskFrequency;
    }

    /** Not-null value. */
    public String getLocationInfoIsEnable() {
        return locationInfoIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLocationInfoIsEnable(String locationInfoIsEnable) {
        this.locationInfoIsEnable = locationInfoIsEnable;
    }

    /** Not-null value. */
    public String getLocationInfoPrecision() {
        // This precision belongs to locationInfo and is a separate column from
        // locationInfoSendServicePrecision. Changing one leaves the other as it was.
        return locationInfoPrecision;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLocationInfoPrecision(String locationInfoPrecision) {
        this.locationInfoPrecision = locationInfoPrecision;
    }

    /** Not-null value. */
    public String getLocationInfoFrequency() {
        return locationInfoFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLocationInfoFrequency(String locationInfoFrequency) {
        this.locationInfoFrequency = locationInfoFrequency;
    }

    /** Not-null value. */
    public String getDeviceBluetoothIsEnable() {
        return deviceBluetoothIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceBluetoothIsEnable(String deviceBluetoothIsEnable) {
        this.deviceBluetoothIsEnable = deviceBluetoothIsEnable;
    }

    /** Not-null value. */
    public String getDeviceBluetoothFrequency() {
        return deviceBluetoothFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceBluetoothFrequency(String deviceBluetoothFrequency) {
        this.deviceBluetoothFrequency = deviceBluetoothFrequency;
    }

    /** Not-null value. */
    public String getDeviceLocationIsEnable() {
        return deviceLocationIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceLocationIsEnable(String deviceLocationIsEnable) {
        this.deviceLocationIsEnable = deviceLocationIsEnable;
    }

    /** Not-null value. */
    public String getDeviceLocationFrequency() {
        return deviceLocationFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceLocationFrequency(String deviceLocationFrequency) {
        this.deviceLocationFrequency = deviceLocationFrequency;
    }

    /** Not-null value. */
    public String getDeviceWifiIsEnable() {
        return deviceWifiIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceWifiIsEnable(String deviceWifiIsEnable) {
        this.deviceWifiIsEnable = deviceWifiIsEnable;
    }

    /** Not-null value. */
    public String getDeviceWifiFrequency() {
        return deviceWifiFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceWifiFrequency(String deviceWifiFrequency) {
        this.deviceWifiFrequency = deviceWifiFrequency;
    }

    /** Not-null value. */
    public String getGeofenceInfoIsEnable() {
        // geofenceInfo, debugInfo, generalInfo and sdkSettingInfo have only an IsEnable column,
        // with no frequency to go with it.
        return geofenceInfoIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setGeofenceInfoIsEnable(String geofenceInfoIsEnable) {
        this.geofenceInfoIsEnable = geofenceInfoIsEnable;
    }

    /** Not-null value. */
    public String getDebugInfoIsEnable() {
        return debugInfoIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDebugInfoIsEnable(String debugInfoIsEnable) {
        this.debugInfoIsEnable = debugInfoIsEnable;
    }

    /** Not-null value. */
    public String getGeneralInfoIsEnable() {
        return generalInfoIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setGeneralInfoIsEnable(String generalInfoIsEnable) {
        this.generalInfoIsEnable = generalInfoIsEnable;
    }

    /** Not-null value. */
    public String getSdkSettingInfoIsEnable() {
        return sdkSettingInfoIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSdkSettingInfoIsEnable(String sdkSettingInfoIsEnable) {
        this.sdkSettingInfoIsEnable = sdkSettingInfoIsEnable;
    }

    /** Not-null value. */
    public String getStartingLogTypeCheckServiceIsEnable() {
        return startingLogTypeCheckServiceIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStartingLogTypeCheckServiceIsEnable(String startingLogTypeCheckServiceIsEnable) {
        this.startingLogTypeCheckServiceIsEnable = startingLogTypeCheckServiceIsEnable;
    }

    /** Not-null value. */
    public String getStartingLogTypeCheckServiceFrequency() {
        return startingLogTypeCheckServiceFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStartingLogTypeCheckServiceFrequency(String startingLogTypeCheckServiceFrequency) {
        this.startingLogTypeCheckServiceFrequency = startingLogTypeCheckServiceFrequency;
    }

    /** Not-null value. */
    public String getDropPixelServiceIsEnable() {
        return dropPixelServiceIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDropPixelServiceIsEnable(String dropPixelServiceIsEnable) {
        this.dropPixelServiceIsEnable = dropPixelServiceIsEnable;
    }

    /** Not-null value. */
    public String getDropPixelServiceFrequency() {
        return dropPixelServiceFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDropPixelServiceFrequency(String dropPixelServiceFrequency) {
        this.dropPixelServiceFrequency = dropPixelServiceFrequency;
    }

    /** Not-null value. */
    public String getDeviceTokenSendServiceIsEnable() {
        return deviceTokenSendServiceIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceTokenSendServiceIsEnable(String deviceTokenSendServiceIsEnable) {
        this.deviceTokenSendServiceIsEnable = deviceTokenSendServiceIsEnable;
    }

    /** Not-null value. */
    public String getDeviceTokenSendServiceFrequency() {
        return deviceTokenSendServiceFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeviceTokenSendServiceFrequency(String deviceTokenSendServiceFrequency) {
        this.deviceTokenSendServiceFrequency = deviceTokenSendServiceFrequency;
    }

    /** Not-null value. */
    public String getLocationInfoSendServiceIsEnable() {
        return locationInfoSendServiceIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLocationInfoSendServiceIsEnable(String locationInfoSendServiceIsEnable) {
        this.locationInfoSendServiceIsEnable = locationInfoSendServiceIsEnable;
    }

    /** Not-null value. */
    public String getLocationInfoSendServiceFrequency() {
        // This is separate from locationInfoFrequency. Each of the two location groups keeps its
        // own flag, frequency and precision.
        return locationInfoSendServiceFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLocationInfoSendServiceFrequency(String locationInfoSendServiceFrequency) {
        this.locationInfoSendServiceFrequency = locationInfoSendServiceFrequency;
    }

    /** Not-null value. */
    public String getLocationInfoSendServicePrecision() {
        return locationInfoSendServicePrecision;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLocationInfoSendServicePrecision(String locationInfoSendServicePrecision) {
        this.locationInfoSendServicePrecision = locationInfoSendServicePrecision;
    }

    /** Not-null value. */
    public String getSendFrequency() {
        // This stands alone, with no IsEnable flag of its own in this entity.
        return sendFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSendFrequency(String sendFrequency) {
        this.sendFrequency = sendFrequency;
    }

    /** Not-null value. */
    public String getSendNetworkType() {
        return sendNetworkType;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSendNetworkType(String sendNetworkType) {
        this.sendNetworkType = sendNetworkType;
    }

    /** Not-null value. */
    public String getLoggingPeriod() {
        return loggingPeriod;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLoggingPeriod(String loggingPeriod) {
        this.loggingPeriod = loggingPeriod;
    }

    /** Not-null value. */
    public String getLoggingDate() {
        // This is stored as plain text. No date format is checked or applied here.
        return loggingDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLoggingDate(String loggingDate) {
        this.loggingDate = loggingDate;
    }

    /** Not-null value. */
    public String getNotificationSettingIsEnable() {
        return notificationSettingIsEnable;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setNotificationSettingIsEnable(String notificationSettingIsEnable) {
        this.notificationSettingIsEnable = notificationSettingIsEnable;
    }

    /** Not-null value. */
    public String getNotificationSettingNotificationTime() {
        // The name ends in "Time", not "Times". notificationSettingNotificationTimes is a separate
        // column, and the two differ only by the final letter.
        return notificationSettingNotificationTime;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setNotificationSettingNotificationTime(String notificationSettingNotificationTime) {
        this.notificationSettingNotificationTime = notificationSettingNotificationTime;
    }

    /** Not-null value. */
    public String getNotificationSettingNotificationFrequency() {
        return notificationSettingNotificationFrequency;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setNotificationSettingNotificationFrequency(String notificationSettingNotificationFrequency) {
        this.notificationSettingNotificationFrequency = notificationSettingNotificationFrequency;
    }

    /** Not-null value. */
    public String getNotificationSettingNotificationTimes() {
        // This is distinct from notificationSettingNotificationTime and
        // notificationSettingNotificationFrequency. Each of the three is written by its own
        // setter.
        return notificationSettingNotificationTimes;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setNotificationSettingNotificationTimes(String notificationSettingNotificationTimes) {
        this.notificationSettingNotificationTimes = notificationSettingNotificationTimes;
    }

}
