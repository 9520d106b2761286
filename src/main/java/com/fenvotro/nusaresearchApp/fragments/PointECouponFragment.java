/*
 * Builds the points-exchange form for e-coupons. The user picks a price option from a radio group
 * and enters an email address, and the action bar's save button validates both and posts them to
 * the point-exchange endpoint. Price values and labels come from Keys in onCreate, and the buttons
 * are added at once in onCreateView, with each button's id set to its price value. Errors clear on
 * save, on focus loss and on a new choice. A server reply either shows its error message or pops
 * the fragment and shows a success snackbar.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.LoadingDialog;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PointECouponFragment extends Fragment {
    private static final String ARG_METHOD = "exchangeMethod";
    /**
     * Maps each price value to the label shown on its radio button; it is filled in onCreate.
     */
    LinkedHashMap<Integer, String> linkedHashMap = new LinkedHashMap<>();

    private int exchangeMethod;
    private RadioGroup grpPrice;
    private TextView error;

    /**
     * It stays empty, and so shows no buttons, unless onCreate finds arguments.
     */
    private int[] currentPrice = new int[0];
    private EditText txtMogUsername;
    private TextInputLayout tilMogUsername;

    private LoadingDialog loadingDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    public PointECouponFragment() {}

    /**
     * The method goes into the arguments Bundle so onCreate can restore it after the system
     * recreates the fragment.
     */
    public static PointECouponFragment newInstance(int exchangeMethod) {
        PointECouponFragment fragment = new PointECouponFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_METHOD, exchangeMethod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prices and labels load only when arguments exist, so the empty constructor alone yields
        // an empty radio group.
        if (getArguments() != null) {
            exchangeMethod = getArguments().getInt(ARG_METHOD);
            currentPrice = Keys.POINT_MOG;
            linkedHashMap = Keys.PRICE_MOG();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_ecoupon, container, false);

        // BIND THE VIEWS
        grpPrice = view.findViewById(R.id.grp_price);
        txtMogUsername = view.findViewById(R.id.mog_username);
        tilMogUsername = view.findViewById(R.id.til_mog_username);
        error = view.findViewById(R.id.error);
        loadingDialog = new LoadingDialog(getActivity());

        // Buttons are added synchronously here, so they exist before the user can press save.
        addRadioButton(grpPrice);
        setEventForInputs();

        CustomActionBar actionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                // Stale errors from an earlier save are removed before this validation runs.
                clearErrors();

                if (checkInputsNotNull()) {
                    // The checked id is the chosen price value, because addRadioButton uses the
                    // value as the id.
                    int exchangeValue = grpPrice.getCheckedRadioButtonId();
                    sendRequest(exchangeValue);
                }
            }
        });

        actionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_green));
        actionBar.setBtnSaveTitle(getString(R.string.title_finish));
        actionBar.setTitle(getResources().getString(R.string.title_exchange_point));
        actionBar.showSaveButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics instance is created on the first resume, and the screen name is logged on
        // every resume.
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - E-Coupon");
    }

    /**
     * The parameter hides the field of the same name; onCreateView passes that field, so both
     * refer to the same group.
     */
    private void addRadioButton(RadioGroup grpPrice) {
        for (int val : currentPrice) {
            RadioButton newRadioButton = new RadioButton(getActivity());
            newRadioButton.setText(linkedHashMap.get(val));
            // Using the price as the view id is what lets sendRequest send getCheckedRadioButtonId
            // directly.
            newRadioButton.setId(val);
            grpPrice.addView(newRadioButton);
        }
    }

    private boolean checkInputsNotNull() {
        boolean validated = true;

        String mogEmail = txtMogUsername.getText().toString().trim();
        int exchangeValue = grpPrice.getCheckedRadioButtonId();

        // An empty or badly formed address gets the same message; both checks run, so the email
        // and price errors can show together.
        if (mogEmail.equals("") || !Utils.isValidEmail(mogEmail)) {
            tilMogUsername.setError(getString(R.string.error_mog_email));
            validated = false;
        }
        // getCheckedRadioButtonId returns -1 when no option is checked.
        if (exchangeValue < 0) {
            setError(getString(R.string.error_select_value));
            validated = false;
        }

        return validated;
    }

    private void setError(String txt) {
        error.setText(txt);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Also runs on every change of the checked price.
     */
    void clearErrors() {
        tilMogUsername.setError(null);
        error.setVisibility(View.GONE);
    }

    private void setEventForInputs() {
        txtMogUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Errors are cleared only when the field loses focus.
                if(!hasFocus) {
                    tilMogUsername.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });
        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clearErrors();
            }
        });
    }

    private void sendRequest(int exchangeValue) {
        final String url = "https://survey-panel.example/public/api/point/exchange";

        HashMap<String, String> params = new HashMap<>();
        // The token is read from stored preferences, with an empty string when none was saved.
        params.put("confirmToken", MyApplication.readFromPreferences("confirmToken", ""));
        params.put("value", String.valueOf(exchangeValue));
        // The address is sent untrimmed, although validation checked the trimmed text.
        params.put("mog-email", txtMogUsername.getText().toString());

        // SHOW THE LOADING DIALOG
        loadingDialog.showDialog();
        Requestor.post(url, params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The dialog is hidden before the isAdded check, so it closes even when the
                // fragment has been detached.
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                try {
                    // Only an error flag that is true keeps the form open; the message falls back
                    // to the generic text when absent.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        error.setText(response.optString("message", getString(R.string.error_unexpected)));
                        error.setVisibility(View.VISIBLE);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // This is also reached if reading the flag throws, so that case leaves the form as
                // on success.
                getActivity().getSupportFragmentManager().popBackStack();
                Utils.createSnackBar(getActivity(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures close the loading dialog and show an error, so the user can try
                // again with the same input.
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                setError(getString(R.string.error_unexpected));
            }
        });
    }
}
