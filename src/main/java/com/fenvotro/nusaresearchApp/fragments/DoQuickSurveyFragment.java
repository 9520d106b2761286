/*
 * Shows one quick survey in a tabbed pager whose pages are filled from a single request. onCreate
 * reads the survey id from the arguments and fetches it. The parsed QQuestion is passed to the
 * pager adapter when the response arrives, and again from setupTabs or onAttach when the view or
 * attachment comes after the data. When the survey cannot be answered, or when a child page calls
 * OnAnsweredQuickSurvey, the pager moves to page index 1. Destroying the view tells a
 * SurveyFragment in MainActivity to clear its list adapter.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.adapters.DoQuickViewPagerAdapter;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.pojo.QQuestion;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoQuickSurveyFragment extends Fragment implements QSAnswerFragment.OnAnsweredQSurvey {

    private static final String SURVEY_ID = "id";
    private ViewPager mViewPager;
    private DoQuickViewPagerAdapter mAdapter;
    QQuestion question;
    /**
     * Set to true only in the response handler, once the adapter has received the survey; onAttach
     * checks it to hand the data over if that has not happened yet.
     */
    boolean isDataSet = false;

    /**
     * Copied from the parsed survey; false makes the pager show page index 1 instead of 0.
     */
    private boolean isCanAnswered = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stays -1 when the fragment is created without arguments, and that value then goes into the
     * request URL.
     */
    private int id = -1;

    public static DoQuickSurveyFragment newInstance(int id) {
        DoQuickSurveyFragment fragment = new DoQuickSurveyFragment();
        Bundle args = new Bundle();
        args.putInt(SURVEY_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            id = getArguments().getInt(SURVEY_ID);
        }
        // The request starts before any view exists, so its result is kept in question for a later
        // setupTabs call.
        getQSurveyRequest(id);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_do_quick_survey, container, false);
        setupTabs(view);

        final CustomActionBar actionBar = new CustomActionBar(view, getActivity());
        actionBar.setTitle(getString(R.string.title_quickSurvey));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Quick - Index screen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() instanceof MainActivity) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            // Only the first SurveyFragment found is told to clear its list adapter.
            for (int x = 0; x < fragments.size(); x++) {
                if (fragments.get(x) instanceof SurveyFragment) {
                    ((SurveyFragment) fragments.get(x)).clearSurveyListAdapter();
                    break;
                }
            }

            //If all the fragments are removed
            if (fragments.size() == 0) {
                Utils.startHomePage(getActivity());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupTabs(View view) {
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.quick_survey_viewpager);

        // The pages are child fragments of this fragment, so the adapter gets the child fragment
        // manager.
        mAdapter = new DoQuickViewPagerAdapter(getActivity(), getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        // question is still null on the first view creation because the request has not returned
        // yet, so this branch only matters when the view is rebuilt: the rebuilt pages get the
        // survey again once they are laid out.
        if (question != null) {
            if (!isCanAnswered) {
                mViewPager.setCurrentItem(1);
            }
            mViewPager.post(() -> mAdapter.setData(question));
        }
    }

    private void getQSurveyRequest(int id) {
        String url = "https://survey-api.example/public/api/quick-survey/" + id;

        // No query parameters are passed; the id is part of the path.
        Requestor.get(url, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    question = Parser.parseQuickSurvey(data);
                    isCanAnswered = question.isCanAnswer();

                    if (!isCanAnswered) {
                        mViewPager.setCurrentItem(1);
                    }

                    // The survey is stored even when the fragment is not added, so setupTabs or
                    // onAttach can pass it on later. isDataSet records only this delivery to the
                    // adapter.
                    if (isAdded()) {
                        mAdapter.setData(question);
                        isDataSet = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    Utils.createSnackBar(getActivity(), R.string.error_unexpected).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Passes the stored survey on only when an adapter exists, the survey has arrived, and the
        // response handler has not already delivered it.
        if (mAdapter != null && question != null && !isDataSet) {
            mAdapter.setData(question);
        }
    }

    /**
     * Callback from QSAnswerFragment.OnAnsweredQSurvey; switches to page index 1, the same page
     * used for surveys that cannot be answered.
     */
    @Override
    public void OnAnsweredQuickSurvey() {
        mViewPager.setCurrentItem(1);
    }
}
