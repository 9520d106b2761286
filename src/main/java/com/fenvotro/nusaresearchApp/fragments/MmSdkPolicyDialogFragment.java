/*
 * Shows the agreement dialog that follows the join popup. Pressing agree marks the user's SDK
 * participation active on the server through MmSdkPopupDialogFragment.updateActiveMmSdk(1), opens
 * the SDK settings screen, stores the agreement time with a true status in preferences, and then
 * dismisses itself. It extends the framework DialogFragment because the popup shows it through the
 * activity's framework fragment manager.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.SdkAppSideSettingActivity;

import java.util.Date;

/**
 * This class is about Agree MM SDK button event
 */

public class MmSdkPolicyDialogFragment extends DialogFragment {
    FragmentManager fragmentManager;
    Button btnAgree;

    public static MmSdkPolicyDialogFragment newInstance() {
        MmSdkPolicyDialogFragment fragment = new MmSdkPolicyDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mm_sdk_policy, container, false);

        btnAgree = (Button)rootView.findViewById(R.id.agree_mm_sdk_btn);

        // getDialog is non-null here only because the fragment is shown as a dialog through
        // show(). The title comes from a shared string resource.
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.drawer_layout_main_start_button);

        setEventForButtons();
        return rootView;
    }

    private void setEventForButtons() {
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is asynchronous and its result is ignored, so the steps below run
                // whether or not it succeeds.
                MmSdkPopupDialogFragment.updateActiveMmSdk(1);

                //open mm setting
                Intent intent = new Intent(getActivity(), SdkAppSideSettingActivity.class);
                getActivity().startActivity(intent);

                Date date = new Date();
                //while user agree mm_sdk we reset time and status again
                MyApplication.saveToPreferences("mm_sdk_cookie_updated_at", String.valueOf(date.getTime()));
                MyApplication.saveToPreferences("mm_sdk_cookie_status", true);
                MmSdkPolicyDialogFragment.super.dismiss();
            }
        });
    }

}
