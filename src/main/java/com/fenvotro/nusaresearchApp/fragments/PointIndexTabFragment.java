/*
 * Shows the user's point history in a paged, pull-to-refresh list, with the pending points on a
 * second tab as a child fragment. getData asks for the page numbered by pageHistory and parses its
 * survey and game arrays. It either replaces the two lists (page 0) or appends to them, then hands
 * them to the adapter. Three things call it: the first view creation, a swipe refresh that first
 * resets pageHistory to 0, and a scroll that shows the last row while isLoading is false.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.PointHistoryAdapter;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Url;
import com.fenvotro.nusaresearchApp.pojo.PointHistory;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The exchange point screen: a tab with the point history, paged like the pending points, and a
 * tab holding PointPendingFragment.
 */
public class PointIndexTabFragment extends Fragment {

    View mainView;
    RecyclerView historyRecyclerView;
    PointHistoryAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    /**
     * Next history page to request; reset to 0 on refresh, advanced only after a page parses.
     */
    int pageHistory = 0;
    /**
     * Rows from every page loaded so far, one list per source; null until a first page arrives,
     * and swapped for new lists rather than cleared on page 0.
     */
    ArrayList<PointHistory> lstFromSurvey;
    ArrayList<PointHistory> lstFromGame;
    /**
     * Set before each request and cleared only after a page parses, so scrolling at the bottom
     * does not send a second request for the same page.
     */
    boolean isLoading = false;

    public PointIndexTabFragment() {
        // Required empty public constructor
    }

    public static PointIndexTabFragment newInstance() {
        return new PointIndexTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment in onCreate, so a view recreated by onCreateView gets the same
        // adapter and keeps its rows.
        adapter = new PointHistoryAdapter(getActivity(), getActivity().getSupportFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_point_index_tab, container, false);
        historyRecyclerView = mainView.findViewById(R.id.point_history_list);
        refreshLayout = mainView.findViewById(R.id.point_history_refresh);
        final View pendingContainer = mainView.findViewById(R.id.point_pending_container);

        TabLayout tabLayout = mainView.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.header_fromSurvey));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.header_fromPending));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the history tab because it was added first; any other position
                // shows the pending container.
                boolean history = tab.getPosition() == 0;
                refreshLayout.setVisibility(history ? View.VISIBLE : View.GONE);
                pendingContainer.setVisibility(history ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A restored child fragment comes back by itself.
        if (savedInstanceState == null) {
            // replace rather than add, so the container never holds two pending fragments.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.point_pending_container, PointPendingFragment.newInstance())
                    .commit();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 0 makes getData replace the lists instead of appending.
                pageHistory = 0;
                getData();
            }
        });

        historyRecyclerView.setAdapter(adapter);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The next page is asked for when the last row is fully visible and no load runs.
                if (!isLoading && null != linearLayoutManager &&
                        (linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1)) {
                    getData();
                }
            }
        });
        getData();
        return mainView;
    }

    private void getData() {
        isLoading = true;
        // The page number is appended straight to the address, so page 2 asks for
        // URL_POINT_HISTORY followed by "2".
        Requestor.get(Url.URL_POINT_HISTORY + pageHistory, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    ArrayList<PointHistory> fromSurvey = Parser.parsePointHistory(response.getJSONArray(Keys.KEY_POINT_FROM_SURVEY));
                    ArrayList<PointHistory> fromGame = Parser.parsePointHistory(response.getJSONArray(Keys.KEY_POINT_FROM_GAME));

                    if (pageHistory == 0) {
                        lstFromSurvey = fromSurvey;
                        lstFromGame = fromGame;
                    } else {
                        // Appending relies on the lists that a page 0 response set earlier.
                        lstFromSurvey.addAll(fromSurvey);
                        lstFromGame.addAll(fromGame);
                    }
                    // The adapter gets a copy, so later pages do not change its list under it.
                    adapter.setData(new ArrayList<>(lstFromSurvey), lstFromGame);

                    isLoading = false;
                    // Advanced only here, so a page that fails to parse or load is asked for again
                    // on the next trigger.
                    pageHistory++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Runs whether or not parsing succeeded, so the refresh spinner always stops after
                // a response.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                // pageHistory is left unchanged, so a later refresh or scroll repeats the same
                // page.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
