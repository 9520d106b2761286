package com.renneria.mm_sdk.db;

import android.content.Context;

import java.util.List;

/**
 * メディエーテッドSDKのデータベース (greenDAO).
 *
 * SDK_SETTINGは1行だけ持ち、model.dto.SdkSettingと相互に変換する.
 * 同じパッケージのSdkSetting (エンティティ) と区別するため、DTOは完全修飾名で書く.
 */
public final class SdkDatabase {

    /**
     * This file name is the database in the app's private storage. Changing it opens a new, empty
     * database and leaves the old file in place.
     */
    private static final String DATABASE_NAME = "mmsdk.db";

    /**
     * There is one instance per process, so every caller shares one open database and one session
     * identity scope. A second instance would keep its own entity cache over the same file.
     */
    private static SdkDatabase instance;

    private final DaoSession daoSession;

    private SdkDatabase(final Context context) {
        // DevOpenHelper drops and recreates every table whenever DaoMaster.SCHEMA_VERSION rises,
        // so stored settings and logs do not survive that change. The helper itself is not kept;
        // only the database it opened stays reachable through the session.
        final DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME);
        // getWritableDb opens or creates the file and runs onCreate or onUpgrade on the calling
        // thread. The first getInstance call therefore does disk work.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * @param context Context
     * @return SdkDatabaseのインスタンス
     */
    public static synchronized SdkDatabase getInstance(final Context context) {
        // The method is synchronized so two threads racing on the first call cannot open two
        // helpers on the same file.
        if (instance == null) {
            // The application context is kept rather than the caller's, so an Activity passed in
            // is not held alive by this singleton.
            instance = new SdkDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return DAOセッション (GENERAL、GEOFENCE_INFO、GEOFENCE_SETTINGの読み書き用)
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 保存済みのSDK設定を読み込む.
     *
     * @return SDK設定 (未保存なら初期値の設定. nullにはならない)
     */
    public com.renneria.mm_sdk.model.dto.SdkSetting loadSdkSetting() {
        final com.renneria.mm_sdk.model.dto.SdkSetting dto = new com.renneria.mm_sdk.model.dto.SdkSetting();
        // Only one row is read. saveSdkSetting always leaves exactly one row, so when the table is
        // empty the DTO is returned with its own initial values.
        final List<SdkSetting> rows = daoSession.getSdkSettingDao().queryBuilder().limit(1).list();
        if (rows.isEmpty()) {
            return dto;
        }
        final SdkSetting entity = rows.get(0);
        // Each column is copied under its property name, the same key saveSdkSetting reads back. A
        // column added to SdkSettingDao needs a line here and one in saveSdkSetting, or it is
        // dropped on the round trip.
        dto.setValue(SdkSettingDao.Properties.BeaconInfoIsEnable.name, entity.getBeaconInfoIsEnable());
        dto.setValue(SdkSettingDao.Properties.BrowserHistoryIsEnable.name, entity.getBrowserHistoryIsEnable());
        dto.setValue(SdkSettingDao.Properties.BrowserHistoryFrequency.name, entity.getBrowserHistoryFrequency());
        dto.setValue(SdkSettingDao.Properties.BrowserBookmarkIsEnable.name, entity.getBrowserBookmarkIsEnable());
        dto.setValue(SdkSettingDao.Properties.BrowserBookmarkFrequency.name, entity.getBrowserBookmarkFrequency());
        dto.setValue(SdkSettingDao.Properties.InstallAppIsEnable.name, entity.getInstallAppIsEnable());
        dto.setValue(SdkSettingDao.Properties.InstallAppFrequency.name, entity.getInstallAppFrequency());
        dto.setValue(SdkSettingDao.Properties.AppTaskIsEnable.name, entity.getAppTaskIsEnable());
        dto.setValue(SdkSettingDao.Properties.AppTaskFrequency.name, entity.getAppTaskFrequency());
        dto.setValue(SdkSettingDao.Properties.LocationInfoIsEnable.name, entity.getLocationInfoIsEnable());
        dto.setValue(SdkSettingDao.Properties.LocationInfoPrecision.name, entity.getLocationInfoPrecision());
        dto.setValue(SdkSettingDao.Properties.LocationInfoFrequency.name, entity.getLocationInfoFrequency());
        dto.setValue(SdkSettingDao.Properties.DeviceBluetoothIsEnable.name, entity.getDeviceBluetoothIsEnable());
        dto.setValue(SdkSettingDao.Properties.DeviceBluetoothFrequency.name, entity.getDeviceBluetoothFrequency());
        dto.setValue(SdkSettingDao.Properties.DeviceLocationIsEnable.name, entity.getDeviceLocationIsEnable());
        dto.setValue(SdkSettingDao.Properties.DeviceLocationFrequency.name, entity.getDeviceLocationFrequency());
        dto.setValue(SdkSettingDao.Properties.DeviceWifiIsEnable.name, entity.getDeviceWifiIsEnable());
        dto.setValue(SdkSettingDao.Properties.DeviceWifiFrequency.name, entity.getDeviceWifiFrequency());
        dto.setValue(SdkSettingDao.Properties.GeofenceInfoIsEnable.name, entity.getGeofenceInfoIsEnable());
        dto.setValue(SdkSettingDao.Properties.DebugInfoIsEnable.name, entity.getDebugInfoIsEnable());
        dto.setValue(SdkSettingDao.Properties.GeneralInfoIsEnable.name, entity.getGeneralInfoIsEnable());
        dto.setValue(SdkSettingDao.Properties.SdkSettingInfoIsEnable.name, entity.getSdkSettingInfoIsEnable());
        dto.setValue(SdkSettingDao.Properties.StartingLogTypeCheckServiceIsEnable.name, entity.getStartingLogTypeCheckServiceIsEnable());
        dto.setValue(SdkSettingDao.Properties.StartingLogTypeCheckServiceFrequency.name, entity.getStartingLogTypeCheckServiceFrequency());
        dto.setValue(SdkSettingDao.Properties.DropPixelServiceIsEnable.name, entity.getDropPixelServiceIsEnable());
        dto.setValue(SdkSettingDao.Properties.DropPixelServiceFrequency.name, entity.getDropPixelServiceFrequency());
        dto.setValue(SdkSettingDao.Properties.DeviceTokenSendServiceIsEnable.name, entity.getDeviceTokenSendServiceIsEnable());
        dto.setValue(SdkSettingDao.Properties.DeviceTokenSendServiceFrequency.name, entity.getDeviceTokenSendServiceFrequency());
        dto.setValue(SdkSettingDao.Properties.LocationInfoSendServiceIsEnable.name, entity.getLocationInfoSendServiceIsEnable());
        dto.setValue(SdkSettingDao.Properties.LocationInfoSendServiceFrequency.name, entity.getLocationInfoSendServiceFrequency());
        dto.setValue(SdkSettingDao.Properties.LocationInfoSendServicePrecision.name, entity.getLocationInfoSendServicePrecision());
        dto.setValue(SdkSettingDao.Properties.SendFrequency.name, entity.getSendFrequency());
        dto.setValue(SdkSettingDao.Properties.SendNetworkType.name, entity.getSendNetworkType());
        dto.setValue(SdkSettingDao.Properties.LoggingPeriod.name, entity.getLoggingPeriod());
        dto.setValue(SdkSettingDao.Properties.LoggingDate.name, entity.getLoggingDate());
        dto.setValue(SdkSettingDao.Properties.NotificationSettingIsEnable.name, entity.getNotificationSettingIsEnable());
        dto.setValue(SdkSettingDao.Properties.NotificationSettingNotificationTime.name, entity.getNotificationSettingNotificationTime());
        dto.setValue(SdkSettingDao.Properties.NotificationSettingNotificationFrequency.name, entity.getNotificationSettingNotificationFrequency());
        dto.setValue(SdkSettingDao.Properties.NotificationSettingNotificationTimes.name, entity.getNotificationSettingNotificationTimes());
        return dto;
    }

    /**
     * SDK設定を保存する. 保存済みの設定は置き換える.
     *
     * @param dto SDK設定
     */
    public synchronized void saveSdkSetting(final com.renneria.mm_sdk.model.dto.SdkSetting dto) {
        // The entity is filled before the transaction starts, so the transaction covers only the
        // delete and the insert.
        final SdkSetting entity = new SdkSetting();
        // These keys match loadSdkSetting one for one, so a setting saved here loads back under
        // the same name.
        entity.setBeaconInfoIsEnable(dto.getValue(SdkSettingDao.Properties.BeaconInfoIsEnable.name));
        entity.setBrowserHistoryIsEnable(dto.getValue(SdkSettingDao.Properties.BrowserHistoryIsEnable.name));
        entity.setBrowserHistoryFrequency(dto.getValue(SdkSettingDao.Properties.BrowserHistoryFrequency.name));
        entity.setBrowserBookmarkIsEnable(dto.getValue(SdkSettingDao.Properties.BrowserBookmarkIsEnable.name));
        entity.setBrowserBookmarkFrequency(dto.getValue(SdkSettingDao.Properties.BrowserBookmarkFrequency.name));
        entity.setInstallAppIsEnable(dto.getValue(SdkSettingDao.Properties.InstallAppIsEnable.name));
        entity.setInstallAppFrequency(dto.getValue(SdkSettingDao.Properties.InstallAppFrequency.name));
        entity.setAppTaskIsEnable(dto.getValue(SdkSettingDao.Properties.AppTaskIsEnable.name));
        entity.setAppTaskFrequency(dto.getValue(SdkSettingDao.Properties.AppTaskFrequency.name));
        entity.setLocationInfoIsEnable(dto.getValue(SdkSettingDao.Properties.LocationInfoIsEnable.name));
        entity.setLocationInfoPrecision(dto.getValue(SdkSettingDao.Properties.LocationInfoPrecision.name));
        entity.setLocationInfoFrequency(dto.getValue(SdkSettingDao.Properties.LocationInfoFrequency.name));
        entity.setDeviceBluetoothIsEnable(dto.getValue(SdkSettingDao.Properties.DeviceBluetoothIsEnable.name));
        entity.setDeviceBluetoothFrequency(dto.getValue(SdkSettingDao.Properties.DeviceBluetoothFrequency.name));
        entity.setDeviceLocationIsEnable(dto.getValue(SdkSettingDao.Properties.DeviceLocationIsEnable.name));
        entity.setDeviceLocationFrequency(dto.getValue(SdkSettingDao.Properties.DeviceLocationFrequency.name));
        entity.setDeviceWifiIsEnable(dto.getValue(SdkSettingDao.Properties.DeviceWifiIsEnable.name));
        entity.setDeviceWifiFrequency(dto.getValue(SdkSettingDao.Properties.DeviceWifiFrequency.name));
        entity.setGeofenceInfoIsEnable(dto.getValue(SdkSettingDao.Properties.GeofenceInfoIsEnable.name));
        entity.setDebugInfoIsEnable(dto.getValue(SdkSettingDao.Properties.DebugInfoIsEnable.name));
        entity.setGeneralInfoIsEnable(dto.getValue(SdkSettingDao.Properties.GeneralInfoIsEnable.name));
        entity.setSdkSettingInfoIsEnable(dto.getValue(SdkSettingDao.Properties.SdkSettingInfoIsEnable.name));
        entity.setStartingLogTypeCheckServiceIsEnable(dto.getValue(SdkSettingDao.Properties.StartingLogTypeCheckServiceIsEnable.name));
        entity.setStartingLogTypeCheckServiceFrequency(dto.getValue(SdkSettingDao.Properties.StartingLogTypeCheckServiceFrequency.name));
        entity.setDropPixelServiceIsEnable(dto.getValue(SdkSettingDao.Properties.DropPixelServiceIsEnable.name));
        entity.setDropPixelServiceFrequency(dto.getValue(SdkSettingDao.Properties.DropPixelServiceFrequency.name));
        entity.setDeviceTokenSendServiceIsEnable(dto.getValue(SdkSettingDao.Properties.DeviceTokenSendServiceIsEnable.name));
        entity.setDeviceTokenSendServiceFrequency(dto.getValue(SdkSettingDao.Properties.DeviceTokenSendServiceFrequency.name));
        entity.setLocationInfoSendServiceIsEnable(dto.getValue(SdkSettingDao.Properties.LocationInfoSendServiceIsEnable.name));
        entity.setLocationInfoSendServiceFrequency(dto.getValue(SdkSettingDao.Properties.LocationInfoSendServiceFrequency.name));
        entity.setLocationInfoSendServicePrecision(dto.getValue(SdkSettingDao.Properties.LocationInfoSendServicePrecision.name));
        entity.setSendFrequency(dto.getValue(SdkSettingDao.Properties.SendFrequency.name));
        entity.setSendNetworkType(dto.getValue(SdkSettingDao.Properties.SendNetworkType.name));
        entity.setLoggingPeriod(dto.getValue(SdkSettingDao.Properties.LoggingPeriod.name));
        entity.setLoggingDate(dto.getValue(SdkSettingDao.Properties.LoggingDate.name));
        entity.setNotificationSettingIsEnable(dto.getValue(SdkSettingDao.Properties.NotificationSettingIsEnable.name));
        entity.setNotificationSettingNotificationTime(dto.getValue(SdkSettingDao.Properties.NotificationSettingNotificationTime.name));
        entity.setNotificationSettingNotificationFrequency(dto.getValue(SdkSettingDao.Properties.NotificationSettingNotificationFrequency.name));
        entity.setNotificationSettingNotificationTimes(dto.getValue(SdkSettingDao.Properties.NotificationSettingNotificationTimes.name));
        // The delete and the insert run in one transaction. If the insert throws, the delete is
        // rolled back and the previous row remains, so the table never ends up empty or with two
        // rows.
        daoSession.runInTx(() -> {
            daoSession.getSdkSettingDao().deleteAll();
            daoSession.getSdkSettingDao().insert(entity);
        });
    }
}
