/*
 * Runs the login screen. It takes an email and password or a Facebook, Google, LINE or Apple
 * sign-in, sends the resulting credentials to the backend through LoginRequest, and routes the
 * user onward when the reply says they are logged in. onCreate clears stored preferences and signs
 * out of Firebase Auth, records any deep link from the launching intent, and then wires every
 * button. Each successful login saves the token and calls MyApplication.finishRegisterStatic; only
 * its callback chooses between the home page and the pending deep link, so isOpenDeepLinks and
 * deepLinksData must be set before a login finishes. A social reply flagged as a signup opens a
 * WebView dialog whose JSON result, read back through the console, starts InitialActivity.
 */
package com.fenvotro.nusaresearchApp.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.rilixtech.CountryCodePicker;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.Url;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.fragments.SignupFragment;
import com.fenvotro.nusaresearchApp.fragments.WebViewFragment;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.LoginRequest;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /* ------------------------- VARIABLES ---------------------------- */
    AccessToken accessToken;
    /**
     * Profile from the last successful Facebook login. It can still be null when the callback
     * runs, and then a ProfileTracker supplies it later.
     */
    Profile profileFb;

    /* ------- VIEWS ------------ */
    private TextView error;
    /**
     * View that opens the password reset page in a WebView dialog. openForgotPassword looks it up
     * again before adding its listener.
     */
    private TextView fotgotPassword;
    private EditText username;
    private EditText password;
    private TextInputLayout til_email;
    private TextInputLayout til_password;
    private CountryCodePicker countryCode;
    public String countryCodeStr = "";
    /**
     * True for two seconds after the first back press on the bare login screen. A second press
     * while it is true leaves the app.
     */
    private boolean firstBack = false;

    /* -------  normal ------------ */
    private boolean isOpenDeepLinks = false;
    /**
     * Read from the launching intent's "isHandlerDeepLinks" extra in onCreate. The "handlerType"
     * and "deepLinksData" extras are examined only when it is true.
     */
    private boolean isHandlerDeepLinks = false;
    private final String verificationIdString = null;

    /* ------- DIALOG ----------- */
    private MaterialDialog dialog;

    /* ------- OBJECTS ----------- */
    private FirebaseAnalytics mFirebaseAnalytics;

    /* ------- FB ------- */
    private AccessTokenTracker tracker;
    /**
     * Kept in a field so the anonymous tracker can stop itself after delivering the first profile.
     */
    private ProfileTracker profileTracker;
    /**
     * Collects Facebook login results. onActivityResult forwards every request code other than the
     * Google and LINE ones to it, and it passes them to the callback registered in loginWithFB.
     */
    private CallbackManager mCallbackManager;

    /* ------- GG ------- */
    private static final String TAG = "GoogleActivity";
    /**
     * The Google and LINE request codes must differ from each other, because onActivityResult
     * routes on them. Results carrying neither value go to the Facebook callback manager.
     */
    private static final int GOOGLE_REQUEST_CODE = 1;
    private GoogleSignInClient mGoogleSignInClient;
    private TextView googleSignInButton;
    private Intent signInIntent;
    private FirebaseAuth mAuth;

    /* ------------------------- LINE ----------------------- */
    private static final int LINE_REQUEST_CODE = 2;

    /**
     * Raw link text from the intent's "deepLinksData" extra. handlerDeepLinks stores it, and it is
     * later handed to the matching Utils redirect. It stays null when no deep link was passed.
     */
    private String deepLinksData;

    /**
     * These handler types are written as regular expressions, but this class uses them only as
     * switch labels, which compare with String.equals. The intent's "handlerType" extra must
     * therefore carry this exact pattern text, backslashes included, and not a path that the
     * pattern would match.
     */
    private static final String ACTION_DEEP_LINK =
            "\\/public\\/index\\/public-survey";
    private static final String ACTION_DEEP_LINK_DO_SURVEY =
            "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+";
    private static final String ACTION_DEEP_LINK_DO_RENTAL_SURVEY =
            "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+";
    private static final String ACTION_DEEP_LINK_DO_INFO_SURVEY =
            "\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+";
    private static final String ACTION_DEEP_LINK_QUICK_SURVEY =
            "\\/public\\/index\\/resultqquestion";
    private static final String ACTION_DEEP_LINK_INFO_SURVEY =
            "\\/public\\/index\\/info-survey";
    private static final String ACTION_DEEP_LINK_COOKIE_TRACKING_OPT_IN =
            "\\/public\\/cookie-tracking\\/opt-in";
    private static final String ACTION_DEEP_LINK_PRIVATE_SURVEY =
            "\\/public\\/index\\/private-survey";
    /**
     * Read as a pattern, the bracket allows a suffix of letters, commas and hyphens after
     * "accept-rental-survey-", as in accept-rental-survey-abc-def/code/X1.
     */
    private static final String ACTION_DEEP_LINK_PARTNER_SURVEY =
            "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+";
    /**
     * A plain string, not a pattern. It is passed as the type argument to Utils.startHomePage
     * together with the link data.
     */
    private static final String ACTION_NOMAL_WEBVIEW = "nomal_web_view";
    /**
     * The only type whose link data is parsed in this class. handlerDeepLinks pulls the user ID
     * and activation code from the link and activates the account at once, without waiting for a
     * login.
     */
    private static final String ACTION_DEEP_LINK_ACTIVATE_USER =
            "\\/public\\/register\\/active\\/UserID\\/\\d+\\/ActiveCode\\/\\w+";
    private static final String ACTION_DEEP_LINK_HISTORY_BONUS =
            "\\/public\\/user\\/historybonus";

    /**
     * Suppresses the lint warning for enabling JavaScript in the WebView dialogs that the
     * listeners installed from onCreate create later.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
//         init
        MyApplication.clearFromPreferences();
        // MyApplication.clearFromPreferences runs just before this. Values this class later writes
        // with saveToPreferences, such as isValidatedEmail and userid, are therefore written
        // afresh after a new login.
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window when the soft keyboard opens instead of resizing the
        // layout, which keeps the focused email or password field in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The Facebook SDK is initialised before the CallbackManager and the LoginButton set up
        // further down, both of which depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        mAuth = FirebaseAuth.getInstance();
        // Signs out any Firebase user left from an earlier session, so this screen never starts
        // with a Firebase user still signed in.
        mAuth.signOut(); //logout firebase

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_login);
        // Created before loginWithFB registers its callback on it, and before any activity result
        // can be forwarded to it.
        mCallbackManager = CallbackManager.Factory.create();

//         get all view
        error = findViewById(R.id.error);
        fotgotPassword = findViewById(R.id.forgotPassword);
        username = findViewById(R.id.txt_email);
        password = findViewById(R.id.txt_password);
        // The reference is replaced by what Utils.setEventForPassword returns. The listeners added
        // later in setEventsForNormalLogin attach to that returned view.
        password = Utils.setEventForPassword(password);
        til_email = findViewById(R.id.til_email);
        til_password = findViewById(R.id.til_password);

        // Deep links are read before any login path is wired. isOpenDeepLinks and deepLinksData
        // are then in place before any login callback can consult them.
        isHandlerDeepLinks = getIntent().getBooleanExtra("isHandlerDeepLinks", false);
        //---------- check link
        if (isHandlerDeepLinks) {
            handlerDeepLinks(getIntent());
        }
//         check login method
        startFBTracker();
        // Each call from here to openSignUp only finds its views and installs listeners. No login
        // starts until the user taps something.
        loginWithFB(this);
        loginWithGG(this);
        loginWithLine(this);
        loginWithApple(this);
        setEventsForNormalLogin();
        openForgotPassword();
        // openSignUp runs after setEventsForNormalLogin and sets a click listener on the same
        // btn_signup view. A view keeps only one click listener, so the WebView registration
        // dialog set here is what a tap opens.
        openSignUp();

        Utils.checkShowingPolicy(this);
    }

    /**
     * Copies the deep-link extras into fields without navigating; navigation happens later in
     * doDeepLinksAction, once a login succeeds. A null "handlerType" becomes "", because a switch
     * on a null String throws NullPointerException. Only the activation type acts at once: it
     * calls the backend with no login and leaves isOpenDeepLinks false, so the next login goes
     * straight to the home page.
     */
    private void handlerDeepLinks(Intent intent) {
        String typeAction = intent.getStringExtra("handlerType");     // handler for deep links
        if (typeAction == null) {
            typeAction = "";
        }
        switch (typeAction) {
            case ACTION_DEEP_LINK_ACTIVATE_USER:
                deepLinksData = intent.getStringExtra("deepLinksData");
                // Example: the link text ".../public/register/active/UserID/42/ActiveCode/ab12"
                // yields the match "UserID/42/ActiveCode/ab12". Splitting it on "/" gives UserID,
                // 42, ActiveCode and ab12, so activeAccount receives "42" and "ab12".
                Pattern pattern = Pattern.compile("UserID\\/\\d+\\/ActiveCode\\/\\w+");
                Matcher matcher = pattern.matcher(deepLinksData);
                // find() takes the first match anywhere in the link text. Without a match nothing
                // is activated and no message appears.
                if (matcher.find()) {
                    String activeCode = matcher.group();
                    String[] data = activeCode.split("/");
                    activeAccount(data[1], data[3]);
                }
                break;
            // The history bonus type has its own case but behaves like the survey cases below: it
            // stores the link data and marks the link as pending.
            case ACTION_DEEP_LINK_HISTORY_BONUS:
                deepLinksData = intent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;
            case ACTION_DEEP_LINK_COOKIE_TRACKING_OPT_IN:
            case ACTION_DEEP_LINK_DO_INFO_SURVEY:
            case ACTION_DEEP_LINK_DO_SURVEY:
            case ACTION_DEEP_LINK_DO_RENTAL_SURVEY:
            case ACTION_DEEP_LINK_PRIVATE_SURVEY:
            case ACTION_DEEP_LINK_PARTNER_SURVEY:
                deepLinksData = intent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;
            case ACTION_DEEP_LINK_QUICK_SURVEY:// if not like or case, do action by default
            case ACTION_DEEP_LINK_INFO_SURVEY:
            case ACTION_DEEP_LINK:
            case ACTION_NOMAL_WEBVIEW:
            // Any unknown type still marks a deep link as pending; doDeepLinksAction then finds no
            // matching case and opens the home page.
            default:
                deepLinksData = intent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google and LINE results come back with the codes that their click listeners passed to
        // startActivityForResult. Every other code goes to the Facebook callback manager, which
        // delivers it to the FacebookCallback registered in loginWithFB.
        switch (requestCode) {
            case GOOGLE_REQUEST_CODE:
                // A Google chooser that ends with any result other than RESULT_OK is ignored here,
                // without a message to the user.
                if (resultCode == RESULT_OK) {
                    try {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        // getResult rethrows a sign-in failure as ApiException. Its status code is
                        // recorded to Crashlytics and printed, and the user stays on this screen.
                        GoogleSignInAccount account = task.getResult(ApiException.class);

                        if (account != null) {
                            loginGGSuccess(LoginActivity.this, account);
                        }
                    } catch (ApiException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        System.out.println("signInResult:failed code=" + e.getStatusCode());
                    }
                }
                break;
            case LINE_REQUEST_CODE:
                // As with Google, the LINE result is read only when the activity returned
                // RESULT_OK.
                if (resultCode == RESULT_OK) {
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    // The LINE SDK's response code picks the branch. Only SUCCESS leads to a
                    // backend call; CANCEL and the other codes are only logged.
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            // Login successful
                            String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                            // The raw ID token string is sent to the backend alongside the access
                            // token, and loginLINESuccess needs both.
                            LineIdToken idToken = result.getLineIdToken();
                            String tokenId = idToken.getRawString();
                            String email = idToken.getEmail();
                            // The ID token's subject is the LINE user ID. It and refEmail travel
                            // in the map, but loginLINESuccess reads only "accessToken" and
                            // "idToken" from it.
                            String UID = idToken.getSubject();

                            HashMap<String, String> userData = new HashMap<>();
                            userData.put("accessToken", accessToken);
                            userData.put("idToken", tokenId);
                            userData.put("refLineUID", UID);
                            userData.put("refEmail", email == null ? "" : email);

                            loginLINESuccess(this, userData);
                            break;

                        case CANCEL:
                            // Login canceled by user
                            Log.e("ERROR", "LINE Login Canceled by user.");
                            break;

                        default:
                            // Login canceled due to other error
                            Log.e("ERROR", "Login FAILED!");
                            Log.e("ERROR", result.getErrorData().toString());
                    }
                }
                break;
            default: //with FB
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
        } catch (ApiException e) {
            e.printStackTrace();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports an app activation to Facebook app events each time this screen resumes.
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With a fragment such as SignupFragment or WebViewFragment on the back stack, back pops
        // it as usual. The double-press exit applies only on the bare login screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) // if have register tab
            super.onBackPressed();
        else if (!firstBack) {
            L.t(this, getString(R.string.message_back_again_exit));
            firstBack = true;
            // Example: a press at 0 ms shows the hint and sets firstBack. A second press at 1500
            // ms exits; one at 2500 ms finds the flag reset by this runnable and shows the hint
            // again.
            new Handler().postDelayed(new Runnable() {// get back
                @Override
                public void run() {
                    firstBack = false;
                }
            }, 2000);
        } else { // out app
            // Exit path: the home screen is brought up, this activity finishes, and System.exit
            // ends the whole process.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            System.exit(0);
        }
    }

    /*------------------------------------------- START FACEBOOK TRACKING FIELD ----------------------------------------*/

    private void startFBTracker() {
        // Stores the first Facebook token change into accessToken and then stops listening. Later
        // changes, such as the logOut calls in this class, no longer overwrite the field through
        // this tracker.
        tracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
                tracker.stopTracking();
            }
        };
        tracker.startTracking();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null).
        FirebaseUser currentUser = mAuth.getCurrentUser();
    }

    /*------------------------------------------- NORMAL LOGIN FIELD -----------------------------------*/

    private void normalLogin(final Context context) {
        // Sends the email and password as typed, untrimmed, although checkInputsNotNull trims them
        // for its own check. The caller shows the progress dialog first, and both onSuccess and
        // onError dismiss it.
        LoginRequest.normalLogin(username.getText().toString(), password.getText().toString(),
                new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The dialog is dismissed as soon as any reply arrives, before parsing, so
                        // a parse failure cannot leave it spinning.
                        hideDialog();
                        try {
                            boolean logined, isValidatedEmail;
                            String userName, dateUpdateInfo;

                            // An "error": true reply shows the server's message, except
                            // "phoneblock", which shows the localized blocked-account text
                            // instead. A "phoneblock" reply must also contain confirmToken; if it
                            // is missing, getString throws into the catch below.
                            if (Utils.contains(response, "error") && response.getBoolean("error")) {
                                String message = response.getString("message");
                                if (message.equals("phoneblock")) {//block account
                                    String confirmToken = response.getString("confirmToken");
                                    setError(getResources().getString(R.string.error_block_account));
                                } else {
                                    setError(message);
                                }
                            } else {
                                // Unlike the social handlers, these four keys are read with
                                // getBoolean and getString and no presence check. A reply missing
                                // any of them throws JSONException and is treated as a failed
                                // login.
                                logined = response.getBoolean("logined");
                                userName = response.getString("UserName");
                                dateUpdateInfo = response.getString("DateReqUpdateInfo");
                                isValidatedEmail = response.getBoolean("isValidatedEmail");
                                MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);

                                // A reply with "logined" false and no error changes nothing on
                                // screen beyond the dismissed dialog.
                                if (logined) {
                                    // The screen moves on only if Utils.saveToken reports success.
                                    // Otherwise the generic fault message is shown and the user
                                    // stays here.
                                    boolean result = Utils.saveToken(response);
                                    if (result) {
                                        Utils.setUserName(userName);
                                        Utils.setDateUpdateInfo(dateUpdateInfo);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.METHOD, "Normal");
                                        bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(true));
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                                        Utils.GATracker(mFirebaseAnalytics, "Login", "Normal");
                                        // Navigation waits for finishRegisterStatic's reply. When
                                        // the reply asks for updated info ("requestInfo" true),
                                        // the home page opens even if a deep link is pending;
                                        // otherwise a pending link takes precedence over the home
                                        // page. An error reply leaves the user on this screen.
                                        MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                hideDialog();
                                                try {
                                                    if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo")) {
                                                        // have update info
                                                        Utils.startHomePage(context);
                                                    } else if (isOpenDeepLinks)
                                                        doDeepLinksAction(context, deepLinksData);
                                                    else
                                                        Utils.startHomePage(context);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }

                                            @Override
                                            public void onError(VolleyError error) {

                                            }
                                        });
                                        // Runs right after the request above is started, not after
                                        // its reply, and uses the login reply's "userid".
                                        setFirebaseAnalyticsUserID(response);
                                    } else {
                                        hideDialog();
                                        setError(getString(R.string.message_our_fault));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed login reply also logs out of Facebook and records a
                            // failed "Normal" login event; no message is shown.
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            LoginManager.getInstance().logOut();
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.METHOD, "Normal");
                            bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                            hideDialog();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LoginManager.getInstance().logOut();
                        hideDialog();
                    }
                });
    }

    /**
     * Opens the screen that matches the pending deep link. The type is read again from getIntent()
     * rather than from a field, while deepLinksData is the value handlerDeepLinks stored. The
     * progress dialog is shown first, and this method does not dismiss it, because each branch
     * starts another screen through Utils.
     */
    private void doDeepLinksAction(Context context, String deepLinksData) {
        showDialog();
        Intent intent = getIntent();
        String typeAction = intent.getStringExtra("handlerType");     // handler for deep links
        // A missing extra becomes "", as in handlerDeepLinks, and an unknown type opens the home
        // page as a login without a link does.
        if (typeAction == null) {
            typeAction = "";
        }
        switch (typeAction) {
            case ACTION_DEEP_LINK_COOKIE_TRACKING_OPT_IN:
                // Cookie opt-in and the plain web view type both go through startHomePage with the
                // link data and their own type constant, and that method handles the rest.
                Utils.startHomePage(this, deepLinksData, ACTION_DEEP_LINK_COOKIE_TRACKING_OPT_IN);
                break;
            case ACTION_DEEP_LINK_PRIVATE_SURVEY:
                // The four list types pass only a list name such as "private" or "quick". The link
                // data itself is not used for them.
                Utils.startSurveyListRedirect(this, "private");
                break;
            case ACTION_DEEP_LINK_QUICK_SURVEY:
                Utils.startSurveyListRedirect(this, "quick");
                break;
            case ACTION_DEEP_LINK:
                Utils.startSurveyListRedirect(this, "public");
                break;
            case ACTION_DEEP_LINK_INFO_SURVEY:
                Utils.startSurveyListRedirect(this, "info");
                break;
            case ACTION_DEEP_LINK_DO_INFO_SURVEY:
                // The do-survey types pass the raw link data, and Utils extracts whatever
                // identifiers the survey screen needs.
                Utils.startDoInfoSurveyRedirect(context, deepLinksData);
                break;
            case ACTION_DEEP_LINK_DO_SURVEY:
                Utils.startDoSurveyRedirect(context, deepLinksData);
                break;
            case ACTION_DEEP_LINK_DO_RENTAL_SURVEY:
                Utils.startDoRentalSurveyRedirect(context, deepLinksData);
                break;
            case ACTION_DEEP_LINK_PARTNER_SURVEY:
                Utils.startDoPartnerSurveyRedirect(context, deepLinksData);
                break;
            case ACTION_NOMAL_WEBVIEW:
                Utils.startHomePage(context, deepLinksData, ACTION_NOMAL_WEBVIEW);
                break;
            case ACTION_DEEP_LINK_HISTORY_BONUS:
                // History bonus uses this activity as context; it passes the link data on
                // unchanged.
                Utils.startHistoryBonus(this, deepLinksData);
                break;
            default:
                Utils.startHomePage(context);
                break;
        }
    }

    /*------------------------------------------- FACEBOOK LOGIN FIELD LOGIN ---------------------------------------*/

    private void loginWithFB(final Context context) { // allow for other login type
        // Sets up the Facebook path. The visible btn_fb_submit view drives the SDK's hidden-style
        // LoginButton through performClick. Results return through onActivityResult and
        // mCallbackManager into the callback registered below.
        List<String> permissions = Keys.FB_PERMISSION();
        final LoginButton FBLoginButton = findViewById(R.id.login_fb);
        final TextView fbSubmitButton = findViewById(R.id.btn_fb_submit);

        // Size, colour and the removed icon restyle the SDK button, and setReadPermissions limits
        // the request to the list from Keys.FB_PERMISSION.
        FBLoginButton.setTextSize(16);
        FBLoginButton.setBackgroundColor(Utils.getColor(this, R.color.com_facebook_blue));
        FBLoginButton.setReadPermissions(permissions);
        FBLoginButton.setCompoundDrawables(null, null, null, null);
        // Each tap logs out of Facebook before clicking the SDK button, so a new login is
        // requested every time instead of an existing session being reused.
        fbSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logOut();
                FBLoginButton.performClick();
            }
        });

        FBLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            // Stays null. It fills the email parameter of loginFBSuccess, which does not read it.
            final String email = null;

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The result's own token is stored, so loginFBSuccess gets it even though the
                // AccessTokenTracker has stopped.
                accessToken = loginResult.getAccessToken();
                profileFb = Profile.getCurrentProfile();
                // The profile may not be loaded yet right after login. In that case a
                // ProfileTracker waits for the first profile change, continues the login with it,
                // and stops itself so the backend call happens once.
                if (profileFb != null) {
                    loginFBSuccess(context, accessToken, profileFb, email);
                } else {
                    profileTracker =
                            new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(
                                        Profile oldProfile,
                                        Profile currentProfile
                                ) {
                                    loginFBSuccess(context, accessToken, currentProfile, email);
                                    profileTracker.stopTracking();
                                }
                            };
                    profileTracker.startTracking();
                }
            }

            @Override
            public void onCancel() {
                // Cancelling logs out of Facebook and records a failed "FB" login event; the
                // screen shows no message.
                LoginManager.getInstance().logOut();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.METHOD, "FB");
                bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                LoginManager.getInstance().logOut();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.METHOD, "FB");
                bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
            }
        });
    }

    /**
     * Exchanges a Facebook token with the backend, and sends nothing unless both the token and a
     * profile exist. The reply is checked in a fixed order: an error shows its message;
     * emailExisted fills the form for a password login; logined stores the session and continues
     * to finishRegisterStatic; signup opens the phone-confirmation WebView. A reply in which none
     * of these flags is true changes nothing on screen.
     */
    private void loginFBSuccess(
            final Context context,
            AccessToken accessToken,
            Profile currentProfile,
            String email
    ) {
        if (accessToken != null && currentProfile != null) {
            String token = accessToken.getToken();
            HashMap<String, String> data = new HashMap<>();
            // Only the token string goes in the request body; the profile serves only as the
            // precondition above.
            data.put("accessToken", token);
            LoginRequest.loginSocial(data, "facebook", new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    boolean logined, signup, emailExisted, isValidatedEmail;
                    String refEmail, confirmPhoneUrl = "", message = null;
                    try {
                        if (Utils.contains(response, "error") && response.getBoolean("error")) {
                            String msg = response.getString("message");
                            if (msg.equals("phoneblock")) {//block account
                                String confirmToken = response.getString("confirmToken");
                                setError(getResources().getString(R.string.error_block_account));
                            } else {
                                setError(msg);
                            }
                        } else {
                            // Optional flags default to false when their key is missing, checked
                            // with Utils.contains, so a reply without them falls through without
                            // throwing.
                            logined = Utils.contains(response, "logined") && response.getBoolean("logined");
                            signup = Utils.contains(response, "signup") && response.getBoolean("signup");

                            // check message and email exist
                            if (Utils.contains(response, "message"))
                                message = response.getString("message");
                            emailExisted = Utils.contains(response, "emailExisted") && response.getBoolean("emailExisted");
                            refEmail = Utils.contains(response, "refEmail") ? response.getString("refEmail") : "";
                            // The backend returns a path, and it is appended to the fixed public
                            // base to form the page that the signup branch loads.
                            confirmPhoneUrl = Utils.contains(response, "confirmPhoneLink")
                                    ? "https://survey-panel.example/public/" + response.getString("confirmPhoneLink") : "";

                            // emailExisted is checked before logined and signup, so it takes
                            // precedence when a reply sets more than one of them.
                            if (emailExisted) {
                                // Puts the address the server reports into the email field, clears
                                // the password and shows the server's message, so the user can
                                // continue with a password login.
                                username.setText(refEmail);
                                password.setText("");
                                setError(message);
                            } else if (logined) {
                                // UserName and isValidatedEmail are read without presence checks
                                // after the token is saved. If either is missing, the reply lands
                                // in the outer catch and no navigation happens.
                                boolean result = Utils.saveToken(response);
                                if (result) {
                                    Utils.setUserName(response.getString("UserName"));
                                    isValidatedEmail = response.getBoolean("isValidatedEmail");
                                    MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);
                                    Utils.GATracker(mFirebaseAnalytics, "Login", "FB");

                                    MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo"))
                                                    Utils.startHomePage(context);
                                                else if (isOpenDeepLinks)
                                                    doDeepLinksAction(context, deepLinksData);
                                                else
                                                    Utils.startHomePage(context);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }

                                        @Override
                                        public void onError(VolleyError error) {

                                        }
                                    });
                                    setFirebaseAnalyticsUserID(response);
                                } else {
                                    // When the token cannot be saved, this logs out of Facebook
                                    // before showing the generic fault message.
                                    LoginManager.getInstance().logOut();
                                    setError(getString(R.string.message_our_fault));
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.METHOD, "fb");
                                bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(true));
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                            } else if (signup) {
                                Utils.GATracker(mFirebaseAnalytics, "Signup", "fb");
                                /******************** load confirm phone number *******************/
                                WebView webView = new WebView(LoginActivity.this);
                                // The confirmation page runs in a new WebView with JavaScript on,
                                // inside a cancelable Dialog. setLayout is called after show() and
                                // stretches the dialog window over the whole screen.
                                WebSettings webSettings = webView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setSupportMultipleWindows(true);
                                Dialog dialog = new Dialog(LoginActivity.this);
                                dialog.setCancelable(true);
                                dialog.setContentView(webView);
                                dialog.setTitle(R.string.title_signup);
                                dialog.show();
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                                webView.setWebViewClient(new WebViewClient());
                                // These headers go with this first load only. They send the app
                                // marker, the provider name and the Facebook token to the
                                // confirmation page.
                                HashMap<String, String> extraHeaders = new HashMap<>();
                                extraHeaders.put("fromMobileApp", "Android");
                                extraHeaders.put("fromSrc", "fb");
                                extraHeaders.put("accessToken", token);
                                webView.loadUrl(confirmPhoneUrl, extraHeaders);
                                // Policy URLs listed in Keys.ARRAY_POLICY_URLS_WEBVIEW are opened
                                // through Utils.openShowingPolicy, and returning true keeps them
                                // out of the WebView. A register/thanks URL shows a success toast
                                // and is reloaded with a "requestAppToken" header. The
                                // WebResourceRequest overload is called only from API 24, matching
                                // @TargetApi.
                                webView.setWebViewClient(new WebViewClient() {
                                    @TargetApi(Build.VERSION_CODES.N)
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        String url = request.getUrl().toString();
                                        if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                                            Utils.openShowingPolicy(LoginActivity.this, url);
                                            return true;
                                        }
                                        if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                                || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            Map<String, String> extraHeaders = new HashMap<>();
                                            extraHeaders.put("requestAppToken", "Android");
                                            view.loadUrl(url, extraHeaders);
                                            return false;
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        // When a register/thanks page finishes loading, a script
                                        // writes the inner HTML of the page's first pre element to
                                        // the console and the WebView is hidden. onConsoleMessage
                                        // below picks that text up.
                                        if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                                || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                                            view.setVisibility(View.GONE);
                                        } else
                                            super.onPageFinished(view, url);
                                    }
                                });
                                webView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                        // Every console message from the page arrives here, not
                                        // only the injected one. Text that parses as JSON with a
                                        // "Token" field marks registration as done, stores the
                                        // token, starts InitialActivity and finishes this screen;
                                        // other text is logged and ignored. Returning true keeps
                                        // the message out of the default console log.
                                        String rs = consoleMessage.message();
                                        if (!rs.isEmpty()) {
                                            try {
                                                JSONObject json = new JSONObject(rs);
                                                MyApplication.saveToPreferences("init_registration_done", true);
                                                MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");
                                                MyApplication.saveToPreferences("Token", json.getString("Token"));
                                                Intent intent = new Intent(context, InitialActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } catch (Throwable tx) {
                                                Log.e("My App", "Could not parse malformed JSON: \"" + rs + "\"");
                                            }
                                        }
                                        return true;
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        }
    }

    /*------------------------------------------- GOOGLE LOGIN FIELD ---------------------------------------*/

    private void loginWithGG(final Context context) { // allow for other login type
        // Builds a Google client that asks for an ID token for the default_web_client_id audience
        // and for the email. A tap starts the Google chooser with GOOGLE_REQUEST_CODE, and
        // onActivityResult hands a signed-in account to loginGGSuccess.
        googleSignInButton = findViewById(R.id.btn_gg_submit);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE);
            }
        });
    }

    /**
     * Sends the Google ID token, under the key "accessToken", with userOS "1", and handles the
     * reply in the same order as loginFBSuccess. The local Google session is signed out before the
     * request, so a later tap does not silently reuse this account. Nothing is sent when the
     * account has no ID token or no email.
     */
    private void loginGGSuccess(final Context context, GoogleSignInAccount account) {
        String email = account.getEmail();
        String accessToken = account.getIdToken();
        HashMap<String, String> data = new HashMap<>();
        data.put("accessToken", accessToken);
        data.put("userOS", "1");
        mGoogleSignInClient.signOut();
        if (accessToken != null && email != null) {
            LoginRequest.loginSocial(data, "Google", new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    boolean logined, signup, emailExisted, isValidatedEmail;
                    String refEmail, confirmPhoneUrl = "", message = null;
                    try {
                        // Same error rule as the other logins: "phoneblock" shows the
                        // blocked-account text, and any other message is shown as sent.
                        if (Utils.contains(response, "error") && response.getBoolean("error")) {
                            String msg = response.getString("message");
                            if (msg.equals("phoneblock")) {//block account
                                String confirmToken = response.getString("confirmToken");
                                setError(getResources().getString(R.string.error_block_account));
                            } else {
                                setError(msg);
                            }
                        } else {
                            logined = Utils.contains(response, "logined") && response.getBoolean("logined");
                            signup = Utils.contains(response, "signup") && response.getBoolean("signup");

                            // check message and email exist
                            if (Utils.contains(response, "message"))
                                message = response.getString("message");
                            emailExisted = Utils.contains(response, "emailExisted") && response.getBoolean("emailExisted");
                            refEmail = Utils.contains(response, "refEmail") ? response.getString("refEmail") : "";
                            // Builds the confirmation page URL from the returned path, as in the
                            // Facebook handler.
                            confirmPhoneUrl = Utils.contains(response, "confirmPhoneLink")
                                    ? "https://survey-panel.example/public/" + response.getString("confirmPhoneLink") : "";

                            // emailExisted wins over logined and signup here as well, pre-filling
                            // the form with refEmail.
                            if (emailExisted) {
                                username.setText(refEmail);
                                password.setText("");
                                setError(message);
                            } else if (logined) {
                                // The token must be saved before navigation; on failure the user
                                // stays here with the generic fault message.
                                boolean result = Utils.saveToken(response);
                                if (result) {
                                    Utils.setUserName(response.getString("UserName"));
                                    isValidatedEmail = response.getBoolean("isValidatedEmail");
                                    MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);
                                    Utils.GATracker(mFirebaseAnalytics, "Login", "gg");

                                    // A "requestInfo" reply sends the user to the home page ahead
                                    // of any pending deep link; an error reply leaves them here.
                                    MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo"))
                                                    Utils.startHomePage(context);
                                                else if (isOpenDeepLinks)
                                                    doDeepLinksAction(context, deepLinksData);
                                                else
                                                    Utils.startHomePage(context);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }

                                        @Override
                                        public void onError(VolleyError error) {

                                        }
                                    });
                                    setFirebaseAnalyticsUserID(response);
                                } else {
                                    LoginManager.getInstance().logOut();
                                    setError(getString(R.string.message_our_fault));
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.METHOD, "gg");
                                bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(true));
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                            } else if (signup) {
                                Utils.GATracker(mFirebaseAnalytics, "Signup", "gg");
                                /******************** load confirm phone number *******************/
                                WebView webView = new WebView(LoginActivity.this);
                                // Signup for a Google account opens the same full-screen
                                // confirmation WebView as for Facebook, with "fromSrc" set to
                                // "gg".
                                WebSettings webSettings = webView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setSupportMultipleWindows(true);
                                Dialog dialog = new Dialog(LoginActivity.this);
                                dialog.setCancelable(true);
                                dialog.setContentView(webView);
                                dialog.setTitle(R.string.title_signup);
                                dialog.show();
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                                webView.setWebViewClient(new WebViewClient());
                                HashMap<String, String> extraHeaders = new HashMap<>();
                                extraHeaders.put("fromMobileApp", "Android");
                                extraHeaders.put("fromSrc", "gg");
                                // The Google ID token travels in the "accessToken" header, as it
                                // does in the request body.
                                extraHeaders.put("accessToken", accessToken);
                                webView.loadUrl(confirmPhoneUrl, extraHeaders);
                                // The same URL rules as the Facebook dialog: policy links open
                                // outside the WebView, and thank-you URLs toast and reload with
                                // the app header.
                                webView.setWebViewClient(new WebViewClient() {
                                    @TargetApi(Build.VERSION_CODES.N)
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        String url = request.getUrl().toString();
                                        if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                                            Utils.openShowingPolicy(LoginActivity.this, url);
                                            return true;
                                        }
                                        if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                                || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            Map<String, String> extraHeaders = new HashMap<>();
                                            extraHeaders.put("requestAppToken", "Android");
                                            view.loadUrl(url, extraHeaders);
                                            return false;
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        // On the thank-you page the first pre element is echoed to
                                        // the console and the WebView is hidden.
                                        if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                                || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                                            view.setVisibility(View.GONE);
                                        } else
                                            super.onPageFinished(view, url);
                                    }
                                });
                                webView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                        // Parses the echoed JSON, stores its "Token" and the
                                        // registration flags, then moves on to InitialActivity.
                                        String rs = consoleMessage.message();
                                        if (!rs.isEmpty()) {
                                            try {
                                                JSONObject json = new JSONObject(rs);
                                                MyApplication.saveToPreferences("init_registration_done", true);
                                                MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");
                                                MyApplication.saveToPreferences("Token", json.getString("Token"));
                                                Intent intent = new Intent(context, InitialActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } catch (Throwable tx) {
                                                Log.e("My App", "Could not parse malformed JSON: \"" + rs + "\"");
                                            }
                                        }
                                        return true;
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }
    }

    /*------------------------------------------- LINE LOGIN FIELD ---------------------------------------*/

    private void loginWithLine(final Context context) { // want diff login type
        // Starts LINE Login with the profile, OpenID Connect and email scopes. OPENID_CONNECT is
        // what makes the result carry the ID token that onActivityResult reads. A failure while
        // building the intent is logged and recorded, and the user sees nothing.
        TextView LineLoginButton = findViewById(R.id.btn_line_submit);

        LineLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(
                                    Scope.PROFILE,
                                    Scope.OPENID_CONNECT,
                                    Scope.OC_EMAIL))
                            .build();
                    Intent loginIntent = LineLoginApi.getLoginIntent(
                            view.getContext(), "YOUR_LINE_CHANNEL_ID", params);

                    // The result returns with LINE_REQUEST_CODE and is handled in
                    // onActivityResult.
                    startActivityForResult(loginIntent, LINE_REQUEST_CODE);


                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("ERROR", e.toString());
                }
            }
        });
    }

    /**
     * Sends LINE's access token and raw ID token with userOS "1". Unlike the Facebook and Google
     * handlers, the login event for a logged-in reply is recorded inside the finishRegisterStatic
     * callbacks: as success once navigation has started, and as failure on a parse error or a
     * request error.
     */
    private void loginLINESuccess(final Context context, HashMap<String, String> userData) {
        String accessToken = userData.get("accessToken");
        String tokenId = userData.get("idToken");
        HashMap<String, String> data = new HashMap<>();
        data.put("accessToken", accessToken);
        data.put("idToken", tokenId);
        data.put("userOS", "1");

        // The map is built first, but no request is made when the access token is null.
        if (accessToken == null) return;

        LoginRequest.loginSocial(data, "Line", new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean logined, signup, emailExisted, isValidatedEmail;
                String refEmail, confirmPhoneUrl = "", message = null;
                try {
                    // The error rule is the same as for the other providers, with the
                    // blocked-account text for "phoneblock".
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String msg = response.getString("message");
                        if (msg.equals("phoneblock")) {//block account
                            String confirmToken = response.getString("confirmToken");
                            setError(getResources().getString(R.string.error_block_account));
                        } else {
                            setError(msg);
                        }
                    } else {
                        logined = Utils.contains(response, "logined") && response.getBoolean("logined");
                        signup = Utils.contains(response, "signup") && response.getBoolean("signup");

                        // check message and email exist
                        if (Utils.contains(response, "message"))
                            message = response.getString("message");
                        emailExisted = Utils.contains(response, "emailExisted") && response.getBoolean("emailExisted");
                        // refEmail defaults to "" when the reply lacks it, so the form is always
                        // filled with a string.
                        refEmail = Utils.contains(response, "refEmail") ? response.getString("refEmail") : "";
                        confirmPhoneUrl = Utils.contains(response, "confirmPhoneLink")
                                ? "https://survey-panel.example/public/" + response.getString("confirmPhoneLink") : "";

                        if (emailExisted) {
                            username.setText(refEmail);
                            password.setText("");
                            setError(message);
                        } else if (logined) {
                            // The session is stored before finishRegisterStatic is called; if
                            // saving fails, the generic fault message appears.
                            boolean result = Utils.saveToken(response);
                            if (result) {
                                Utils.setUserName(response.getString("UserName"));
                                isValidatedEmail = response.getBoolean("isValidatedEmail");
                                MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);
                                Utils.GATracker(mFirebaseAnalytics, "Login", "line");

                                // Navigation follows the same precedence: "requestInfo" first,
                                // then a pending deep link, then the home page.
                                MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        try {
                                            if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo"))
                                                Utils.startHomePage(context);
                                            else if (isOpenDeepLinks)
                                                doDeepLinksAction(context, deepLinksData);
                                            else
                                                Utils.startHomePage(context);

                                            // Recorded only after navigation was started, and with
                                            // the capitalised method name "Line".
                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.METHOD, "Line");
                                            bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(true));
                                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);

                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.METHOD, "line");
                                            bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {

                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.METHOD, "Line");
                                        bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                                    }
                                });
                                setFirebaseAnalyticsUserID(response);
                            } else {
                                LoginManager.getInstance().logOut();
                                setError(getString(R.string.message_our_fault));
                            }

                        } else if (signup) {
                            // A LINE signup opens the confirmation WebView with "fromSrc" set to
                            // "line".
                            Utils.GATracker(mFirebaseAnalytics, "Signup", "line");
                            /******************** load confirm phone number *******************/
                            WebView webView = new WebView(LoginActivity.this);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setSupportMultipleWindows(true);
                            Dialog dialog = new Dialog(LoginActivity.this);
                            dialog.setCancelable(true);
                            dialog.setContentView(webView);
                            dialog.setTitle(R.string.title_signup);
                            dialog.show();
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                            webView.setWebViewClient(new WebViewClient());
                            HashMap<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("fromMobileApp", "Android");
                            extraHeaders.put("fromSrc", "line");
                            // Both LINE tokens go to the confirmation page, the ID token as a
                            // separate "idToken" header.
                            extraHeaders.put("accessToken", accessToken);
                            extraHeaders.put("idToken", tokenId);

                            webView.loadUrl(confirmPhoneUrl, extraHeaders);
                            // Same policy-link and thank-you handling as the other signup dialogs.
                            webView.setWebViewClient(new WebViewClient() {
                                @TargetApi(Build.VERSION_CODES.N)
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    String url = request.getUrl().toString();
                                    if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                                        Utils.openShowingPolicy(LoginActivity.this, url);
                                        return true;
                                    }
                                    if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                            || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                                        String message = getString(R.string.message_register_successfully_please_login);
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                        Map<String, String> extraHeaders = new HashMap<>();
                                        extraHeaders.put("requestAppToken", "Android");
                                        view.loadUrl(url, extraHeaders);
                                        return false;
                                    }
                                    return false;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // The thank-you page is echoed through the console and hidden,
                                    // as in the other dialogs.
                                    if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                            || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                                        String message = getString(R.string.message_register_successfully_please_login);
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                        view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                                        view.setVisibility(View.GONE);
                                    } else
                                        super.onPageFinished(view, url);
                                }
                            });
                            webView.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                    // A JSON console message with "Token" completes the
                                    // registration and opens InitialActivity.
                                    String rs = consoleMessage.message();
                                    if (!rs.isEmpty()) {
                                        try {
                                            JSONObject json = new JSONObject(rs);
                                            MyApplication.saveToPreferences("init_registration_done", true);
                                            MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");
                                            MyApplication.saveToPreferences("Token", json.getString("Token"));
                                            Intent intent = new Intent(context, InitialActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } catch (Throwable tx) {
                                            Log.e("My App", "Could not parse malformed JSON: \"" + rs + "\"");
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /*------------------------------------------- APPLE LOGIN FIELD ---------------------------------------*/

    private void loginWithApple(final Context context) {
        // Apple sign-in runs through Firebase Auth's generic OAuth provider "apple.com", asking
        // for email and name. If Firebase already holds a pending result from an earlier attempt,
        // the tap only logs its outcome and does not reach the backend. Otherwise Firebase is
        // signed out and a provider sign-in starts; its success fetches a fresh Firebase ID token
        // and calls loginAppleSuccess.
        TextView appleLoginButton = findViewById(R.id.btn_apple_submit);
        appleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    OAuthProvider.Builder provider_ = OAuthProvider.newBuilder("apple.com");
                    // Double-brace initialisation: an anonymous ArrayList subclass whose
                    // initialiser block adds the two scopes.
                    List<String> scopes =
                            new ArrayList<String>() {

                                {
                                    // Request email and name from Apple
                                    add("email");
                                    add("name");
                                }
                            };

                    provider_.setScopes(scopes);
                    mAuth = FirebaseAuth.getInstance();
                    Task<AuthResult> pending = mAuth.getPendingAuthResult();
                    if (pending != null) {
                        pending.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                            @Override
                                            public void onSuccess(AuthResult authResult) {
                                                Log.d(TAG, "checkPending:onSuccess:" + authResult);
                                            }
                                        })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.w(TAG, "checkPending:onFailure", e);
                                    }
                                });
                    } else {
                        Log.d(TAG, "pending: null");
                        FirebaseAuth.getInstance().signOut();
                        // The context is cast to Activity, so loginWithApple must receive an
                        // Activity, as onCreate does by passing this.
                        mAuth.startActivityForSignInWithProvider((Activity) context, provider_.build())
                                .addOnSuccessListener(
                                        new OnSuccessListener<AuthResult>() {
                                            @Override
                                            public void onSuccess(AuthResult authResult) {
                                                // Sign-in successful!
                                                Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                                                FirebaseUser user = authResult.getUser();
                                                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                                // getIdToken(true) forces a refresh, so the backend
                                                // gets a token fetched now rather than a cached one.
                                                // An unsuccessful fetch is dropped without any
                                                // message.
                                                currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                        if (task.isSuccessful()) {
                                                            String idToken = task.getResult().getToken();
                                                            HashMap<String, String> userData = new HashMap<>();
                                                            userData.put("idToken", idToken);
                                                            // Only the Firebase ID token goes on to the backend;
                                                            // the user object above is read just for the log
                                                            // line.
                                                            loginAppleSuccess(context, userData);
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                .addOnFailureListener(
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Log.w(TAG, "activitySignIn:onFailure", e);
                                            }
                                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("ERROR", e.toString());
                }
            }
        });
    }

    /**
     * Sends the map it receives as is, so the request body holds only "idToken". Reply handling
     * matches loginLINESuccess, with "Apple" as the analytics method. The signup page receives the
     * Firebase ID token in its "accessToken" header.
     */
    private void loginAppleSuccess(final Context context, HashMap<String, String> data) {
        String tokenId = data.get("idToken");
        if (data == null) return;

        LoginRequest.loginSocial(data, "apple", new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean logined, signup, emailExisted, isValidatedEmail;
                String refEmail, confirmPhoneUrl = "", message = null;
                try {
                    // "phoneblock" shows the blocked-account text; other error messages are shown
                    // as sent.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String msg = response.getString("message");
                        if (msg.equals("phoneblock")) {//block account
                            String confirmToken = response.getString("confirmToken");
                            setError(getResources().getString(R.string.error_block_account));
                        } else {
                            setError(msg);
                        }
                    } else {
                        logined = Utils.contains(response, "logined") && response.getBoolean("logined");
                        signup = Utils.contains(response, "signup") && response.getBoolean("signup");

                        // check message and email exist
                        if (Utils.contains(response, "message"))
                            message = response.getString("message");
                        emailExisted = Utils.contains(response, "emailExisted") && response.getBoolean("emailExisted");
                        refEmail = Utils.contains(response, "refEmail") ? response.getString("refEmail") : "";
                        confirmPhoneUrl = Utils.contains(response, "confirmPhoneLink")
                                ? "https://survey-panel.example/public/" + response.getString("confirmPhoneLink") : "";

                        // An existing email again takes precedence, pre-filling the form for a
                        // password login.
                        if (emailExisted) {
                            username.setText(refEmail);
                            password.setText("");
                            setError(message);
                        } else if (logined) {
                            boolean result = Utils.saveToken(response);
                            if (result) {
                                Utils.setUserName(response.getString("UserName"));
                                isValidatedEmail = response.getBoolean("isValidatedEmail");
                                MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);
                                Utils.GATracker(mFirebaseAnalytics, "Login", "Apple");

                                // The Apple login event is recorded from these callbacks, as with
                                // LINE: success after navigation, failure on a parse error or a
                                // request error.
                                MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        try {
                                            if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo"))
                                                Utils.startHomePage(context);
                                            else if (isOpenDeepLinks)
                                                doDeepLinksAction(context, deepLinksData);
                                            else
                                                Utils.startHomePage(context);

                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.METHOD, "Apple");
                                            bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(true));
                                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);

                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.METHOD, "Apple");
                                            bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.METHOD, "Apple");
                                        bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                                    }
                                });

                                setFirebaseAnalyticsUserID(response);
                            } else {
                                LoginManager.getInstance().logOut();
                                setError(getString(R.string.message_our_fault));
                            }

                        } else if (signup) {
                            // An Apple signup opens the same confirmation WebView, tagged "Apple"
                            // in "fromSrc".
                            Utils.GATracker(mFirebaseAnalytics, "Signup", "Apple");
                            /******************** load confirm phone number *******************/
                            WebView webView = new WebView(LoginActivity.this);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setSupportMultipleWindows(true);
                            Dialog dialog = new Dialog(LoginActivity.this);
                            dialog.setCancelable(true);
                            dialog.setContentView(webView);
                            dialog.setTitle(R.string.title_signup);
                            dialog.show();
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                            webView.setWebViewClient(new WebViewClient());
                            HashMap<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("fromMobileApp", "Android");
                            extraHeaders.put("fromSrc", "Apple");
                            extraHeaders.put("accessToken", tokenId);

                            webView.loadUrl(confirmPhoneUrl, extraHeaders);
                            // Policy links open outside the WebView, and thank-you URLs toast and
                            // reload with the app header.
                            webView.setWebViewClient(new WebViewClient() {
                                @TargetApi(Build.VERSION_CODES.N)
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    String url = request.getUrl().toString();
                                    if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                                        Utils.openShowingPolicy(LoginActivity.this, url);
                                        return true;
                                    }
                                    if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                            || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                                        String message = getString(R.string.message_register_successfully_please_login);
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                        Map<String, String> extraHeaders = new HashMap<>();
                                        extraHeaders.put("requestAppToken", "Android");
                                        view.loadUrl(url, extraHeaders);
                                        return false;
                                    }
                                    return false;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // The thank-you page echoes its first pre element to the
                                    // console and hides the WebView.
                                    if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                            || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                                        String message = getString(R.string.message_register_successfully_please_login);
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                        view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                                        view.setVisibility(View.GONE);
                                    } else
                                        super.onPageFinished(view, url);
                                }
                            });
                            webView.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                    // The echoed JSON supplies the "Token" that completes
                                    // registration and opens InitialActivity.
                                    String rs = consoleMessage.message();
                                    if (!rs.isEmpty()) {
                                        try {
                                            JSONObject json = new JSONObject(rs);
                                            MyApplication.saveToPreferences("init_registration_done", true);
                                            MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");
                                            MyApplication.saveToPreferences("Token", json.getString("Token"));
                                            Intent intent = new Intent(context, InitialActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } catch (Throwable tx) {
                                            Log.e("My App", "Could not parse malformed JSON: \"" + rs + "\"");
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    /*------------------------------------------- OTHER FIELD ---------------------------------------*/

    private void setError(String message) {
        // Shows a message in the shared error line under the form. clearErrors, or leaving either
        // field, hides it again.
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    private void openForgotPassword() {
        fotgotPassword = findViewById(R.id.forgotPassword);

        // Each tap builds a new WebView and Dialog for the reset page. Only a plain WebViewClient
        // is set, so links inside the page load within the same WebView.
        fotgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebView webView = new WebView(LoginActivity.this);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportMultipleWindows(true);
                Dialog dialog = new Dialog(LoginActivity.this);
                dialog.setCancelable(true);
                dialog.setContentView(webView);
                dialog.setTitle(R.string.title_forgot_pass);
                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl("https://survey-panel.example/public/register/forgetpassword");
            }
        });
    }

    private void openSignUp() {
        // The same btn_signup view also gets a listener in setEventsForNormalLogin. This one is
        // set later in onCreate and replaces it.
        TextView signUp = findViewById(R.id.btn_signup);

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the registration popup page in a full-screen WebView dialog and sends the
                // "fromMobileApp" header. It uses the same policy-link, thank-you and console
                // handling as the social signup dialogs, and a completed registration stores the
                // token and moves on to InitialActivity.
                WebView webView = new WebView(LoginActivity.this);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportMultipleWindows(true);
                Dialog dialog = new Dialog(LoginActivity.this);
                dialog.setCancelable(true);
                dialog.setContentView(webView);
                dialog.setTitle(R.string.title_signup);
                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                webView.setWebViewClient(new WebViewClient());
                HashMap<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("fromMobileApp", "Android");
                webView.loadUrl("https://survey-panel.example/public/index/register-popup", extraHeaders);
                webView.setWebViewClient(new WebViewClient() {
                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                            Utils.openShowingPolicy(LoginActivity.this, url);
                            return true;
                        }
                        if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                            String message = getString(R.string.message_register_successfully_please_login);
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("requestAppToken", "Android");
                            view.loadUrl(url, extraHeaders);
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (Url.subString(url, "https://survey-panel.example/public/register/thanks")
                                || Url.subString(url, "https://survey-panel.example/public/register/thanks/UserID/")) {
                            String message = getString(R.string.message_register_successfully_please_login);
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                            view.setVisibility(View.GONE);
                        } else
                            super.onPageFinished(view, url);
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        String rs = consoleMessage.message();
                        if (!rs.isEmpty()) {
                            try {
                                JSONObject json = new JSONObject(rs);
                                MyApplication.saveToPreferences("init_registration_done", true);
                                MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");
                                MyApplication.saveToPreferences("Token", json.getString("Token"));
                                // The application context only names the target class for the
                                // Intent. startActivity here is this activity's own, so no
                                // new-task flag is needed.
                                Intent intent = new Intent(MyApplication.getAppContext(), InitialActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (Throwable tx) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + rs + "\"");
                            }
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Copies the login reply's "userid" into Firebase Analytics as the user ID and into
     * preferences. getString throws on a missing key, which is recorded to Crashlytics while the
     * login carries on. A numeric value such as 1234 is converted and stored as "1234".
     */
    private void setFirebaseAnalyticsUserID(JSONObject response) {
        String userID;
        try {
            userID = response.getString("userid");
            if (userID != null) {
                mFirebaseAnalytics.setUserId(userID);
                MyApplication.saveToPreferences("userid", userID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setEventsForNormalLogin() {
        // Captured so the anonymous listeners can pass the activity as a Context to normalLogin
        // and L.t.
        final LoginActivity activity = this;
        TextView submitButton = findViewById(R.id.submit);
        TextView signUpButton = findViewById(R.id.btn_signup);

        // Leaving either field clears that field's hint and hides the shared error line, so stale
        // messages go away as the user moves on.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (!gainFocus) {
                    til_email.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (!gainFocus) {
                    til_password.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                clearErrors();
                // A login starts on an Enter key event when both fields are filled, or on the
                // keyboard's Done action. The listener returns false, so the keyboard still
                // performs its default handling.
                if ((event != null && checkInputsNotNull() &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    showDialog();
                    normalLogin(activity);
                }
                return false;
            }
        });
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                clearErrors();
                if ((event != null && checkInputsNotNull() &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    showDialog();
                    normalLogin(activity);
                }
                return false;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the submit button checks connectivity first. Without a network a toast
                // appears and no request is made.
                if (!Connection.isNetworkAvailable()) {
                    L.t(activity, getResources().getString(R.string.error_no_connection));
                } else {
                    clearErrors();
                    if (checkInputsNotNull()) {
                        showDialog();
                        normalLogin(activity);
                    }
                }
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds SignupFragment to frame_signup and puts the transaction on the back stack,
                // so onBackPressed pops it instead of arming the exit.
                SignupFragment f = new SignupFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .addToBackStack(null)
                        .replace(R.id.frame_signup, f).commit();
            }
        });
    }

    private boolean checkInputsNotNull() {
        boolean valid = false;
        String email = username.getText().toString().trim();
        String pass = password.getText().toString().trim();

        if (email.equals("")) {
            til_email.setError(getString(R.string.message_enter_email));
            valid = false;
        } else valid = true;

        if (pass.equals("")) {
            til_password.setError(getString(R.string.message_enter_password));
            valid = false;
        }
        return valid;
    }

    /**
     * Resets both field hints and hides the error line before each new attempt.
     */
    private void clearErrors() {
        til_email.setError(null);
        til_password.setError(null);
        error.setVisibility(View.GONE);
    }

    /*------------------------------------------- DIALOG FIELD ---------------------------------------*/

    private void hideDialog() {
        // Skips the dismissal once the activity is destroyed and its window is gone.
        if (!isDestroyed())
            dialog.dismiss();
    }

    private void showDialog() {
        // At most one progress dialog exists: any earlier one is dismissed before the replacement
        // is built. The new dialog is indeterminate and not cancelable, so it stays until
        // hideDialog runs or the screen changes.
        if (dialog != null)
            dialog.dismiss();

        dialog = new MaterialDialog.Builder(this)
                .title(R.string.title_login)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.message_please_wait)
                .show();
    }

    /**
     * Activates an account from the activation deep link with a GET to the backend, with the user
     * ID and code placed into the path by String.format. An "error" true reply toasts the server's
     * message, and any other reply toasts the activated title. optBoolean returns false for a
     * missing key, so a reply without "error" counts as success; a failed request shows nothing.
     */
    private void activeAccount(String userId, String activeCode) {
        final LoginActivity activity = this;
        String urlJsonObj = String.format("https://survey-panel.example/public/api/register/active/UserID/%s/ActiveCode/%s", userId, activeCode);
        Requestor.get(urlJsonObj, null, this, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean error = response.optBoolean("error");
                if (error) {
                    String message = response.optString("message");
                    L.t(activity, message);
                } else
                    L.t(activity, getString(R.string.title_activated));
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    /*------------------------------------------- WEBVIEW FRAGMENT ---------------------------------------*/

    public void openContactPage() {
        // Opens the contact page in a WebViewFragment inside frame_signup with a fade. Because the
        // transaction is on the back stack, the first back press closes it.
        WebViewFragment f = WebViewFragment.newInstance("https://survey-panel.example/public/news/index/contact");
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                .addToBackStack(null)
                .replace(R.id.frame_signup, f).commit();
    }

}
