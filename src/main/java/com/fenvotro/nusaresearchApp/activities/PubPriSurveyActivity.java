/*
 * Shows one category of surveys (public, private, quick or info) as a list fetched from the panel
 * API, and opens a chosen or deep-linked survey in a WebViewFragment placed over the list in
 * fragment_outer. onCreate takes the category from intent extras, or hands off to the home page or
 * the deep-link path. setupSurvey then builds the RecyclerView, and getData fills it. The survey
 * list lives in lstSurveys, which the loader, the tap handler and saved state all share. Fragments
 * are pushed with back-stack entries, and popping one reloads the current category through
 * getData.
 */
package com.fenvotro.nusaresearchApp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.PubPriSurveyAdapter;
import com.fenvotro.nusaresearchApp.events.OnTouchRecyclerItem;
import com.fenvotro.nusaresearchApp.extras.LoadingSpinner;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.fragments.ChangeInfoFragment;
import com.fenvotro.nusaresearchApp.fragments.InviteIndexFragment;
import com.fenvotro.nusaresearchApp.fragments.ReviewChangeInformation;
import com.fenvotro.nusaresearchApp.fragments.WebViewFragment;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.pojo.SurveyInformation;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * surveyType, lstSurveys, actionBarTitle and fragmentManager are rewritten by both the deep-link
 * callbacks and the list callbacks, so whichever path ran last decides which category a back-press
 * reloads.
 */
public class PubPriSurveyActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;


    private PubPriSurveyAdapter pubPriSurveyAdapter;


    /**
     * Bundle key for lstSurveys in saved state, so onCreate can skip the first fetch when a
     * non-empty list is restored.
     */
    private final String PUB_PRI_SURVEY = "pub_pri_survey";
    /**
     * Replaced as a whole on each successful fetch. The tap listener reads this field when the tap
     * happens, so positions refer to the list most recently given to the adapter.
     */
    ArrayList<SurveyInformation> lstSurveys = new ArrayList<>();
    TextView alertMessage;
    TextView updateNotice;
    TextView inviteNotice;
    CircularProgressView spinner;
    SwipeRefreshLayout refreshLayout;
    String actionBarTitle;
    /**
     * Defaults to private. The deep-link paths return before the surveyType extra is read, so they
     * keep this default unless they overwrite it.
     */
    String surveyType = "private";
    /**
     * Set lazily by whichever path first pushes a fragment; every path resolves it to the support
     * fragment manager.
     */
    FragmentManager fragmentManager;
    /**
     * Recreated on each getData call from the recycler and spinner views; both request callbacks
     * call loaded() on it.
     */
    LoadingSpinner loadingSpinner;
    LinearLayout noSurveyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_pri_survey);

        Window window = getWindow();
        // Drawing the system bar background and clearing translucency are needed for
        // setStatusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(Utils.getColor(this, R.color.colorPrimaryDark));

        alertMessage = findViewById(R.id.alert_message);
        // Stays hidden until a loaded list contains a phone-limited survey.
        alertMessage.setVisibility(View.GONE);

        updateNotice    = findViewById(R.id.update_notice);
        inviteNotice    = findViewById(R.id.invite_notice);
        spinner         = findViewById(R.id.quick_spinner);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        // A restored list lets setupSurvey show the surveys without a network request.
        if (savedInstanceState != null){
            lstSurveys = savedInstanceState.getParcelableArrayList(PUB_PRI_SURVEY);
        }

        Intent  intent              = getIntent();
        boolean isHandlerDeepLinks  = getIntent().getBooleanExtra("isHandlerDeepLinks", false);

        // An account that must update its info goes to the home page before any deep link or list
        // is handled. This branch and the deep-link branch both return before the refresh and
        // notice listeners are attached.
        if (Utils.isRequireUpdateInfo()){
            Utils.startHomePage(this, getIntent());
            return;
        }

        if (isHandlerDeepLinks){
            handlerDeepLinks(getIntent());
            return;
        }

        // The intent must carry a surveyType extra, because requireNonNull throws when it is
        // absent; an empty value keeps the private default.
        if (!Objects.requireNonNull(intent.getStringExtra("surveyType")).isEmpty()){
            surveyType = intent.getStringExtra("surveyType");
        }

        actionBarTitle = intent.getStringExtra("title");

        // With no title extra, the category picks the header from group_survey_header: public at
        // index 0, private 1, quick 2, info 3. Any other category leaves the title null.
        if (actionBarTitle == null || actionBarTitle.isEmpty()){
            switch (surveyType){
                case "public":
                    actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[0];
                    break;

                case "private":
                    actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[1];
                    break;

                case "quick":
                    actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[2];
                    break;

                case "info":
                    actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[3];
                    break;
            }
        }

        setTitle(actionBarTitle);

        setupSurvey(surveyType);

        // The lambda reads the field when the user pulls, so a pull reloads the category that is
        // current at that moment, including one set later by a deep link.
        refreshLayout.setOnRefreshListener(() -> {
            getData(surveyType);
        });

        // Both notices push a fragment over the list with the same slide animations and a
        // back-stack entry, so back returns to the list and triggers a reload.
        updateNotice.setOnClickListener(view -> {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                    .addToBackStack(null);
            fragmentTransaction.replace(R.id.fragment_outer, new ChangeInfoFragment());
            fragmentTransaction.commit();
        });

        inviteNotice.setOnClickListener( view -> {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                    .addToBackStack(null);
            fragmentTransaction.replace(R.id.fragment_outer, new InviteIndexFragment());
            fragmentTransaction.commit();
        });
    }

    /**
     * Dispatches on the handlerType extra with a string switch, which uses exact equality, so the
     * extra must hold one of these pattern strings verbatim. An unknown or missing type matches
     * nothing, and since onCreate already returned, no list is set up.
     */
    private void handlerDeepLinks(Intent intent) {
        String handlerType = intent.getStringExtra("handlerType");

        // A string switch on null would throw, so null is turned into empty, which falls to
        // default.
        if (handlerType == null){
            handlerType = "";
        }

        // Clearing the extra on this intent means any later read of it finds no pending deep link.
        intent.putExtra("handlerType", "");

        // Marks the deep-link intent held by Utils as already opened.
        Utils.deepLinkIntent.putExtra("alreadyOpenDeepLink", true);

        String url;
        switch (handlerType) {

            // The survey's category is not known here, so openDoSurvey asks the server before
            // building the list.
            case "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+":
                String redirectData = intent.getStringExtra("deepLinksData");

                openDoSurvey(redirectData);

                break;

            case "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+":
            case "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+":
                url        = intent.getStringExtra("deepLinksData");

                // surveyType is left at its private default here, which is the category a
                // back-press reloads.
                setTitle(getString(R.string.title_private));

                setupSurvey("private");

                // The page is pushed over the private list that was just set up, and that list is
                // fetched again when the page is popped.
                WebViewFragment webViewFragment = WebViewFragment.newInstance(url);

                if (fragmentManager == null){
                    fragmentManager = getSupportFragmentManager();
                }

                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .replace(R.id.fragment_outer, webViewFragment)
                        .addToBackStack(null)
                        .commit();
                break;

            case "\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+":
                url        = intent.getStringExtra("deepLinksData");

                setTitle(getString(R.string.title_infoSurvey));

                // Kept, so the reload when the page is closed fetches this list again.
                surveyType = "info";
                setupSurvey("info");

                WebViewFragment infoSurvey = WebViewFragment.newInstance(url);

                if (fragmentManager == null){
                    fragmentManager = getSupportFragmentManager();
                }

                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .replace(R.id.fragment_outer, infoSurvey)
                        .addToBackStack(null)
                        .commit();
                break;

            default:
                break;
        }

    }

    /**
     * With a fragment on the back stack, pops it and fetches the current category again. With an
     * empty stack, starts the home page instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) { //if there is fragment in stack
            super.onBackPressed();
            getData(surveyType);
            return;
        }

        Utils.startHomePage(this);
    }

    /**
     * The toolbar up arrow does the same as onBackPressed and always reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) { //if there is fragment in stack
            super.onBackPressed();
            getData(surveyType);
            return true;
        }
        Utils.startHomePage(this);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records an app activation with the app-events SDK on every resume.
        AppEventsLogger.activateApp(getApplication());

        // first of all, setup title
        if (actionBarTitle != null){
            if (getActionBar() != null){
                getActionBar().setTitle(actionBarTitle);
                getActionBar().setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // Stores the current list under PUB_PRI_SURVEY, where onCreate looks for it on restore.
        outState.putParcelableArrayList(PUB_PRI_SURVEY, lstSurveys);
    }

    /**
     * Binds the recycler to a new adapter and tap handler, and resets the views to show the list
     * and hide the empty notice. It then fetches currentSurveyType, or shows a restored list at
     * once and stops the refresh indicator.
     */
    private void setupSurvey( String currentSurveyType) {
        mRecyclerView   = findViewById(R.id.recycler_pub_pri_survey);
        noSurveyView    = findViewById(R.id.no_survey_notice);

        mRecyclerView.setVisibility(View.VISIBLE);
        noSurveyView.setVisibility(View.GONE);

        pubPriSurveyAdapter  = new PubPriSurveyAdapter(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(this.pubPriSurveyAdapter);

        mRecyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getApplicationContext(), mRecyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A survey that needs a phone number or initial info shows a dialog instead of
                // opening; only otherwise does its web page open.
                if (lstSurveys.size() > 0 && lstSurveys.get(position) != null)
                {
                    SurveyInformation surveyInformation  = lstSurveys.get(position);

                    if (determineShowingAlertPopupWhenOpenSurvey(surveyInformation)){
                        return;
                    }
                    setupWebViewFragment(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // A null list, meaning nothing was restored, is treated like an empty one and triggers a
        // fetch.
        if (lstSurveys == null || lstSurveys.size() == 0){
            getData(currentSurveyType);
        }else{
            pubPriSurveyAdapter.setData(lstSurveys);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Maps the category to its API endpoint, shows the spinner, and on success replaces lstSurveys
     * and the adapter data. A null argument falls back to surveyType, and an unknown category
     * leaves the URL null. Success and error both stop the spinner and the refresh indicator.
     */
    public void getData(String currentSurveyType) {
        String currentUrl;

        if (currentSurveyType == null){
            currentSurveyType = surveyType;
        }

        switch (currentSurveyType){
            case "public":
                currentUrl = "https://panel-host.example/public/api/public-survey";
                break;

            case "private":
                currentUrl = "https://panel-host.example/public/api/private-survey";
                break;

            case "quick":
                currentUrl = "https://panel-host.example/public/api/quick-survey";
                break;

            case "info":
                currentUrl = "https://panel-host.example/public/api/survey/info-survey";
                break;

            default:
                currentUrl = null;
                break;
        }

        loadingSpinner = new LoadingSpinner(mRecyclerView, spinner);
        loadingSpinner.loading();

        MyApplication.checkGetRequest(getBaseContext(), currentUrl, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) throws AssertionError {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");

                    lstSurveys = Parser.parseSurvey(jsonArray);
                    pubPriSurveyAdapter.setData(lstSurveys);

                    // isInitialUser defaults to true when no preference has been stored.
                    boolean isInitialUser   = MyApplication.readFromPreferences("isInitialUser", true);
                    boolean alreadyShow     = false;

                    // Only the first phone-limited survey sets the banner. For example, with flags
                    // false, true, true it is set once, at index 1: the initial-info banner for
                    // initial users, the phone-update banner for everyone else.
                    for (int i=0; i<lstSurveys.size(); i++){
                        if (lstSurveys.get(i).getNoPhoneLimited() && !alreadyShow){
                            if (isInitialUser){
                                showNoticeInitialInfo();
                            }
                            else{
                                showNoticeUpdatePhone();
                            }

                            alreadyShow = true;
                        }
                    }

                    // An empty result swaps the list for the no-survey notice; a non-empty one
                    // brings the list back.
                    if (lstSurveys.size() == 0){
                            mRecyclerView.setVisibility(View.GONE);
                            noSurveyView.setVisibility(View.VISIBLE);
                    }else{
                        mRecyclerView.setVisibility(View.VISIBLE);
                        noSurveyView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // When the data array is missing, lstSurveys and the adapter keep their
                    // previous data, the exception goes to Crashlytics, and control still reaches
                    // the spinner stop below.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                loadingSpinner.loaded();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                loadingSpinner.loaded();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Turns the banner into a link to FirstSurveyActivity, and finishes this activity so back does
     * not return to it.
     */
    private void showNoticeInitialInfo() {
        String noticeMessage = getString(R.string.message_survey_initial_limited);

        alertMessage.setVisibility(View.VISIBLE);
        alertMessage.setText(noticeMessage);
        alertMessage.setTextColor(getApplicationContext().getColor(R.color.color_white));
        alertMessage.setBackgroundColor(getApplicationContext().getColor(R.color.color_orange));

        alertMessage.setOnClickListener(view -> {
            Intent fistSurveyActivity = new Intent(getBaseContext(), FirstSurveyActivity.class);

            startActivity(fistSurveyActivity);
            finish();
        });
    }

    /**
     * Turns the banner into a link that pushes ReviewChangeInformation over the list, with a
     * back-stack entry so closing it reloads the list.
     */
    private void showNoticeUpdatePhone() {
        String noticeMessage = getString(R.string.message_survey_no_phone_limited);

        alertMessage.setVisibility(View.VISIBLE);
        alertMessage.setText(noticeMessage);
        alertMessage.setTextColor(getApplicationContext().getColor(R.color.color_white));
        alertMessage.setBackgroundColor(getApplicationContext().getColor(R.color.color_orange));

        alertMessage.setOnClickListener(view -> {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                    .addToBackStack(null);
            fragmentTransaction.replace(R.id.fragment_outer, new ReviewChangeInformation());
            fragmentTransaction.commit();
        });
    }

    /**
     * Shows a dialog and returns true when the survey is phone-limited or phone-required, so the
     * caller skips opening it; otherwise returns false. Initial users are sent to
     * FirstSurveyActivity, others to ReviewChangeInformation. Inside this method, the local
     * alertMessage string hides the banner field of the same name.
     */
    public boolean determineShowingAlertPopupWhenOpenSurvey(SurveyInformation surveyInformation){
        boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", true);
        String  alertMessage;

        if (surveyInformation.getNoPhoneLimited() || surveyInformation.getPhoneRequired()){

            if (isInitialUser){
                alertMessage = getString(R.string.message_survey_initial_limited_alert);

                new MaterialDialog.Builder(this)
                        .title( R.string.message_notices_title )
                        .iconRes( R.mipmap.ic_launcher )
                        .maxIconSizeRes( R.dimen.md_icon_popup_max_size )
                        .content( alertMessage )
                        .positiveText( R.string.title_update )
                        .onPositive((dialog, which) -> {
                            Intent fistSurveyActivity = new Intent(getBaseContext(), FirstSurveyActivity.class);

                            startActivity(fistSurveyActivity);
                            finish();

                            dialog.dismiss();
                        })
                        .negativeText( R.string.title_cancel )
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();

            }
            else{
                alertMessage = getString(R.string.message_survey_no_phone_limited_alert);

                // Created before the dialog, so the positive button always commits this one
                // instance.
                Fragment updateFragment = new ReviewChangeInformation();

                new MaterialDialog.Builder(this)
                        .title( R.string.message_notices_title )
                        .iconRes( R.mipmap.ic_launcher )
                        .maxIconSizeRes( R.dimen.md_icon_popup_max_size )
                        .content( alertMessage )
                        .positiveText( R.string.title_update )
                        .onPositive((dialog, which) -> {
                            if (fragmentManager == null){
                                fragmentManager = getSupportFragmentManager();
                            }

                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                    .addToBackStack(null);

                            fragmentTransaction.replace(R.id.fragment_outer, updateFragment);
                            fragmentTransaction.commit();

                            dialog.dismiss();
                        })
                        .negativeText( R.string.title_cancel )
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();

            }

            return true;
        }

        return false;
    }

    /**
     * Opens the survey at selectedItem by putting the fixed panel host string in front of its
     * relative URL. For example, a url of /s/7 becomes that host followed by /s/7, with the survey
     * title passed along for the page.
     */
    private void setupWebViewFragment(int selectedItem){
        SurveyInformation surveyInformation = lstSurveys.get(selectedItem);

        String surveyTitle  = surveyInformation.getSurveyTitle();
        String url          = "https://panel-host.example" + surveyInformation.getUrl();

        WebViewFragment webViewFragment = WebViewFragment.newInstance(url, surveyTitle);

        if (fragmentManager == null){
            fragmentManager = getSupportFragmentManager();
        }

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                .replace(R.id.fragment_outer, webViewFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Takes the survey id from the last path segment, up to its first dot: a link ending in
     * /sid/abc12.html gives abc12 and the query surveyID=abc12. It then asks the server whether
     * the survey is public or private, sets up that list, and opens redirectData in a web view. A
     * request error, a server error flag or any exception sends the user to the home page.
     */
    private void openDoSurvey(String redirectData) {
        String[] parts = redirectData.split("/");
        String surveyID= parts[parts.length -1];

        surveyID = surveyID.split("\\.")[0];

        surveyID = "surveyID=" + surveyID;

        String getSurveyInfoUrl = "https://panel-host.example/public/api/survey/get-survey-info" + "?" + surveyID;

        Requestor.get(getSurveyInfoUrl, null, getBaseContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean error = false;
                    int    isPubPri = 0;
                    String surveyTitle = "";

                    // The error flag and message keys are optional. On an error, the message,
                    // empty if absent, is shown as a toast and the user leaves for the home page.
                    if (Utils.contains(response, "error")){
                        error = response.optBoolean("error");
                    }

                    if (error){

                        String message = "";

                        if (Utils.contains(response, "message")){
                            message = response.optString("message");
                        }

                        L.t(PubPriSurveyActivity.this, message);
                        Utils.startHomePage(PubPriSurveyActivity.this);

                        return;
                    }

                    if (Utils.contains(response, "surveyTitle")){
                        surveyTitle = response.getString("surveyTitle");
                    }

                    // IsPublic arrives as a string; a non-numeric value throws, and the catch
                    // below turns that into a home-page redirect.
                    if (Utils.contains(response, "IsPublic")){
                        isPubPri = Integer.parseInt(response.getString("IsPublic"));
                    }

                    // 0 selects private and 1 public. Any other value keeps the current surveyType
                    // and title, which on this deep-link path are still the private default and
                    // null.
                    switch (isPubPri){
                        case 0:
                            surveyType      = "private";
                            actionBarTitle  = getString(R.string.title_private);
                            break;

                        case 1:
                            surveyType      = "public";
                            actionBarTitle  = getString(R.string.title_public);
                            break;
                    }

                    setTitle(actionBarTitle);

                    // surveyType was stored above, so the back-press reload fetches the same
                    // category as the list set up here.
                    setupSurvey(surveyType);

                    // The web view gets the original redirectData, not the info query URL built
                    // above.
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(redirectData, surveyTitle);

                    if (fragmentManager == null){
                        fragmentManager = getSupportFragmentManager();
                    }

                    fragmentManager.beginTransaction()
                                   .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                   .replace(R.id.fragment_outer, webViewFragment)
                                   .addToBackStack(null)
                                   .commit();

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Utils.startHomePage(PubPriSurveyActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Utils.startHomePage(PubPriSurveyActivity.this);
            }
        });
    }
}
