/*
 * Runs the app's main screen: a toolbar, a left navigation drawer, and a container whose fragment
 * changes when a drawer item is chosen. onCreate calls checkFinishRegister, which calls back at
 * once, and that callback updates the ad id when it is due, builds the layout in drawScreen, and
 * then routes the launching intent as a normal start, a deep link or a redirect. onCreate,
 * onResume, the back button and drawer selection each run checkRequireUpdateInfo for the account,
 * home and exchange-point items. DeepLinksHandleActivity is started only once that check reports
 * no required update, and it receives the pending VIEW intent held in Utils.deepLinkIntent.
 * currentFragment and currentItemId are shared state, and both are kept across recreation through
 * the saved-state Bundle.
 */
package com.fenvotro.nusaresearchApp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pkmmte.view.CircularImageView;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.database.DBFirstSurvey;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.fragments.InviteIndexFragment;
import com.fenvotro.nusaresearchApp.fragments.RenneriaFragment;
import com.fenvotro.nusaresearchApp.fragments.NewsFragment;
import com.fenvotro.nusaresearchApp.fragments.PointIndexTabFragment;
import com.fenvotro.nusaresearchApp.fragments.ProfileFragment;
import com.fenvotro.nusaresearchApp.fragments.SurveyFragment;
import com.fenvotro.nusaresearchApp.fragments.WebViewFragment;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.LoadImage;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Key under which the current fragment is written to the saved-state Bundle with putFragment;
     * drawScreen reads the fragment back under the same key.
     */
    private final String SAVED_FRAGMENT = "fragment";
    CircularImageView img_avatar;
    private TextView txt_username, txt_point;
    DialogFragment finishRegisterPopup;
    Context context;
    Fragment currentFragment;
    Activity activity;
    NavigationView navigationView;
    DrawerLayout drawer;
    /**
     * Drawer menu id of the screen being shown. The update-info check keys on it and runs only for
     * account, home and exchange point. The id is saved under CURRENT_ITEM_ID.
     */
    int currentItemId = R.id.drawer_home;
    FragmentManager fragmentManager;
    private ActionBar actionBar;
    /**
     * Set in onDestroy. getUserPoint's callbacks check it so that they stop touching views once
     * the activity has been destroyed.
     */
    boolean isDestroyed = false;
    /**
     * Keeps the same notification extras from being opened twice. drawScreen and onResume both
     * read the extras and set this flag, and onNewIntent clears it for each new intent.
     */
    boolean handledNotification = false;
    public static final String CURRENT_ITEM_ID = "item";
    SwipeRefreshLayout refreshLayout;
    private String deepLinksData;
    boolean isFinishedRegister = false;

    /**
     * @type: Boolean
     * @des: Handler Deep Links, Redirect link
     */
    Boolean isHandlerDeepLinks = false;
    /**
     * Both flags are read from the launching intent in drawScreen and again in onResume. In
     * drawScreen they pick which of the three routing branches runs.
     */
    Boolean isRedirect = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The steps run in a fixed order. First the server is asked to drop the push registration,
     * which needs the stored "id" and so must come before the preferences are cleared. Then local
     * data is reset, the Facebook and Firebase Auth sessions are signed out, and LoginActivity is
     * opened. The caller does not have to be an Activity.
     */
    public static void logout(Context context) {
        // Must run before resetSavedDataWhenLogout, because it reads the "id" preference that the
        // reset clears. The request URL is built before the clear, even though the request itself
        // completes later.
        removeNotiOnServer(context);
        resetSavedDataWhenLogout();
        LoginManager.getInstance().logOut(); // remove token from Facebook
        MyApplication.getDefaultFirebaseAnalytics();
        FirebaseAuth.getInstance().signOut();
        //go to Login
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is required because the given context may not be an Activity. CLEAR_TASK
        // removes the existing task, so pressing back on the login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes the DBFirstSurvey data and clears the app preferences through MyApplication.
     * Afterwards, preference reads in this class return their defaults.
     */
    private static void resetSavedDataWhenLogout() {
        new DBFirstSurvey().removeData();
        MyApplication.clearFromPreferences();
    }

    /**
     * Sends a DELETE request to the endpoint path with the stored id appended. Nothing is sent
     * when the id is null or empty. Both success and error replies are ignored, so logout carries
     * on without waiting for the result.
     */
    private static void removeNotiOnServer(Context context) {
        final String url = "https://panel.example/public/api/gcm/delete/";
        String id = MyApplication.readFromPreferences("id", "");
        if (id != null && !id.equals("")) {
            Requestor.delete(url + id, null, context, new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = getBaseContext();
        fragmentManager = getSupportFragmentManager();
        // Obtain the Firebase Analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Utils.SaveDeepLinks(getIntent());

        // checkFinishRegister calls onSuccess synchronously with a null result. The whole body
        // below therefore runs inside onCreate, including drawScreen's setContentView.
        checkFinishRegister(new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                updateAdId();
                refreshLayout = findViewById(R.id.swipeRefreshLayout);
                drawScreen(savedInstanceState);
                //Deep links
                if(currentItemId == R.id.drawer_account || currentItemId == R.id.drawer_home || currentItemId == R.id.drawer_exchange_point) {
                    Utils.isRequirePopupShowing = false;
                    checkRequireUpdateInfo(new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            if (!Utils.isRequireUpdateInfo()) {
                                forwardDeepLink();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                } else {
                    //Handler Deep Links
                    forwardDeepLink();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        Utils.checkShowingPolicy(this);

        //request permission
        MyApplication.grantedPushNotificationPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MyApplication.grantedPushNotificationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        if (!MyApplication.grantedPushNotificationPermission) {
            int MY_PERMISSIONS_REQUEST_POST_NOTIFICATION=4;
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    MY_PERMISSIONS_REQUEST_POST_NOTIFICATION);
        }
    }

    /**
     * Two cases are handled. When the tracking status and the next-update date are both stored,
     * today is compared with that date by day. RenneriaFragment.updateAdsId then runs only if the
     * status is "1" and today is strictly after the stored date. If the stored date is today,
     * after() returns false and nothing happens; from the next day on, the update runs. When
     * either value is missing, the status is fetched from the server and the update runs if the
     * server returns "1".
     */
    private void updateAdId() {
        String format = "yyyy-MM-dd";
        DateFormat simpleDateFormat = new SimpleDateFormat(format);
        DateFormat currentDateFormat = new SimpleDateFormat(format);
        // Today is formatted and then parsed back with the same day-only pattern. This gives
        // midnight of today, so the comparison works at the same precision as the stored date.
        String currentDateTime = simpleDateFormat.format(new Date());

        String statusRenneriaCookieTracking = String.valueOf(MyApplication.readFromPreferences("statusRenneriaCookieTracking", ""));
        String adidNextTimeRequestUpdate = MyApplication.readFromPreferences("adidUpdatedDate", "");
        if (!statusRenneriaCookieTracking.isEmpty() && !adidNextTimeRequestUpdate.isEmpty()) {
            Boolean nextTimeResquestUpdate;
            try {
                Date localTime = currentDateFormat.parse(currentDateTime);
                Date nextTime = currentDateFormat.parse(adidNextTimeRequestUpdate);
                nextTimeResquestUpdate = localTime.after(nextTime);
            } catch (ParseException e) {
                // A stored date that cannot be parsed counts as not yet due.
                nextTimeResquestUpdate = false;
                e.printStackTrace();
            }

            if(statusRenneriaCookieTracking.equals("1") && nextTimeResquestUpdate) {
                RenneriaFragment.updateAdsId();

            }
        } else {
            // getStatusAds saves the status preference, but nothing in this class writes
            // "adidUpdatedDate". This branch therefore runs again on later launches for as long as
            // that date is missing.
            getStatusAds(context, this, new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (Utils.contains(result, "statusRenneriaCookieTracking")){
                        String statusRenneRiaCookieTracking;
                        try {
                            statusRenneRiaCookieTracking = result.getString("statusRenneriaCookieTracking");
                        } catch (JSONException e) {
                            // A status that cannot be read becomes "-1", which never triggers an
                            // update.
                            statusRenneRiaCookieTracking = "-1";
                            e.printStackTrace();
                        }
                        if(statusRenneRiaCookieTracking.equals("1")) {
                            RenneriaFragment.updateAdsId();
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }
    }

    /**
     * GETs the status endpoint. If the reply has "error" set to true and includes a message, the
     * message is shown as a toast. A "status" value is saved to preferences when present. The
     * callback then receives that status, or "-1" when it is absent. Network errors go to
     * callback.onError. A JSONException is only logged to Crashlytics, and in that case the
     * callback is not called at all.
     */
    private void getStatusAds(final Context context, final Activity activity, final JsonRequestCallback callback) {
        final String urlGetStatus = "https://panel.example/public/cookie-tracking/get-status";

        Requestor.get(urlGetStatus, null, context, new JsonRequestCallback() {
            @Override
            public void onSuccess(final JSONObject result) {
                try {
                    //check error
                    boolean error = Utils.contains(result, "error") ? result.optBoolean("error") : false;
                    if (error && Utils.contains(result, "message")) {
                        String message = result.optString("message");
                        L.t(MainActivity.this, message);
                    }

                    //get status
                    String status = "-1";
                    if (Utils.contains(result, "status")) {
                        status =  result.getString("status");
                        MyApplication.saveToPreferences("statusRenneriaCookieTracking", status);
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("statusRenneriaCookieTracking", status);
                    // The callback always receives a new object keyed
                    // "statusRenneriaCookieTracking", whatever the raw response looked like.
                    callback.onSuccess(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Reads the routing flags and the notification extras, sets the content view, wires up the
     * drawer and the navigation view, and then takes one of three routes. The normal route
     * restores or picks a screen, loads the user data and opens the notification. The other two
     * routes are the deep-link handler and the redirect handler.
     */
    private void drawScreen(Bundle savedInstanceState) {
        //Deep Links
        isHandlerDeepLinks = getIntent().getBooleanExtra("isHandlerDeepLinks", false);
        isRedirect = getIntent().getBooleanExtra("isRedirect", false);

        //noti
        String scheme = null;
        String url = null;
        String onceOnly = null;
        String notiId = "";
        boolean singleSurvey = false;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (!this.handledNotification) {
                // A notification with no "drawer" extra is treated as "survey". As a result,
                // scheme is non-null whenever unhandled extras exist.
                scheme = extras.getString("drawer", "survey");
                url = extras.getString("url", null);
                onceOnly = extras.getString("title", "");
                singleSurvey = extras.getBoolean("singleSurvey", false);
                notiId = extras.getString("notiId", "");
                this.handledNotification = true;
            }
        }

        // No stored "id" means no push registration yet, so the registration service is started.
        // This is the same preference that removeNotiOnServer sends to the server on logout.
        String notiIdSaved = MyApplication.readFromPreferences("id", "");
        if (notiIdSaved == null || notiIdSaved.isEmpty()) {
            Utils.startRegistrationService(this);
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        this.mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        // Leftside drawer
        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawer.addDrawerListener(toggle);
        toggle.syncState();
        // A second listener added beside the toggle. Opening the drawer refreshes the username and
        // points. On the first state change, the avatar in the header is looked up and its click
        // handler is attached.
        this.drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerClosed(View drawerView) {
            }

            public void onDrawerOpened(View drawerView) {
                MainActivity.this.getUserPoint();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            public void onDrawerStateChanged(int newState) {
                // Runs only while img_avatar is null, so the click listener is attached once.
                if (MainActivity.this.img_avatar == null) {
                    MainActivity.this.img_avatar = (CircularImageView) MainActivity.this.findViewById(R.id.avatar);
                    MainActivity.this.img_avatar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The avatar shortcut opens the profile screen directly. Unlike
                            // choosing the account item, it logs no analytics event and runs no
                            // update-info check.
                            MainActivity.this.currentFragment = ProfileFragment.newInstance();
                            MainActivity.this.currentItemId = R.id.drawer_account;
                            MainActivity.this.navigationView.setCheckedItem(MainActivity.this.currentItemId);
                            MainActivity.this.actionBar.setTitle(R.string.drawer_account);
                            try {
                                // With POP_BACK_STACK_INCLUSIVE and a null name, the whole
                                // back stack is cleared. An IllegalStateException thrown after
                                // state was saved is ignored.
                                MainActivity.this.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } catch (IllegalStateException e) {
                            }
                            MainActivity.this.fragmentManager.beginTransaction().replace(R.id.container, MainActivity.this.currentFragment).commit();
                            MainActivity.this.drawer.closeDrawer(GravityCompat.START);
                        }
                    });
                }
            }
        });

        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        this.navigationView.setNavigationItemSelectedListener(this);

        // A missing connection only triggers a toast; the screen is still built.
        if (!Connection.isNetworkAvailable()) {
            L.t(this.context, this.getString(R.string.error_no_connection));
        }

        //Deep links
        if(!isHandlerDeepLinks && !isRedirect) {
            // "home" and "survey" both pick the home item. Because scheme defaults to "survey",
            // any unhandled extras force home, even on recreation. For example, a rotated activity
            // whose intent still has extras ignores the saved item the first time. Otherwise the
            // saved item is used, and with no saved state the screen is home.
            if (scheme != null && scheme.equals("home")) {
                this.currentItemId = R.id.drawer_home;
            } else if (scheme != null && scheme.equals("survey")) {
                this.currentItemId = R.id.drawer_home;
            } else if (savedInstanceState != null) {
                // getInt returns 0 when the key is missing. onSaveInstanceState writes the key
                // only while the fragment is added.
                this.currentItemId = savedInstanceState.getInt(CURRENT_ITEM_ID);
            } else {
                this.currentItemId = R.id.drawer_home;
            }
            // On recreation, the fragment saved in the Bundle is restored. showed=true then makes
            // savedInstanceFragment keep it instead of creating a new one. If no fragment was
            // saved, getFragment yields null and a new fragment is created.
            if (savedInstanceState != null) {
                this.currentFragment = this.fragmentManager.getFragment(savedInstanceState, SAVED_FRAGMENT);
                savedInstanceFragment(this.currentItemId, true);
            } else {
                savedInstanceFragment(this.currentItemId, false);
            }
            this.navigationView.setCheckedItem(this.currentItemId);
            logUser();
            getUserPoint();
            openFromNotification(url, onceOnly, singleSurvey, notiId);
        } else if(isHandlerDeepLinks) {
            handlerDeepLinks(getIntent());
        } else if(isRedirect) {
            handlerRedirect(getIntent());
        }

        Menu nav_Menu = this.navigationView.getMenu();
        nav_Menu.findItem(R.id.version_info).setTitle(getResources().getString(R.string.app_version) + " 2.23.8");
        this.loadedActivity = true;
    }

    /**
     * Picks a screen from the integer "pageID" extra. An unknown id shows the survey fragment but
     * leaves currentItemId as it was. The "handlerType" extra can then also open a survey list or
     * the exchange-point screen. The update-info check runs for the three checked items, and
     * finally the chosen fragment is committed to the container.
     */
    private void handlerRedirect(Intent intent) {
        // The int is turned into text so the switch can match string cases. A missing extra
        // becomes "-1" and falls to the default case.
        String pageID = String.valueOf(intent.getIntExtra("pageID", -1));
        switch (pageID) {
            case "1":
                currentFragment = SurveyFragment.newInstance();
                this.currentItemId = R.id.drawer_home;
                break;
            case "2":
                currentFragment = ProfileFragment.newInstance();
                this.currentItemId = R.id.drawer_account;
                break;
            case "3":
                currentFragment = NewsFragment.newInstance();
                this.currentItemId = R.id.drawer_news_list;
                break;
            case "4":
                currentFragment = PointIndexTabFragment.newInstance();
                this.currentItemId = R.id.drawer_exchange_point;
                break;
            default:
                currentFragment = SurveyFragment.newInstance();
        }

        //HandlerType
        final String handlerType = intent.getStringExtra("handlerType");
        String type = handlerType != null ? handlerType : "";
        switch (type) {
            // Each case must match the extra's text exactly, including the backslashes written in
            // the literal.
            case "\\/public\\/index\\/resultqquestion":
                Utils.startSurveyListRedirect(this, "quick");
                break;
            case "\\/public\\/index\\/info-survey":
                Utils.startSurveyListRedirect(this, "info");
                break;
            case "\\/public\\/index\\/public-survey":
                Utils.startSurveyListRedirect(this, "public");
                break;
            case "\\/public\\/index\\/private-survey":
                Utils.startSurveyListRedirect(this, "private");
                break;
            case "\\/public\\/user\\/historybonus":
                // The point-history case commits the exchange-point fragment here. The commit at
                // the end of the method then replaces it with the same fragment again.
                this.currentItemId = R.id.drawer_exchange_point;
                navigationView.setCheckedItem(R.id.drawer_exchange_point);
                currentFragment = PointIndexTabFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                break;
            default:
        }

        if(currentItemId == R.id.drawer_account || currentItemId == R.id.drawer_home || currentItemId == R.id.drawer_exchange_point) {
            checkRequireUpdateInfo(new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (!Utils.isRequireUpdateInfo()) {
                        forwardDeepLink();
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }

        navigationView.setCheckedItem(this.currentItemId);
        // Runs for every pageID, so whichever fragment was chosen above is what gets shown.
        fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
    }

    /**
     * The web-view type opens the "deepLinksData" extra in a WebViewFragment over fragment_outer.
     * That fragment is added to the back stack, so back pops it through onBackPressed's back-stack
     * branch. The opt-in type shows the survey fragment in the container. Any other type commits
     * no fragment.
     */
    private void handlerDeepLinks(Intent intent) {
        final String handlerType = intent.getStringExtra("handlerType");
        String type = handlerType != null ? handlerType : "";
        switch (type) {
            case "nomal_web_view":
                deepLinksData = intent.getStringExtra("deepLinksData");
                WebViewFragment webViewFragment = WebViewFragment.newInstance(deepLinksData);
                if(fragmentManager == null) {
                    fragmentManager = getSupportFragmentManager();
                }
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .replace(R.id.fragment_outer, webViewFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case "\\/public\\/cookie-tracking\\/opt-in":
                currentFragment = SurveyFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
                break;
        }
    }

    /**
     * Utils.deepLinkIntent is a static slot shared beyond this activity. If the intent in the slot
     * has alreadyOpenDeepLink set to true, nothing happens. Otherwise the slot is filled from
     * getIntent() when empty, or replaced when getIntent() is a VIEW intent with data. If the slot
     * then holds a VIEW intent with data, DeepLinksHandleActivity is started with that data, the
     * action and the singleSurvey flag.
     */
    private void forwardDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // The flag is read from the intent stored in the slot, not from getIntent().
        Boolean isAlreadyOpenDeepLink = Utils.deepLinkIntent != null ? Utils.deepLinkIntent.getBooleanExtra("alreadyOpenDeepLink", false) : false;
        if(isAlreadyOpenDeepLink) {
            return;
        }

        // The order matters. An empty slot is filled first, and then a fresh VIEW intent with data
        // replaces any older stored intent.
        if (Utils.deepLinkIntent == null) {
            Utils.deepLinkIntent = intent;
        }
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            Utils.deepLinkIntent = intent;
        }

        String newAction = Utils.deepLinkIntent.getAction();
        Uri newData = Utils.deepLinkIntent.getData();
        if (Intent.ACTION_VIEW.equals(newAction) && newData != null) {
            Intent intentDeepLinks = new Intent(this.context, DeepLinksHandleActivity.class);
            intentDeepLinks.setData(newData);
            intentDeepLinks.setAction(newAction);
            intentDeepLinks.putExtra("singleSurvey", Utils.deepLinkIntent.getBooleanExtra("singleSurvey", false));
            // this.context is the base context, not an Activity, so NEW_TASK is required.
            // CLEAR_TASK replaces the existing task with the handler activity.
            intentDeepLinks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.context.startActivity(intentDeepLinks);
        }
    }

    /**
     * The update-info check runs first for the three checked items, whatever else happens. Then
     * the first matching case wins: an open drawer is closed, or a non-empty back stack is popped
     * by the default handler. On the survey screen, two presses within 2000 ms exit: the first
     * shows a toast and sets firstBack, and a second press before the reset exits. On any other
     * screen, back returns to the home survey list.
     */
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(currentItemId == R.id.drawer_account || currentItemId == R.id.drawer_home || currentItemId == R.id.drawer_exchange_point) {
            checkRequireUpdateInfo(new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (!Utils.isRequireUpdateInfo()) {
                        //Deep links
                        forwardDeepLink();
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // The class is compared through a throwaway SurveyFragment instance. So the "main"
            // screen means any SurveyFragment, whichever item set it.
            String mainMenuItem = SurveyFragment.newInstance().getClass().toString();
            String current = null;
            // A null currentFragment throws here and is replaced with a SurveyFragment. This press
            // then counts as being on the main screen.
            try {
                current = this.currentFragment.getClass().toString();
            } catch (Exception e) {
                this.currentFragment = SurveyFragment.newInstance();
                current = this.currentFragment.getClass().toString();
            }
            if (current.equals(mainMenuItem)) {
                if (!this.firstBack) {
                    L.t(this, getString(R.string.message_back_again_exit));
                    this.firstBack = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.firstBack = false;
                        }
                    }, 2000);
                } else {
                    finish();
                    // System.exit(0) runs after finish(), so the whole process ends, not just this
                    // activity.
                    System.exit(0);
                }
            } else {
                this.currentFragment = SurveyFragment.newInstance();
                this.currentItemId = R.id.drawer_home;
                this.navigationView.setCheckedItem(R.id.drawer_home);
                this.fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_left, 0, 0, R.anim.slide_fade_out_left)
                        .replace(R.id.container, this.currentFragment)
                        .commit();
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The toolbar's home button pops one back-stack entry, and the item is still passed to
            // the superclass.
            case android.R.id.home:
                getSupportFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onDestroy() {
        this.isDestroyed = true;
        super.onDestroy();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are written only while the fragment is attached. Otherwise drawScreen gets 0
        // for the item id and null for the fragment.
        if (this.currentFragment != null && this.currentFragment.isAdded()) {
            outState.putInt(CURRENT_ITEM_ID, this.currentItemId);
            this.fragmentManager.putFragment(outState, SAVED_FRAGMENT, this.currentFragment);
        }
    }

    /**
     * Set by the first back press on the main screen and cleared 2000 ms later by a posted
     * Runnable. A second press while it is set exits the app.
     */
    private boolean firstBack = false;

    /**
     * Without a network connection a toast is shown and false is returned. The item is then not
     * marked selected and the screen does not change.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        if (!Connection.isNetworkAvailable()) {
            L.t(this, this.getString(R.string.error_no_connection));
            return false;
        }

        int id = item.getItemId();

        // This check keys on the chosen id, not on currentItemId. When an update is required the
        // drawer is closed, leaving the update screen in view.
        if(id == R.id.drawer_account || id == R.id.drawer_home || id == R.id.drawer_exchange_point) {
            checkRequireUpdateInfo(new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (!Utils.isRequireUpdateInfo()) {
                        forwardDeepLink();
                    } else {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }

        // Help & Feedback opens an email app and the privacy policy a dialog, not a screen, so
        // the current item stays unchanged (savedInstanceFragment sets it to the id it is given).
        int shownItemId = this.currentItemId;
        if (id != R.id.drawer_help_feedback && id != R.id.drawer_secure_policy) {
            shownItemId = id;
        }
        // showed=false means every screen item builds a fresh fragment, even when the item already
        // shown is chosen again.
        this.savedInstanceFragment(id, false);
        this.currentItemId = shownItemId;
        return true;
    }

    /**
     * Sets Utils.backCallback so that a back press on the update screen runs the same check again
     * for the three items and relays the result to callback. The check then runs at once, unless a
     * BasicInfoFragment is already in fragment_outer; in that case callback is not called now. The
     * done callback forwards the deep link. Errors are dropped, and callback.onError is never
     * called.
     */
    public void checkRequireUpdateInfo(JsonRequestCallback callback) {
        Fragment findFragment = fragmentManager.findFragmentById(R.id.fragment_outer);
        // The fragment is detected by its toString text, which contains the fragment's class name.
        Boolean isBasicInfo = findFragment != null ? findFragment.toString().contains("BasicInfoFragment") : false;
        //Callback back when done register
        Utils.backCallback = new CustomActionBar.BackCallback() {
            @Override
            public void click() {
                if(currentItemId == R.id.drawer_account || currentItemId == R.id.drawer_home || currentItemId == R.id.drawer_exchange_point) {
                    Utils.checkRequireUpdateInfo(MainActivity.this, fragmentManager, new CustomActionBar.DoneCallback() {
                        @Override
                        public void click() {
                            Log.d("CallbackDone", "action here");
                            forwardDeepLink();
                        }
                    }, new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                }
            }
        };
        if(!isBasicInfo) {
                    Utils.checkRequireUpdateInfo(MainActivity.this, fragmentManager, new CustomActionBar.DoneCallback() {
                        @Override
                        public void click() {
                            Log.d("CallbackDone", "action here");
                            forwardDeepLink();
                        }
                    }, new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
        }
    }

    /**
     * Set at the end of drawScreen. onResume runs its update-info check only once this flag is
     * set.
     */
    private boolean loadedActivity = false;

    @Override
    protected void onResume() {
        super.onResume();

        //Deep Links
        isHandlerDeepLinks = getIntent().getBooleanExtra("isHandlerDeepLinks", false);
        isRedirect = getIntent().getBooleanExtra("isRedirect", false);

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getApplication());

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (!this.handledNotification) {
                String url = extras.getString("url", null);
                String onceOnly = extras.getString("title", "");
                boolean singleSurvey = extras.getBoolean("singleSurvey", false);
                String notiId = extras.getString("notiId", "");
                this.openFromNotification(url, onceOnly, singleSurvey, notiId);
                this.handledNotification = true;
            }

        }

        if (this.currentItemId == R.id.drawer_account || this.currentItemId == R.id.drawer_home || this.currentItemId == R.id.drawer_exchange_point) {
            if(loadedActivity) {
                checkRequireUpdateInfo(new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (!Utils.isRequireUpdateInfo()) {
                            //Deep links
                            forwardDeepLink();
                        }
                        // Turns on the refresh indicator after each successful check, whether or
                        // not a deep link was forwarded.
                        if (null != refreshLayout)
                            refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }
        }
    }

    /**
     * Replacing the intent and clearing handledNotification lets the following onResume open the
     * new intent's notification extras. drawScreen is not run again, so the layout and the current
     * screen stay as they are.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.handledNotification = false;
    }
    

    /**
     * On success, the header's name, points and avatar are filled and cached in preferences. On
     * error, the cached name and points are shown instead. The header TextViews are looked up
     * lazily, and nothing is set while either one is not found.
     */
    private void getUserPoint() {
        MyApplication.checkGetUserPoint(this.context, new JsonRequestCallback() {
            public void onSuccess(final JSONObject object) {
                if (!MainActivity.this.isDestroyed) {
                    if (MainActivity.this.txt_username == null) {
                        MainActivity.this.txt_username = (TextView) MainActivity.this.findViewById(R.id.username);
                    }

                    if (MainActivity.this.txt_point == null) {
                        MainActivity.this.txt_point = (TextView) MainActivity.this.findViewById(R.id.point);
                    }

                    if (MainActivity.this.txt_username != null && MainActivity.this.txt_point != null) {
                        String username = object.optString("UserName");
                        // The label is the raw Point text followed by the title_point string. For
                        // example, "120" becomes "120" plus that suffix, which is saved under
                        // "Point". The number alone is parsed and saved as an int under
                        // "currentPoint".
                        String point = object.optString("Point") + MainActivity.this.getResources().getString(R.string.title_point);
                        String imageAvatar = Utils.getAvatarFromFileName(object.optString("Avatar"));

                        MainActivity.this.txt_username.setText(username);
                        MainActivity.this.txt_point.setText(point);

                        CircularImageView imgAvatar = (CircularImageView) MainActivity.this.findViewById(R.id.avatar);
                        if (imageAvatar != null) {
                            LoadImage.load(imageAvatar, imgAvatar, R.drawable.no_image);
                        }

                        MyApplication.saveToPreferences("currentPoint", Integer.parseInt(object.optString("Point")));
                        MyApplication.saveToPreferences("Point", point);
                        MyApplication.saveToPreferences("UserName", username);
                    }
                }
            }

            public void onError(VolleyError error) {
                if (!MainActivity.this.isDestroyed) {
                    if (MainActivity.this.txt_username == null) {
                        MainActivity.this.txt_username = (TextView) MainActivity.this.findViewById(R.id.username);
                    }

                    if (MainActivity.this.txt_point == null) {
                        MainActivity.this.txt_point = (TextView) MainActivity.this.findViewById(R.id.point);
                    }

                    if (MainActivity.this.txt_username != null && MainActivity.this.txt_point != null) {
                        String point = MyApplication.readFromPreferences("Point", "");
                        String username = MyApplication.readFromPreferences("UserName", "");

                        MainActivity.this.txt_point.setText(point);
                        MainActivity.this.txt_username.setText(username);
                    }
                }
            }
        });
    }

    /**
     * Sets the Firebase Analytics user id from the "userid" preference. The default of "" is not
     * null, so the id is set even when no value is stored.
     */
    private void logUser() {
        String userId = MyApplication.readFromPreferences("userid", "");
        if (userId != null) {
            this.mFirebaseAnalytics.setUserId(userId);
        }
    }

    /**
     * Clears the back stack, records the item and logs an analytics event. Screen items set the
     * title and create a new fragment, unless showed is true and a fragment exists. Help, policy
     * and logout leave currentFragment alone, so the fragment already held is replaced into the
     * container again below. Finally the drawer is closed.
     */
    private void savedInstanceFragment(int id, boolean showed) {
        try {
            // Drops any stacked fragments, such as a WebViewFragment from a deep link, before the
            // container is switched. Pops that are refused after state has been saved are ignored.
            this.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
        }
        this.currentItemId = id;
        switch (id) {
            case R.id.drawer_exchange_point:
                Utils.GATracker(this.mFirebaseAnalytics, "Drawer", "Exchange point");
                this.actionBar.setTitle(R.string.drawer_exchange_point);
                // With showed true and a restored fragment, the fragment is kept. This happens
                // only on recreation, where the fragment and the item id were saved together.
                if (this.currentFragment == null || !showed) {
                    this.currentFragment = PointIndexTabFragment.newInstance();
                    break;
                }
                break;
            case R.id.drawer_help_feedback:
                Utils.GATracker(this.mFirebaseAnalytics, "Drawer", "Help & Feedback");
                // Help and feedback opens an email app instead of a screen, so neither the title
                // nor the fragment changes.
                Utils.getEmailApp(this);
                break;
            case R.id.drawer_home:
                Utils.GATracker(this.mFirebaseAnalytics, "Drawer", "Survey");
                this.actionBar.setTitle(R.string.drawer_survey_list);
                if (this.currentFragment == null || !showed) {
                    this.currentFragment = SurveyFragment.newInstance();
                    break;
                }
                break;
            case R.id.drawer_account:
                Utils.GATracker(this.mFirebaseAnalytics, "Drawer", "Profile");
                this.actionBar.setTitle(R.string.drawer_account);
                if (this.currentFragment == null || !showed) {
                    this.currentFragment = ProfileFragment.newInstance();
                    break;
                }
                break;
            case R.id.drawer_news_list:
                Utils.GATracker(this.mFirebaseAnalytics, "Drawer", "News");
                this.actionBar.setTitle(R.string.drawer_news_list);
                if (this.currentFragment == null || !showed) {
                    this.currentFragment = NewsFragment.newInstance();
                    break;
                }
                break;
            case R.id.drawer_intro_friend:
                Utils.GATracker(this.mFirebaseAnalytics, "Drawer", "Invite friend");
                this.actionBar.setTitle(R.string.drawer_intro_friend);
                if (this.currentFragment == null || !showed) {
                    this.currentFragment = InviteIndexFragment.newInstance();
                    break;
                }
                break;
            case R.id.drawer_secure_policy:
                Utils.GATracker(this.mFirebaseAnalytics, "Drawer", "Secure Policy");
                String url = "https://panel.example/public/news/index/secure-policy";
                Utils.openShowingPolicy(this, url);
                break;
            case R.id.drawer_logout:
                Utils.GATracker(this.mFirebaseAnalytics, "Drawer", "Logout");
                // logout starts LoginActivity with the task cleared. The commit and the drawer
                // close below still run afterwards.
                logout(this);
                break;
        }
        this.currentItemId = id;
        if (this.currentFragment != null) {
            // commitAllowingStateLoss does not throw when called after onSaveInstanceState, which
            // matters because this method also runs from drawer selection and recreation. The
            // trade-off is that the change may not be kept in saved state.
            this.fragmentManager.beginTransaction().replace(R.id.container, this.currentFragment).commitAllowingStateLoss();
        }
        this.drawer.closeDrawer(GravityCompat.START);
    }

    private void openGame() {
        // Opens a fixed web address through ACTION_VIEW, so it shows in whichever external app
        // handles the link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.panel.example")));
    }

    private void checkFinishRegister(final JsonRequestCallback callback) {
        // Calls onSuccess synchronously with a null result, without any request. The caller in
        // onCreate does not read the result.
        callback.onSuccess(null);
    }

    /**
     * Does nothing unless notiId is non-empty. In that case the response is reported through
     * updateCountingNotifed, with isRespondedNoti set to true. A non-empty url then becomes the
     * VIEW data of the current intent and is stored in Utils.deepLinkIntent, so forwardDeepLink
     * passes it on. onceOnly and isSpecificSurvey are not read in this method.
     */
    private void openFromNotification(final String url, final String onceOnly, final Boolean isSpecificSurvey, String notiId) {
        if(notiId!=null && !notiId.isEmpty()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("notiId", notiId);
            params.put("isRespondedNoti", true);
            MyApplication.updateCountingNotifed(context, params);

            if(url != null && !url.isEmpty()) {
                Intent intent = getIntent();
                Uri uri = Uri.parse(url);
                // The notification url is written into the current intent as a VIEW action, so
                // forwardDeepLink passes it on like an external link.
                intent.setData(uri);
                intent.setAction(Intent.ACTION_VIEW);
                Utils.deepLinkIntent = intent;

                forwardDeepLink();
            }
        }
    }
}
