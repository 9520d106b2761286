/*
 * Shows pending point history as a paged, swipe-refreshable list and offers a button that opens
 * the exchange screen. getData requests the page held in pagePending, replaces the list for page 0
 * or appends to it otherwise, and then advances the page counter. Swipe-to-refresh resets the
 * counter to 0, and the scroll listener calls getData when the last row becomes fully visible. The
 * isLoading flag, shared by getData and the scroll listener, stops a second page request from
 * starting while one is outstanding.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.PointPendingAdapter;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.pojo.PendingPointHistory;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PointPendingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PointPendingFragment extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;

    View mainView;
    RecyclerView pointRecyclerView;
    PointPendingAdapter adapter;
    ProgressBar progressBar;
    /**
     * The activity's fragment manager, used by the adapter and by the exchange button to replace
     * the outer container.
     */
    FragmentManager fragmentManager;

    /**
     * Next page to request. It is zero-based and is incremented only after a page has been parsed.
     */
    int pagePending = 0;
    ArrayList<PendingPointHistory> lstFromPending;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set at the start of every request and cleared only after a successful parse. After a failed
     * request or bad JSON, the scroll listener starts no more page loads, though a swipe refresh
     * still calls getData directly.
     */
    boolean isLoading = false;


    public PointPendingFragment() {
        // Required empty public constructor
    }

    public static PointPendingFragment newInstance() {
        return new PointPendingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
        // The adapter is created once per fragment instance, not once per view, so each new
        // RecyclerView from onCreateView gets the same adapter.
        adapter = new PointPendingAdapter(getActivity(), fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_pending_point_index, container, false);
        pointRecyclerView = mainView.findViewById(R.id.recycler_point_index);
        refreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the next successful reply replace the list instead of
                // appending to it.
                pagePending = 0;
                getData();
            }
        });

        // Used only to bind the exchange button in the inflated layout; the holder is never
        // attached to the RecyclerView.
        new TopNavHolder(mainView);
        initScrollListener();
        setup();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Index screen");

        progressBar = mainView.findViewById(R.id.progressBar);
        // Hides the progress bar on every resume, even if a request is still in flight.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }


    private void setup() {
        pointRecyclerView.setAdapter(adapter);
        pointRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pointRecyclerView.setItemAnimator(new DefaultItemAnimator());
        getData();
    }

    private void getData() {
        isLoading = true;
        progressBar = mainView.findViewById(R.id.progressBar);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        String callURL = "https://research-panel.example/public/api/point/pending?page=" + pagePending;
        Requestor.get(callURL, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);

                try {
                    JSONArray pendingData = response.getJSONArray("fromPending");

                    // Page 0 builds a fresh list and later pages append to it, so the adapter
                    // always receives the cumulative list. For example, two pages of 20 items give
                    // 40 rows.
                    if (pagePending == 0) {
                        lstFromPending = Parser.parsePointPending(pendingData);
                    } else {
                        lstFromPending.addAll(Parser.parsePointPending(pendingData));
                    }
                    adapter.setData(lstFromPending);

                    isLoading = false;
                    pagePending++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void initScrollListener() {
        pointRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Loads the next page when the last adapter position is fully visible; with 20
                // rows, fully showing position 19 requests page pagePending. With an empty adapter
                // both sides are -1 (NO_POSITION against 0 - 1), which also triggers a load.
                if (!isLoading && null != linearLayoutManager &&
                        (linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1)) {
                    // Load more
                    getData();
                }
            }
        });
    }

    class TopNavHolder extends RecyclerView.ViewHolder {
        Button btnExchange;

        public TopNavHolder(View itemView) {
            super(itemView);
            btnExchange = itemView.findViewById(R.id.point_exchange);
            btnExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the outer container with the exchange screen and adds the
                    // transaction to the back stack, so Back returns here. slide_fade_in_right is
                    // the enter animation, and slide_fade_out_right plays when that screen is
                    // popped.
                    fragmentManager.beginTransaction().setCustomAnimations(
                            R.anim.slide_fade_in_right, 0,
                            0, R.anim.slide_fade_out_right
                    ).addToBackStack(null).replace(R.id.fragment_outer, PointExchangeFragment.newInstance()).commit();
                }
            });
        }
    }

}
