/*
 * IntentService for geofence transition intents. Each intent is parsed into a GeofencingEvent,
 * dropped when there is no event or no triggering location, and otherwise passed to
 * GeofenceManager after SdkCore is initialised.
 */
package com.renneria.mm_sdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;
import com.renneria.mm_sdk.util.MMLog;
import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.service.impl.GeofenceManager;

public class MMSDKGeofenceService extends IntentService {

    public MMSDKGeofenceService() {
        // The name labels the worker thread that runs onHandleIntent.
        super("MMSDKGeofenceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MMLog.d("onHandleIntent().");

        // Intents without geofencing data lead to the null checks below and an early return.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent == null || geofencingEvent.getTriggeringLocation() == null) {
            MMLog.warn("GeofencingEvent#getTriggeringLocation is null");
            return;
        }

        // Play services may start this service in a fresh process, where the SDK has no context or setting yet.
        SdkCore.init(this);

        // ジオフェンス通過時の情報を保存する。
        this.saveGeofenceInfo(geofencingEvent);
    }

    /**
     * ジオフェンス通過時のイベントを保存する。
     */
    private void saveGeofenceInfo(GeofencingEvent geofencingEvent) {
        // Persistence is left entirely to GeofenceManager's static method.
        GeofenceManager.saveGeofenceInfo(geofencingEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MMLog.d("onDestroy().");
    }
}
