/*
 * Routes an incoming deep link after a network check and an app-update check. Choosing the update
 * opens the store listing, and the required-update cancel closes the screen; a plain cancel
 * continues. For a signed-in user a ban check on the panel API runs first, and the "requestInfo"
 * preference can send them to the home page instead. The link URL is tested against path patterns
 * in a fixed order, and the first match picks the target. Signed-out users are sent to
 * LoginActivity with the matched pattern and the URL, signed-in users go straight to the target
 * screen, and this activity then finishes.
 */
package com.fenvotro.nusaresearchApp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.events.OnUpdateDialogChoose;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class DeepLinksHandleActivity extends AppCompatActivity {

    Boolean openNomalWebView = true;
    /**
     * URL of the link being routed. It is rewritten for redirect links and sent to LoginActivity
     * as "deepLinksData" by doLogin.
     */
    private String dataUrlString;
    /**
     * Pattern string of the matched branch, passed to LoginActivity as "handlerType".
     */
    String currentHandlerType;
    /**
     * Set in onCancel before any routing. On the signed-out path it stays false, so every branch
     * hands off to login.
     */
    boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Offline, the start layout stays up with a toast, and no update check or routing happens.
        if (!Connection.isNetworkAvailable()) {
            L.t(this, getString(R.string.error_no_connection));
            return;
        }

        checkAppForUpdateAndStart();
    }

    private void checkAppForUpdateAndStart() {
        Utils.checkApplicationUpdate(this, new OnUpdateDialogChoose() {
            @Override
            public void onUpdate() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvotro.nusaresearchApp"));
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                isLogin = Utils.isAuthenticated();
                if (isLogin) {
                    // Ban check for signed-in users. The link is routed only from its success
                    // callback, so a failed request leaves this screen open.
                    Requestor.get("https://panel.example/public/api/user/check-is-banned", null, getBaseContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {

                            // A true "error" flag means the user is blocked: the server message is
                            // shown and the session is logged out.
                            if (response.optBoolean("error")) {
                                String errorMessage = response.optString("message");
                                L.t(DeepLinksHandleActivity.this, errorMessage);
                                MainActivity.logout(getBaseContext());
                            } else {
                                // "requestInfo" defaults to true, so the link is routed only once
                                // that preference has been stored as false. Otherwise the home
                                // page opens and the link is dropped.
                                if(!MyApplication.readFromPreferences("requestInfo", true)){
                                    handlerDeepLinks(getIntent());
                                }else {
                                    Utils.startHomePage(DeepLinksHandleActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });

                } else {
                    // Signed-out users skip the ban check and are routed at once.
                    handlerDeepLinks(getIntent());
                }
            }

            @Override
            public void onCancelRequireUpdate() {
                finish();
            }
        });
    }

    private void handlerDeepLinks(Intent intent) {
        // The intent is stored through Utils.SaveDeepLinks and then read back from
        // Utils.deepLinkIntent. The "alreadyOpenDeepLink" flag is set on that stored intent, not
        // on the activity's own intent.
        Utils.SaveDeepLinks(intent);

        Utils.deepLinkIntent.putExtra("alreadyOpenDeepLink", true);
        String action = "";
        Uri data = null;
        if (Utils.deepLinkIntent != null) {
            action = Utils.deepLinkIntent.getAction();
            data = Utils.deepLinkIntent.getData();
        }

        // Only ACTION_VIEW intents that carry a data URI are routed. For anything else this
        // activity stays open without navigating.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            openNomalWebView = false;
            dataUrlString = data.toString();

            // Activation links go to LoginActivity whether or not the user is signed in. For
            // example, ".../public/register/active/UserID/12/ActiveCode/ab3" matches because it
            // has digits after UserID/ and word characters after ActiveCode/.
            final String REGISTER_ACTIVE_PATTERN = "\\/public\\/register\\/active\\/UserID\\/\\d+\\/ActiveCode\\/\\w+";
            if(Utils.isMatch(dataUrlString, REGISTER_ACTIVE_PATTERN)){
                Intent intentLogin = new Intent(this, LoginActivity.class);
                intentLogin.putExtra("isHandlerDeepLinks", true);
                intentLogin.putExtra("handlerType", REGISTER_ACTIVE_PATTERN);
                intentLogin.putExtra("deepLinksData", dataUrlString);
                startActivity(intentLogin);
                finish();
                return;
            }

            // This flag is read from the activity's own intent, not the stored deep-link intent.
            // When true, it sends any URL that reaches the do-survey test into that branch, even
            // if the path does not match.
            final boolean singleSurvey = getIntent().getBooleanExtra("singleSurvey", false);

            final String PRIVATE_SURVEY_PATTERN= "\\/public\\/index\\/private-survey";
            // The private, public, quick and info list links each open the survey list with their
            // own type name ("private", "public", "quick", "info").
            if(Utils.isMatch(dataUrlString, PRIVATE_SURVEY_PATTERN)){
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = PRIVATE_SURVEY_PATTERN;
                    doLogin(currentHandlerType);
                } else {
                    Utils.startSurveyListRedirect(this, "private");
                    finish();
                }

                return;
            }

            final String PUBLIC_SURVEY_PATTERN= "\\/public\\/index\\/public-survey";
            if(Utils.isMatch(dataUrlString, PUBLIC_SURVEY_PATTERN)){
                openNomalWebView = false;
                if (!isLogin) {

                    currentHandlerType = PUBLIC_SURVEY_PATTERN;
                    doLogin(currentHandlerType);

                } else {
                    Utils.startSurveyListRedirect(this, "public");
                    finish();
                }

                return;
            }

            final String QUICK_SURVEY_PATTERN= "\\/public\\/index\\/resultqquestion";
            if(Utils.isMatch(dataUrlString, QUICK_SURVEY_PATTERN)){
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = QUICK_SURVEY_PATTERN;
                    doLogin(currentHandlerType);
                } else  {
                    Utils.startSurveyListRedirect(this, "quick");
                    finish();
                }

                return;
            }

            final String INFO_SURVEY_PATTERN= "\\/public\\/index\\/info-survey";
            if(Utils.isMatch(dataUrlString, INFO_SURVEY_PATTERN)){
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = INFO_SURVEY_PATTERN;
                    doLogin(currentHandlerType);
                } else  {
                    Utils.startSurveyListRedirect(this, "info");
                    finish();
                }

                return;
            }

            final String DO_SURVEY_PATTERN= "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+";
            // Do-survey links need word characters after "/sid/", for example
            // ".../public/survey/dosurvey/sid/7".
            if(Utils.isMatch(dataUrlString, DO_SURVEY_PATTERN) || singleSurvey){
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = DO_SURVEY_PATTERN;
                    doLogin(currentHandlerType);
                } else  {
                    Utils.startDoSurveyRedirect(this, dataUrlString);
                    finish();
                }

                return;
            }

            // This needs "/code/" directly after "accept-rental-survey". So
            // ".../accept-rental-survey/code/X1" lands here, while
            // ".../accept-rental-survey-partner/code/X1" does not.
            final String RENTAL_SURVEY_PATTERN= "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+";
            if(Utils.isMatch(dataUrlString, RENTAL_SURVEY_PATTERN)){
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = RENTAL_SURVEY_PATTERN;
                    doLogin(currentHandlerType);
                } else  {
                    Utils.startDoRentalSurveyRedirect(this, dataUrlString);
                    finish();
                }

                return;
            }

            // This needs a hyphen plus letters, commas or hyphens before "/code/". It takes the
            // suffixed form such as ".../accept-rental-survey-partner/code/X1" and opens the
            // partner survey.
            final String RENTAL_PATTERN= "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+";
            if(Utils.isMatch(dataUrlString, RENTAL_PATTERN)){
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = RENTAL_PATTERN;
                    doLogin(currentHandlerType);
                } else  {
                    Utils.startDoPartnerSurveyRedirect(this, dataUrlString);
                    finish();
                }

                return;
            }

            // Profiling links need word characters right after "surveyon/".
            final String INFO_PROFILE_SURVEY_PATTERN= "\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+";
            if(Utils.isMatch(dataUrlString, INFO_PROFILE_SURVEY_PATTERN)){
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = INFO_PROFILE_SURVEY_PATTERN;
                    doLogin(currentHandlerType);
                } else  {
                    Utils.startDoInfoSurveyRedirect(this, dataUrlString);
                    finish();
                }

                return;
            }

            // The redirect target is taken to be a path on the panel host (a "/" is put before one
            // that lacks it, so it cannot run on into the host name), and the flow is handled as a
            // do-survey link.
            final String REDIRECT_PATTERN= "\\/public\\/\\?redirect\\=";
            if (Utils.isMatch(dataUrlString, REDIRECT_PATTERN)) {
                openNomalWebView = false;
                try {
                    dataUrlString = URLDecoder.decode(dataUrlString, "UTF-8");
                    String redirect = dataUrlString.substring(dataUrlString.indexOf("=") + 1);
                    dataUrlString = "https://panel.example" + (redirect.startsWith("/") ? "" : "/") + redirect;

                    if (!isLogin) {
                        currentHandlerType = DO_SURVEY_PATTERN;
                        doLogin(currentHandlerType);

                    } else {
                        Utils.startDoSurveyRedirect(this, dataUrlString);
                        finish();
                    }

                    return;
                } catch (UnsupportedEncodingException e) {
                    // When decoding fails, the exception is recorded in Crashlytics and the
                    // activity stays open without navigating.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }
            }

            final String HISTORY_BONUS_PATTERN= "\\/public\\/user\\/historybonus";
            if (Utils.isMatch(dataUrlString, HISTORY_BONUS_PATTERN)) {
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = HISTORY_BONUS_PATTERN;
                    doLogin(currentHandlerType);
                } else  {
                    // History-bonus and opt-in links open the home page through
                    // Utils.startHomePage, with both the URL and the matched pattern.
                    Utils.startHomePage(this, dataUrlString, HISTORY_BONUS_PATTERN);
                    finish();
                }

                return;
            }

            final String OPT_IN_PATTERN= "\\/public\\/cookie-tracking\\/opt-in";
            if (Utils.isMatch(dataUrlString, OPT_IN_PATTERN)) {
                openNomalWebView = false;
                if (!isLogin) {
                    currentHandlerType = OPT_IN_PATTERN;
                    doLogin(currentHandlerType);
                } else  {
                    Utils.startHomePage(this, dataUrlString, OPT_IN_PATTERN);
                    finish();
                }

                return;
            }

            // Any ACTION_VIEW URL that matched no pattern above is sent on as a plain web-view
            // link.
            final String NOMAL_WEB_VIEW = "nomal_web_view";
            if (!isLogin) {
                currentHandlerType = NOMAL_WEB_VIEW;
                doLogin(currentHandlerType);
            } else  {
                //go to home page
                Utils.startHomePage(this, dataUrlString, NOMAL_WEB_VIEW);
                finish();
            }
        }
    }

    /**
     * Builds the same login intent as the activation branch, so LoginActivity always receives
     * "isHandlerDeepLinks", "handlerType" and "deepLinksData" together. Finishing afterwards keeps
     * this router out of the back stack.
     */
    private void doLogin(String handlerType) {
        Intent intentLogin = new Intent(this, LoginActivity.class);
        intentLogin.putExtra("isHandlerDeepLinks", true);
        intentLogin.putExtra("handlerType", handlerType);
        intentLogin.putExtra("deepLinksData", dataUrlString);
        startActivity(intentLogin);
        finish();
    }
}
