/*
 * Singleton that takes one current-location fix for each start of the location service and appends
 * it to the local location log. collectLocation needs attach to have set the service and client,
 * and it takes the intent stored by handleIntent. It always ends by completing the wakeful intent
 * and stopping the service. This happens at once when collection is not allowed, or otherwise when
 * the location task ends.
 */
package com.renneria.mm_sdk.service.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.common.SdkCore.ServiceType;
import com.renneria.mm_sdk.util.MMLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置情報の取得クラス.
 *
 * MMSDKLocationServiceの開始ごとに現在地を1回取得して端末内のログ (location) に残し、
 * MMSDKReceiverのwake lockを解放してサービスを止める.
 */
public final class LocationCollector {

    private static final String LOG_NAME = "location";

    private static final LocationCollector INSTANCE = new LocationCollector();

    private Service service;

    private FusedLocationProviderClient client;

    /**
     * Holds the start intent only until collectLocation takes it.
     */
    private Intent intent;

    private CancellationTokenSource cancellationTokenSource;

    private LocationCollector() {
    }

    /**
     * @return LocationCollectorのインスタンス
     */
    public static LocationCollector getInstance() {
        return INSTANCE;
    }

    /**
     * 位置情報を取得するサービスを設定する.
     *
     * @param service MMSDKLocationService
     */
    public void attach(final Service service) {
        this.service = service;
        client = LocationServices.getFusedLocationProviderClient(service);
    }

    /**
     * サービスの開始Intent (MMSDKReceiverのwake lockを持つ) を受け取る.
     *
     * @param intent 開始Intent
     */
    public void handleIntent(final Intent intent) {
        this.intent = intent;
    }

    /**
     * 位置情報の取得が実行できて、パーミッションがあれば現在地を取得する.
     */
    @SuppressLint("MissingPermission")
    public void collectLocation() {
        // The intent is taken and the field cleared before any asynchronous work. A later
        // handleIntent can then store the intent of a new start without this run completing it.
        final Intent wakefulIntent = intent;
        intent = null;

        final boolean fine = ContextCompat.checkSelfPermission(service, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        final boolean coarse = ContextCompat.checkSelfPermission(service, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either permission is enough. When collection is refused, the service still stops and the
        // wake lock is still released.
        if (!SdkCore.isRunnable(ServiceType.LOCATION_INFO) || !(fine || coarse)) {
            MMLog.d("location info is not collected. permission=" + (fine || coarse));
            finish(wakefulIntent);
            return;
        }

        cancellationTokenSource = new CancellationTokenSource();
        // With fine permission it asks for high accuracy; with coarse only, it asks for balanced
        // power accuracy.
        client.getCurrentLocation(fine ? Priority.PRIORITY_HIGH_ACCURACY : Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                cancellationTokenSource.getToken())
                .addOnSuccessListener(this::saveLocation)
                .addOnFailureListener(e -> MMLog.e("getCurrentLocation failed. " + e))
                .addOnCompleteListener(task -> finish(wakefulIntent));
    }

    /**
     * 取得中の位置情報を取り消し、サービスへの参照を外す.
     */
    public void release() {
        // Cancelling still completes the task, so its complete listener releases the wake lock. If
        // that listener runs after this method, service is already null and stopSelf is skipped.
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
            cancellationTokenSource = null;
        }
        client = null;
        service = null;
    }

    /**
     * 位置情報を端末内のログに残す.
     */
    private void saveLocation(final Location location) {
        // getCurrentLocation can succeed with a null location when no fix is found. A null service
        // means release has already run.
        if (location == null || service == null) {
            MMLog.warn("location is not available.");
            return;
        }
        try {
            final JSONObject record = new JSONObject();
            record.put("mid", SdkCore.getMid());
            record.put("latitude", location.getLatitude());
            record.put("longitude", location.getLongitude());
            record.put("accuracy", location.getAccuracy());
            // locationDate is when the fix was taken and loggingDate is when it was written, both
            // in LocalLog.DATE_FORMAT.
            record.put("locationDate", LocalLog.format(location.getTime()));
            record.put("loggingDate", LocalLog.now());
            LocalLog.append(service, LOG_NAME, record);
            MMLog.d("location saved. " + record);
        } catch (JSONException e) {
            MMLog.e("location not saved. " + e);
        }
    }

    /**
     * MMSDKReceiverのwake lockを解放し、サービスを止める.
     */
    private void finish(final Intent wakefulIntent) {
        if (wakefulIntent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(wakefulIntent);
        }
        if (service != null) {
            service.stopSelf();
        }
    }
}
