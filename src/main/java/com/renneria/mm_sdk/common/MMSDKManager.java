package com.renneria.mm_sdk.common;

import android.app.Activity;
import android.content.Context;

import java.net.URL;

/**
 * メディエーテッドSDKマネージャクラス.
 *
 */
public class MMSDKManager {

    /**
     * 位置情報パーミッションリクエスト IDのconst.
     */
    public static final int MMSDK_PERMISSIONS_REQUEST_LOCATION = 1000;

    /**
     * 設定の取得状態.
     */
    public enum SettingStatus {
        /**
         * On.
         */
        ON,
        /**
         * Off.
         */
        OFF,
        /**
         * 取得不可.
         */
        UNAVAILABLE
    }

    /**
     * Callback interface.
     */
    public interface Callback {

        /**
         * Called when finish fetching sdk setting.
         */
        void onFetchSdkSettingFinish();

    }

    /**
     * メディエーテッドSDK動作に必要なパーミッションを確認する.
     *
     * @param activity Activity Instance
     */
    public static void checkPermission(final Activity activity) {
        // Needs an Activity instance, not a Context, because it forwards the activity directly to
        // SdkCore.checkPermission.
        SdkCore.checkPermission(activity);
    }

    /**
     * Fetch SDK Setting from specified url.
     *
     * @param sdkSettingApiUrl SDK Setting API interface url
     */
    public static void fetchSdkSetting(final String sdkSettingApiUrl) {
        // The String and URL overloads go to different SdkCore methods: fetchSdkSetting and
        // fetchSdkSettingByUrl.
        SdkCore.fetchSdkSetting(sdkSettingApiUrl);
    }

    /**
     * Fetch SDK Setting from specified url.
     *
     * @param sdkSettingApiUrl SDK Setting API interface url
     */
    public static void fetchSdkSetting(final URL sdkSettingApiUrl) {
        // Use isFetchingSdkSetting to tell whether a fetch is still running.
        SdkCore.fetchSdkSettingByUrl(sdkSettingApiUrl);
    }

    /**
     * Bluetooth設定状態取得.
     *
     * @return 取得状態
     */
    public static SettingStatus getBluetoothSettingStatus() {
        return SdkCore.getBluetoothSettingStatus();
    }

    /**
     * Google Play Services状態取得.
     *
     * @return 取得状態
     */
    public static SettingStatus getGooglePlayServicesStatus() {
        return SdkCore.getGooglePlayServicesStatus();
    }

    /**
     * 位置情報許諾設定状態取得.
     *
     * @return 取得状態
     */
    public static SettingStatus getLocationPermissionSettingStatus() {
        return SdkCore.getLocationPermissionSettingStatus();
    }

    /**
     * 位置情報設定状態取得.
     *
     * @return 取得状態
     */
    public static SettingStatus getLocationSettingStatus() {
        return SdkCore.getLocationSettingStatus();
    }

    /**
     * Usage Access状態取得.
     *
     * @return 取得状態
     */
    public static SettingStatus getUsageStatusPermissionSettingStatus() {
        return SdkCore.getUsageStatusPermissionSettingStatus();
    }

    /**
     * MMSDKManagerクラスを初期化する.
     *
     * @param applicationContext Context（アプリケーションコンテキスト）
     */
    public static void init(final Context applicationContext) {

        // Takes the application context, as the parameter doc states.
        SdkCore.init(applicationContext);

    }

    /**
     * App Taskが実行可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isAppTaskEnable() {
        // The xxxEnable getters and the xxxOptInAllowed getters call separate SdkCore methods, so
        // whether a feature can run and whether its opt-in is allowed are reported separately.
        return SdkCore.isAppTaskEnable();
    }

    /**
     * アプリタスク情報通知のオプトインの許可状態.
     *
     * @return {@code true} アプリタスク情報通知のオプトインを許可する
     */
    public static boolean isAppTaskInfoNotificationOptInAllowed() {
        // NotificationOptInAllowed flags are separate from the plain OptInAllowed flags of the
        // same feature and are set through their own setters.
        return SdkCore.isAppTaskInfoNotificationOptInAllowed();
    }

    /**
     * App Task Infoオプトインの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isAppTaskInfoOptInAllowed() {
        return SdkCore.isAppTaskInfoOptInAllowed();
    }

    /**
     * Beacon情報が取得可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isBeaconInfoEnable() {
        return SdkCore.isBeaconInfoEnable();
    }

    /**
     * Beaconにオプトインの通知を許可するかの状態.
     *
     * @return {@code true} Beaconオプトインの通知を許可
     */
    public static boolean isBeaconInfoNotificationOptInAllowed() {
        return SdkCore.isBeaconInfoNotificationOptInAllowed();
    }

    /**
     * Beacon Infoオプトインの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isBeaconInfoOptInAllowed() {
        return SdkCore.isBeaconInfoOptInAllowed();
    }

    /**
     * Bluetooth情報が取得可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isBluetoothSettingInfoEnable() {
        return SdkCore.isBluetoothSettingInfoEnable();
    }

    /**
     * Bluetooth Setting Infoオプトインの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isBluetoothSettingInfoOptInAllowed() {
        return SdkCore.isBluetoothSettingInfoOptInAllowed();
    }

    /**
     * デバッグ情報が取得可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isDebugInfoEnable() {
        return SdkCore.isDebugInfoEnable();
    }

    /**
     * Debug Info Opt-inの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isDebugInfoOptInAllowed() {
        return SdkCore.isDebugInfoOptInAllowed();
    }

    /**
     * デバッグ時にtoastを表示するか否かを取得する.
     *
     * @return {@code true} toastを表示する
     */
    public static boolean isDebugToastEnable() {
        return SdkCore.isDebugToastEnable();
    }

    /**
     * デバイストークン送信が実行可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isDeviceTokenSendServiceEnable() {
        return SdkCore.isDeviceTokenSendServiceEnable();
    }

    /**
     * プッシュ通知のデバイストークン送信許可オプトインの許可状態.
     *
     * @return {@code true} デバイストークン送信許可オプトイン許可状態
     */
    public static boolean isDeviceTokenSendServiceOptInAllowed() {
        return SdkCore.isDeviceTokenSendServiceOptInAllowed();
    }

    /**
     * ドロップ広告ピクセル起動機能が実行可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isDropPixelServiceEnable() {
        return SdkCore.isDropPixelServiceEnable();
    }

    /**
     * ドロップ広告ピクセル起動有効無効オプトインの許可状態.
     *
     * @return {@code true} ドロップ広告ピクセル起動有効無効オプトイン許可状態
     */
    public static boolean isDropPixelServiceOptInAllowed() {
        return SdkCore.isDropPixelServiceOptInAllowed();
    }

    /**
     * Whether sdk is fetching sdk setting.
     *
     * @return Sdkの情報を取得中か
     */
    public static boolean isFetchingSdkSetting() {
        // Reports whether a fetch started by fetchSdkSetting is still in progress.
        return SdkCore.isFetchingSdkSetting();
    }

    /**
     * アプリの一般情報が取得可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isGeneralInfoEnable() {
        return SdkCore.isGeneralInfoEnable();
    }

    /**
     * General Opt inの許可状態.
     *
     * @return General Opt inの許可状態
     */
    public static boolean isGeneralInfoOptInAllowed() {
        return SdkCore.isGeneralInfoOptInAllowed();
    }

    /**
     * Geofence情報が取得可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isGeofenceInfoEnable() {
        return SdkCore.isGeofenceInfoEnable();
    }

    /**
     * Geofenceにオプトインの通知を許可するかの状態.
     *
     * @return {@code true} Geofenceオプトインの通知を許可する
     */
    public static boolean isGeofenceInfoNotificationOptInAllowed() {
        return SdkCore.isGeofenceInfoNotificationOptInAllowed();
    }

    /**
     * Geofence Infoオプトインの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isGeofenceInfoOptInAllowed() {
        return SdkCore.isGeofenceInfoOptInAllowed();
    }

    /**
     * インストールアプリが取得可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isInstallAppEnable() {
        return SdkCore.isInstallAppEnable();
    }

    /**
     * インストールアプリ情報通知のオプトインの許可状態.
     *
     * @return {@code true} インストールアプリ情報通知のオプトインを許可する
     */
    public static boolean isInstallAppInfoNotificationOptInAllowed() {
        return SdkCore.isInstallAppInfoNotificationOptInAllowed();
    }

    /**
     * Install App Infoオプトインの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isInstallAppInfoOptInAllowed() {
        return SdkCore.isInstallAppInfoOptInAllowed();
    }

    /**
     * 位置情報が取得可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isLocationInfoEnable() {
        return SdkCore.isLocationInfoEnable();
    }

    /**
     * 位置情報にオプトインの通知を許可するかの状態.
     *
     * @return {@code true} 位置情報オプトインの通知を許可する
     */
    public static boolean isLocationInfoNotificationOptInAllowed() {
        return SdkCore.isLocationInfoNotificationOptInAllowed();
    }

    /**
     * Location Info Opt inの許可状態.
     *
     * @return {@code true} 位置情報オプトイン許可状態
     */
    public static boolean isLocationInfoOptInAllowed() {
        return SdkCore.isLocationInfoOptInAllowed();
    }

    /**
     * 位置情報送信機能が実行可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isLocationInfoSendServiceEnable() {
        return SdkCore.isLocationInfoSendServiceEnable();
    }

    /**
     * 位置情報送信機能のオプトインの許可状態.
     *
     * @return {@code true} 位置情報送信機能のオプトインを許可する
     */
    public static boolean isLocationInfoSendServiceOptInAllowed() {
        return SdkCore.isLocationInfoSendServiceOptInAllowed();
    }

    /**
     * Location Setting Infoが取得可能か.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isLocationSettingInfoEnable() {
        return SdkCore.isLocationSettingInfoEnable();
    }
    /**
     * Location Setting Infoオプトインの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isLocationSettingInfoOptInAllowed() {
        return SdkCore.isLocationSettingInfoOptInAllowed();
    }

    /**
     * 通知を表示するか否かを取得する.
     *
     * @return true:表示する、false:表示しない
     */
    public static boolean isNotificationEnable() {
        return SdkCore.isNotificationEnable();
    }

    /**
     * SDK Settingが取得可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isSdkSettingInfoEnable() {
        return SdkCore.isSdkSettingInfoEnable();
    }

    /**
     * SDK Setting Infoオプトインの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isSdkSettingInfoOptInAllowed() {
        return SdkCore.isSdkSettingInfoOptInAllowed();
    }

    /**
     * Starting Log Type Check Serviceが実行可能か取得する.
     *
     * @return {@code true} 実行可能
     */
    public static boolean isStartingLogTypeCheckServiceEnable() {
        return SdkCore.isStartingLogTypeCheckServiceEnable();
    }

    /**
     * Starting Log Type Check Serviceオプトインの許可状態.
     *
     * @return {@code true} オプトイン許可状態
     */
    public static boolean isStartingLogTypeCheckServiceOptInAllowed() {
        return SdkCore.isStartingLogTypeCheckServiceOptInAllowed();
    }

    /**
     * Mid削除.
     */
    public static void removeMid() {
        // Removes the Mid stored through setMid.
        SdkCore.removeMid();
    }

    /**
     * 通知回数をリセットする.
     */
    public static void resetNotifiedTimes() {

        // Resets the count of notifications shown.
        SdkCore.resetNotifiedTimes();

    }

    /**
     * アプリタスク情報通知のオプトインを設定する.
     *
     * @param allow アプリタスク情報通知のオプトインを許可する
     */
    public static void setAppTaskInfoNotificationOptInAllowed(final boolean allow) {
        SdkCore.setAppTaskInfoNotificationOptInAllowed(allow);
    }

    /**
     * アプリタスク情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setAppTaskInfoOptInAllowed(final boolean allow) {
        SdkCore.setAppTaskInfoOptInAllowed(allow);
    }

    /**
     * Beaconオプトインの通知を許可するか設定する.
     *
     * @param allowed Beaconオプトインの通知を許可するかの状態
     */
    public static void setBeaconInfoNotificationOptInAllowed(final boolean allowed) {
        SdkCore.setBeaconInfoNotificationOptInAllowed(allowed);
    }

    /**
     * Beacon情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setBeaconInfoOptInAllowed(final boolean allow) {
        SdkCore.setBeaconInfoOptInAllowed(allow);
    }

    /**
     * Bluetooth Setting情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setBluetoothSettingInfoOptInAllowed(final boolean allow) {
        SdkCore.setBluetoothSettingInfoOptInAllowed(allow);
    }

    /**
     * コールバックを登録する.
     *
     * @param impl コールバック実装クラス
     */
    public static void setCallbackImpl(final Object impl) {
        // Takes Object rather than Callback, so the parameter type does not require a Callback
        // implementation.
        SdkCore.setCallbackImpl(impl);
    }

    /**
     * デバッグ情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setDebugInfoOptInAllowed(final boolean allow) {
        SdkCore.setDebugInfoOptInAllowed(allow);
    }

    /**
     * デバッグ時にtoastを表示するか否かを設定する.
     *
     * @param enable デバッグ時にtoastを表示するか否か（true:toast表示する、false:toast表示しない）
     */
    public static void setDebugToastEnable(final boolean enable) {

        SdkCore.setDebugToastEnable(enable);

    }

    /**
     * プッシュ通知デバイストークン送信許可オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setDeviceTokenSendServiceOptInAllowed(final boolean allow) {
        SdkCore.setDeviceTokenSendServiceOptInAllowed(allow);
    }

    /**
     * ドロップ広告ピクセル起動有効無効オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setDropPixelServiceOptInAllowed(final boolean allow) {
        SdkCore.setDropPixelServiceOptInAllowed(allow);
    }

    /**
     * General情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setGeneralInfoOptInAllowed(final boolean allow) {
        SdkCore.setGeneralInfoOptInAllowed(allow);
    }

    /**
     * Geofenceオプトインの通知を許可するか設定する.
     *
     * @param allowed Geofenceオプトインの通知を許可するかの状態
     */
    public static void setGeofenceInfoNotificationOptInAllowed(final boolean allowed) {
        SdkCore.setGeofenceInfoNotificationOptInAllowed(allowed);
    }

    /**
     * Geofence情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setGeofenceInfoOptInAllowed(final boolean allow) {
        SdkCore.setGeofenceInfoOptInAllowed(allow);
    }

    /**
     * インストールアプリ情報通知のオプトインを設定する.
     *
     * @param allow オプトインを許可する
     */
    public static void setInstallAppInfoNotificationOptInAllowed(final boolean allow) {
        SdkCore.setInstallAppInfoNotificationOptInAllowed(allow);
    }

    /**
     * インストールアプリ情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setInstallAppInfoOptInAllowed(final boolean allow) {
        SdkCore.setInstallAppInfoOptInAllowed(allow);
    }

    /**
     * 位置情報オプトインの通知を許可するか設定する.
     *
     * @param allowed 位置情報オプトインの通知を許可するかの状態
     */
    public static void setLocationInfoNotificationOptInAllowed(final boolean allowed) {
        SdkCore.setLocationInfoNotificationOptInAllowed(allowed);
    }

    /**
     * 位置情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setLocationInfoOptInAllowed(final boolean allow) {
        SdkCore.setLocationInfoOptInAllowed(allow);
    }

    /**
     * 位置情報送信機能の許可オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setLocationInfoSendServiceOptInAllowed(final boolean allow) {
        SdkCore.setLocationInfoSendServiceOptInAllowed(allow);
    }

    /**
     * 位置情報設定選択状態の許可オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setLocationSettingInfoOptInAllowed(final boolean allow) {
        SdkCore.setLocationSettingInfoOptInAllowed(allow);
    }

    /**
     * Mid設定.
     *
     * @param mid Mid
     */
    public static void setMid(String mid) {
        // Stores the Mid that removeMid deletes.
        SdkCore.setMid(mid);
    }

    /**
     * SDK Setting情報オプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setSdkSettingInfoOptInAllowed(final boolean allow) {
        SdkCore.setSdkSettingInfoOptInAllowed(allow);
    }

    /**
     * Starting Log Type Check Serviceオプトインを設定する.
     *
     * @param allow オプトイン許可状態
     */
    public static void setStartingLogTypeCheckServiceOptInAllowed(final boolean allow) {
        SdkCore.setStartingLogTypeCheckServiceOptInAllowed(allow);
    }

    /**
     * SDKの動作を開始する.
     */
    public static void start() {

        // start and stop forward directly to SdkCore with no checks here.
        SdkCore.start();

    }

    /**
     * SDKの動作を停止する.
     */
    public static void stop() {

        SdkCore.stop();

    }

    /**
     * Opt-In一覧画面を表示する.
     */
    public static void startMMOptInActivity() {
        // Takes no Context; SdkCore.startMMOptInActivity launches the screen itself.
        SdkCore.startMMOptInActivity();

    }

    /**
     * 設定画面を表示する.
     */
    public static void startMMSettingActivity() {

        SdkCore.startMMSettingActivity();

    }
}
