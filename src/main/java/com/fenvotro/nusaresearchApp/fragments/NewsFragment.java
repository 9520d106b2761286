/*
 * Shows the home news list, with articles grouped by category plus a banner, using a local
 * database cache and a JSON home endpoint. When the view is created, the adapter is first filled
 * from the cached news, categories and banners. A saved sync time then decides whether to fetch
 * again, and a swipe also fetches. getData replaces the fragment's lists, writes them to the three
 * stores, hands them to the adapter and saves the next sync time. Tapping a header opens that
 * category's full list, and tapping an article opens it in a web view.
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
import com.fenvotro.nusaresearchApp.adapters.NewsAdapter;
import com.fenvotro.nusaresearchApp.database.DBBanner;
import com.fenvotro.nusaresearchApp.database.DBCategoryData;
import com.fenvotro.nusaresearchApp.database.DBHomeData;
import com.fenvotro.nusaresearchApp.events.OnTouchRecyclerItem;
import com.fenvotro.nusaresearchApp.extras.LoadingSpinner;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.pojo.Banner;
import com.fenvotro.nusaresearchApp.pojo.News;
import com.fenvotro.nusaresearchApp.pojo.NewsCategory;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    /**
     * Activity-level manager, so the fragments opened from this list replace the activity's outer
     * container rather than a child of this fragment.
     */
    FragmentManager fragmentManager;

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    CircularProgressView spinner;
    LoadingSpinner loadingSpinner;

    NewsAdapter newsAdapter;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Flattened articles of all categories, in the order the categories were read; replaced as a
     * whole on each successful fetch.
     */
    ArrayList<News> newses = new ArrayList<>();
    /**
     * Categories in the order the adapter received them; click handling maps a header position to
     * an index here, so this list must stay in step with what the adapter shows.
     */
    ArrayList<NewsCategory> newsCategories = new ArrayList<>();
    ArrayList<Banner> banners = new ArrayList<>();

    DBHomeData dbHomeData = new DBHomeData();
    DBCategoryData dbCategoryData = new DBCategoryData();
    DBBanner dbBanner = new DBBanner();

    /**
     * Preference key holding the earliest time at which the next network fetch is due.
     */
    final String SYNC_TIME = "sync_time";
    /**
     * Used both to write and to parse the sync time, so both sides must keep this same pattern or
     * every parse fails and a fetch runs on each view.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public NewsFragment() {
    }

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        fragmentManager = requireActivity().getSupportFragmentManager();

        // Created once per fragment instance, so it outlives the view; onDestroyView detaches it
        // and setupList attaches it to each new view.
        newsAdapter = new NewsAdapter(requireActivity(), fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recycler_news);
        spinner = rootView.findViewById(R.id.quick_spinner);
        loadingSpinner = new LoadingSpinner(recyclerView, spinner);
        // The spinner stays until either the cache fills the list or a fetch ends, whether it
        // succeeds or fails.
        loadingSpinner.loading();

        setupList();

        // Cache first, so something shows at once; this call itself falls back to the network when
        // the cache is empty.
        getDataFromLocalDB();

        // An empty string here means no fetch has ever completed successfully.
        String syncTime = MyApplication.readFromPreferences(SYNC_TIME, "");
        Calendar currentCal = Calendar.getInstance();
        Calendar syncCal = Calendar.getInstance();
        // A missing or unreadable sync time counts as due.
        if (Objects.equals(syncTime, "")) {
            syncCal = null;
        } else {
            try {
                syncCal.setTime(dateFormat.parse(syncTime));
            } catch (ParseException e) {
                syncCal = null;
            }
        }

        if (syncCal == null) {
            getData();
        } else {
            // The stored time is already six hours after the last successful fetch, so this
            // refetches only once that window has passed; e.g. a fetch at 10:00 stores 16:00, so
            // opening at 15:59 keeps the cache and opening at 16:01 fetches.
            if (syncCal.before(currentCal)) {
                getData();
            }
        }

        refreshLayout.setOnRefreshListener(() -> {

            //check the internet connection
            boolean connected = Connection.isNetworkAvailable();
            // When offline, the refresh indicator is stopped here because no request callback will
            // stop it, and the user gets a toast instead.
            if (!connected) {
                refreshLayout.setRefreshing(false);

                // getContext is null once the fragment is detached, and the toast is skipped then.
                if (getContext() != null) {
                    L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                }

                return;
            }
            getData();

        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFirebaseAnalytics == null) {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        // GA - Send current screen
        Utils.GATracker(
                mFirebaseAnalytics,
                FirebaseAnalytics.Param.SCREEN_NAME,
                "Home screen"
        );

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Letting go of the adapter ends its banner slider's loop; a new view sets it again.
        recyclerView.setAdapter(null);
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(newsAdapter);

        recyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), recyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                //check the internet connection
                boolean connected = Connection.isNetworkAvailable();
                if (!connected) {
                    if (getContext() != null) {
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    }

                    return;
                }

                // Positions count every row the adapter shows, headers and articles alike, so the
                // view type is needed to tell which kind was tapped.
                int viewType = newsAdapter.getItemViewType(position);

                // 1: category header, 2: news item
                switch (viewType) {
                    case NewsAdapter.TYPE_GROUP_HEADER:
                        // groupPosition lists the adapter positions of headers in order, so the
                        // index found is that category's place in newsCategories; e.g. headers at
                        // positions 1 and 5 make a tap at 5 open the second category.
                        int index = newsAdapter.groupPosition.indexOf(position);

                        String title = newsCategories.get(index).getName();
                        NewsMoreFragment fragment = NewsMoreFragment.newInstance(String.valueOf(newsCategories.get(index).getId()), title);
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                .addToBackStack(null)
                                .replace(R.id.fragment_outer, fragment)
                                .commit();

                        break;
                    case NewsAdapter.TYPE_ITEM:
                        // mapItems turns an adapter position into an index in the adapter's own
                        // article list; a position without an entry does nothing.
                        if(newsAdapter.mapItems.containsKey(position)) {
                            int pos = newsAdapter.mapItems.get(position);
                            News n = newsAdapter.data.get(pos);

                            WebViewFragment webViewFragment = WebViewFragment.newInstance(n.getUrl(), n.getTitle());
                            fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                    .replace(R.id.fragment_outer, webViewFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }


    /**
     * Fetches the home payload and, on success, rebuilds the lists, cache, adapter and sync time
     * from it.
     */
    private void getData() {

        Requestor.get("https://research-app.example/public/api/extra/home", null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    loadingSpinner.loaded();

                    // "news" is an object keyed by category id; each value holds a "name" and a
                    // "news" array.
                    JSONObject jsonObject = result.getJSONObject("news");

                    Iterator<String> iter = jsonObject.keys();

                    // Fresh lists, so a refresh replaces the old content instead of appending to
                    // it.
                    newses = new ArrayList<>();
                    newsCategories = new ArrayList<>();

                    while (iter.hasNext()) {
                        String key = iter.next();

                        JSONObject newsJson = jsonObject.getJSONObject(key);

                        ArrayList<News> n = Parser.parseNews(newsJson.getJSONArray("news"));

                        // The key becomes the category id, and the count records how many entries
                        // of the flattened list belong to this category; e.g. two categories with
                        // 3 and 2 articles give counts 3 and 2 over five flattened items.
                        NewsCategory category = new NewsCategory(Integer.parseInt(key), n.size(), newsJson.getString("name"));
                        newsCategories.add(category);

                        newses.addAll(n);
                    }

                    JSONArray arrBanner = result.getJSONArray("banner");
                    banners = Parser.parseBanners(arrBanner);

                    //insert to database
                    dbHomeData.insert(newses, 2);
                    dbCategoryData.insert(newsCategories);
                    dbBanner.insert(banners);

                    newsAdapter.setData(banners, newses, newsCategories);

                    Calendar currentCal = Calendar.getInstance();
                    // The next fetch becomes due six hours from now; the time is saved only on
                    // success, so a failed parse is retried on the next view.
                    currentCal.add(Calendar.HOUR, 6);

                    MyApplication.saveToPreferences(SYNC_TIME, dateFormat.format(currentCal.getTime()));

                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    loadingSpinner.loaded();
                }
                // Reached after both the success and the parse-failure paths, so a swipe refresh
                // ends either way.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error, whatever the cache put on screen stays shown.
                loadingSpinner.loaded();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void getDataFromLocalDB() {
        try {
            ArrayList<News> data = dbHomeData.getData(2);
            newsCategories = dbCategoryData.getData();

            ArrayList<Banner> banners = dbBanner.getData(-1, 0);

            // The cache is used only when it has both articles and banners; otherwise a fetch
            // fills the list.
            if(data.size() > 0 && banners.size() > 0) {
                newsAdapter.setData(banners, data, newsCategories);
                loadingSpinner.loaded();
            } else {
                getData();
            }
        } catch (ParseException e) {
            // A ParseException while reading the cache also falls back to the network.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            getData();
        }

    }

}
