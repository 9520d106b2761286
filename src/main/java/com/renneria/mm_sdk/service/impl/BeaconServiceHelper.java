/*
 * Singleton that runs iBeacon region monitoring for the beacon service. bind registers the iBeacon
 * parser and binds the service to the per-application BeaconManager. onBeaconServiceConnect then
 * registers the service as monitor notifier and starts monitoring a region with no identifiers
 * set. didEnterRegion and didExitRegion append JSON lines to the local beacon log, but only while
 * beacon info is enabled and opted in. The service and manager fields are set in bind, and the
 * service field is cleared in unbind.
 */
package com.renneria.mm_sdk.service.impl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.service.MMSDKBeaconService;
import com.renneria.mm_sdk.util.MMLog;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beaconサービスの処理クラス.
 *
 * Android Beacon LibraryでiBeaconの領域を監視し、領域への進入・退出を端末内のログ (beacon) に残す.
 */
public final class BeaconServiceHelper {

    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * 監視する領域 (すべてのiBeacon).
     */
    private static final Region REGION = new Region("mmsdk_beacon_region", null, null, null);

    private static final String CHANNEL_ID = "mmsdk_beacon";

    private static final int NOTIFICATION_ID = 1002;

    private static final String LOG_NAME = "beacon";

    private static final BeaconServiceHelper INSTANCE = new BeaconServiceHelper();

    private BeaconManager beaconManager;

    /**
     * saveRegionEvent uses this as the Context for writing and skips writing once it is null.
     */
    private MMSDKBeaconService service;

    private BeaconServiceHelper() {
    }

    /**
     * @return BeaconServiceHelperのインスタンス
     */
    public static BeaconServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * iBeaconのレイアウトを設定し、サービスをBeaconManagerにバインドする.
     *
     * @param service MMSDKBeaconService
     */
    public void bind(final MMSDKBeaconService service) {
        this.service = service;
        // システムがサービスを再起動した場合、SDKはまだ初期化されていない。
        SdkCore.init(service);
        beaconManager = BeaconManager.getInstanceForApplication(service);
        final BeaconParser parser = new BeaconParser().setBeaconLayout(IBEACON_LAYOUT);
        // getInstanceForApplication returns the same manager every time, so without this check
        // each bind would add another copy of the parser. contains compares parsers through
        // BeaconParser.equals.
        if (!beaconManager.getBeaconParsers().contains(parser)) {
            beaconManager.getBeaconParsers().add(parser);
        }
        // Monitoring does not start here; it begins in onBeaconServiceConnect.
        beaconManager.bind(service);
    }

    /**
     * 領域の監視を止め、サービスのバインドを解除する.
     *
     * @param service MMSDKBeaconService
     */
    public void unbind(final MMSDKBeaconService service) {
        if (beaconManager == null) {
            return;
        }
        // Monitoring is stopped and the notifier detached before unbinding, so no further region
        // events reach the service. Clearing the field afterwards makes saveRegionEvent skip any
        // late callback.
        beaconManager.stopMonitoring(REGION);
        beaconManager.removeMonitorNotifier(service);
        beaconManager.unbind(service);
        this.service = null;
    }

    /**
     * 通知バーに通知を表示し、サービスをフォアグラウンドにする.
     *
     * @param service MMSDKBeaconService
     */
    public void startForeground(final Service service) {
        final CharSequence appName = service.getApplicationInfo().loadLabel(service.getPackageManager());
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        }
        service.startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(appName)
                .setOngoing(true)
                .build());
    }

    /**
     * BeaconManagerに接続したら領域の監視を始める.
     */
    public void onBeaconServiceConnect() {
        MMLog.d("onBeaconServiceConnect().");
        // Needs bind to have run first; before that beaconManager is null and this throws
        // NullPointerException.
        beaconManager.addMonitorNotifier(service);
        beaconManager.startMonitoring(REGION);
    }

    /**
     * @param region 進入した領域
     */
    public void didEnterRegion(final Region region) {
        saveRegionEvent("enter", region);
    }

    /**
     * @param region 退出した領域
     */
    public void didExitRegion(final Region region) {
        saveRegionEvent("exit", region);
    }

    /**
     * @param state  {@link MonitorNotifier#INSIDE} か {@link MonitorNotifier#OUTSIDE}
     * @param region 領域
     */
    public void didDetermineStateForRegion(final int state, final Region region) {
        MMLog.d("beacon region " + region.getUniqueId() + " state=" + (state == MonitorNotifier.INSIDE ? "inside" : "outside"));
    }

    /**
     * Beacon情報が実行できる (設定で有効、Opt-in許可済み) なら、領域のイベントを端末内のログに残す.
     */
    private void saveRegionEvent(final String event, final Region region) {
        // The gate is checked on every event, so turning off beacon info or revoking the opt-in
        // stops logging at once, even while monitoring goes on.
        if (!SdkCore.isBeaconInfoEnable() || !SdkCore.isBeaconInfoOptInAllowed() || service == null) {
            MMLog.d("beacon info is not allowed.");
            return;
        }
        try {
            final JSONObject record = new JSONObject();
            record.put("mid", SdkCore.getMid());
            record.put("event", event);
            record.put("region", region.getUniqueId());
            record.put("loggingDate", LocalLog.now());
            LocalLog.append(service, LOG_NAME, record);
            MMLog.d("beacon event saved. " + record);
        } catch (JSONException e) {
            MMLog.e("beacon event not saved. " + e);
        }
    }
}
