/*
 * Runs a two-step email change through one button. On the first tap, the new email and password go
 * to the send-email-otp endpoint; if the reply carries requestOTP true, the screen switches to
 * code entry by showing the OTP field, locking the other two fields and relabelling the button.
 * The second tap sends all three values to the same endpoint, and a reply with
 * isChangeRequestSuccess true pops this screen off the back stack. Separately, the action bar's
 * save button posts to the change-information endpoint with no body and pops on success. Every
 * step shares the view fields that loadView fills, so loadView must run before any listener fires.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Url;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeEmailFragment extends Fragment {

    View mainView;
    EditText txt_email, txt_password, txt_email_otp;
    /**
     * These start empty and are overwritten from the inputs on every tap, so they always hold the
     * values from the latest submit.
     */
    String val_email = "", val_password = "", val_email_otp = "";

    TextInputLayout til_email, til_password, til_email_otp;
    TextView btn_submit;

    public ChangeEmailFragment() {
        super();
    }

    public static ChangeEmailFragment newInstance() {
        ChangeEmailFragment fragment = new ChangeEmailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_change_email, container, false);

        // Must follow the inflate call, because loadView looks up every child view through
        // mainView.
        loadView();

        CustomActionBar customActionBar = new CustomActionBar(mainView, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                // Sends no form data, so nothing typed into this screen reaches this endpoint.
                Requestor.post(Url.URL_BASIC_INFO, null, getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // getActivity() is null if the fragment has already detached when the
                        // response arrives; there is then no screen left to pop.
                        if (getActivity() == null) return;
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // Pops synchronously, so this screen is gone before the callback returns,
                        // unlike the plain popBackStack used after an email change succeeds.
                        fragmentManager.popBackStackImmediate();
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }
        });

        customActionBar.setTitle(getString(R.string.title_change_email_title));

        return mainView;
    }

    private void loadView(){
        txt_email = (EditText) mainView.findViewById(R.id.info_new_email);
        txt_password = (EditText) mainView.findViewById(R.id.info_confirm_password);
        txt_email_otp = (EditText) mainView.findViewById(R.id.info_new_email_otp);

        til_email = (TextInputLayout) mainView.findViewById(R.id.til_info_new_email);
        til_password = (TextInputLayout) mainView.findViewById(R.id.til_info_confirm_password);
        til_email_otp = (TextInputLayout) mainView.findViewById(R.id.til_new_email_otp);

        // Starts hidden; only a reply with requestOTP true reveals it, which is how the screen
        // tells the first step from the second.
        til_email_otp.setVisibility(View.GONE);

        btn_submit = (TextView) mainView.findViewById(R.id.submit);

        btn_submit.setText(getResources().getString(R.string.title_get_verify_code));

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, the tap ends here with a toast; the context check avoids a
                // crash when the fragment is detached.
                if (!Connection.isNetworkAvailable()) {
                    if(getContext() != null){
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    }

                    return;
                }

                val_email = txt_email.getText().toString();
                val_password = txt_password.getText().toString();
                // Read on both taps; on the first tap the field is hidden and empty, so
                // sendOTPEmail leaves it out of the request.
                val_email_otp = txt_email_otp.getText().toString();

                sendOTPEmail(val_email, val_password, val_email_otp);
            }
        });
    }

    /**
     * Builds the request from whichever values are non-empty, queues it and returns true at once;
     * the outcome arrives later in the callback.
     */
    private boolean sendOTPEmail(String newEmail, String password, String emailOtp) {
        HashMap<String, String> data = new HashMap<String, String>();

        // Empty values are left out of the map instead of sent as blanks; for example, a first tap
        // with email and password filled sends only newEmail and verifingPassword.
        if (!newEmail.isEmpty()) {
            data.put("newEmail", newEmail);
        }

        if (!password.isEmpty()) {
            data.put("verifingPassword", password);
        }

        if (!emailOtp.isEmpty()) {
            data.put("verifyCodeEmail", emailOtp);
        }

        Requestor.post(Url.URL_SEND_EMAIL_OTP, data, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Utils.hideKeyBoard(getActivity());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                try {
                    // Keys missing from the reply leave these defaults in place, so an absent flag
                    // counts as false and an absent message as empty.
                    boolean error = false, success = false;
                    String message = "";

                    if (Utils.contains(response, "error")) {
                        error = response.getBoolean("error");
                    }

                    if (Utils.contains(response, "success")) {
                        success = response.getBoolean("success");
                    }

                    if (Utils.contains(response, "message") && !response.getString("message").isEmpty()) {
                        message = response.getString("message");
                    }

                    // Switches to code entry; because the email and password fields stay disabled
                    // from then on, the second tap resends the same two values along with the
                    // code.
                    if (Utils.contains(response, "requestOTP") && response.getBoolean("requestOTP")) {
                        btn_submit.setText(getResources().getString(R.string.title_confirm_verify_code));
                        til_email_otp.setVisibility(View.VISIBLE);
                        txt_email.setEnabled(false);
                        txt_password.setEnabled(false);
                    }

                    if (!message.isEmpty()) {
                        // Any non-empty server message is shown, whether the step worked or not.
                        Utils.createSnackBar(getActivity(), message).show();
                    }

                    if (Utils.contains(response, "isChangeRequestSuccess") && response.getBoolean("isChangeRequestSuccess")) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.popBackStack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        return true;
    }
}
