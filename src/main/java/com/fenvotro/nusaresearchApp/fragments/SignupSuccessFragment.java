/*
 * Shows the sign-up success screen. Its sign-in button and the Back key both clear the whole
 * fragment back stack, leaving whatever the activity shows beneath it. onResume reports the screen
 * to analytics and falls back to the application's default instance when the field is unset.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;

public class SignupSuccessFragment extends Fragment{

    private FirebaseAnalytics mFirebaseAnalytics;

    public SignupSuccessFragment(){
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_success, container, false);

        TextView signin = (TextView) view.findViewById(R.id.signup_btn_sigin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, not just this
                // fragment.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return  view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Signup - success screen");
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() == null) {
            return;
        }

        // The root view must be focusable and focused to get key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ){
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // Returns true for every key, so all key events reaching the root view are
                // consumed here, not only Back.
                return true;
            }
        });
    }
}
