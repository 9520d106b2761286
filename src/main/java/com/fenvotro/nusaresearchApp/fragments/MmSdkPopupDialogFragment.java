/*
 * Shows the first SDK invitation dialog, with a join button and an optional ignore button. Join
 * hands over to MmSdkPolicyDialogFragment and closes this dialog. Ignore records a declined answer
 * in preferences: a running count of ignores, the current time and a false status. The static
 * updateActiveMmSdk posts the user's active flag to the panel API and is called by the policy
 * dialog when the user agrees.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MmSdkPopupDialogFragment extends DialogFragment {
    FragmentManager fragmentManager;
    Button btnJoin, btnIgnore;
    private Fragment currentFragment;

    /**
     * Must be set before the view is created. While it is false, onCreateView removes the ignore
     * button from the layout.
     */
    public Boolean activeBtnIgnore = false;


    public static MmSdkPopupDialogFragment newInstance() {
        MmSdkPopupDialogFragment fragment = new MmSdkPopupDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mm_sdk_popup, container, false);
        btnJoin = (Button)rootView.findViewById(R.id.join_mm_sdk_btn);

        btnIgnore = (Button)rootView.findViewById(R.id.ignore_mm_sdk_btn);


        Dialog dialog = getDialog();
        dialog.setTitle(R.string.drawer_layout_main_start_button);

        setEventForButtons();

        if(!activeBtnIgnore){
            btnIgnore.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void setEventForButtons() {
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MmSdkPolicyDialogFragment policyDialog = new MmSdkPolicyDialogFragment();
                // The policy dialog is shown through the activity's framework fragment manager,
                // which matches its framework DialogFragment type, and only then does this dialog
                // dismiss.
                policyDialog.show(getActivity().getFragmentManager(), "Policy Dialog");
                MmSdkPopupDialogFragment.super.dismiss();
            }
        });

        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //retrieve from preference
                int cookieTimes = MyApplication.readFromPreferences("mm_sdk_cookie_times", 0);
                Date date = new Date();
                MyApplication.saveToPreferences("mm_sdk_cookie_times", cookieTimes + 1);
                MyApplication.saveToPreferences("mm_sdk_cookie_updated_at", String.valueOf(date.getTime()));
                MyApplication.saveToPreferences("mm_sdk_cookie_status", false);
                MmSdkPopupDialogFragment.super.dismiss();
            }
        });
    }

    public static void updateActiveMmSdk(int isActive) {

        String url = "https://survey-panel.example/public/api/user/update-active-mm-sdk";

        //Creating the parameters
        final HashMap<String, String> params = new HashMap<>();

        // The flag is sent as text; for example isActive 1 becomes "1".
        params.put("mmSdkActive", String.valueOf(isActive));

        // Both callbacks are empty, so callers get no success or failure signal and nothing is
        // retried.
        Requestor.post(url, params, MyApplication.getAppContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

}
