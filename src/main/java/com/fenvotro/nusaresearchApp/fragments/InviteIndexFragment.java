/*
 * Shows a list of ways to invite friends and runs the chosen one when a row is tapped. The row
 * position picks the action: open the friend list, open the email form, copy the invite link, or
 * open the system share sheet. The analytics instance is set in onCreate and replaced in onResume
 * if it is null, and the click handler uses it to log each choice. The fragment shows its own
 * action bar only when the host activity is not the main one.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.InviteAdapter;
import com.fenvotro.nusaresearchApp.events.OnTouchRecyclerItem;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Url;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;

/**
 * Positions 0 to 3 in the click handler assume InviteAdapter lists its rows in that order.
 */
public class InviteIndexFragment extends Fragment {

    public static InviteIndexFragment newInstance() {
        return new InviteIndexFragment();
    }

    RecyclerView recyclerView;
    InviteAdapter inviteAdapter;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_index, container, false);

        inviteAdapter = new InviteAdapter(getActivity());
        recyclerView = view.findViewById(R.id.recycler_invite);

        // getLocalClassName gives the activity's name relative to the app package. When that name
        // does not contain "MainActivity", this screen builds its own action bar with the invite
        // title. Otherwise the included header is hidden, because the host activity already
        // provides one.
        if (getActivity().getLocalClassName().indexOf("MainActivity") == -1) {
            String title = getString(R.string.drawer_intro_friend);
            new CustomActionBar(view, getActivity(), title);
        } else {
            view.findViewById(R.id.include).setVisibility(View.GONE);
        }

        setupList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreate normally sets the field, so this fallback runs only if it is still null. It
        // makes sure the screen-name event below has an instance to log through.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }

        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Invite friend screen");
    }

    /**
     * The adapter is created in onCreateView before this runs, so the list gets its data at the
     * same time as its layout manager and the tap listener.
     */
    private void setupList() {

        recyclerView.setAdapter(inviteAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), recyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Each case depends on the adapter's row order. Reordering the rows changes which
                // action a tap runs, and positions above 3 do nothing.
                switch (position) {
                    case 0:

                        Utils.GATracker(mFirebaseAnalytics, "invite", "friend list");

                        FriendListFragment friendListFragment = FriendListFragment.newInstance();
                        // The transaction replaces the host's fragment_outer container and adds
                        // itself to the back stack, so Back returns to this list. The four
                        // animation arguments are enter, exit, popEnter and popExit; the zeros
                        // mean no animation for this screen leaving or coming back.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                .addToBackStack(null)
                                .replace(R.id.fragment_outer, friendListFragment)
                                .commit();

                        break;
                    case 1:

                        Utils.GATracker(mFirebaseAnalytics, "invite", "email");

                        InviteSendMailFragment inviteSendMailFragment = InviteSendMailFragment.newInstance();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(
                                        R.anim.abc_slide_in_bottom, 0, 0, R.anim.abc_slide_out_bottom)
                                .addToBackStack(null)
                                .replace(R.id.fragment_outer, inviteSendMailFragment)
                                .commit();

                        break;
                    case 2:

                        Utils.GATracker(mFirebaseAnalytics, "invite", "copy link");
                        copyLink();
                        // Copying the link sends two records: the tracker event and a separate
                        // "invite" event whose method is "Copy Link".
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "Copy Link");
                        mFirebaseAnalytics.logEvent("invite", bundle);

                        break;
                    case 3:

                        Utils.GATracker(mFirebaseAnalytics, "invite", "share");

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The shared text is the invite URL with the user name appended, the same
                        // string that copyLink puts on the clipboard.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Url.URL_INVITE_FRIEND + Utils.getUserName());
                        startActivity(Intent.createChooser(sendIntent, "Share"));

                        // The switch cases share one scope, so this reuses the bundle variable
                        // declared in case 2. Case 3 must assign it before use, because that
                        // declaration's assignment never ran on this path.
                        bundle = new Bundle();
                        bundle.putString("method", "Social Networks");
                        mFirebaseAnalytics.logEvent("invite", bundle);

                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Puts the invite link on the clipboard as plain text under the label "invite_link". The
     * link-copied message is then passed to L.t, but only while the fragment still has a context.
     */
    private void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("invite_link", Url.URL_INVITE_FRIEND + Utils.getUserName());
        clipboard.setPrimaryClip(clip);

        if (getContext() != null) {
            L.t(getContext(), getContext().getResources().getString(R.string.message_link_copied));
        }
    }

}
