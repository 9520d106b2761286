/*
 * Lets the user exchange points for a PayPal payout by choosing an amount and entering a PayPal
 * email. The amounts come from a fixed point list, and each amount's label comes from a price map.
 * The radio buttons are built only after a membership check returns, and for members the labels
 * are rebuilt with their discount. The action bar's finish button checks both inputs and then
 * posts the chosen amount, the email and a stored confirm token. Success closes the screen with a
 * snackbar; server or network errors show a message and keep the form filled.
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

public class PoinPaypalFragment extends Fragment {

    private static final String ARG_METHOD = "exchangeMethod";

    private FirebaseAnalytics mFirebaseAnalytics;

    private RadioGroup grpPrice;
    private LoadingDialog loadingDialog;
    private TextView error;
    private TextView discountLbl;

    private TextInputLayout tilEmail;
    private EditText txtEmail;

    private int exchangeMethod;
    /**
     * Maps each point amount to the label its radio button shows; replaced by a discounted map for
     * members.
     */
    LinkedHashMap<Integer, String> linkedHashMap = new LinkedHashMap<>();
    /**
     * Filled from the point list in onCreate only when arguments exist; while empty, no radio
     * buttons are created.
     */
    private int[] currentPrice = {};

    private boolean isMembership = false;
    /**
     * Set from the response only when the user is a member, and shown in the discount label.
     */
    private int discountPercent = 0;

    public static PoinPaypalFragment newInstance(int exchangeMethod) {
        PoinPaypalFragment fragment = new PoinPaypalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_METHOD, exchangeMethod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exchangeMethod = getArguments().getInt(ARG_METHOD);

            currentPrice = Keys.POINT_PAYPAL;
            linkedHashMap = Keys.PRICE_PAYPAL();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_point_paypal, container, false);

        grpPrice = rootView.findViewById(R.id.grp_price);
        error = rootView.findViewById(R.id.error);
        discountLbl = rootView.findViewById(R.id.discount_lbl);
        loadingDialog = new LoadingDialog(getActivity());

        txtEmail = rootView.findViewById(R.id.email);
        tilEmail = rootView.findViewById(R.id.til_email);

        // The buttons arrive only after the membership request answers, so the group is empty
        // until then.
        addCaculatedRadioButton();

        setEventForInputs();

        CustomActionBar customActionBar = new CustomActionBar(rootView, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());

                // Old errors are cleared first, so only the problems of this attempt are shown.
                clearErrors();
                if(checkInputsNotNull()) {
                    int checkedID = grpPrice.getCheckedRadioButtonId();
                    // The checked id is the point amount itself, since addRadioButton uses each
                    // amount as its button id.
                    sendRequest(checkedID);
                }
            }
        });
        customActionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_green));
        customActionBar.setBtnSaveTitle(getString(R.string.title_finish));
        customActionBar.setTitle(getResources().getString(R.string.title_exchange_point));
        customActionBar.showSaveButton();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mFirebaseAnalytics == null) {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        // GA - Send current screen
        Utils.GATracker(
                mFirebaseAnalytics,
                FirebaseAnalytics.Param.SCREEN_NAME,
                "Exchange - Others screen"
        );

    }

    /**
     * Adds one button per amount, in the order of currentPrice, labelled from whichever price map
     * is current at that moment.
     */
    private void addRadioButton() {
        for(int price : currentPrice) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(linkedHashMap.get(price));
            // With the amount as id, the group reports the chosen amount directly; e.g. choosing
            // the button for 500 makes getCheckedRadioButtonId return 500.
            radioButton.setId(price);
            grpPrice.addView(radioButton);
        }
    }

    private void addCaculatedRadioButton() {
        PointEWallFragment.checkUserIsMembership(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply can arrive after the fragment is detached, when getString and the
                // views can no longer be used.
                if (!isAdded()) return;

                try {
                    // A reply without the flag leaves isMembership false, so no discount is shown.
                    if(Utils.contains(result, "isMembership")) {
                        isMembership = result.getBoolean("isMembership");
                    }

                    if(isMembership) {
                        discountPercent = result.getInt("discountPercent");
                        // Labels are rebuilt with the discount before any button exists, so every
                        // button shows the discounted label.
                        linkedHashMap = Keys.PRICE_PAYPAL(discountPercent);

                        // The "%1$" text in the resource is replaced literally by the number; e.g.
                        // a discount of 10 puts "10" in its place.
                        String discountPercentString = getString(R.string.message_discountPercent).replace("%1$", Integer.toString(discountPercent));
                        discountLbl.setText(discountPercentString);

                        discountLbl.setVisibility(View.VISIBLE);
                    } else {
                        discountLbl.setVisibility(View.GONE);
                    }

                    addRadioButton();

                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                // On a request error the buttons are still built, with the undiscounted labels
                // loaded in onCreate.
                addRadioButton();
            }
        });
    }

    /**
     * Checks both inputs instead of stopping at the first failure, so both errors can show
     * together; the email is only checked for being non-blank after trimming.
     */
    private boolean checkInputsNotNull() {
        boolean goodInput = true;

        String email = txtEmail.getText().toString().trim();
        int checkedID = grpPrice.getCheckedRadioButtonId();

        //check Email
        if(email.equals("")) {
            tilEmail.setError(getString(R.string.error_email_paypal));
            goodInput = false;
        }

        //check select price
        if(checkedID < 0) {
            setError(getString(R.string.error_select_value));
            goodInput = false;
        }

        return goodInput;
    }

    private void setError(String string) {
        error.setText(string);
        error.setVisibility(View.VISIBLE);
    }

    void clearErrors() {
        tilEmail.setError(null);
        error.setVisibility(View.GONE);
    }

    private void setEventForInputs() {
        txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the email field clears both error displays.
                if(!hasFocus) {
                    tilEmail.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });

        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any change of the chosen amount clears the errors.
                clearErrors();
            }
        });
    }

    private void sendRequest(int value) {
        HashMap<String, String> params = new HashMap<>();
        // The stored confirm token, or an empty string if none was saved, goes with each exchange.
        params.put("confirmToken", MyApplication.readFromPreferences("confirmToken", ""));
        params.put("value", String.valueOf(value));
        params.put("paypalUsername", txtEmail.getText().toString());

        loadingDialog.showDialog();
        Requestor.post("https://research-app.example/public/api/point/exchange", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                // Hidden before the isAdded check so the dialog never stays up after the fragment
                // has gone.
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                try {
                    // A reply flagged as an error shows the server's message, or a generic one
                    // when it has none, and keeps the user on the form.
                    if(Utils.contains(result, "error") && result.getBoolean("error")) {
                        error.setText(result.optString("message", getString(R.string.error_unexpected)));
                        error.setVisibility(View.VISIBLE);
                        return;
                    }
                } catch (JSONException e) {
                    // A reply whose error flag cannot be read is logged and then handled like a
                    // success.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Popping the back stack leaves the form and returns to the previous screen before
                // the success message shows.
                getActivity().getSupportFragmentManager().popBackStack();

                Utils.createSnackBar(getActivity(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                // A network error hides the dialog and shows an error; the form stays filled in for
                // a retry.
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                setError(getString(R.string.error_unexpected));
            }
        });
    }

}
