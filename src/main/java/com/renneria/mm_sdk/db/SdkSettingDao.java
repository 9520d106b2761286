/*
 * Maps SdkSetting objects to and from the SQLite table SDK_SETTING through greenDAO's AbstractDao.
 * Each row holds an autoincrement integer key and thirty-nine text settings. The Properties list,
 * the column order in createTable, both bindValues overloads and both readEntity methods share one
 * positional layout: property ordinal n is cursor column offset+n and statement parameter n+1. On
 * insert, entity getters are bound into a prepared statement, and updateKeyAfterInsert then copies
 * the generated row id back. On read, cursor columns are passed by position into the SdkSetting
 * constructor or its setters, so adding, removing or reordering a setting means editing every one
 * of these places together.
 */
package com.renneria.mm_sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
* DAO for table "SDK_SETTING".
*/
public class SdkSettingDao extends AbstractDao<SdkSetting, Long> {

    /**
     * Must stay equal to the quoted table name inside createTable, because that SQL string spells
     * the name out instead of using this constant.
     */
    public static final String TABLENAME = "SDK_SETTING";

    /**
     * Properties of entity SdkSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * RowId is the only property marked as primary key (fourth argument true) and maps to
         * column "_id". Its Long type lets null mean the entity has no row yet. Ordinal 0 is
         * cursor offset+0 and statement parameter 1.
         */
        public final static Property RowId = new Property(0, Long.class, "id", true, "_id");
        /**
         * Every property from here down is a non-key String. The third argument is the property
         * name and the last is the column name used in SQL. For example, ordinal 1 is read from
         * offset+1 and bound at parameter 2.
         */
        public final static Property BeaconInfoIsEnable = new Property(1, String.class, "beaconInfo_isEnable", false, "BEACON_INFO_IS_ENABLE");
        public final static Property BrowserHistoryIsEnable = new Property(2, String.class, "browserHistory_isEnable", false, "BROWSER_HISTORY_IS_ENABLE");
        public final static Property BrowserHistoryFrequency = new Property(3, String.class, "browserHistory_frequency", false, "BROWSER_HISTORY_FREQUENCY");
        public final static Property BrowserBookmarkIsEnable = new Property(4, String.class, "browserBookmark_isEnable", false, "BROWSER_BOOKMARK_IS_ENABLE");
        public final static Property BrowserBookmarkFrequency = new Property(5, String.class, "browserBookmark_frequency", false, "BROWSER_BOOKMARK_FREQUENCY");
        public final static Property InstallAppIsEnable = new Property(6, String.class, "installApp_isEnable", false, "INSTALL_APP_IS_ENABLE");
        public final static Property InstallAppFrequency = new Property(7, String.class, "installApp_frequency", false, "INSTALL_APP_FREQUENCY");
        public final static Property AppTaskIsEnable = new Property(8, String.class, "appTask_isEnable", false, "APP_TASK_IS_ENABLE");
        public final static Property AppTaskFrequency = new Property(9, String.class, "appTask_frequency", false, "APP_TASK_FREQUENCY");
        public final static Property LocationInfoIsEnable = new Property(10, String.class, "locationInfo_isEnable", false, "LOCATION_INFO_IS_ENABLE");
        public final static Property LocationInfoPrecision = new Property(11, String.class, "locationInfo_precision", false, "LOCATION_INFO_PRECISION");
        public final static Property LocationInfoFrequency = new Property(12, String.class, "locationInfo_frequency", false, "LOCATION_INFO_FREQUENCY");
        /**
         * For ordinals 13 to 18 the constant names are shorter than their property and column
         * names; DeviceWifiFrequency, for instance, maps to column
         * DEVICE_SETTING_INFO_WIFI_FREQUENCY. Match these against createTable by ordinal or column
         * name, not by constant name.
         */
        public final static Property DeviceBluetoothIsEnable = new Property(13, String.class, "deviceSettingInfo_bluetooth_isEnable", false, "DEVICE_SETTING_INFO_BLUETOOTH_IS_ENABLE");
        public final static Property DeviceBluetoothFrequency = new Property(14, String.class, "deviceSettingInfo_bluetooth_frequency", false, "DEVICE_SETTING_INFO_BLUETOOTH_FREQUENCY");
        public final static Property DeviceLocationIsEnable = new Property(15, String.class, "deviceSettingInfo_location_isEnable", false, "DEVICE_SETTING_INFO_LOCATION_IS_ENABLE");
        public final static Property DeviceLocationFrequency = new Property(16, String.class, "deviceSettingInfo_location_frequency", false, "DEVICE_SETTING_INFO_LOCATION_FREQUENCY");
        public final static Property DeviceWifiIsEnable = new Property(17, String.class, "deviceSettingInfo_wifi_isEnable", false, "DEVICE_SETTING_INFO_WIFI_IS_ENABLE");
        public final static Property DeviceWifiFrequency = new Property(18, String.class, "deviceSettingInfo_wifi_frequency", false, "DEVICE_SETTING_INFO_WIFI_FREQUENCY");
        public final static Property GeofenceInfoIsEnable = new Property(19, String.class, "geofenceInfo_isEnable", false, "GEOFENCE_INFO_IS_ENABLE");
        public final static Property DebugInfoIsEnable = new Property(20, String.class, "debugInfo_isEnable", false, "DEBUG_INFO_IS_ENABLE");
        public final static Property GeneralInfoIsEnable = new Property(21, String.class, "generalInfo_isEnable", false, "GENERAL_INFO_IS_ENABLE");
        public final static Property SdkSettingInfoIsEnable = new Property(22, String.class, "sdkSettingInfo_isEnable", false, "SDK_SETTING_INFO_IS_ENABLE");
        public final static Property StartingLogTypeCheckServiceIsEnable = new Property(23, String.class, "startingLogTypeCheckService_isEnable", false, "STARTING_LOG_TYPE_CHECK_SERVICE_IS_ENABLE");
        public final static Property StartingLogTypeCheckServiceFrequency = new Property(24, String.class, "startingLogTypeCheckService_frequency", false, "STARTING_LOG_TYPE_CHECK_SERVICE_FREQUENCY");
        public final static Property DropPixelServiceIsEnable = new Property(25, String.class, "dropPixelService_isEnable", false, "DROP_PIXEL_SERVICE_IS_ENABLE");
        public final static Property DropPixelServiceFrequency = new Property(26, String.class, "dropPixelService_frequency", false, "DROP_PIXEL_SERVICE_FREQUENCY");
        public final static Property DeviceTokenSendServiceIsEnable = new Property(27, String.class, "deviceTokenSendService_isEnable", false, "DEVICE_TOKEN_SEND_SERVICE_IS_ENABLE");
        public final static Property DeviceTokenSendServiceFrequency = new Property(28, String.class, "deviceTokenSendService_frequency", false, "DEVICE_TOKEN_SEND_SERVICE_FREQUENCY");
        public final static Property LocationInfoSendServiceIsEnable = new Property(29, String.class, "locationInfoSendService_isEnable", false, "LOCATION_INFO_SEND_SERVICE_IS_ENABLE");
        public final static Property LocationInfoSendServiceFrequency = new Property(30, String.class, "locationInfoSendService_frequency", false, "LOCATION_INFO_SEND_SERVICE_FREQUENCY");
        public final static Property LocationInfoSendServicePrecision = new Property(31, String.class, "locationInfoSendService_precision", false, "LOCATION_INFO_SEND_SERVICE_PRECISION");
        /**
         * Ordinals continue without gaps from 32 onward even though the names lose their group
         * prefix. The positional mapping depends on that unbroken sequence.
         */
        public final static Property SendFrequency = new Property(32, String.class, "sendFrequency", false, "SEND_FREQUENCY");
        public final static Property SendNetworkType = new Property(33, String.class, "sendNetworkType", false, "SEND_NETWORK_TYPE");
        public final static Property LoggingPeriod = new Property(34, String.class, "loggingPeriod", false, "LOGGING_PERIOD");
        public final static Property LoggingDate = new Property(35, String.class, "loggingDate", false, "LOGGING_DATE");
        public final static Property NotificationSettingIsEnable = new Property(36, String.class, "notificationSetting_isEnable", false, "NOTIFICATION_SETTING_IS_ENABLE");
        public final static Property NotificationSettingNotificationTime = new Property(37, String.class, "notificationSetting_notificationTime", false, "NOTIFICATION_SETTING_NOTIFICATION_TIME");
        public final static Property NotificationSettingNotificationFrequency = new Property(38, String.class, "notificationSetting_notificationFrequency", false, "NOTIFICATION_SETTING_NOTIFICATION_FREQUENCY");
        /**
         * Ordinal 39 is the last, giving forty columns in all. A new setting would need ordinal
         * 40, a column appended at the end of createTable, bind parameter 41 and cursor offset+40.
         */
        public final static Property NotificationSettingNotificationTimes = new Property(39, String.class, "notificationSetting_notificationTimes", false, "NOTIFICATION_SETTING_NOTIFICATION_TIMES");
    }


    /**
     * Passes the config and session unchanged to AbstractDao and keeps no state of its own, so
     * everything the DAO does depends on the DaoConfig it is given.
     */
    public SdkSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "SDK_SETTING" (...),
        // which does nothing when the table is already present. With false it is a plain CREATE
        // TABLE, and execSQL fails if the table exists. The trailing space keeps the prefix
        // separate from the table name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because reads go by position.
        // SQLite fills _id itself when it is inserted as NULL, and AUTOINCREMENT keeps ids of
        // deleted rows from being reused. Every other column is TEXT NOT NULL with no default, so
        // each insert must supply all thirty-nine strings; an empty string is accepted, but null
        // is not.
        db.execSQL("CREATE TABLE " + constraint + "\"SDK_SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"BEACON_INFO_IS_ENABLE\" TEXT NOT NULL ," + // 1: beaconInfoIsEnable
                "\"BROWSER_HISTORY_IS_ENABLE\" TEXT NOT NULL ," + // 2: browserHistoryIsEnable
                "\"BROWSER_HISTORY_FREQUENCY\" TEXT NOT NULL ," + // 3: browserHistoryFrequency
                "\"BROWSER_BOOKMARK_IS_ENABLE\" TEXT NOT NULL ," + // 4: browserBookmarkIsEnable
                "\"BROWSER_BOOKMARK_FREQUENCY\" TEXT NOT NULL ," + // 5: browserBookmarkFrequency
                "\"INSTALL_APP_IS_ENABLE\" TEXT NOT NULL ," + // 6: installAppIsEnable
                "\"INSTALL_APP_FREQUENCY\" TEXT NOT NULL ," + // 7: installAppFrequency
                "\"APP_TASK_IS_ENABLE\" TEXT NOT NULL ," + // 8: appTaskIsEnable
                "\"APP_TASK_FREQUENCY\" TEXT NOT NULL ," + // 9: appTaskFrequency
                "\"LOCATION_INFO_IS_ENABLE\" TEXT NOT NULL ," + // 10: locationInfoIsEnable
                "\"LOCATION_INFO_PRECISION\" TEXT NOT NULL ," + // 11: locationInfoPrecision
                "\"LOCATION_INFO_FREQUENCY\" TEXT NOT NULL ," + // 12: locationInfoFrequency
                "\"DEVICE_SETTING_INFO_BLUETOOTH_IS_ENABLE\" TEXT NOT NULL ," + // 13: deviceBluetoothIsEnable
                "\"DEVICE_SETTING_INFO_BLUETOOTH_FREQUENCY\" TEXT NOT NULL ," + // 14: deviceBluetoothFrequency
                "\"DEVICE_SETTING_INFO_LOCATION_IS_ENABLE\" TEXT NOT NULL ," + // 15: deviceLocationIsEnable
                "\"DEVICE_SETTING_INFO_LOCATION_FREQUENCY\" TEXT NOT NULL ," + // 16: deviceLocationFrequency
                "\"DEVICE_SETTING_INFO_WIFI_IS_ENABLE\" TEXT NOT NULL ," + // 17: deviceWifiIsEnable
                "\"DEVICE_SETTING_INFO_WIFI_FREQUENCY\" TEXT NOT NULL ," + // 18: deviceWifiFrequency
                "\"GEOFENCE_INFO_IS_ENABLE\" TEXT NOT NULL ," + // 19: geofenceInfoIsEnable
                "\"DEBUG_INFO_IS_ENABLE\" TEXT NOT NULL ," + // 20: debugInfoIsEnable
                "\"GENERAL_INFO_IS_ENABLE\" TEXT NOT NULL ," + // 21: generalInfoIsEnable
                "\"SDK_SETTING_INFO_IS_ENABLE\" TEXT NOT NULL ," + // 22: sdkSettingInfoIsEnable
                "\"STARTING_LOG_TYPE_CHECK_SERVICE_IS_ENABLE\" TEXT NOT NULL ," + // 23: startingLogTypeCheckServiceIsEnable
                "\"STARTING_LOG_TYPE_CHECK_SERVICE_FREQUENCY\" TEXT NOT NULL ," + // 24: startingLogTypeCheckServiceFrequency
                "\"DROP_PIXEL_SERVICE_IS_ENABLE\" TEXT NOT NULL ," + // 25: dropPixelServiceIsEnable
                "\"DROP_PIXEL_SERVICE_FREQUENCY\" TEXT NOT NULL ," + // 26: dropPixelServiceFrequency
                "\"DEVICE_TOKEN_SEND_SERVICE_IS_ENABLE\" TEXT NOT NULL ," + // 27: deviceTokenSendServiceIsEnable
                "\"DEVICE_TOKEN_SEND_SERVICE_FREQUENCY\" TEXT NOT NULL ," + // 28: deviceTokenSendServiceFrequency
                "\"LOCATION_INFO_SEND_SERVICE_IS_ENABLE\" TEXT NOT NULL ," + // 29: locationInfoSendServiceIsEnable
                "\"LOCATION_INFO_SEND_SERVICE_FREQUENCY\" TEXT NOT NULL ," + // 30: locationInfoSendServiceFrequency
                "\"LOCATION_INFO_SEND_SERVICE_PRECISION\" TEXT NOT NULL ," + // 31: locationInfoSendServicePrecision
                "\"SEND_FREQUENCY\" TEXT NOT NULL ," + // 32: sendFrequency
                "\"SEND_NETWORK_TYPE\" TEXT NOT NULL ," + // 33: sendNetworkType
                "\"LOGGING_PERIOD\" TEXT NOT NULL ," + // 34: loggingPeriod
                "\"LOGGING_DATE\" TEXT NOT NULL ," + // 35: loggingDate
                "\"NOTIFICATION_SETTING_IS_ENABLE\" TEXT NOT NULL ," + // 36: notificationSettingIsEnable
                "\"NOTIFICATION_SETTING_NOTIFICATION_TIME\" TEXT NOT NULL ," + // 37: notificationSettingNotificationTime
                "\"NOTIFICATION_SETTING_NOTIFICATION_FREQUENCY\" TEXT NOT NULL ," + // 38: notificationSettingNotificationFrequency
                "\"NOTIFICATION_SETTING_NOTIFICATION_TIMES\" TEXT NOT NULL );"); // 39: notificationSettingNotificationTimes
    }

    /**
     * Fills the prepared insert statement from an entity through greenDAO's Database abstraction.
     * Each value goes to parameter ordinal plus one, since SQLite parameters are numbered from 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SdkSetting entity) {
        // Prepared statements are reused across calls. Without clearing, an entity whose rowId is
        // null would leave the previous entity's id bound at parameter 1 and reuse that key.
        stmt.clearBindings();
 
        // The key is read once so the null test and the bind use the same value.
        Long rowId = entity.getRowId();
        // A null rowId leaves parameter 1 unbound, which SQLite treats as NULL, so the key is
        // generated. A set rowId such as 7 is written as given and targets row 7.
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        // Strings are bound without null checks. Every column is NOT NULL, so all thirty-nine
        // getters must return non-null values before an insert. For example, beaconInfoIsEnable,
        // ordinal 1, lands at parameter 2.
        stmt.bindString(2, entity.getBeaconInfoIsEnable());
        stmt.bindString(3, entity.getBrowserHistoryIsEnable());
        stmt.bindString(4, entity.getBrowserHistoryFrequency());
        stmt.bindString(5, entity.getBrowserBookmarkIsEnable());
        stmt.bindString(6, entity.getBrowserBookmarkFrequency());
        stmt.bindString(7, entity.getInstallAppIsEnable());
        stmt.bindString(8, entity.getInstallAppFrequency());
        stmt.bindString(9, entity.getAppTaskIsEnable());
        stmt.bindString(10, entity.getAppTaskFrequency());
        stmt.bindString(11, entity.getLocationInfoIsEnable());
        stmt.bindString(12, entity.getLocationInfoPrecision());
        stmt.bindString(13, entity.getLocationInfoFrequency());
        stmt.bindString(14, entity.getDeviceBluetoothIsEnable());
        stmt.bindString(15, entity.getDeviceBluetoothFrequency());
        stmt.bindString(16, entity.getDeviceLocationIsEnable());
        stmt.bindString(17, entity.getDeviceLocationFrequency());
        stmt.bindString(18, entity.getDeviceWifiIsEnable());
        stmt.bindString(19, entity.getDeviceWifiFrequency());
        stmt.bindString(20, entity.getGeofenceInfoIsEnable());
        stmt.bindString(21, entity.getDebugInfoIsEnable());
        stmt.bindString(22, entity.getGeneralInfoIsEnable());
        stmt.bindString(23, entity.getSdkSettingInfoIsEnable());
        stmt.bindString(24, entity.getStartingLogTypeCheckServiceIsEnable());
        stmt.bindString(25, entity.getStartingLogTypeCheckServiceFrequency());
        stmt.bindString(26, entity.getDropPixelServiceIsEnable());
        stmt.bindString(27, entity.getDropPixelServiceFrequency());
        stmt.bindString(28, entity.getDeviceTokenSendServiceIsEnable());
        stmt.bindString(29, entity.getDeviceTokenSendServiceFrequency());
        stmt.bindString(30, entity.getLocationInfoSendServiceIsEnable());
        stmt.bindString(31, entity.getLocationInfoSendServiceFrequency());
        stmt.bindString(32, entity.getLocationInfoSendServicePrecision());
        stmt.bindString(33, entity.getSendFrequency());
        stmt.bindString(34, entity.getSendNetworkType());
        stmt.bindString(35, entity.getLoggingPeriod());
        stmt.bindString(36, entity.getLoggingDate());
        stmt.bindString(37, entity.getNotificationSettingIsEnable());
        stmt.bindString(38, entity.getNotificationSettingNotificationTime());
        stmt.bindString(39, entity.getNotificationSettingNotificationFrequency());
        // The last parameter is 40, matching ordinal 39. The statement must therefore expose
        // exactly forty placeholders in column order.
        stmt.bindString(40, entity.getNotificationSettingNotificationTimes());
    }

    /**
     * Performs the same mapping on a raw Android SQLiteStatement. It must stay identical to the
     * overload above, or rows written through one path would read back with their values shifted
     * into other fields.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SdkSetting entity) {
        // Cleared for the same reason as in the other overload: a reused statement would otherwise
        // keep the previous entity's values, including its id.
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        // Each parameter index here must be the same as in the DatabaseStatement overload. For
        // example, loggingDate, ordinal 35, goes to parameter 36 in both.
        stmt.bindString(2, entity.getBeaconInfoIsEnable());
        stmt.bindString(3, entity.getBrowserHistoryIsEnable());
        stmt.bindString(4, entity.getBrowserHistoryFrequency());
        stmt.bindString(5, entity.getBrowserBookmarkIsEnable());
        stmt.bindString(6, entity.getBrowserBookmarkFrequency());
        stmt.bindString(7, entity.getInstallAppIsEnable());
        stmt.bindString(8, entity.getInstallAppFrequency());
        stmt.bindString(9, entity.getAppTaskIsEnable());
        stmt.bindString(10, entity.getAppTaskFrequency());
        stmt.bindString(11, entity.getLocationInfoIsEnable());
        stmt.bindString(12, entity.getLocationInfoPrecision());
        stmt.bindString(13, entity.getLocationInfoFrequency());
        stmt.bindString(14, entity.getDeviceBluetoothIsEnable());
        stmt.bindString(15, entity.getDeviceBluetoothFrequency());
        stmt.bindString(16, entity.getDeviceLocationIsEnable());
        stmt.bindString(17, entity.getDeviceLocationFrequency());
        stmt.bindString(18, entity.getDeviceWifiIsEnable());
        stmt.bindString(19, entity.getDeviceWifiFrequency());
        stmt.bindString(20, entity.getGeofenceInfoIsEnable());
        stmt.bindString(21, entity.getDebugInfoIsEnable());
        stmt.bindString(22, entity.getGeneralInfoIsEnable());
        stmt.bindString(23, entity.getSdkSettingInfoIsEnable());
        stmt.bindString(24, entity.getStartingLogTypeCheckServiceIsEnable());
        stmt.bindString(25, entity.getStartingLogTypeCheckServiceFrequency());
        stmt.bindString(26, entity.getDropPixelServiceIsEnable());
        stmt.bindString(27, entity.getDropPixelServiceFrequency());
        stmt.bindString(28, entity.getDeviceTokenSendServiceIsEnable());
        stmt.bindString(29, entity.getDeviceTokenSendServiceFrequency());
        stmt.bindString(30, entity.getLocationInfoSendServiceIsEnable());
        stmt.bindString(31, entity.getLocationInfoSendServiceFrequency());
        stmt.bindString(32, entity.getLocationInfoSendServicePrecision());
        stmt.bindString(33, entity.getSendFrequency());
        stmt.bindString(34, entity.getSendNetworkType());
        stmt.bindString(35, entity.getLoggingPeriod());
        stmt.bindString(36, entity.getLoggingDate());
        stmt.bindString(37, entity.getNotificationSettingIsEnable());
        stmt.bindString(38, entity.getNotificationSettingNotificationTime());
        stmt.bindString(39, entity.getNotificationSettingNotificationFrequency());
        // Closes the forty-value mapping. A setting added to one overload and not the other would
        // be written through one path only.
        stmt.bindString(40, entity.getNotificationSettingNotificationTimes());
    }

    /**
     * The offset lets the cursor carry other columns ahead of this entity's own, as in a joined
     * query.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull test is what returns a NULL _id as null. Only in the non-null case is getLong
        // used.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SdkSetting readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing forty values by position. All thirty-nine settings are
        // Strings, so the compiler cannot tell if two arguments are swapped relative to the
        // SdkSetting constructor's parameter order. Such a swap would compile and silently
        // exchange fields. With offset 0, sendNetworkType comes from column 33; with offset 5, it
        // comes from column 38.
        SdkSetting entity = new SdkSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.getString(offset + 1), // beaconInfoIsEnable
            cursor.getString(offset + 2), // browserHistoryIsEnable
            cursor.getString(offset + 3), // browserHistoryFrequency
            cursor.getString(offset + 4), // browserBookmarkIsEnable
            cursor.getString(offset + 5), // browserBookmarkFrequency
            cursor.getString(offset + 6), // installAppIsEnable
            cursor.getString(offset + 7), // installAppFrequency
            cursor.getString(offset + 8), // appTaskIsEnable
            cursor.getString(offset + 9), // appTaskFrequency
            cursor.getString(offset + 10), // locationInfoIsEnable
            cursor.getString(offset + 11), // locationInfoPrecision
            cursor.getString(offset + 12), // locationInfoFrequency
            cursor.getString(offset + 13), // deviceBluetoothIsEnable
            cursor.getString(offset + 14), // deviceBluetoothFrequency
            cursor.getString(offset + 15), // deviceLocationIsEnable
            cursor.getString(offset + 16), // deviceLocationFrequency
            cursor.getString(offset + 17), // deviceWifiIsEnable
            cursor.getString(offset + 18), // deviceWifiFrequency
            cursor.getString(offset + 19), // geofenceInfoIsEnable
            cursor.getString(offset + 20), // debugInfoIsEnable
            cursor.getString(offset + 21), // generalInfoIsEnable
            cursor.getString(offset + 22), // sdkSettingInfoIsEnable
            cursor.getString(offset + 23), // startingLogTypeCheckServiceIsEnable
            cursor.getString(offset + 24), // startingLogTypeCheckServiceFrequency
            cursor.getString(offset + 25), // dropPixelServiceIsEnable
            cursor.getString(offset + 26), // dropPixelServiceFrequency
            cursor.getString(offset + 27), // deviceTokenSendServiceIsEnable
            cursor.getString(offset + 28), // deviceTokenSendServiceFrequency
            cursor.getString(offset + 29), // locationInfoSendServiceIsEnable
            cursor.getString(offset + 30), // locationInfoSendServiceFrequency
            cursor.getString(offset + 31), // locationInfoSendServicePrecision
            cursor.getString(offset + 32), // sendFrequency
            cursor.getString(offset + 33), // sendNetworkType
            cursor.getString(offset + 34), // loggingPeriod
            cursor.getString(offset + 35), // loggingDate
            cursor.getString(offset + 36), // notificationSettingIsEnable
            cursor.getString(offset + 37), // notificationSettingNotificationTime
            cursor.getString(offset + 38), // notificationSettingNotificationFrequency
            cursor.getString(offset + 39) // notificationSettingNotificationTimes
        );
        // Returns a freshly built instance on every call, separate from any object already in
        // memory.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SdkSetting entity, int offset) {
        // Overwrites all forty fields of an existing instance, for example to refresh an object
        // already held, using the same offsets as the constructor variant. The key uses the same
        // null test as readKey.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBeaconInfoIsEnable(cursor.getString(offset + 1));
        entity.setBrowserHistoryIsEnable(cursor.getString(offset + 2));
        entity.setBrowserHistoryFrequency(cursor.getString(offset + 3));
        entity.setBrowserBookmarkIsEnable(cursor.getString(offset + 4));
        entity.setBrowserBookmarkFrequency(cursor.getString(offset + 5));
        entity.setInstallAppIsEnable(cursor.getString(offset + 6));
        entity.setInstallAppFrequency(cursor.getString(offset + 7));
        entity.setAppTaskIsEnable(cursor.getString(offset + 8));
        entity.setAppTaskFrequency(cursor.getString(offset + 9));
        entity.setLocationInfoIsEnable(cursor.getString(offset + 10));
        entity.setLocationInfoPrecision(cursor.getString(offset + 11));
        entity.setLocationInfoFrequency(cursor.getString(offset + 12));
        entity.setDeviceBluetoothIsEnable(cursor.getString(offset + 13));
        entity.setDeviceBluetoothFrequency(cursor.getString(offset + 14));
        entity.setDeviceLocationIsEnable(cursor.getString(offset + 15));
        entity.setDeviceLocationFrequency(cursor.getString(offset + 16));
        entity.setDeviceWifiIsEnable(cursor.getString(offset + 17));
        entity.setDeviceWifiFrequency(cursor.getString(offset + 18));
        entity.setGeofenceInfoIsEnable(cursor.getString(offset + 19));
        entity.setDebugInfoIsEnable(cursor.getString(offset + 20));
        entity.setGeneralInfoIsEnable(cursor.getString(offset + 21));
        entity.setSdkSettingInfoIsEnable(cursor.getString(offset + 22));
        entity.setStartingLogTypeCheckServiceIsEnable(cursor.getString(offset + 23));
        entity.setStartingLogTypeCheckServiceFrequency(cursor.getString(offset + 24));
        entity.setDropPixelServiceIsEnable(cursor.getString(offset + 25));
        entity.setDropPixelServiceFrequency(cursor.getString(offset + 26));
        entity.setDeviceTokenSendServiceIsEnable(cursor.getString(offset + 27));
        entity.setDeviceTokenSendServiceFrequency(cursor.getString(offset + 28));
        entity.setLocationInfoSendServiceIsEnable(cursor.getString(offset + 29));
        entity.setLocationInfoSendServiceFrequency(cursor.getString(offset + 30));
        entity.setLocationInfoSendServicePrecision(cursor.getString(offset + 31));
        entity.setSendFrequency(cursor.getString(offset + 32));
        entity.setSendNetworkType(cursor.getString(offset + 33));
        entity.setLoggingPeriod(cursor.getString(offset + 34));
        entity.setLoggingDate(cursor.getString(offset + 35));
        entity.setNotificationSettingIsEnable(cursor.getString(offset + 36));
        entity.setNotificationSettingNotificationTime(cursor.getString(offset + 37));
        entity.setNotificationSettingNotificationFrequency(cursor.getString(offset + 38));
        // This is the last field copied. Any setting left out of this method would keep its stale
        // value after a refresh, while the constructor variant would still read it correctly.
        entity.setNotificationSettingNotificationTimes(cursor.getString(offset + 39));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SdkSetting entity, long rowId) {
        // Writes the generated id back into the entity so that later key-based updates or deletes
        // find the row. For example, inserting with a null rowId that SQLite assigns as 12 leaves
        // getRowId() returning 12. The same value is returned as the key.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SdkSetting entity) {
        // Tolerates a null entity and returns null. An entity that was never inserted and has no
        // id set also yields null.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SdkSetting entity) {
        // Unlike getKey, this expects a non-null entity. It is true only once an id has been
        // assigned by insert or set by the caller.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reporting true tells AbstractDao that SDK_SETTING rows may be updated in place through
        // this DAO, keyed by _id.
        return true;
    }
    
}
