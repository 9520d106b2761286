/*
 * Holds the SDK's process-wide state: the application context, the in-memory SDK setting, a flag
 * for a fetch in progress and a weakly held callback. It turns that state into work. Each
 * ServiceType is runnable only when the SDK is started, the setting enables it and its opt-in key,
 * if it has one, is allowed. applyJobs then registers or cancels one alarm per type, starts or
 * stops the beacon foreground service and registers or removes geofences. fetchSdkSetting
 * downloads JSON on a background thread, flattens and saves it, re-applies jobs on the main thread
 * and notifies the callback. The started flag and the opt-in choices are kept in PreferenceStore,
 * so they outlive the process, and init must set the context before the many methods that read it
 * without a null check are called.
 */
package com.renneria.mm_sdk.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renneria.mm_sdk.activity.MMOptInActivity;
import com.renneria.mm_sdk.activity.MMSettingActivity;
import com.renneria.mm_sdk.db.SdkDatabase;
import com.renneria.mm_sdk.db.SdkSettingDao;
import com.renneria.mm_sdk.model.dto.SdkSetting;
import com.renneria.mm_sdk.service.MMSDKBeaconService;
import com.renneria.mm_sdk.service.impl.GeofenceManager;
import com.renneria.mm_sdk.util.BroadcastHelper;
import com.renneria.mm_sdk.util.MMLog;
import com.renneria.mm_sdk.util.PreferenceStore;

import org.greenrobot.greendao.Property;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * メディエーテッドSDKの本体クラス.
 *
 * MMSDKManagerの各呼び出しの状態 (コンテキスト、SDK設定、Opt-in許可状態、動作中フラグ) を持ち、
 * 有効なサービス種別をMMSDKReceiver宛てのアラームとして登録する.
 */
public final class SdkCore {

    /**
     * SDKサーバーのアドレスを持つシステムプロパティ名 (例: http://127.0.0.1:8080).
     */
    public static final String SERVER_PROPERTY = "mmsdk.server";

    /**
     * SDK設定APIのパス. アプリケーションIDをクエリで渡す.
     */
    private static final String SDK_SETTING_PATH = "/mmsdk/setting?appId=";

    /**
     * Used as both the connect timeout and the read timeout in get.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * 頻度の単位 (分).
     */
    private static final long FREQUENCY_UNIT_MILLIS = 60 * 1000L;

    /**
     * 頻度が設定されていない場合の頻度 (分).
     */
    private static final long DEFAULT_FREQUENCY = 60;

    /**
     * Preference keys for the opt-in choices. The ServiceType table uses every one of them except
     * OPT_IN_BEACON_INFO, which applyJobs checks directly.
     */
    private static final String OPT_IN_APP_TASK_INFO = "appTaskInfo";
    private static final String OPT_IN_BEACON_INFO = "beaconInfo";
    private static final String OPT_IN_BLUETOOTH_SETTING_INFO = "bluetoothSettingInfo";
    private static final String OPT_IN_DEBUG_INFO = "debugInfo";
    private static final String OPT_IN_DEVICE_TOKEN_SEND_SERVICE = "deviceTokenSendService";
    private static final String OPT_IN_DROP_PIXEL_SERVICE = "dropPixelService";
    private static final String OPT_IN_GENERAL_INFO = "generalInfo";
    private static final String OPT_IN_GEOFENCE_INFO = "geofenceInfo";
    private static final String OPT_IN_INSTALL_APP_INFO = "installAppInfo";
    private static final String OPT_IN_LOCATION_INFO = "locationInfo";
    private static final String OPT_IN_LOCATION_INFO_SEND_SERVICE = "locationInfoSendService";
    private static final String OPT_IN_LOCATION_SETTING_INFO = "locationSettingInfo";
    private static final String OPT_IN_SDK_SETTING_INFO = "sdkSettingInfo";
    private static final String OPT_IN_STARTING_LOG_TYPE_CHECK_SERVICE = "startingLogTypeCheckService";
    /**
     * Suffix appended to a base key to make a separate notification opt-in key; for example,
     * beaconInfo becomes beaconInfoNotification.
     */
    private static final String NOTIFICATION = "Notification";

    /**
     * サービス種別. 値はMIMEタイプとPreferenceStoreのキーに使うので変えないこと.
     */
    public enum ServiceType {
        /**
         * Each constant holds its number, its enable property, its frequency property and its
         * opt-in key. GENERAL_INFO, DEBUG_INFO and SDK_SETTING_INFO all share SendFrequency.
         */
        GENERAL_INFO(1, SdkSettingDao.Properties.GeneralInfoIsEnable, SdkSettingDao.Properties.SendFrequency, OPT_IN_GENERAL_INFO),
        INSTALL_APP(2, SdkSettingDao.Properties.InstallAppIsEnable, SdkSettingDao.Properties.InstallAppFrequency, OPT_IN_INSTALL_APP_INFO),
        APP_TASK(3, SdkSettingDao.Properties.AppTaskIsEnable, SdkSettingDao.Properties.AppTaskFrequency, OPT_IN_APP_TASK_INFO),
        LOCATION_INFO(4, SdkSettingDao.Properties.LocationInfoIsEnable, SdkSettingDao.Properties.LocationInfoFrequency, OPT_IN_LOCATION_INFO),
        BLUETOOTH_SETTING_INFO(5, SdkSettingDao.Properties.DeviceBluetoothIsEnable, SdkSettingDao.Properties.DeviceBluetoothFrequency, OPT_IN_BLUETOOTH_SETTING_INFO),
        LOCATION_SETTING_INFO(6, SdkSettingDao.Properties.DeviceLocationIsEnable, SdkSettingDao.Properties.DeviceLocationFrequency, OPT_IN_LOCATION_SETTING_INFO),
        DEBUG_INFO(7, SdkSettingDao.Properties.DebugInfoIsEnable, SdkSettingDao.Properties.SendFrequency, OPT_IN_DEBUG_INFO),
        SDK_SETTING_INFO(8, SdkSettingDao.Properties.SdkSettingInfoIsEnable, SdkSettingDao.Properties.SendFrequency, OPT_IN_SDK_SETTING_INFO),
        /**
         * Has no frequency property, so getInterval always gives it one hour.
         */
        GEO_FENCE_PERMISSION_CHECK(9, SdkSettingDao.Properties.GeofenceInfoIsEnable, null, OPT_IN_GEOFENCE_INFO),
        STARTING_LOG_TYPE_CHECK_SERVICE(10, SdkSettingDao.Properties.StartingLogTypeCheckServiceIsEnable, SdkSettingDao.Properties.StartingLogTypeCheckServiceFrequency, OPT_IN_STARTING_LOG_TYPE_CHECK_SERVICE),
        DROP_PIXEL_SERVICE(11, SdkSettingDao.Properties.DropPixelServiceIsEnable, SdkSettingDao.Properties.DropPixelServiceFrequency, OPT_IN_DROP_PIXEL_SERVICE),
        DEVICE_TOKEN_SEND_SERVICE(12, SdkSettingDao.Properties.DeviceTokenSendServiceIsEnable, SdkSettingDao.Properties.DeviceTokenSendServiceFrequency, OPT_IN_DEVICE_TOKEN_SEND_SERVICE),
        LOCATION_INFO_SEND_SERVICE(13, SdkSettingDao.Properties.LocationInfoSendServiceIsEnable, SdkSettingDao.Properties.LocationInfoSendServiceFrequency, OPT_IN_LOCATION_INFO_SEND_SERVICE),
        /**
         * Has no opt-in key, so isRunnable lets it run on the started flag and the setting alone.
         */
        NOTIFICATION_SETTING(14, SdkSettingDao.Properties.NotificationSettingIsEnable, SdkSettingDao.Properties.NotificationSettingNotificationFrequency, null);

        private final int value;

        /**
         * 実行可否の設定項目.
         */
        private final Property enableProperty;

        /**
         * 実行頻度 (分) の設定項目. nullなら1時間ごと.
         */
        private final Property frequencyProperty;

        /**
         * Opt-in名. nullならOpt-in不要.
         */
        private final String optInKey;

        ServiceType(final int value, final Property enableProperty, final Property frequencyProperty, final String optInKey) {
            this.value = value;
            this.enableProperty = enableProperty;
            this.frequencyProperty = frequencyProperty;
            this.optInKey = optInKey;
        }

        /**
         * @return サービス種別の値
         */
        public int getValue() {
            return value;
        }

        /**
         * @param value サービス種別の値
         * @return サービス種別 (不明な値ならnull)
         */
        public static ServiceType fromValue(final int value) {
            // Searches the constants in a linear scan and returns the first match. The numbers 1
            // to 14 are unique, so at most one constant matches.
            for (ServiceType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The fields are volatile because the fetch thread writes sdkSetting and fetchingSdkSetting
     * while the main thread reads them.
     */
    private static volatile Context applicationContext;

    private static volatile SdkSetting sdkSetting;

    private static volatile boolean fetchingSdkSetting;

    /**
     * コールバック. Activityが渡されるので弱参照で持つ.
     */
    private static WeakReference<MMSDKManager.Callback> callbackImpl;

    private SdkCore() {
    }

    /**
     * 初期化する. 保存済みのSDK設定を読み込む.
     *
     * @param context Context
     */
    public static void init(final Context context) {
        setApplicationContext(context.getApplicationContext());
        // Loads from the database only when nothing is held in memory, so a setting already
        // fetched in this process is not replaced by the stored copy on a later init.
        if (sdkSetting == null) {
            setSdkSetting(SdkDatabase.getInstance(applicationContext).loadSdkSetting());
        }
    }

    /**
     * アプリケーションコンテキストを設定する.
     *
     * @param context アプリケーションコンテキスト
     */
    public static void setApplicationContext(final Context context) {
        applicationContext = context;
    }

    /**
     * @return アプリケーションコンテキスト (未設定ならnull)
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * @return メモリ上のSDK設定 (未読み込みならnull)
     */
    public static SdkSetting getSdkSetting() {
        return sdkSetting;
    }

    /**
     * @param setting SDK設定
     */
    public static void setSdkSetting(final SdkSetting setting) {
        sdkSetting = setting;
    }

    // ------------------------------------------------------------------------------------------
    // 開始・停止

    /**
     * SDKの動作を開始する. 何度呼んでも同じ状態になる.
     */
    public static void start() {
        MMLog.d("start().");
        // The flag is written before applyJobs because isRunnable and the beacon check both read
        // it.
        PreferenceStore.setStarted(applicationContext, true);
        applyJobs();
    }

    /**
     * SDKの動作を停止する. アラームを解除し、Beaconサービスとジオフェンスを止める.
     */
    public static void stop() {
        MMLog.d("stop().");
        PreferenceStore.setStarted(applicationContext, false);
        // 停止中はどのサービス種別も実行できないので、全アラームの解除とBeacon・ジオフェンスの停止になる。
        applyJobs();
    }

    /**
     * 端末起動時の処理. 動作中だったなら動作を再開する.
     */
    public static void onBootCompleted() {
        // Does nothing unless the SDK was started before the reboot. Otherwise it re-registers
        // alarms, since AlarmManager alarms do not survive a reboot.
        applyJobsIfStarted();
    }

    /**
     * Opt-in画面の終了時の処理. 変わったOpt-inに合わせて動作を見直す.
     */
    public static void onOptInActivityFinished() {
        // Does nothing when the SDK is stopped, because the opt-in setters only store the choice
        // and never re-apply jobs themselves.
        applyJobsIfStarted();
    }

    /**
     * 実行できるサービス種別のアラームを登録し、実行できない種別のアラームを解除する.
     * 登録済みのアラームはそのままにする.
     */
    public static void registerAlarms() {
        final Context context = applicationContext;
        for (ServiceType type : ServiceType.values()) {
            // For example, a type enabled in the setting but not opted in is not runnable, so its
            // alarm is cancelled.
            if (!isRunnable(type)) {
                // Cancelling uses the type's number, while registering and the registration check
                // pass the type itself.
                BroadcastHelper.cancelAlarm(context, type.getValue());
            } else if (!BroadcastHelper.isAlarmRegistered(context, type)) {
                // The interval is computed only when an alarm is first registered, so a changed
                // frequency does not reach an alarm that is already registered.
                BroadcastHelper.registerAlarm(context, type, getInterval(type));
            }
        }
    }

    private static void applyJobsIfStarted() {
        if (PreferenceStore.isStarted(applicationContext)) {
            applyJobs();
        }
    }

    private static void applyJobs() {
        final Context context = applicationContext;

        // Alarms are updated first. The beacon service comes next because it has no ServiceType
        // and uses its own enable and opt-in checks. Geofences are updated last.
        registerAlarms();

        final Intent beaconIntent = new Intent(context, MMSDKBeaconService.class);
        if (PreferenceStore.isStarted(context) && isBeaconInfoEnable() && isBeaconInfoOptInAllowed()) {
            // ContextCompat calls startForegroundService on Android O and later and startService
            // on earlier versions.
            ContextCompat.startForegroundService(context, beaconIntent);
        } else {
            context.stopService(beaconIntent);
        }

        checkGeofencePermission();
    }

    /**
     * サービス種別が実行できるか (動作中、設定で有効、Opt-in許可済み).
     *
     * @param type サービス種別
     * @return {@code true} 実行できる
     */
    public static boolean isRunnable(final ServiceType type) {
        final Context context = applicationContext;
        // Before init has set the context, no type is runnable, and a missing SDK setting disables
        // every type through isEnable.
        if (context == null || !PreferenceStore.isStarted(context) || !isEnable(type.enableProperty)) {
            return false;
        }
        return type.optInKey == null || PreferenceStore.isOptInAllowed(context, type.optInKey);
    }

    /**
     * サービス種別の実行間隔.
     *
     * @param type サービス種別
     * @return 間隔 (ms)
     */
    public static long getInterval(final ServiceType type) {
        // Reads the volatile field once, so the null check and the getLong call see the same
        // object even if a fetch replaces it meanwhile.
        final SdkSetting setting = sdkSetting;
        if (type.frequencyProperty == null || setting == null) {
            return AlarmManager.INTERVAL_HOUR;
        }
        // For example, a stored frequency of 30 gives 30 × 60,000 = 1,800,000 ms. A frequency of 0
        // or less is replaced by 60, which gives 3,600,000 ms.
        long frequency = setting.getLong(type.frequencyProperty.name, DEFAULT_FREQUENCY);
        if (frequency <= 0) {
            frequency = DEFAULT_FREQUENCY;
        }
        return frequency * FREQUENCY_UNIT_MILLIS;
    }

    // ------------------------------------------------------------------------------------------
    // SDK設定の取得

    /**
     * SDK設定を取得する. URLならそのURLから、それ以外はアプリケーションIDとしてSDKサーバーから取得する.
     * SDKサーバーのアドレス (システムプロパティ mmsdk.server) が無いときは保存済みの設定のまま.
     *
     * @param sdkSettingApiUrl SDK設定APIのURL、またはアプリケーションID
     */
    public static void fetchSdkSetting(final String sdkSettingApiUrl) {
        try {
            // The "http" prefix also matches "https" URLs, which are used as they are.
            if (sdkSettingApiUrl != null && sdkSettingApiUrl.startsWith("http")) {
                fetchSdkSettingByUrl(new URL(sdkSettingApiUrl));
                return;
            }
            final String server = System.getProperty(SERVER_PROPERTY);
            if (server == null || server.isEmpty()) {
                MMLog.warn(SERVER_PROPERTY + " is not set. The stored sdk setting is used.");
                // Still calls the finish step, so a registered callback hears back even though no
                // request is sent.
                onFetchSdkSettingFinish();
                return;
            }
            // Removes one trailing slash, so that joining with SDK_SETTING_PATH, which starts with
            // "/", does not produce a double slash.
            final String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
            // The application ID is URL-encoded as UTF-8; for example, a space becomes "+".
            fetchSdkSettingByUrl(new URL(base + SDK_SETTING_PATH + URLEncoder.encode(String.valueOf(sdkSettingApiUrl), "UTF-8")));
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            MMLog.e("fetchSdkSetting() failed. " + e);
            // A malformed URL still ends the fetch through the finish step, so the callback fires
            // and the flag stays false.
            onFetchSdkSettingFinish();
        }
    }

    /**
     * SDK設定を指定URLから非同期で取得し、保存して動作に反映する.
     *
     * @param sdkSettingApiUrl SDK設定APIのURL
     */
    public static void fetchSdkSettingByUrl(final URL sdkSettingApiUrl) {
        // Set before the thread starts, so isFetchingSdkSetting returns true as soon as this
        // method returns.
        fetchingSdkSetting = true;
        new Thread(() -> {
            try {
                final Map<String, String> values = new HashMap<>();
                // The whole response body is read and flattened before anything is stored, so a
                // bad response leaves the saved setting unchanged.
                flatten("", new JSONObject(get(sdkSettingApiUrl)), values);
                // The raw flattened map is also passed to BroadcastHelper.
                BroadcastHelper.setSettingValue(values);

                final SdkDatabase sdkDatabase = SdkDatabase.getInstance(applicationContext);
                // Merges the fetched values into the in-memory setting, or into the stored copy
                // when nothing is held in memory.
                final SdkSetting setting = sdkSetting != null ? sdkSetting : sdkDatabase.loadSdkSetting();
                setting.applySettingValue(values);
                // Saved to the database before it is installed in memory, so the saved copy is up
                // to date when other threads see it.
                sdkDatabase.saveSdkSetting(setting);
                setSdkSetting(setting);
                MMLog.d("fetched sdk setting=" + setting);

                // Re-applies alarms, the beacon service and geofences on the main thread, and only
                // while the SDK is started.
                new Handler(Looper.getMainLooper()).post(SdkCore::applyJobsIfStarted);
            } catch (IOException | JSONException e) {
                MMLog.e("fetchSdkSettingByUrl() failed. " + e);
            } finally {
                // Runs on success and on failure, so the flag is always cleared and the callback
                // is always posted.
                onFetchSdkSettingFinish();
            }
        }).start();
    }

    private static String get(final URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            // Any status other than 200 throws, 204 included, so only a 200 response counts as
            // success.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                final byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Disconnects in finally, so the connection is released whether reading succeeds or
            // throws.
            connection.disconnect();
        }
    }

    /**
     * 入れ子のJSONを "_" でつないだプロパティ名 (例: deviceSettingInfo_bluetooth_isEnable) の値にする.
     */
    private static void flatten(final String prefix, final JSONObject json, final Map<String, String> values) throws JSONException {
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            // For example, {"deviceSettingInfo":{"bluetooth":{"isEnable":true}}} produces the
            // entry deviceSettingInfo_bluetooth_isEnable with the value "true".
            final String name = prefix.isEmpty() ? key : prefix + "_" + key;
            final Object value = json.get(key);
            if (value instanceof JSONObject) {
                flatten(name, (JSONObject) value, values);
            } else if (value != JSONObject.NULL) {
                values.put(name, String.valueOf(value));
            }
        }
    }

    private static void onFetchSdkSettingFinish() {
        // The flag is cleared before the callback is posted, so the callback sees
        // isFetchingSdkSetting() return false.
        fetchingSdkSetting = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Reads callbackImpl when the posted task runs, not when it is posted. If the referent
            // has been collected, nothing is called.
            final WeakReference<MMSDKManager.Callback> reference = callbackImpl;
            final MMSDKManager.Callback callback = reference == null ? null : reference.get();
            if (callback != null) {
                callback.onFetchSdkSettingFinish();
            }
        });
    }

    /**
     * @return SDK設定を取得中か
     */
    public static boolean isFetchingSdkSetting() {
        return fetchingSdkSetting;
    }

    /**
     * コールバックを登録する. MMSDKManager.Callbackを実装していなければ登録しない.
     *
     * @param impl コールバック実装クラス
     */
    public static void setCallbackImpl(final Object impl) {
        // Any other object, null included, clears the previous registration.
        callbackImpl = impl instanceof MMSDKManager.Callback ? new WeakReference<>((MMSDKManager.Callback) impl) : null;
    }

    // ------------------------------------------------------------------------------------------
    // パーミッション・端末の設定状態

    /**
     * 位置情報パーミッションが無ければ要求する.
     *
     * @param activity Activity
     */
    public static void checkPermission(final Activity activity) {
        // Requests both location permissions, but only when the fine one is missing; the result
        // goes to the activity with MMSDK_PERMISSIONS_REQUEST_LOCATION.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MMSDKManager.MMSDK_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * 位置情報パーミッションがありジオフェンスが実行できるならジオフェンスを登録し、それ以外は解除する.
     */
    public static void checkGeofencePermission() {
        final Context context = applicationContext;
        // Both checks must pass. A missing location permission removes the geofences even when the
        // type is runnable.
        if (isRunnable(ServiceType.GEO_FENCE_PERMISSION_CHECK)
                && getLocationPermissionSettingStatus() == MMSDKManager.SettingStatus.ON) {
            GeofenceManager.registerGeofences(context);
        } else {
            GeofenceManager.removeGeofences(context);
        }
    }

    /**
     * @return Bluetoothの状態 (Bluetoothが無い端末はUNAVAILABLE)
     */
    public static MMSDKManager.SettingStatus getBluetoothSettingStatus() {
        final BluetoothManager bluetoothManager = (BluetoothManager) applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A null system service and a null adapter are both reported as UNAVAILABLE.
        final BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (adapter == null) {
            return MMSDKManager.SettingStatus.UNAVAILABLE;
        }
        return adapter.isEnabled() ? MMSDKManager.SettingStatus.ON : MMSDKManager.SettingStatus.OFF;
    }

    /**
     * @return Google Play servicesの状態 (無い端末はUNAVAILABLE、無効・要更新はOFF)
     */
    public static MMSDKManager.SettingStatus getGooglePlayServicesStatus() {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext);
        if (result == ConnectionResult.SUCCESS) {
            return MMSDKManager.SettingStatus.ON;
        }
        // Other results, such as an update being required or the service being disabled, fall
        // through to OFF.
        if (result == ConnectionResult.SERVICE_MISSING || result == ConnectionResult.SERVICE_INVALID) {
            return MMSDKManager.SettingStatus.UNAVAILABLE;
        }
        return MMSDKManager.SettingStatus.OFF;
    }

    /**
     * @return 位置情報パーミッションの状態 (位置情報の無い端末はUNAVAILABLE)
     */
    public static MMSDKManager.SettingStatus getLocationPermissionSettingStatus() {
        final Context context = applicationContext;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            return MMSDKManager.SettingStatus.UNAVAILABLE;
        }
        // Either permission is enough, so a coarse-only grant counts as ON.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return MMSDKManager.SettingStatus.ON;
        }
        return MMSDKManager.SettingStatus.OFF;
    }

    /**
     * @return 位置情報の設定 (端末の位置情報がオンか)
     */
    public static MMSDKManager.SettingStatus getLocationSettingStatus() {
        final LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return MMSDKManager.SettingStatus.UNAVAILABLE;
        }
        return LocationManagerCompat.isLocationEnabled(locationManager) ? MMSDKManager.SettingStatus.ON : MMSDKManager.SettingStatus.OFF;
    }

    /**
     * @return 使用状況へのアクセスの許可状態
     */
    public static MMSDKManager.SettingStatus getUsageStatusPermissionSettingStatus() {
        final Context context = applicationContext;
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        final int mode;
        // From Android Q on, checkOpNoThrow is deprecated in favour of unsafeCheckOpNoThrow, which
        // takes the same arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        } else {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        }
        // Only MODE_ALLOWED counts as ON; MODE_DEFAULT and the other modes give OFF. This method
        // never returns UNAVAILABLE.
        return mode == AppOpsManager.MODE_ALLOWED ? MMSDKManager.SettingStatus.ON : MMSDKManager.SettingStatus.OFF;
    }

    // ------------------------------------------------------------------------------------------
    // SDK設定による実行可否

    private static boolean isEnable(final Property property) {
        final SdkSetting setting = sdkSetting;
        // Gives false for every property while no setting is loaded.
        return setting != null && setting.isEnable(property.name);
    }

    public static boolean isAppTaskEnable() {
        return isEnable(SdkSettingDao.Properties.AppTaskIsEnable);
    }

    /**
     * Beacon has no ServiceType, so this and isBeaconInfoOptInAllowed form the whole beacon check
     * used by applyJobs.
     */
    public static boolean isBeaconInfoEnable() {
        return isEnable(SdkSettingDao.Properties.BeaconInfoIsEnable);
    }

    public static boolean isBluetoothSettingInfoEnable() {
        return isEnable(SdkSettingDao.Properties.DeviceBluetoothIsEnable);
    }

    public static boolean isDebugInfoEnable() {
        return isEnable(SdkSettingDao.Properties.DebugInfoIsEnable);
    }

    public static boolean isDeviceTokenSendServiceEnable() {
        return isEnable(SdkSettingDao.Properties.DeviceTokenSendServiceIsEnable);
    }

    public static boolean isDropPixelServiceEnable() {
        return isEnable(SdkSettingDao.Properties.DropPixelServiceIsEnable);
    }

    public static boolean isGeneralInfoEnable() {
        return isEnable(SdkSettingDao.Properties.GeneralInfoIsEnable);
    }

    public static boolean isGeofenceInfoEnable() {
        return isEnable(SdkSettingDao.Properties.GeofenceInfoIsEnable);
    }

    public static boolean isInstallAppEnable() {
        return isEnable(SdkSettingDao.Properties.InstallAppIsEnable);
    }

    public static boolean isLocationInfoEnable() {
        return isEnable(SdkSettingDao.Properties.LocationInfoIsEnable);
    }

    public static boolean isLocationInfoSendServiceEnable() {
        return isEnable(SdkSettingDao.Properties.LocationInfoSendServiceIsEnable);
    }

    public static boolean isLocationSettingInfoEnable() {
        return isEnable(SdkSettingDao.Properties.DeviceLocationIsEnable);
    }

    public static boolean isNotificationEnable() {
        return isEnable(SdkSettingDao.Properties.NotificationSettingIsEnable);
    }

    public static boolean isSdkSettingInfoEnable() {
        return isEnable(SdkSettingDao.Properties.SdkSettingInfoIsEnable);
    }

    public static boolean isStartingLogTypeCheckServiceEnable() {
        return isEnable(SdkSettingDao.Properties.StartingLogTypeCheckServiceIsEnable);
    }

    // ------------------------------------------------------------------------------------------
    // Opt-inの許可状態 (再起動後も保持)

    private static boolean isOptInAllowed(final String key) {
        return PreferenceStore.isOptInAllowed(applicationContext, key);
    }

    private static void setOptInAllowed(final String key, final boolean allow) {
        // The opt-in setters below only write the preference. Running jobs change only after
        // applyJobs runs, for example through onOptInActivityFinished.
        PreferenceStore.setOptInAllowed(applicationContext, key, allow);
    }

    public static boolean isAppTaskInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_APP_TASK_INFO);
    }

    public static void setAppTaskInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_APP_TASK_INFO, allow);
    }

    public static boolean isAppTaskInfoNotificationOptInAllowed() {
        // Notification opt-ins are kept under their own suffixed key, apart from the plain opt-in
        // for the same feature.
        return isOptInAllowed(OPT_IN_APP_TASK_INFO + NOTIFICATION);
    }

    public static void setAppTaskInfoNotificationOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_APP_TASK_INFO + NOTIFICATION, allow);
    }

    public static boolean isBeaconInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_BEACON_INFO);
    }

    public static void setBeaconInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_BEACON_INFO, allow);
    }

    public static boolean isBeaconInfoNotificationOptInAllowed() {
        return isOptInAllowed(OPT_IN_BEACON_INFO + NOTIFICATION);
    }

    public static void setBeaconInfoNotificationOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_BEACON_INFO + NOTIFICATION, allow);
    }

    public static boolean isBluetoothSettingInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_BLUETOOTH_SETTING_INFO);
    }

    public static void setBluetoothSettingInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_BLUETOOTH_SETTING_INFO, allow);
    }

    public static boolean isDebugInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_DEBUG_INFO);
    }

    public static void setDebugInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_DEBUG_INFO, allow);
    }

    public static boolean isDeviceTokenSendServiceOptInAllowed() {
        return isOptInAllowed(OPT_IN_DEVICE_TOKEN_SEND_SERVICE);
    }

    public static void setDeviceTokenSendServiceOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_DEVICE_TOKEN_SEND_SERVICE, allow);
    }

    public static boolean isDropPixelServiceOptInAllowed() {
        return isOptInAllowed(OPT_IN_DROP_PIXEL_SERVICE);
    }

    public static void setDropPixelServiceOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_DROP_PIXEL_SERVICE, allow);
    }

    public static boolean isGeneralInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_GENERAL_INFO);
    }

    public static void setGeneralInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_GENERAL_INFO, allow);
    }

    public static boolean isGeofenceInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_GEOFENCE_INFO);
    }

    public static void setGeofenceInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_GEOFENCE_INFO, allow);
    }

    public static boolean isGeofenceInfoNotificationOptInAllowed() {
        return isOptInAllowed(OPT_IN_GEOFENCE_INFO + NOTIFICATION);
    }

    public static void setGeofenceInfoNotificationOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_GEOFENCE_INFO + NOTIFICATION, allow);
    }

    public static boolean isInstallAppInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_INSTALL_APP_INFO);
    }

    public static void setInstallAppInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_INSTALL_APP_INFO, allow);
    }

    public static boolean isInstallAppInfoNotificationOptInAllowed() {
        return isOptInAllowed(OPT_IN_INSTALL_APP_INFO + NOTIFICATION);
    }

    public static void setInstallAppInfoNotificationOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_INSTALL_APP_INFO + NOTIFICATION, allow);
    }

    public static boolean isLocationInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_LOCATION_INFO);
    }

    public static void setLocationInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_LOCATION_INFO, allow);
    }

    public static boolean isLocationInfoNotificationOptInAllowed() {
        return isOptInAllowed(OPT_IN_LOCATION_INFO + NOTIFICATION);
    }

    public static void setLocationInfoNotificationOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_LOCATION_INFO + NOTIFICATION, allow);
    }

    public static boolean isLocationInfoSendServiceOptInAllowed() {
        return isOptInAllowed(OPT_IN_LOCATION_INFO_SEND_SERVICE);
    }

    public static void setLocationInfoSendServiceOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_LOCATION_INFO_SEND_SERVICE, allow);
    }

    public static boolean isLocationSettingInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_LOCATION_SETTING_INFO);
    }

    public static void setLocationSettingInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_LOCATION_SETTING_INFO, allow);
    }

    public static boolean isSdkSettingInfoOptInAllowed() {
        return isOptInAllowed(OPT_IN_SDK_SETTING_INFO);
    }

    public static void setSdkSettingInfoOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_SDK_SETTING_INFO, allow);
    }

    public static boolean isStartingLogTypeCheckServiceOptInAllowed() {
        return isOptInAllowed(OPT_IN_STARTING_LOG_TYPE_CHECK_SERVICE);
    }

    public static void setStartingLogTypeCheckServiceOptInAllowed(final boolean allow) {
        setOptInAllowed(OPT_IN_STARTING_LOG_TYPE_CHECK_SERVICE, allow);
    }

    // ------------------------------------------------------------------------------------------
    // その他

    /**
     * @param enable デバッグ時にtoastを表示するか
     */
    public static void setDebugToastEnable(final boolean enable) {
        PreferenceStore.setDebugToastEnable(applicationContext, enable);
    }

    /**
     * @return デバッグ時にtoastを表示するか (未初期化ならfalse)
     */
    public static boolean isDebugToastEnable() {
        final Context context = applicationContext;
        return context != null && PreferenceStore.isDebugToastEnable(context);
    }

    /**
     * @param mid Mid (nullなら削除)
     */
    public static void setMid(final String mid) {
        PreferenceStore.setMid(applicationContext, mid);
    }

    /**
     * @return Mid (未設定なら空文字)
     */
    public static String getMid() {
        return PreferenceStore.getMid(applicationContext);
    }

    /**
     * Midを削除する.
     */
    public static void removeMid() {
        PreferenceStore.removeMid(applicationContext);
    }

    /**
     * 通知回数をリセットする.
     */
    public static void resetNotifiedTimes() {
        // Stores 0 as the notification count in PreferenceStore.
        PreferenceStore.setNotifiedTimes(applicationContext, 0);
    }

    /**
     * Opt-in一覧画面を表示する.
     */
    public static void startMMOptInActivity() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity. The same applies to the setting screen below.
        applicationContext.startActivity(new Intent(applicationContext, MMOptInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 設定画面を表示する.
     */
    public static void startMMSettingActivity() {
        applicationContext.startActivity(new Intent(applicationContext, MMSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
