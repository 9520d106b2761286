/*
 * Lets a member exchange points for GoPay credit by choosing a value and entering a phone number
 * and full name. The price list and labels come from Keys; the labels are swapped for discounted
 * ones when PointEWallFragment.checkUserIsMembership reports a membership. Radio buttons are built
 * only after that check answers, and each one uses its price as its view id. Saving validates the
 * three inputs and posts them with the confirmToken stored in preferences. On success the screen
 * pops the back stack and shows a snackbar.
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

public class PointGoPayFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the method code.
     */
    private static final String ARG_METHOD = "exchangeMethod";

    private EditText txtHandphone, txtFullname;
    private TextView error, discountLbl;
    private TextInputLayout tilHandphone, tilFullname;
    private RadioGroup grpPrice;
    private LoadingDialog loadingDialog;
    /**
     * Maps each price to its button label. It holds the plain labels from onCreate and is replaced
     * by discounted labels for members.
     */
    LinkedHashMap<Integer, String> linkedHashMap = new LinkedHashMap<>();
    private int exchangeMethod;
    /**
     * Stays empty when no arguments were given, and then no price buttons are built.
     */
    private int[] currentPrice = new int[0];
    private boolean isMembership = false;
    /**
     * Read from the membership response only when isMembership is true; otherwise it stays 0.
     */
    private int discountPercent = 0;
    private FirebaseAnalytics mFirebaseAnalytics;

    public PointGoPayFragment() {
    }

    public static PointGoPayFragment newInstance(int method) {
        PointGoPayFragment fragment = new PointGoPayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_METHOD, method);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments, so this branch runs for instances made that way.
        if (getArguments() != null) {
            exchangeMethod = getArguments().getInt(ARG_METHOD);
            currentPrice = Keys.POINT_GO_PAY;
            linkedHashMap = Keys.PRICE_GO_PAY();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_go_pay, container, false);
        grpPrice = view.findViewById(R.id.grp_price);
        error = view.findViewById(R.id.error);
        discountLbl = view.findViewById(R.id.discount_lbl);
        loadingDialog = new LoadingDialog(getActivity());
        txtHandphone = view.findViewById(R.id.handphone);
        tilHandphone = view.findViewById(R.id.til_handphone);
        txtFullname = view.findViewById(R.id.fullname);
        tilFullname = view.findViewById(R.id.til_fullname);

        // The buttons are added later, when the membership request answers, so grpPrice starts out
        // empty.
        addCaculatedRadioButton();
        setEventForInputs();

        CustomActionBar bar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                clearErrors();

                if (checkInputsNotNull()) {
                    // The checked id is the price itself, because addRadioButton uses each price
                    // as its button's view id.
                    int price = grpPrice.getCheckedRadioButtonId();
                    sendRequest(price);
                }
            }
        });
        bar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_green));
        bar.setBtnSaveTitle(getString(R.string.title_finish));
        bar.setTitle(getResources().getString(R.string.title_exchange_point));
        bar.showSaveButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Others screen");
    }

    /**
     * Adds one button per price, in array order, labelled from linkedHashMap. Because prices
     * double as view ids, each price must be unique within the group.
     */
    private void addRadioButton() {
        for (int price : currentPrice) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(linkedHashMap.get(price));
            radioButton.setId(price);
            grpPrice.addView(radioButton);
        }
    }

    /**
     * A missing "isMembership" key keeps isMembership false. For a member, a missing
     * "discountPercent" makes getInt throw, and the catch then skips addRadioButton, so no prices
     * appear.
     */
    private void addCaculatedRadioButton() {
        PointEWallFragment.checkUserIsMembership(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                try {
                    if (Utils.contains(response, "isMembership")) {
                        isMembership = response.getBoolean("isMembership");
                    }

                    if (isMembership) {
                        discountPercent = response.getInt("discountPercent");
                        linkedHashMap = Keys.PRICE_GO_PAY(discountPercent);
                        // Each occurrence of the literal text "%1$" in the string is replaced by
                        // the number; a discountPercent of 10 puts "10" there.
                        String value = getString(R.string.message_discountPercent).replace("%1$", Integer.toString(discountPercent));
                        discountLbl.setText(value);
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
                // On a failed check the buttons are still built, but with the plain, undiscounted
                // labels.
                if (!isAdded()) return;
                addRadioButton();
            }
        });
    }

    private boolean checkInputsNotNull() {
        String handphone = txtHandphone.getText().toString().trim();
        String fullname = txtFullname.getText().toString().trim();

        int price = grpPrice.getCheckedRadioButtonId();
        boolean isOk = true;

        if (handphone.equals("")) {
            tilHandphone.setError(getString(R.string.error_go_pay_dana_handphone));
            isOk = false;
        }

        if (fullname.equals("")) {
            tilFullname.setError(getString(R.string.error_go_pay_dana_fullname));
            isOk = false;
        }

        // -1 means no button is checked; this includes the state where the buttons have not been
        // built yet.
        if (price < 0) {
            setError(getString(R.string.error_select_value));
            isOk = false;
        }

        return isOk;
    }

    private void setError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    void clearErrors() {
        tilHandphone.setError(null);
        tilFullname.setError(null);
        error.setVisibility(View.GONE);
    }

    private void setEventForInputs() {
        txtHandphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    tilHandphone.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });

        txtFullname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    tilFullname.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });

        // Picking another value clears every error, including the phone and name errors.
        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clearErrors();
            }
        });
    }

    /**
     * Sends the checked price as "value" along with the token from the confirm step. The phone
     * number and name go as typed, without trimming.
     */
    private void sendRequest(int price) {
        HashMap<String, String> params = new HashMap<>();
        String confirmToken = MyApplication.readFromPreferences("confirmToken", "");
        params.put("confirmToken", confirmToken);
        params.put("value", String.valueOf(price));
        params.put("handphone", txtHandphone.getText().toString());
        params.put("fullname", txtFullname.getText().toString());

        loadingDialog.showDialog();
        Requestor.post("https://survey-host.example/public/api/point/exchange", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The loading dialog is hidden before the isAdded check, so it closes even if the
                // fragment has left.
                loadingDialog.hideDialog();
                if (!isAdded()) return;

                try {
                    // A true "error" flag shows the server's message, or a generic one when none
                    // is given, and keeps the member on this screen. If the response cannot be
                    // read as JSON, the exception is caught and the code falls through to the
                    // success path below.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        error.setText(response.optString("message", getString(R.string.error_unexpected)));
                        error.setVisibility(View.VISIBLE);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // On success the back stack is popped and a snackbar confirms the exchange.
                getActivity().getSupportFragmentManager().popBackStack();

                Utils.createSnackBar(getActivity(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                // A network failure shows only the generic error line.
                setError(getString(R.string.error_unexpected));
            }
        });
    }
}
