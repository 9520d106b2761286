/*
 * Shows a swipe-refreshable list of surveys for one quick-survey category tab and opens the
 * quick-survey screen when a quick survey is tapped. newInstance stores the tab position, and
 * onCreate maps it to a category id. onCreateView either restores the saved list or starts the
 * spinner, and then setupSurvey wires up the RecyclerView and fetches data if the list is empty.
 * getQuickSurvey replaces lstSurveys with the parsed server response and passes it to the adapter.
 * The touch listener reads the same field, so taps resolve against the most recently assigned
 * list.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.PubPriSurveyAdapter;
import com.fenvotro.nusaresearchApp.events.OnTouchRecyclerItem;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.LoadingSpinner;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.pojo.SurveyInformation;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSurveyListFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the tab position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "cateId";
    FragmentManager fragmentManager;
    final private String QUICK_SURVEY = "quick_survey";
    SwipeRefreshLayout refreshLayout;
    CircularProgressView spinner;
    LoadingSpinner loadingSpinner;
    /**
     * Tab position; it stays 0 when no arguments were given, so onResume then reports the first
     * category name.
     */
    int pos;
    RecyclerView mRecyclerView;
    private PubPriSurveyAdapter pubPriSurveyAdapter;
    /**
     * Zero selects the endpoint for all quick surveys; any other value selects the
     * category-specific endpoint.
     */
    private int cateId = 0;
    private ArrayList<SurveyInformation> lstSurveys = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;

    public static QuickSurveyListFragment newInstance(int position) {
        QuickSurveyListFragment fragment = new QuickSurveyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pos = getArguments().getInt(ARG_POSITION);
            // The position indexes the list returned by Keys.HSM_Q_SURVEY_ID(), so it must lie
            // within that list's range.
            cateId = Keys.HSM_Q_SURVEY_ID().get(pos);
        }
        // Taken from the activity so that the survey screen replaces the activity's outer
        // container, not a view inside this fragment.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_quick_survey, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_quick_survey);
        spinner = view.findViewById(R.id.quick_spinner);
        loadingSpinner = new LoadingSpinner(mRecyclerView, spinner);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // On first creation the spinner covers the list until data arrives; on recreation the
        // saved list is shown at once and the refresh indicator is cleared.
        if (savedInstanceState == null) {
            loadingSpinner.loading();
        } else {
            lstSurveys = savedInstanceState.getParcelableArrayList(QUICK_SURVEY);
            loadingSpinner.loaded();
            refreshLayout.setRefreshing(false);
        }
        setupSurvey();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getQuickSurvey();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // pos must also be a valid index into the quick_types string array.
        String cateName = getResources().getStringArray(R.array.quick_types)[pos];
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Quick - Category " + cateName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets a recreated fragment skip the network fetch in setupSurvey.
        outState.putParcelableArrayList(QUICK_SURVEY, lstSurveys);
    }

    private void setupSurvey() {

        pubPriSurveyAdapter = new PubPriSurveyAdapter(getActivity());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(pubPriSurveyAdapter);

        // An empty list, whether new or restored empty, triggers a network fetch; a kept list is
        // shown at once.
        if (lstSurveys.size() == 0){
            getQuickSurvey();
        }else {
            pubPriSurveyAdapter.setData(lstSurveys);
            loadingSpinner.loaded();
        }

        mRecyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), mRecyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Only items flagged as quick surveys navigate; taps on other items do nothing.
                if (lstSurveys != null && lstSurveys.get(position) != null) {
                    SurveyInformation surveyInformation = lstSurveys.get(position);
                    if (surveyInformation.isQuickSurvey()) {
                        DoQuickSurveyFragment doQuickSurveyFragment =
                                DoQuickSurveyFragment.newInstance(surveyInformation.getSurveyID());
                        // The transaction is added to the back stack so Back returns to this list,
                        // playing the slide-out animation when it is popped.
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                .addToBackStack(null)
                                .replace(R.id.fragment_outer, doQuickSurveyFragment)
                                .commit();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void getQuickSurvey() {
        String url = "https://research.example/public/api/quick-survey";
        if (cateId != 0) {
            url = "https://research.example/public/api/quick-survey/category/" + cateId;
        }

        Requestor.get(url, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) throws AssertionError {
                try {
                    // A missing or malformed data array is reported to Crashlytics and leaves the
                    // previous list on screen; in both cases the spinner and refresh indicator are
                    // stopped below.
                    JSONArray array = response.getJSONArray("data");
                    lstSurveys = Parser.parseSurvey(array);
                    pubPriSurveyAdapter.setData(lstSurveys);

                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                loadingSpinner.loaded();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                // A failed request keeps whatever list is already shown and only ends the loading
                // indicators.
                loadingSpinner.loaded();
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
