/*
 * Drives MMSDKReceiver and the SDK's services under Robolectric. Each test first brings the SDK up
 * with startSdk: it fetches the setting, sets member id 4242 and the opt-ins, and starts the SDK.
 * The test then hands broadcasts to a fresh receiver and runs the service that the receiver
 * started. Finally it checks the scheduled alarms, PreferenceStore values, database rows or log
 * files. Alarms and broadcasts are matched by TYPE followed by a service-type number. Database
 * rows and log lines are counted before and after each step, so entries that were already stored
 * do not affect the checks.
 */
package com.renneria.mm_sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.Geofence;
import com.renneria.mm_sdk.common.MMSDKManager;
import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.db.General;
import com.renneria.mm_sdk.db.GeofenceInfo;
import com.renneria.mm_sdk.db.SdkDatabase;
import com.renneria.mm_sdk.service.MMSDKBeaconService;
import com.renneria.mm_sdk.service.MMSDKGeofenceService;
import com.renneria.mm_sdk.service.MMSDKLocationService;
import com.renneria.mm_sdk.service.MMSDKLoggingService;
import com.renneria.mm_sdk.service.MMSDKSoftBankService;
import com.renneria.mm_sdk.service.MMSDKStartingLogTypeCheckService;
import com.renneria.mm_sdk.util.PreferenceStore;

import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Play services' fused location and advertising id come from the device stand-in (stubs/host). */
public class MMSDKReceiverServicesTest extends JobTest {

    /**
     * Prefix of the MIME type that marks each SDK broadcast. The service type is appended as a
     * number, so TYPE + 4 is routed to MMSDKLocationService.
     */
    private static final String TYPE = "application/vnd.renneria.mmsdk.";

    /**
     * The Robolectric application that every manager, service, alarm and file below is bound to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The SDK as the app's settings screen leaves it (after its onResume): setting fetched, started for a member. */
    private void startSdk() {
        MMSDKManager.init(app);
        MMSDKManager.fetchSdkSetting(app.getString(R.string.mmsdk_application_id));
        // Blocks until the fetch has finished and general info is enabled, so the member id, the
        // opt-ins and start act on a fetched setting.
        waitUntil(() -> !MMSDKManager.isFetchingSdkSetting() && MMSDKManager.isGeneralInfoEnable());
        MMSDKManager.setMid("4242");
        MMSDKManager.setGeneralInfoOptInAllowed(true);
        MMSDKManager.setSdkSettingInfoOptInAllowed(true);
        MMSDKManager.start();
        // Idling the main looper runs whatever start posted there, so the alarms it books exist
        // before a test looks for them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The broadcast of the alarm scheduled for this service type, or null. */
    private Intent alarm(int type) {
        // Walks every alarm the shadow AlarmManager holds and keeps the last one whose saved
        // intent carries this type, so a type booked twice yields the last one listed.
        Intent found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ((TYPE + type).equals(intent.getType())) {
                found = intent;
            }
        }
        return found;
    }

    private Intent receive(Intent broadcast) {
        new MMSDKReceiver().onReceive(app, broadcast);
        // Takes the head of the application's started-service queue, which is null when the
        // receiver started nothing; the negative cases below rely on that.
        return shadowOf(app).getNextStartedService();
    }

    private Intent receive(int type) {
        // An explicit broadcast to the receiver with only the type set, shaped like the SDK's
        // alarm broadcasts but not sent through AlarmManager.
        return receive(new Intent(app, MMSDKReceiver.class).setType(TYPE + type));
    }

    private List<String> log(String name) throws Exception {
        // Logs live under files/mmsdk/<name>.log. A missing file counts as empty, so a test can
        // take its before-count on a fresh device.
        File file = new File(app.getFilesDir(), "mmsdk/" + name + ".log");
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    @Test
    public void eachServiceTypeGoesToItsService() {
        startSdk();
        // The first case feeds in the real alarm that start booked for type 1, and also checks
        // that the service intent keeps the broadcast's type.
        Intent logging = receive(alarm(1));
        assertEquals(MMSDKLoggingService.class.getName(), logging.getComponent().getClassName());
        assertEquals(TYPE + 1, logging.getType());
        assertEquals(MMSDKLocationService.class.getName(), receive(4).getComponent().getClassName());
        assertEquals(MMSDKStartingLogTypeCheckService.class.getName(), receive(10).getComponent().getClassName());
        for (int type = 11; type <= 13; type++) {
            Intent softBank = receive(type);
            assertEquals(MMSDKSoftBankService.class.getName(), softBank.getComponent().getClassName());
            assertEquals(TYPE + type, softBank.getType());
        }
        // Types 9 and 14, a foreign MIME type and a package-replaced broadcast start no service;
        // type 14 is handled inside the receiver itself, as the notification tests show.
        assertNull(receive(9));
        assertNull(receive(14));
        assertNull(receive(new Intent(app, MMSDKReceiver.class).setType("text/plain")));
        assertNull(receive(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)));
        // each received alarm books the next one while its type may run, and drops it otherwise
        assertTrue(PreferenceStore.getNextRunTime(app, 1) > System.currentTimeMillis());
        assertNull(alarm(11));
    }

    @Test
    public void bootRestartsOnlyAStartedSdk() {
        startSdk();
        // After a start, BOOT_COMPLETED leaves a future run time booked for type 1.
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(PreferenceStore.getNextRunTime(app, 1) > System.currentTimeMillis());

        MMSDKManager.stop();
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Once the SDK is stopped, a boot books nothing: getNextRunTime gives Long.MIN_VALUE and
        // no type-1 alarm remains.
        assertEquals(Long.MIN_VALUE, PreferenceStore.getNextRunTime(app, 1));
        assertNull(alarm(1));
    }

    @Test
    public void loggingStoresTheGeneralInfoWhileItIsAllowed() throws Exception {
        startSdk();
        int before = SdkDatabase.getInstance(app).getDaoSession().getGeneralDao().loadAll().size();
        Intent logging = receive(alarm(1));
        // The receiver only names the service, so the test runs the IntentService itself with the
        // receiver's intent; the row count is then polled rather than checked once.
        Robolectric.buildIntentService(MMSDKLoggingService.class, logging).create().startCommand(0, 1);
        waitUntil(() -> SdkDatabase.getInstance(app).getDaoSession().getGeneralDao().loadAll().size() == before + 1);
        List<General> rows = SdkDatabase.getInstance(app).getDaoSession().getGeneralDao().loadAll();
        General row = rows.get(rows.size() - 1);
        assertEquals("4242", row.getMid());
        assertEquals(app.getPackageName(), row.getAppPackageName());
        // Compared with what AdvertisingIdClient answers in this run, which comes from
        // PlayServicesIds, so it is the same id for the whole JVM.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), row.getAdId());

        MMSDKManager.setGeneralInfoOptInAllowed(false);
        Robolectric.buildIntentService(MMSDKLoggingService.class, logging).create().startCommand(0, 2);
        // With the general-info opt-in off, the same intent must store nothing; the main looper is
        // idled first so that any posted work has run before the count is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before + 1, SdkDatabase.getInstance(app).getDaoSession().getGeneralDao().loadAll().size());
    }

    @Test
    public void startingLogTypeCheckTakesUpNewOptIns() {
        startSdk();
        MMSDKManager.setLocationInfoOptInAllowed(true);
        // Opting in alone books no location alarm. Running the type-10 check service does, and the
        // wait below polls for it.
        assertNull(alarm(4));
        Intent check = receive(10);
        Robolectric.buildIntentService(MMSDKStartingLogTypeCheckService.class, check).create().startCommand(0, 1);
        waitUntil(() -> alarm(4) != null);
    }

    @Test
    public void notificationAsksForMissingSettingsAtMostTheSetNumberOfTimes() {
        startSdk();
        MMSDKManager.setLocationInfoOptInAllowed(true);
        // Location off counts as a missing setting. Over three receipts the notified count goes 1,
        // 2, 2, capped at 2, yet only one notification is listed afterwards.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 3; i++) {
            receive(14);
            assertEquals(Math.min(i + 1, 2), PreferenceStore.getNotifiedTimes(app));
        }
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.mm_notification_setting_title), shadowOf(shown.get(0)).getContentTitle().toString());
    }

    @Test
    public void notificationIsNotShownWhenTheSettingsAreOn() {
        startSdk();
        MMSDKManager.setLocationInfoOptInAllowed(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        // Location on, the location feature present and fine location granted leave nothing
        // missing, so no notification is counted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        receive(14);
        assertEquals(0, PreferenceStore.getNotifiedTimes(app));
    }

    /** The intent Play services sends when a geofence is crossed. */
    private static Intent geofenceEvent(String id, int transition) {
        // Packs one geofence the way the geofence_list extra holds it, as Parcel bytes. The fence
        // is centred at -6.2, 106.8 with a 200 m radius, and the triggering location is that same
        // point.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(id).setCircularRegion(-6.2, 106.8, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        // marshall has already copied the bytes out, so the parcel can go back to the pool here.
        parcel.recycle();
        Location location = new Location("fused");
        location.setLatitude(-6.2);
        location.setLongitude(106.8);
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
    }

    private List<GeofenceInfo> geofenceRows() {
        return SdkDatabase.getInstance(app).getDaoSession().getGeofenceInfoDao().loadAll();
    }

    @Test
    public void geofenceTransitionIsStoredEvenInAFreshProcess() {
        startSdk();
        MMSDKManager.setGeofenceInfoOptInAllowed(true);
        int before = geofenceRows().size();
        // Play services starts the service in a new process: nothing of the SDK is loaded yet
        SdkCore.setApplicationContext(null);
        SdkCore.setSdkSetting(null);
        // A first start with no event runs the service against the cleared SdkCore, before the
        // real transition arrives in the second start.
        Robolectric.buildIntentService(MMSDKGeofenceService.class).create().startCommand(0, 1);
        Intent event = geofenceEvent("store-17", Geofence.GEOFENCE_TRANSITION_EXIT);
        Robolectric.buildIntentService(MMSDKGeofenceService.class, event).create().startCommand(0, 1);
        waitUntil(() -> geofenceRows().size() == before + 1);
        GeofenceInfo row = geofenceRows().get(before);
        assertEquals("store-17", row.getGeofenceId());
        // Latitude is stored as the string "-6.2". An EXIT fills only the out date, leaving the in
        // date empty.
        assertEquals("-6.2", row.getLatitude());
        assertTrue(row.getRegionInDate().isEmpty());
        assertFalse(row.getRegionOutDate().isEmpty());

        MMSDKManager.setGeofenceInfoOptInAllowed(false);
        Robolectric.buildIntentService(MMSDKGeofenceService.class, geofenceEvent("store-18", Geofence.GEOFENCE_TRANSITION_ENTER))
                .create().startCommand(0, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the geofence opt-in off, the ENTER for store-18 adds no row.
        assertEquals(before + 1, geofenceRows().size());
    }

    @Test
    public void beaconRegionEventsAreLoggedWhileAllowed() throws Exception {
        startSdk();
        MMSDKManager.setBeaconInfoOptInAllowed(true);
        int before = log("beacon").size();
        MMSDKBeaconService service = Robolectric.buildService(MMSDKBeaconService.class).create().get();
        // Calls the AltBeacon region callbacks directly. Each call adds one line to beacon.log,
        // and the enter line holds "event":"enter" and member id 4242.
        service.didEnterRegion(new Region("mmsdk_beacon_region", null, null, null));
        service.didExitRegion(new Region("mmsdk_beacon_region", null, null, null));
        List<String> lines = log("beacon");
        assertEquals(before + 2, lines.size());
        assertTrue(lines.get(before), lines.get(before).contains("\"event\":\"enter\"") && lines.get(before).contains("4242"));

        MMSDKManager.setBeaconInfoOptInAllowed(false);
        service.didEnterRegion(new Region("mmsdk_beacon_region", null, null, null));
        // With the beacon opt-in off, a further enter leaves the line count unchanged.
        assertEquals(before + 2, log("beacon").size());
    }

    @Test
    public void locationServiceStoresTheDevicesFix() throws Exception {
        startSdk();
        MMSDKManager.setLocationInfoOptInAllowed(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.175);
        fix.setLongitude(106.827);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // The fix goes into LocationManager, where the fused client of ShadowFusedLocation picks
        // the newest last-known fix among the enabled providers.
        shadowOf(manager).simulateLocation(fix);
        int before = log("location").size();

        Intent start = receive(4);
        MMSDKLocationService service = Robolectric.buildService(MMSDKLocationService.class, start).create().startCommand(0, 1).get();
        // The service stops itself when it is done, so the log is read only after that.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        List<String> lines = log("location");
        assertEquals(before + 1, lines.size());
        assertTrue(lines.get(before), lines.get(before).contains("-6.175") && lines.get(before).contains("4242"));
    }

    @Test
    public void locationServiceStopsWithoutPermission() throws Exception {
        startSdk();
        MMSDKManager.setLocationInfoOptInAllowed(true);
        int before = log("location").size();
        Intent start = receive(4);
        MMSDKLocationService service = Robolectric.buildService(MMSDKLocationService.class, start).create().startCommand(0, 1).get();
        // Without ACCESS_FINE_LOCATION the service has already stopped by the time startCommand
        // returns and writes no line, so no wait is needed.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(before, log("location").size());
    }
}
