/*
 * Foreground service that hands every AltBeacon consumer and monitor callback to the
 * BeaconServiceHelper singleton. onCreate enters the foreground through the helper, then binds;
 * onDestroy unbinds. It cannot be bound by clients and must be started.
 */
package com.renneria.mm_sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renneria.mm_sdk.util.MMLog;
import com.renneria.mm_sdk.service.impl.BeaconServiceHelper;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class MMSDKBeaconService extends Service implements BeaconConsumer, MonitorNotifier {

    public MMSDKBeaconService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is rejected, so the service only runs when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MMLog.d("onCreate().");

        // 通知バーの設置
        startForeground();

        // Binds only after the foreground notification is set up.
        BeaconServiceHelper.getInstance().bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BeaconServiceHelper.getInstance().unbind(this);
    }

    /**
     * Private no-argument overload, separate from the platform's startForeground. It passes this
     * service to the helper.
     */
    private void startForeground() {
        BeaconServiceHelper.getInstance().startForeground(this);
    }

    @Override
    public void onBeaconServiceConnect() {
        BeaconServiceHelper.getInstance().onBeaconServiceConnect();
    }

    @Override
    public void didEnterRegion(Region region) {
        BeaconServiceHelper.getInstance().didEnterRegion(region);
    }

    @Override
    public void didExitRegion(Region region) {
        BeaconServiceHelper.getInstance().didExitRegion(region);
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        BeaconServiceHelper.getInstance().didDetermineStateForRegion(state, region);
    }


}
