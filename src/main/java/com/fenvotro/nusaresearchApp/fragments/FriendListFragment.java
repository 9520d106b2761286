/*
 * Shows a friend list fetched from the friends endpoint. onCreateView sets up the RecyclerView,
 * the action bar and a loading spinner, then starts the request. The reply is parsed into
 * FriendList items that go to the adapter. The spinner is stopped on both a reply and a network
 * error.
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

import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.FriendListAdapter;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.LoadingSpinner;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.pojo.FriendList;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Fragment showing the user's friend list
 */

public class FriendListFragment extends Fragment {
    RecyclerView recyclerView;
    FriendListAdapter adapter;
    CircularProgressView spinner;
    LoadingSpinner loadingSpinner;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * JSON keys read from each friend object in the reply.
     */
    final String UID = "uid";
    final String FULLNAME = "fullname";
    final String EMAIL = "email";
    final String URL_AVATAR = "image";
    /**
     * One list instance is reused and cleared on each reply, and the adapter receives this same
     * instance.
     */
    private final ArrayList<FriendList> data = new ArrayList<>();

    public static FriendListFragment newInstance() {
        return new FriendListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_friend_list, container, false);
        adapter = new FriendListAdapter(getActivity());
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_friendlist);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        spinner = (CircularProgressView) v.findViewById(R.id.quick_spinner);

        final CustomActionBar customActionBar = new CustomActionBar(v, getActivity());
        customActionBar.setTitle(getString(R.string.title_friend_list));
        customActionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_info));

        // loading is called before the request and loaded in both callbacks, so the spinner ends
        // whichever way the request finishes.
        loadingSpinner = new LoadingSpinner(recyclerView, spinner);
        loadingSpinner.loading();
        getFriendList();
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Friend list screen");
    }

    /**
     * Replaces data with the friends in the response, so a second call shows each friend once.
     */
    private void getFriendList(){
        Requestor.get("https://panel-api.example/public/api/user/friends", null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Stopped before parsing, so the spinner also ends when the reply is malformed.
                loadingSpinner.loaded();
                try {
                    // An error reply shows its message as a toast and leaves the current list as
                    // it is.
                    if (Utils.contains(result, "error")) {
                        String message = result.getString("message");
                        L.T(getActivity(), message);
                    } else {
                        JSONArray dataArr = result.getJSONArray("data");
                        data.clear();
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject object = dataArr.getJSONObject(i);
                            FriendList item = new FriendList();

                            // Missing fields stay at these defaults: uid 0 and null strings.
                            int uid = 0;
                            String fullname = null;
                            String email = null;
                            String urlAvatar = null;

                            if(Utils.contains(object, UID)){
                                uid = object.getInt(UID);
                            }
                            if(Utils.contains(object, FULLNAME)){
                                fullname = object.getString(FULLNAME);
                            }
                            if(Utils.contains(object, EMAIL)){
                                email = object.getString(EMAIL);
                            }
                            if(Utils.contains(object, URL_AVATAR)){
                                urlAvatar = object.getString(URL_AVATAR);
                            }

                            item.setFullname(fullname);
                            item.setId(uid);
                            item.setEmail(email);
                            item.setUrlAvatar(urlAvatar);
                            data.add(item);
                        }
                        adapter.setData(data);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Only the spinner stops; no message is shown and the list is unchanged.
                loadingSpinner.loaded();
            }
        });
    }
}
