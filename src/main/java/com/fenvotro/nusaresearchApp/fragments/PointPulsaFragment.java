/*
 * Lets the user pick one price option and post it to the exchange endpoint, with no other input.
 * It follows the same flow as PointLineFragment: onCreate loads default price ids and labels from
 * Keys, and onCreateView calls PointEWallFragment.checkUserIsMembership to choose discounted or
 * default labels before creating one radio button per price. The action bar's save button posts
 * the checked price. A reply without an explicit error pops this fragment; otherwise the message
 * appears in the shared error view.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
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

public class PointPulsaFragment extends Fragment {
    private static final String ARG_METHOD = "exchangeMethod";
    private int exchangeMethod;

    private RadioGroup grpPrice;
    private TextView error;
    private LoadingDialog loadingDialog;
    /**
     * Maps each price id to its label; it is swapped for Keys.PRICE_PULSA(discountPercent) when
     * the membership check reports a discount.
     */
    LinkedHashMap<Integer, String> linkedHashMap = new LinkedHashMap<>();
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Price ids in button order. It stays empty if the fragment was created without arguments, so
     * no buttons appear.
     */
    private int[] currentPrice = {};
    private final boolean checked = false;
    private boolean isMembership = false;
    private int discountPercent = 0;
    private TextView discountLbl;

    public PointPulsaFragment() {
        // Required empty public constructor
    }

    /**
     * Passing exchangeMethod through the arguments Bundle lets it be restored when the system
     * recreates the fragment.
     */
    public static PointPulsaFragment newInstance(int exchangeMethod) {
        PointPulsaFragment fragment = new PointPulsaFragment();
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

            // Declare Price to show up in customized RadioButton
            currentPrice = Keys.POINT_PULSA;
            linkedHashMap = Keys.PRICE_PULSA();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_point_card_line, container, false);

        grpPrice = view.findViewById(R.id.grp_price);
        error = view.findViewById(R.id.error);
        discountLbl = view.findViewById(R.id.discount_lbl);
        // Buttons appear only when the membership request replies, so until then the group is
        // empty and a save click shows the selection error.
        addCaculatedRadioButton();

        loadingDialog = new LoadingDialog(getActivity());

        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());

                // The checked id is the price value, because addRadioButton uses each price as its
                // button id; -1 means no selection.
                int checkId = grpPrice.getCheckedRadioButtonId();
                if (checkId < 0) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    // The dialog is opened here, before sendRequest, and both request callbacks
                    // close it.
                    loadingDialog.showDialog();
                    sendRequest(checkId);
                }
            }
        });
        customActionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_green));
        customActionBar.setBtnSaveTitle(getString(R.string.title_finish));
        customActionBar.setTitle(getResources().getString(R.string.title_exchange_point));
        customActionBar.showSaveButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Pulsa screen");
    }

    private void addRadioButton() {
        for (int price : currentPrice) {
            RadioButton radioButton = new RadioButton(getActivity());
            // The button id equals the price, so getCheckedRadioButtonId later yields the price
            // directly. A price absent from linkedHashMap gives a button labelled with null text.
            radioButton.setText(linkedHashMap.get(price));
            radioButton.setId(price);
            grpPrice.addView(radioButton);
        }

        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A real selection has a positive price id, while a cleared group reports -1, so
                // only an actual choice hides the error. INVISIBLE keeps the error's space
                // reserved in the layout.
                if (checkedId > 0) error.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void addCaculatedRadioButton() {
        PointEWallFragment.checkUserIsMembership(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                try {
                    // Without the key, isMembership stays false from its initializer and the
                    // default labels remain.
                    if (Utils.contains(response, "isMembership")) {
                        isMembership = response.getBoolean("isMembership");
                    }

                    if (isMembership) {
                        // A member reply that lacks discountPercent throws JSONException here,
                        // which skips to the catch so addRadioButton is never reached.
                        discountPercent = response.getInt("discountPercent");
                        linkedHashMap = Keys.PRICE_PULSA(discountPercent);

                        // Replaces the literal "%1$" in the resource text with the percentage; for
                        // example, 15 turns each "%1$" into "15".
                        String message = getString(R.string.message_discountPercent)
                                .replace("%1$", Integer.toString(discountPercent));
                        discountLbl.setText(message);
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
                // On failure the buttons still appear, labelled from the non-discounted map loaded
                // in onCreate.
                addRadioButton();
            }
        });
    }

    private void sendRequest(int value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("confirmToken", MyApplication.readFromPreferences("confirmToken", ""));
        params.put("value", String.valueOf(value));

        // Assume if no error, it is exchange successfully
        String url = "https://research-panel.example/public/api/point/exchange";
        Requestor.post(url, params, getContext(), new JsonRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                try {
                    // Only a boolean error value of true stops here. A missing key, false, or a
                    // value that getBoolean rejects all lead to the success path below.
                    if (Utils.contains(response, "error")) {
                        boolean isError = response.getBoolean("error");
                        if (isError) {
                            // Falls back to the generic message when the reply has no message
                            // field.
                            String message = response.optString("message", getString(R.string.error_unexpected));
                            error.setText(message);
                            error.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Pops this screen and shows a success message; a screen already left is skipped above.
                getActivity().getSupportFragmentManager().popBackStack();
                Utils.createSnackBar(getActivity(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                // Dismissed before the isAdded check so the dialog closes even after the user has
                // left the screen.
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                // Qualified with the outer class because the callback parameter named error hides
                // the TextView field of the same name.
                PointPulsaFragment.this.error.setText(getString(R.string.error_unexpected));
                PointPulsaFragment.this.error.setVisibility(View.VISIBLE);
            }
        });
    }
}
