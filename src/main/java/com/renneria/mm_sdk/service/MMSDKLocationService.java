/*
 * Started service that drives the LocationCollector singleton. onCreate attaches this service,
 * each start command passes the intent to the collector and then requests a location, and
 * onDestroy releases the collector.
 */
package com.renneria.mm_sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renneria.mm_sdk.util.MMLog;
import com.renneria.mm_sdk.service.impl.LocationCollector;

public class MMSDKLocationService extends Service {

    public MMSDKLocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MMLog.d("onCreate().");

        // Runs once per service instance, before any onStartCommand, so the collector is attached
        // before handleIntent is called.
        LocationCollector.getInstance().attach(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MMLog.d("onStartCommand().");
        MMLog.d("intent= " + intent + ", flags= " + flags + ", startId= " + startId);

        // A null intent reaches here when the platform restarts the service. It is only logged,
        // and nothing is collected.
        if (intent == null) {
            MMLog.d("intent is null.");
        } else {
            LocationCollector.getInstance().handleIntent(intent);

            // 位置情報の取得
            this.collectLocationInformation();
        }

        // Uses the platform's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MMLog.d("onDestroy().");

        // Paired with attach in onCreate.
        LocationCollector.getInstance().release();
    }

    /**
     * 位置情報を取得する。
     */
    private void collectLocationInformation() {
        LocationCollector.getInstance().collectLocation();
    }

}
