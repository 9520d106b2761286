/*
 * Settings screen for the measurement SDK. onCreate starts the SDK through launchMmSdk, turns on
 * both opt-in flags, and wires the back button, the settings list, the stop button and the
 * toolbar. onResume and a location-permission result each start the SDK again, set the member id
 * from the stored "userid" and re-apply the opt-ins. The stop path runs in a fixed order: mark the
 * SDK inactive, stop it, close the screen, then write timestamps and false statuses to
 * preferences.
 */
package com.fenvotro.nusaresearchApp.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renneria.mm_sdk.common.MMSDKManager;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.SdkAppSideSettingAdapter;
import com.fenvotro.nusaresearchApp.fragments.MmSdkPopupDialogFragment;

import java.util.Date;

public class SdkAppSideSettingActivity extends AppCompatActivity {
    /**
     * Kept as a field so that onResume can refresh the list. It is assigned in onCreate, which
     * always runs before onResume.
     */
    SdkAppSideSettingAdapter adapter;

    private ActionBar actionBar;
    //  actionバーにタイトルセット
    String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_app_side_setting);

        // Any exception from SDK setup is printed and sent to Crashlytics, so the screen still
        // opens. If launchMmSdk throws, the two opt-in calls after it are skipped, but onResume
        // sets them again.
        try {
            launchMmSdk();
            MMSDKManager.setGeneralInfoOptInAllowed(true);
            MMSDKManager.setSdkSettingInfoOptInAllowed(true);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //setting listview
        ListView listView = (ListView) findViewById(R.id.appSideSettingListView);

        // The list content comes from the adapter, which is given this activity.
        adapter = new SdkAppSideSettingAdapter(this);
        listView.setAdapter(adapter);

        Button stopBtn = (Button) findViewById(R.id.stopMmSdk);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SdkAppSideSettingActivity.this);

                builder.setTitle(getString(R.string.drawer_layout_main_stop_button));
                builder.setMessage(getString(R.string.drawer_layout_main_stop_mm_sdk_confirm_message));

                // Confirming stop marks the SDK inactive and stops it before anything is saved, so
                // the preference writes below run after the stop.
                builder.setPositiveButton(getString(R.string.drawer_layout_main_stop_mm_sdk_confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes 0 to the dialog fragment's static helper before
                        // MMSDKManager.stop.
                        MmSdkPopupDialogFragment.updateActiveMmSdk(0);
                        MMSDKManager.stop();

                        // Calls AppCompatActivity's onBackPressed directly, so the screen closes
                        // without going through this class's own handling. The statements after it
                        // still run, because closing only requests the finish.
                        SdkAppSideSettingActivity.super.onBackPressed();

                        // A single Date feeds both updated_at keys, so they hold the same
                        // millisecond value, stored as a string. Both status keys are stored as
                        // boolean false.
                        Date date = new Date();
                        MyApplication.saveToPreferences("mm_sdk_cookie_updated_at", String.valueOf(date.getTime()));
                        MyApplication.saveToPreferences("mm_sdk_cookie_status", false);

                        MyApplication.saveToPreferences("mm_sdk_ask_for_missing_permission_cookie_updated_at", String.valueOf(date.getTime()));
                        MyApplication.saveToPreferences("mm_sdk_ask_for_missing_permission_cookie_status", false);
                    }
                });

                builder.setNegativeButton(getString(R.string.drawer_layout_main_stop_mm_sdk_cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                builder.show();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must stay after it.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.actionBar = this.getSupportActionBar();

        // The title reuses the start-button string resource.
        actionBarTitle = getString(R.string.drawer_layout_main_start_button);
        this.actionBar.setTitle(actionBarTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes the screen for any menu item, not only the home arrow, then lets the superclass
        // handle the item.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is redrawn each time the screen becomes visible. On the first display the SDK
        // start sequence runs twice, once in launchMmSdk and once here.
        adapter.notifyDataSetChanged();
        MMSDKManager.start();
        // The default is null, so setMid receives null when no user id has been stored.
        MMSDKManager.setMid(MyApplication.readFromPreferences("userid", (String) null));
        MMSDKManager.setGeneralInfoOptInAllowed(true);
        MMSDKManager.setSdkSettingInfoOptInAllowed(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the SDK's location request code is handled. grantResults are not inspected, so the
        // SDK restarts whether or not permission was granted.
        if (requestCode == MMSDKManager.MMSDK_PERMISSIONS_REQUEST_LOCATION) {
            MMSDKManager.start();
            MMSDKManager.setMid(MyApplication.readFromPreferences("userid", (String) null));
            MMSDKManager.setGeneralInfoOptInAllowed(true);
            MMSDKManager.setSdkSettingInfoOptInAllowed(true);
        }
    }

    /**
     * Order matters: the security provider is updated first, then init with the application
     * context, before any other SDK call. The callback is this activity, and settings are fetched
     * with the application id from resources. Start and member id come last.
     */
    private void launchMmSdk() {
        // セキュリティプロバイダを必要に応じて更新する。
        try {
            // A missing or repairable Play services error is logged and reported, and SDK init
            // continues anyway.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        MMSDKManager.init(getApplicationContext());
        MMSDKManager.setDebugToastEnable(true);
        MMSDKManager.setCallbackImpl(this);
        MMSDKManager.fetchSdkSetting(getString(R.string.mmsdk_application_id));
        MMSDKManager.start();
        MMSDKManager.setMid(MyApplication.readFromPreferences("userid", (String) null));
    }
}
