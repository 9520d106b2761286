/*
 * Shows the user's open surveys in four sections (public, private, quick, info), with capped
 * counts of new ones, plus a panel with the user's points and banners or dialogs for surveys that
 * need updated profile or phone details. onViewCreated builds the recycler view and runs a first
 * getData, and onResume clears the adapter and runs getData again. getData either fetches from the
 * server or, once after a restore, replays the lists and labels kept in the saved bundle. A
 * successful fetch fills the adapter, updates the app badge, enables the point panel and requests
 * the user's points. Taps go to a native quick-survey screen or a web view, unless a notice dialog
 * stops them first.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.adapters.SurveyListAdapter;
import com.fenvotro.nusaresearchApp.events.OnTouchRecyclerItem;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.LoadingSpinner;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.pojo.SurveyInformation;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyFragment extends Fragment    {
    /**
     * The four list keys serve three roles: names of the JSON arrays in the server reply, bundle
     * keys for the saved lists, and section keys in the map handed to the adapter, so changing one
     * changes all three.
     */
    private static final String LIST_PUBLIC = "public";
    private static final String LIST_PRIVATE = "private";
    private static final String LIST_QUICK = "quick";
    private static final String LIST_INFO = "info";

    /**
     * The four count keys name the integer new-survey counts in the server reply and also the
     * bundle keys under which the capped text labels are saved.
     */
    private static final String NEW_PUBLIC = "new-public";
    private static final String NEW_PRIVATE = "new-private";
    private static final String NEW_QUICK = "new-quick";
    private static final String NEW_INFO = "new-info";

    /**
     * Survey lists per category; they stay null until a fetch succeeds or a bundle supplies them,
     * and each successful fetch replaces them with new lists rather than editing them.
     */
    ArrayList<SurveyInformation> lstPublicSurvey;
    ArrayList<SurveyInformation> lstPrivateSurvey;
    ArrayList<SurveyInformation> lstQuickSurvey;
    ArrayList<SurveyInformation> lstInfoSurvey;
    /**
     * Display labels for the new-survey counts, already capped to "9+" above nine, kept so a
     * restored fragment can show them without a request.
     */
    String strNewPublic;
    String strNewPrivate;
    String strNewQuick;
    String strNewInfo;

    private boolean fromState = false;  // Restored from saved instance state (for survey category)
    private boolean loadedView = false; // Check if view is loaded or not (for point visualizing subview)

    /**
     * Outer point panel; it starts GONE and is only made visible once the user's points arrive.
     */
    RelativeLayout point_visualize_obj;

    RecyclerView mRecyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Created in setupSurveyList, which runs from onViewCreated before onResume, so the adapter
     * exists by the time onResume clears it.
     */
    SurveyListAdapter surveyListAdapter;
    /**
     * Section titles from the group_survey_header string array, passed to the adapter on every
     * load together with the four sections.
     */
    List<String> header;
    /**
     * The activity's fragment manager, so screens opened from here replace containers in the
     * activity layout, not inside this fragment.
     */
    FragmentManager fragmentManager;

    CircularProgressView spinner;
    /**
     * Rebuilt on each getData call around the recycler view and spinner; the success callback, the
     * error callback and the restored path all call loaded on it.
     */
    LoadingSpinner loadingSpinner;

    TextView alertMessage;

    private FirebaseAnalytics mFirebaseAnalytics; // Using for tracking the screen on: GoogleAnalytics

    public SurveyFragment() {
    }

    public static SurveyFragment newInstance() {
        return new SurveyFragment();
    }

    CountDownTimer cTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        fragmentManager = requireActivity().getSupportFragmentManager();
        // Opening the list resets the stored count of new surveys and the stored notification
        // message.
        MyApplication.saveToPreferences("numberOfNewSurvey", 0);
        MyApplication.saveToPreferences("currentNotiMessage", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_surveys, container, false);

        this.refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh calls getData directly, without the adapter clear and reset that
        // onResume performs first.
        this.refreshLayout.setOnRefreshListener(this::getData);
        this.alertMessage = view.findViewById(R.id.alert_message_top);
        // The banner stays hidden until one of the two notice methods shows it after a fetch.
        this.alertMessage.setVisibility(View.GONE);
        this.point_visualize_obj = view.findViewById(R.id.point_visualize_objs); // Show if passed loading
        this.point_visualize_obj.setVisibility(View.GONE);
        this.spinner = view.findViewById(R.id.quick_spinner);

        // On recreation the four lists and their "new" labels come back from the bundle, and
        // fromState is set. The first getData redraws these saved lists and clears the flag, so
        // later calls, such as pull-to-refresh and resume, ask the server again.
        if (savedInstanceState != null) {
            this.fromState = true;
            this.lstPublicSurvey = savedInstanceState.getParcelableArrayList(LIST_PUBLIC);
            this.lstPrivateSurvey = savedInstanceState.getParcelableArrayList(LIST_PRIVATE);
            this.lstQuickSurvey = savedInstanceState.getParcelableArrayList(LIST_QUICK);
            this.lstInfoSurvey = savedInstanceState.getParcelableArrayList(LIST_INFO);
            this.strNewPublic = savedInstanceState.getString(NEW_PUBLIC);
            this.strNewPrivate = savedInstanceState.getString(NEW_PRIVATE);
            this.strNewQuick = savedInstanceState.getString(NEW_QUICK);
            this.strNewInfo = savedInstanceState.getString(NEW_INFO);
        }

        NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the posted notification with id 0 each time this view is created.
        notificationManager.cancel(0); // Cancel notification

        boolean isRating = MyApplication.readFromPreferences("isRating", false);
        int currentPoint = MyApplication.readFromPreferences("currentPoint", 0);
        // The test is >=, so reaching the rating threshold exactly is enough; once the stored
        // isRating flag is true the rating screen is not opened from here.
        if (!isRating && currentPoint >= Keys.KEY_RATING_POINT) {
            openRatingFragment();
        }


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the recycler view and starts the first load; this runs before onResume, which
        // loads again.
        setupSurveyList(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.mFirebaseAnalytics == null) {
            this.mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }

        Utils.GATracker(this.mFirebaseAnalytics, "screen_name", "Survey list - Index");

        // loadedView is only set after a successful survey fetch, so no points request is made on
        // resume until the list has loaded once.
        if (this.loadedView) {
            getCheckUserPointVisualize();
        }

        /**
         * FOR RETAINING SURVEY LIST ---------------------------------------------------------------------------------------------------------------------------
         * Description: Keep existed adapter and reset it, then bind data again to call method setData when updated variable
         * */
        clearSurveyListAdapter();
        /* END: FOR RETAINING SURVEY LIST --------------------------------------------------------------------------------------------------------------------- */
    }

    /**
     * FOR RETAINING SURVEY LIST ---------------------------------------------------------------------------------------------------------------------------
     * */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A list that is still null because no fetch has finished is stored as null and comes back
        // as null on restore.
        outState.putParcelableArrayList(LIST_PUBLIC, this.lstPublicSurvey);
        outState.putParcelableArrayList(LIST_PRIVATE, this.lstPrivateSurvey);
        outState.putParcelableArrayList(LIST_QUICK, this.lstQuickSurvey);
        outState.putParcelableArrayList(LIST_INFO, this.lstInfoSurvey);

        outState.putString(NEW_PUBLIC, this.strNewPublic);
        outState.putString(NEW_PRIVATE, this.strNewPrivate);
        outState.putString(NEW_QUICK, this.strNewQuick);
        outState.putString(NEW_INFO, this.strNewInfo);
    }
    /* END: FOR RETAINING SURVEY LIST --------------------------------------------------------------------------------------------------------------------- */

    // Cancel current timer
    @Override
    public void onStop() {
        super.onStop();
        if (this.cTimer != null) {
            this.cTimer.cancel();
        }
    }

    // Set up survey list
    private void setupSurveyList(View view) {
        // The titles are read before getData runs, because both load paths pass header to the
        // adapter.
        this.header = Arrays.asList(getResources().getStringArray(R.array.group_survey_header));
        this.mRecyclerView = view.findViewById(R.id.recycler_survey_list);
        this.surveyListAdapter = new SurveyListAdapter(getActivity());
        this.mRecyclerView.setAdapter(this.surveyListAdapter);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Taps are handled by a touch listener on the recycler view, not inside the adapter; long
        // presses do nothing.
        this.mRecyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), this.mRecyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Without a network a short message is shown, if the fragment still has a context,
                // and nothing opens.
                if (!Connection.isNetworkAvailable()) {
                    if(getContext() != null) {
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    }
                }
                else if (surveyListAdapter.mapItems != null && surveyListAdapter.mapItems.indexOfKey(position) >= 0) {
                    Utils.GATracker(mFirebaseAnalytics, "survey","watch");
                    // The transaction is built before the notice check; when a dialog is shown it
                    // is simply never committed.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right);

                    // Two-step lookup: the tapped position gives an index through mapItems, and
                    // that index picks the survey from the adapter's data.
                    SurveyInformation mSurvey = surveyListAdapter.data.get(surveyListAdapter.mapItems.get(position));

                    // Check and automatic popup notify about survey when user's phone is updated or not
                    boolean alertShown = determineShowingAlertPopupWhenOpenSurvey(mSurvey);
                    if (alertShown) {
                        return;
                    }

                    // Quick surveys open natively by survey ID; every other survey opens in a web
                    // view at the app's HTTPS domain followed by the survey's own URL, titled with
                    // the survey title.
                    if (mSurvey.isQuickSurvey()) {
                        fragmentTransaction.replace(R.id.fragment_outer, DoQuickSurveyFragment.newInstance(mSurvey.getSurveyID()));
                    }
                    else {
                        String title = mSurvey.getSurveyTitle();
                        fragmentTransaction.replace(R.id.fragment_outer, WebViewFragment.newInstance(MyApplication.DOMAIN_NAME_HTTPS + mSurvey.getUrl(), title));
                    }
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Loads the list only after the recycler view, adapter and touch listener are in place.
        getData();
    }

    /**
     * FOR RETAINING SURVEY LIST ---------------------------------------------------------------------------------------------------------------------------
     * */
    public void clearSurveyListAdapter() {
        // Empties and resets the adapter, then reloads; onResume relies on this so each return to
        // the screen rebuilds the sections.
        this.surveyListAdapter.clear();
        this.surveyListAdapter.reset();

        getData();
    }
    /* END: FOR RETAINING SURVEY LIST --------------------------------------------------------------------------------------------------------------------- */

    // Get data for survey list
    public void getData() {
        this.loadingSpinner = new LoadingSpinner(this.mRecyclerView, this.spinner);
        this.loadingSpinner.loading();

        // Normal path: request the newest surveys and rebuild all four sections from the reply.
        if (!this.fromState) {
            MyApplication.checkGetRequest(getContext(), "https://survey-panel.example/public/api/survey/newest-survey", new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) throws AssertionError {
                    // A reply that arrives after the fragment has detached is dropped, leaving the
                    // spinner and refresh indicator as they are.
                    if (getContext() == null) {
                        return;
                    }

                    // Empty lists are set first so that, if the reply cannot be read, the adapter
                    // still receives four non-null sections.
                    lstPublicSurvey = new ArrayList<>();
                    lstPrivateSurvey = new ArrayList<>();
                    lstQuickSurvey = new ArrayList<>();
                    lstInfoSurvey = new ArrayList<>();

                    int numOfPublic = 0, numOfPrivate = 0, numOfQuick = 0, numOfInfo = 0;

                    try {
                        // getJSONArray throws when a key is missing, so if any of the four arrays
                        // is absent none is parsed, all four sections stay empty and every count
                        // stays 0.
                        JSONArray arrPublic = response.getJSONArray(LIST_PUBLIC);
                        JSONArray arrPrivate = response.getJSONArray(LIST_PRIVATE);
                        JSONArray arrQuick = response.getJSONArray(LIST_QUICK);
                        JSONArray arrInfo = response.getJSONArray(LIST_INFO);

                        // optInt returns 0 when a count is missing or cannot be read as a number,
                        // so an absent count does not fail the load.
                        numOfPublic = response.optInt(NEW_PUBLIC);
                        numOfPrivate = response.optInt(NEW_PRIVATE);
                        numOfQuick = response.optInt(NEW_QUICK);
                        numOfInfo = response.optInt(NEW_INFO);

                        lstPublicSurvey = Parser.parseSurvey(arrPublic);
                        lstPrivateSurvey = Parser.parseSurvey(arrPrivate);
                        lstQuickSurvey = Parser.parseSurvey(arrQuick);
                        lstInfoSurvey = Parser.parseSurvey(arrInfo);

                        // Only the first no-phone-limited survey across all four categories raises
                        // a banner: initial users get the initial-info notice, others the
                        // update-phone notice. Later flagged surveys are passed over by the showed
                        // flag.
                        boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", true);
                        ArrayList<SurveyInformation> tempList = new ArrayList<>();
                        tempList.addAll(lstPublicSurvey);
                        tempList.addAll(lstPrivateSurvey);
                        tempList.addAll(lstQuickSurvey);
                        tempList.addAll(lstInfoSurvey);
                        boolean showed = false;
                        for (int i = 0; i < tempList.size(); i++) {
                            if (tempList.get(i).getNoPhoneLimited()) {
                                if (!showed) {
                                    if (isInitialUser) {
                                        showNoticeInitialInfo();
                                    }
                                    else {
                                        showNoticeUpdatePhone();
                                    }
                                    showed = true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    // LinkedHashMap keeps insertion order, so the adapter receives the sections as
                    // public, private, quick, info.
                    LinkedHashMap<String, ArrayList<SurveyInformation>> linkedHashMap = new LinkedHashMap<>();
                    linkedHashMap.put(LIST_PUBLIC, lstPublicSurvey);
                    linkedHashMap.put(LIST_PRIVATE, lstPrivateSurvey);
                    linkedHashMap.put(LIST_QUICK, lstQuickSurvey);
                    linkedHashMap.put(LIST_INFO, lstInfoSurvey);

                    surveyListAdapter.setHeader(header);
                    surveyListAdapter.setData(linkedHashMap);

                    // The app badge counts only new public and private surveys; for example 3
                    // public, 12 private and 5 quick give a badge of 15.
                    Utils.setBadge(MyApplication.getAppContext(), numOfPublic + numOfPrivate);

                    // Counts above nine become "9+": 12 gives "9+", 9 gives "9", and a missing
                    // count gives "0".
                    strNewPublic = numOfPublic > 9 ? "9+" : String.valueOf(numOfPublic);
                    strNewPrivate = numOfPrivate > 9 ? "9+" : String.valueOf(numOfPrivate);
                    strNewQuick = numOfQuick > 9 ? "9+" : String.valueOf(numOfQuick);
                    strNewInfo = numOfInfo > 9 ? "9+" : String.valueOf(numOfInfo);

                    // Insert data to hashmap
                    HashMap<String, String> numberOfNew = new HashMap<>();
                    numberOfNew.put(LIST_PUBLIC, strNewPublic);
                    numberOfNew.put(LIST_PRIVATE, strNewPrivate);
                    numberOfNew.put(LIST_QUICK, strNewQuick);
                    numberOfNew.put(LIST_INFO, strNewInfo);

                    surveyListAdapter.setNumberOfNewSurvey(numberOfNew);
                    loadingSpinner.loaded();
                    refreshLayout.setRefreshing(false);
                    // Marks the list as loaded so later resumes refresh the point panel, then
                    // requests the points now.
                    loadedView = true;
                    getCheckUserPointVisualize();
                }

                @Override
                public void onError(VolleyError error) {
                    // On failure only the indicators stop; the lists and labels keep their
                    // previous values.
                    loadingSpinner.loaded();
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        else {
            // This is the restored-state path. It uses the lists and labels from the bundle as
            // they are, without any request or badge update, once.
            this.fromState = false;
            loadingSpinner.loaded();
            refreshLayout.setRefreshing(false);
            LinkedHashMap<String, ArrayList<SurveyInformation>> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.put(LIST_PUBLIC, this.lstPublicSurvey);
            linkedHashMap.put(LIST_PRIVATE, this.lstPrivateSurvey);
            linkedHashMap.put(LIST_QUICK, this.lstQuickSurvey);
            linkedHashMap.put(LIST_INFO, this.lstInfoSurvey);

            HashMap<String, String> numberOfNew = new HashMap<>();
            numberOfNew.put(LIST_PUBLIC, this.strNewPublic);
            numberOfNew.put(LIST_PRIVATE, this.strNewPrivate);
            numberOfNew.put(LIST_QUICK, this.strNewQuick);
            numberOfNew.put(LIST_INFO, this.strNewInfo);
            // The header is passed again here because the adapter was created fresh in
            // setupSurveyList for the recreated view.
            this.surveyListAdapter.setHeader(this.header);
            this.surveyListAdapter.setNumberOfNewSurvey(numberOfNew);
            this.surveyListAdapter.setData(linkedHashMap);
        }
    }

    // Get current user's point
    public void getCheckUserPointVisualize() {
        try {
            // Returns quietly when detached, since every view below is looked up through the
            // activity, not this fragment's own view.
            if (getActivity() == null) {
                return;
            }

            final CircularProgressView loading_spinner = getActivity().findViewById(R.id.quick_spinner_point_visualize);
            // While points load the spinner shows and the table is INVISIBLE rather than GONE, so
            // it keeps its place in the layout.
            loading_spinner.setVisibility(View.VISIBLE);
            final TableLayout point_visualize_container = getActivity().findViewById(R.id.point_visualize_container);
            point_visualize_container.setVisibility(View.INVISIBLE);
            final TextView point_visualize_current_month_point = getActivity().findViewById(R.id.point_visualize_current_month_point);
            final TextView point_visualize_username = getActivity().findViewById(R.id.point_visualize_username);
            final TextView point_visualize_total_point = getActivity().findViewById(R.id.point_visualize_total_point);
            final CardView point_visualize_exchange_button = getActivity().findViewById(R.id.point_visualize_exchange_button);
            final CardView point_visualize_current_month_point_button = getActivity().findViewById(R.id.point_visualize_current_month_point_button);
            final CardView point_visualize_profile_button = getActivity().findViewById(R.id.point_visualize_profile_button);

            // Exchange opens on the back stack inside fragment_outer, so back returns to this
            // list.
            point_visualize_exchange_button.setOnClickListener(v -> fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                    .addToBackStack(null)
                    .replace(R.id.fragment_outer, PointExchangeFragment.newInstance())
                    .commit());

            // The month-points and profile buttons swap the activity's main container without a
            // back-stack entry and set the drawer's checked item to match, acting like a drawer
            // selection.
            point_visualize_current_month_point_button.setOnClickListener(v -> {
                NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                navigationView.setCheckedItem(R.id.drawer_exchange_point);
                PointIndexTabFragment pointIndexTabFragment = PointIndexTabFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.container, pointIndexTabFragment).commit();
            });

            point_visualize_profile_button.setOnClickListener(v -> {
                NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                navigationView.setCheckedItem(R.id.drawer_account);
                ProfileFragment profileFragment = ProfileFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.container, profileFragment).commit();
            });

            MyApplication.checkGetUserPoint(getContext(), new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // optString does not throw on a missing field, so an incomplete reply still
                    // fills the panel.
                    String username = response.optString("UserName");
                    String total_point = response.optString("Point");
                    String current_month_point = response.optString("currentMonthPointEarned");
                    point_visualize_username.setText(username);
                    point_visualize_total_point.setText(total_point);
                    point_visualize_current_month_point.setText(current_month_point);

                    // Corners are rounded to half the taller button's measured height, halved in
                    // integer arithmetic: heights 61 and 48 give 30 and 24, so radius 30,
                    // horizontal padding round(10.0)=10 and vertical padding round(6.0)=6.
                    float radius = Math.max(point_visualize_current_month_point_button.getMeasuredHeight()/2, point_visualize_exchange_button.getMeasuredHeight()/2);
                    // Measured heights are 0 before the buttons have been laid out, for example on
                    // the first load while the outer panel is still GONE; the styling is then
                    // skipped and the corners keep their current radius.
                    if (radius != 0) {
                        point_visualize_current_month_point_button.setRadius(radius);
                        point_visualize_exchange_button.setRadius(radius);
                        point_visualize_current_month_point_button.setContentPadding(Math.round(radius/3), Math.round(radius/5), Math.round(radius/3), Math.round(radius/5));
                        point_visualize_exchange_button.setContentPadding(Math.round(radius/3), Math.round(radius/5), Math.round(radius/3), Math.round(radius/5));
                    }

                    // The panel is shown only after the texts are set, so the user never sees it
                    // empty.
                    loading_spinner.setVisibility(View.GONE);
                    point_visualize_container.setVisibility(View.VISIBLE);
                    point_visualize_obj.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(VolleyError error) {
                    // On failure only the spinner hides; the table stays INVISIBLE and the outer
                    // panel keeps its previous visibility.
                    loading_spinner.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            // Any exception while wiring the panel is printed here and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Show text alert that the current phone information isn't updated
     * When the alert is clicked, open the screen for reviewing and changing the user's information
     * */
    private void showNoticeUpdatePhone() {
        String message = getString(R.string.message_survey_no_phone_limited);
        // The banner turns orange with white text; tapping it pushes the information review screen
        // onto the back stack in fragment_outer, so back returns to this list.
        this.alertMessage.setVisibility(View.VISIBLE);
        this.alertMessage.setText(message);
        this.alertMessage.setTextColor(requireContext().getColor(R.color.color_white));
        this.alertMessage.setBackgroundColor(requireContext().getColor(R.color.color_orange));
        this.alertMessage.setOnClickListener(v -> {
            FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                .addToBackStack(null);
            fragmentTransaction.replace(R.id.fragment_outer, new ReviewChangeInformation());
            fragmentTransaction.commit();
        });
    }

    /**
     * Show text alert that the user's initial information isn't updated
     * When the alert is clicked, open the first survey screen and close the current activity
     * */
    private void showNoticeInitialInfo() {
        String message = getString(R.string.message_survey_initial_limited);
        this.alertMessage.setVisibility(View.VISIBLE);
        this.alertMessage.setText(message);
        this.alertMessage.setTextColor(requireContext().getColor(R.color.color_white));
        this.alertMessage.setBackgroundColor(requireContext().getColor(R.color.color_orange));
        this.alertMessage.setOnClickListener(v -> {
            // The current activity is finished after FirstSurveyActivity starts, so back does not
            // return to this list.
            Intent i = new Intent(getContext(), FirstSurveyActivity.class);
            requireActivity().startActivity(i);
            requireActivity().finish();
        });
    }

    /**
     * Check and automatic popup notify about survey when user's initial/phone is updated or not
     * */
    public boolean determineShowingAlertPopupWhenOpenSurvey(SurveyInformation surveyInformation) {
        // Returns true whenever the survey is no-phone-limited or needs a phone, whichever dialog
        // appears and whatever the user picks, so the caller never opens that survey directly;
        // only the positive button leads on. This check also covers phone-required surveys, which
        // the banner loop does not look at.
        boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", true);
        if (surveyInformation.getNoPhoneLimited() || surveyInformation.getPhoneRequired()) {
            if (isInitialUser) {
                String message = getString(R.string.message_survey_initial_limited_alert);
                new MaterialDialog.Builder(requireActivity())
                    .title(R.string.message_notices_title)
                        .iconRes(R.mipmap.ic_launcher)
                        .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                    .content(message)
                    .positiveText(R.string.title_update)
                    .onPositive((dialog, which) -> {
                        Intent i = new Intent(getContext(), FirstSurveyActivity.class);
                        requireActivity().startActivity(i);
                        // As with the banner, the activity is finished so the first survey screen
                        // replaces it entirely.
                        requireActivity().finish();
                        dialog.dismiss();
                    })
                    .negativeText(R.string.title_cancel)
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .show();
            }
            else {
                String message = getString(R.string.message_survey_no_phone_limited_alert);
                // The review screen is created before the dialog and only used if the positive
                // button is pressed.
                Fragment fragment = new ReviewChangeInformation();
                new MaterialDialog.Builder(requireActivity())
                    .title(R.string.message_notices_title)
                        .iconRes(R.mipmap.ic_launcher)
                        .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                    .content(message)
                    .positiveText(R.string.title_update)
                    .onPositive((dialog, which) -> {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                            .addToBackStack(null);
                        fragmentTransaction.replace(R.id.fragment_outer, fragment);
                        fragmentTransaction.commit();
                        dialog.dismiss();
                    })
                    .negativeText(R.string.title_cancel)
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .show();
            }
            return true;
        }
        return false;
    }

    // Go to rating fragment
    public void openRatingFragment() {
        // The rating screen goes into the rating container on the back stack. commit throws
        // IllegalStateException once the activity's state has been saved; that case is ignored and
        // the rating screen is not shown that time.
        RatingFragment fragment = RatingFragment.newInstance();
        try {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit)
                    .addToBackStack(null)
                    .replace(R.id.rating, fragment)
                    .commit();
        } catch (IllegalStateException ignored) {

        }
    }

    // Cancel current timer
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.cTimer != null) {
            this.cTimer.cancel();
        }
    }

}
