/*
 * Shows a two-entry menu for editing the profile and opens the chosen editor inside the activity's
 * fragment_outer container. The list is built in a fixed order, and a touch listener maps each
 * tapped position to a new fragment. That fragment then replaces the current one in a back-stacked
 * transaction with slide animations. On each resume, the screen also logs a screen-view event to
 * Firebase Analytics, and the note text gets its "Catatan:" label recoloured through HTML.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.SelectChangeInfoAdapter;
import com.fenvotro.nusaresearchApp.events.OnTouchRecyclerItem;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.pojo.SelectItem;

import java.util.ArrayList;

public class ChangeInfoFragment extends Fragment {

    View view;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ChangeInfoFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fetched lazily here and checked again in onResume, so the tracker is present even if
        // onCreate ran before the application supplied it.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_select_change_info, container, false);

        String actionTitle = getString(R.string.menu_change_info);
        // The constructor wires the title into the inflated view, so the object does not need to
        // be kept.
        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), actionTitle);

        setupList();

        TextView noteView = view.findViewById(R.id.note_change_info);
        // Wraps every "Catatan:" in an orange font tag and renders the result as HTML; if the
        // label is missing, the text is unchanged apart from being parsed as HTML.
        noteView.setText(Html.fromHtml(noteView.getText().toString().replaceAll("Catatan:",
                "<font color='#f47b20'>Catatan:</font>")));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Profile - Change Index screen");
    }

    private void setupList() {
        ArrayList<SelectItem> data = new ArrayList<SelectItem>();

        for (int i = 0; i < 2; i++) {
            SelectItem model = null;
            switch (i) {
                case 0: {
                    model = new SelectItem(R.drawable.ic_account_circle_blue_20dp, getString(R.string.title_basic_info));
                    break;
                }
                case 1: {
                    model = new SelectItem(R.drawable.ic_info_red_20dp, getString(R.string.title_review_info));
                    break;
                }
                default: {
                    model = new SelectItem(R.drawable.ic_info_red_20dp, getString(R.string.title_other_info));
                }
            }

            // The list order must match the switch in onClick, where position 0 opens basic info
            // and position 1 opens review info; reordering one without the other opens the wrong
            // screen.
            data.add(model);
        }

        // Create RecyclerView and Adapter
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycler_select_change_profile);
        SelectChangeInfoAdapter adapter = new SelectChangeInfoAdapter(getActivity());
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setItemAnimator(new DefaultItemAnimator());

        // Handle User Click
        rv.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), rv, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Fragment screen = null;
                // Animations are passed in enter, exit, popEnter, popExit order, so sliding
                // happens only when the editor enters and when it is popped; addToBackStack lets
                // Back return to this menu.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .addToBackStack(null);

                switch (position) {
                    case 0: {
                        screen = new BasicInfoFragment();
                        break;
                    }
                    case 1: {
                        screen = new ReviewChangeInformation();
                        break;
                    }
                    default: {
                        // Any other position returns before commit, so the transaction built above
                        // is dropped without taking effect.
                        return;
                    }
                }

                transaction.replace(R.id.fragment_outer, screen);
                transaction.commit();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Add list data
        adapter.setData(data);
    }
}
