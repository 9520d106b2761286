/*
 * Shows every article of one category, fetched fresh each time the view is created. newInstance
 * stores the category id and title as arguments, and onCreate reads them. onCreateView sets the
 * action bar title, shows the spinner and requests the category's path. The parsed list is kept in
 * the data field and given to the adapter, and tapping a row opens the article at that position in
 * a web view.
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

import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.NewsMoreAdapter;
import com.fenvotro.nusaresearchApp.events.OnTouchRecyclerItem;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.LoadingSpinner;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.pojo.News;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMoreFragment extends Fragment {

    /**
     * Argument key for the category id, which becomes the last path segment of the request.
     */
    private static final String TYPE = "type";
    private static final String TITLE = "title";

    FragmentManager fragmentManager;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Read from the arguments; stays null when the fragment has none.
     */
    private String type;
    private String title;

    LoadingSpinner loadingSpinner;
    RecyclerView recyclerView;
    CircularProgressView spinner;

    /**
     * The same list the adapter was given, so a tapped position indexes it directly.
     */
    ArrayList<News> data = new ArrayList<>();

    NewsMoreAdapter newsMoreAdapter;

    public static NewsMoreFragment newInstance(String type, String title) {
        NewsMoreFragment fragment = new NewsMoreFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
            title = getArguments().getString(TITLE);
        }

        fragmentManager = requireActivity().getSupportFragmentManager();

        // Kept across view recreations; each new view reattaches it and fetches again.
        newsMoreAdapter = new NewsMoreAdapter(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_news_more, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_news);
        spinner = rootView.findViewById(R.id.quick_spinner);

        CustomActionBar customActionBar = new CustomActionBar(rootView, requireActivity());
        customActionBar.setTitle(title);

        loadingSpinner = new LoadingSpinner(recyclerView, spinner);
        loadingSpinner.loading();

        setupList();
        // Nothing is cached here, so every new view, including one rebuilt on return from an
        // article, requests the list again.
        getNews();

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
                "News list screen"
        );

    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(newsMoreAdapter);

        recyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), recyclerView, new OnTouchRecyclerItem.ClickListener() {

            @Override
            public void onClick(View view, int position) {

                // Records the tap as an analytics event before opening the article.
                Utils.GATracker(mFirebaseAnalytics, "News", "Watch");

                // Rows exist only after data has been set, so the position falls within the list
                // just parsed.
                News n = data.get(position);
                WebViewFragment webViewFragment = WebViewFragment.newInstance(n.getUrl(), n.getTitle());
                // The article goes into the fragment_new_more container, not the outer one the
                // home list uses, and back returns to this list.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .addToBackStack(null)
                        .replace(R.id.fragment_new_more, webViewFragment)
                        .commit();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    private void getNews() {
        // The category id from the arguments is appended to the news path.
        Requestor.get("https://research-app.example/public/api/news/" + type, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Hidden before parsing, so the spinner also goes away when the payload is
                // malformed.
                loadingSpinner.loaded();

                try {
                    JSONArray jsonArray = result.getJSONArray("data");

                    data = Parser.parseNews(jsonArray);

                    // A JSONException skips this, leaving the previous list and adapter contents
                    // in place.
                    newsMoreAdapter.setData(data);

                } catch (JSONException e) {
                    e.printStackTrace();

                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }

            @Override
            public void onError(VolleyError error) {
                // On a network error only the spinner is cleared; the list stays as it was.
                loadingSpinner.loaded();

            }
        });
    }

}
