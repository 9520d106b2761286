/*
 * Tests the SDK settings screen under Robolectric: the SDK's start-up for a logged-in member, the
 * rows for each device setting, and the stop flow. Members log in through LoginRequest with their
 * userid saved, since the screen starts the SDK under that id. open() builds the screen, waits for
 * the SDK's setting fetch to finish and drains the main looper, so rows, preferences and alarms
 * reflect the fetched setting. Which SDK logs are scheduled is read from the alarm manager shadow,
 * by the MIME type of each alarm's pending intent.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.LoginRequest;
import com.android.volley.VolleyError;
import org.json.JSONObject;
import com.renneria.mm_sdk.common.MMSDKManager;
import com.renneria.mm_sdk.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SdkAppSideSettingActivityMmSdkTest extends JobTest {

    /**
     * The Robolectric application, whose services and package manager the tests set up through
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in as the login screen does, which also keeps the member's userid (JobTest keeps the token only). */
    private static String logInKeepingUserId(String email) {
        // The phone number is 0812 followed by the email's hash code reduced mod 10,000,000 and
        // made positive, so different emails usually get different numbers. Taking the remainder
        // before Math.abs keeps Integer.MIN_VALUE from staying negative.
        String userName = server.addUser(email, "0812" + Math.abs(email.hashCode() % 10000000), "secret1", "Sdk Member", 0, "1991-02-03");
        final boolean[] saved = {false};
        LoginRequest.normalLogin(email, "secret1", new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                saved[0] = Utils.saveToken(response);
                // The userid is stored alongside the token, which is what the screen later starts
                // the SDK under.
                MyApplication.saveToPreferences("userid", response.optString("userid"));
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        // Returns only once the token is saved.
        waitUntil(() -> saved[0]);
        return userName;
    }

    private SdkAppSideSettingActivity open() {
        SdkAppSideSettingActivity activity = Robolectric.buildActivity(SdkAppSideSettingActivity.class).setup().get();
        // The fetch runs asynchronously; the looper is drained afterwards so work posted when it
        // finishes also runs.
        waitUntil(() -> !MMSDKManager.isFetchingSdkSetting());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(SdkAppSideSettingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.appSideSettingListView);
        // Asks the adapter for a freshly built row, whether or not the ListView has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean shownOn(View row) {
        ImageView icon = row.findViewById(R.id.settingIcon);
        // A row reads as on when its icon was created from the platform's on indicator drawable.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == android.R.drawable.button_onoff_indicator_on;
    }

    private List<String> alarmTypes() {
        List<String> types = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm is identified by the MIME type of the intent saved in its pending intent.
            types.add(shadowOf(alarm.operation).getSavedIntent().getType());
        }
        return types;
    }

    @Test
    public void openingStartsTheSdkForTheMemberWithTheFetchedSetting() {
        logInKeepingUserId("sdk.start@mail.example");
        open();
        assertTrue(PreferenceStore.isStarted(app));
        // The SDK's member id is the stored userid, and not empty, so the id really reached the
        // SDK.
        assertEquals(MyApplication.readFromPreferences("userid", ""), PreferenceStore.getMid(app));
        assertFalse(PreferenceStore.getMid(app).isEmpty());
        assertTrue(MMSDKManager.isGeneralInfoOptInAllowed() && MMSDKManager.isSdkSettingInfoOptInAllowed());
        assertTrue(MMSDKManager.isGeneralInfoEnable());
        // general and setting logs are enabled by the server and allowed; location is not allowed yet
        List<String> types = alarmTypes();
        assertTrue(types.toString(), types.contains("application/vnd.renneria.mmsdk.1"));
        assertTrue(types.toString(), types.contains("application/vnd.renneria.mmsdk.8"));
        assertFalse(types.toString(), types.contains("application/vnd.renneria.mmsdk.4"));
    }

    @Test
    public void rowsShowTheDeviceStateAndOpenItsSettings() {
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        SdkAppSideSettingActivity activity = open();

        String[] titles = {app.getString(R.string.drawer_adapter_bluetooth_text), app.getString(R.string.drawer_adapter_usage_status_text),
                app.getString(R.string.drawer_adapter_location_text), app.getString(R.string.drawer_adapter_location_permission_text),
                app.getString(R.string.drawer_adapter_google_play_service_text)};
        // The usage row follows whatever status the SDK reports, since the test does not set it.
        boolean[] on = {true, MMSDKManager.getUsageStatusPermissionSettingStatus() == MMSDKManager.SettingStatus.ON, false, true, false};
        String[] opens = {Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Intent.ACTION_VIEW};
        String[] data = new String[5];
        for (int i = 0; i < 5; i++) {
            View row = row(activity, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.settingTitle)).getText().toString());
            // The title is the failure message, naming the row that is wrong.
            assertEquals(titles[i], on[i], shownOn(row));
            // Each button should start the settings screen for its row.
            row.findViewById(R.id.settingButton).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            data[i] = started.getDataString();
            assertEquals(opens[i], started.getAction());
        }
        // The permission row opens this app's details page.
        assertEquals("package:" + app.getPackageName(), data[3]);
        // The play services row opens the store listing for Google Play services.
        assertEquals("market://details?id=com.google.android.gms", data[4]);
    }

    @Test
    public void rowsWithNothingToTurnOnDisableTheirButton() {
        // Without location hardware there is nothing to grant, so the permission row shows off and
        // its button is disabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, false);
        SdkAppSideSettingActivity activity = open();
        View permission = row(activity, 3);
        assertFalse(shownOn(permission));
        assertFalse(((Button) permission.findViewById(R.id.settingButton)).isEnabled());
    }

    @Test
    public void stopDeactivatesAndStopsTheSdk() {
        String user = logInKeepingUserId("sdk.stop@mail.example");
        SdkAppSideSettingActivity activity = open();
        activity.findViewById(R.id.stopMmSdk).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.drawer_layout_main_stop_mm_sdk_confirm_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirms the dialog; idling runs the stop work it posts.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(PreferenceStore.isStarted(app));
        // Stopping cancels every SDK alarm.
        assertTrue(alarmTypes().isEmpty());
        // Both flags read false although their default is true, so stopping wrote false for each.
        assertFalse(MyApplication.readFromPreferences("mm_sdk_cookie_status", true));
        assertFalse(MyApplication.readFromPreferences("mm_sdk_ask_for_missing_permission_cookie_status", true));
        // The server learns of the stop asynchronously, so the test waits for the member's active
        // flag to read 0.
        waitUntil(() -> "0".equals(server.mmSdkActive(user)));
    }
}
