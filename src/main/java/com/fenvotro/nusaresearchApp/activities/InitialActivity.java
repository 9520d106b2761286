/*
 * Splash screen that decides where the app goes at launch. After updating the security provider
 * and showing the version label, it requires a network connection and then runs the update check.
 * The callback's choice leads to the store listing, to finishing the activity, or onward.
 * Signed-in users have their account status checked on the server and then either reach the home
 * page after two seconds or are logged out; everyone else goes to the login screen. onStart
 * animates the greeting block.
 */
package com.fenvotro.nusaresearchApp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.events.OnUpdateDialogChoose;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import org.json.JSONObject;

public class InitialActivity extends AppCompatActivity {
    /**
     * Login intent, set only on the signed-out path.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        try {
            // Brings the platform security provider up to date through Google Play services before
            // any network request; failures are ignored and startup continues.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date, disabled, etc.
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Provider.
        }

        TextView versionNameInfo = findViewById(R.id.tv_version_name_info);
        versionNameInfo.setText("2.23.8");

        // Without a network the user only sees a message: no update check or navigation follows,
        // and the splash stays open.
        if (!Connection.isNetworkAvailable()) {
            L.t(this, getString(R.string.error_no_connection));
        } else {
            Utils.checkApplicationUpdate(this, new OnUpdateDialogChoose() {
                @Override
                public void onUpdate() {
                    // Opens this app's page in the store and closes the splash.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvotro.nusaresearchApp")));
                    finish();
                }

                @Override
                public void onCancel() {
                    // Reached when the user skips an optional update.
                    if (Utils.isAuthenticated()) {
                        String url = "https://survey-panel.example/public/api/user/check-is-banned";
                        Requestor.get(url, null , InitialActivity.this.getBaseContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // A true error flag means the server refused the account: its message
                            // is shown and the user is logged out.
                            if (response.optBoolean("error")) {
                                String message = response.optString("message");
                                L.t(InitialActivity.this,message);
                                MainActivity.logout(getBaseContext());
                            } else {
                                // The home page opens after a 2000 ms delay, while the badge count
                                // is reset straight away.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.startHomePage(InitialActivity.this);
                                    }
                                }, 2000);
                                Utils.setBadge(getApplicationContext(), 0);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Any failed request also logs the user out.
                            MainActivity.logout(getBaseContext());
                        }
                    });
                    } else {
                        intent = new Intent(InitialActivity.this, LoginActivity.class);
                        Utils.setBadge(getApplicationContext(), 0);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onCancelRequireUpdate() {
                    // Declining a required update finishes the activity with no navigation.
                    finish();
                }
            });
        }


    }

    LinearLayout greetingMessage;

    @Override
    protected void onStart() {
        super.onStart();
        // Bound and animated in onStart, so the fade-and-slide-up plays each time the screen
        // becomes visible.
        greetingMessage = (LinearLayout) findViewById(R.id.greeting_message);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_slide_up);
        greetingMessage.startAnimation(anim);
    }
}
