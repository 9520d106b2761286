/*
 * Lets the user exchange points through a form that takes an ID, a sticker name and one price
 * option, then posts them to the exchange endpoint. onCreate loads the default price ids and
 * labels from Keys. onCreateView wires the views and asks PointEWallFragment.checkUserIsMembership
 * whether discounted labels apply before it builds the radio buttons. The action bar's save button
 * validates the inputs and calls sendRequest, whose reply either shows an error or pops this
 * fragment off the back stack. currentPrice and linkedHashMap are shared between these steps: the
 * array fixes button order and ids, and the map supplies each button's label.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class PointLineFragment extends Fragment {
    private static final String ARG_METHOD = "exchangeMethod";
    private int exchangeMethod;

    /**
     * Maps each price id to its button label. It is replaced by Keys.PRICE_LINE(discountPercent)
     * when the user is a member, and it is read only when the buttons are built.
     */
    LinkedHashMap<Integer, String> linkedHashMap = new LinkedHashMap<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Price ids in display order. It stays empty when the fragment has no arguments, and then no
     * radio buttons are created.
     */
    private int[] currentPrice = {};

    private RadioGroup grpPrice;
    private LoadingDialog loadingDialog;
    private TextView error;
    private EditText txtLineId;
    private EditText txtStickerName;
    private TextInputLayout tilLineId;
    private TextInputLayout tilStickerName;
    private boolean isMembership = false;
    private int discountPercent = 0;
    private TextView discountLbl;
    private Button btnLineStore;

    public PointLineFragment() {
        // Required empty public constructor
    }

    /**
     * Passing exchangeMethod through the arguments Bundle lets it be restored when the system
     * recreates the fragment.
     */
    public static PointLineFragment newInstance(int exchangeMethod) {
        PointLineFragment fragment = new PointLineFragment();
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
            currentPrice = Keys.POINT_LINE;
            linkedHashMap = Keys.PRICE_LINE();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_point_line, container, false);

        grpPrice = view.findViewById(R.id.grp_price);
        error = view.findViewById(R.id.error);
        discountLbl = view.findViewById(R.id.discount_lbl);
        loadingDialog = new LoadingDialog(getActivity());
        txtLineId = view.findViewById(R.id.line_id);
        tilLineId = view.findViewById(R.id.til_line_id);
        txtStickerName = view.findViewById(R.id.sticker_name);
        tilStickerName = view.findViewById(R.id.til_sticker_name);
        btnLineStore = view.findViewById(R.id.btn_line_store);
        // Buttons are added only once the membership check replies, so the group is empty until
        // then and a save click in the meantime fails the selection check.
        addCaculatedRadioButton();
        setEventForInputs();

        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                clearErrors();
                if (checkInputsNotNull()) {

                    // Each radio button's id is its price value, so the checked id is the price
                    // itself and is posted as the request value.
                    int checkId = grpPrice.getCheckedRadioButtonId();
                    // should get value from radiobutton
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
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Others screen");
    }

    private void addRadioButton() {
        // Labels are looked up in linkedHashMap by the same price, so a price missing from the map
        // gives a button with null text. For example, price 50 makes a button whose checked id is
        // 50.
        for (int price : currentPrice) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(linkedHashMap.get(price));
            radioButton.setId(price);
            grpPrice.addView(radioButton);
        }
    }

    private void addCaculatedRadioButton() {
        PointEWallFragment.checkUserIsMembership(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                try {

                    // If the key is absent, isMembership keeps its prior value, which is false on
                    // first load, and the default labels from onCreate stay.
                    if (Utils.contains(response, "isMembership")) {
                        isMembership = response.getBoolean("isMembership");
                    }

                    if (isMembership) {
                        // getInt throws JSONException when discountPercent is missing. That jumps
                        // to the catch below before addRadioButton runs, leaving the group without
                        // buttons.
                        discountPercent = response.getInt("discountPercent");
                        linkedHashMap = Keys.PRICE_LINE(discountPercent);

                        // Substitutes the literal text "%1$" rather than using format arguments.
                        // For a discount of 10, each "%1$" in the resource text becomes "10".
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
                // When the membership check fails, the buttons still appear with the
                // non-discounted labels loaded in onCreate.
                addRadioButton();
            }
        });
    }

    /**
     * Checks both text fields before returning, so both field errors can show together. A missing
     * selection returns false at once, but only after the text errors are already set. For
     * example, an empty ID, a filled sticker name and no selection mark the ID field and also show
     * the general error line.
     */
    private boolean checkInputsNotNull() {
        String lineID = txtLineId.getText().toString().trim();
        String stickerName = txtStickerName.getText().toString().trim();
        int checkId = grpPrice.getCheckedRadioButtonId();
        boolean ok = true;

        if (lineID.equals("")) {
            tilLineId.setError(getString(R.string.error_line_id));
            ok = false;
        }
        if (stickerName.equals("")) {
            tilStickerName.setError(getString(R.string.error_sticker_name));
            ok = false;
        }
        // getCheckedRadioButtonId returns -1 when nothing is checked.
        if (checkId < 0) {
            setError(getString(R.string.error_select_value));
            return false;
        }
        return ok;
    }

    private void setError(String msg) {
        error.setText(msg);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Runs before each validation so that errors from an earlier attempt don't linger once the
     * inputs are valid.
     */
    void clearErrors() {
        tilLineId.setError(null);
        tilStickerName.setError(null);
        error.setVisibility(View.GONE);
    }

    private void setEventForInputs() {
        txtLineId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving a field clears only that field's error plus the shared error line; the
                // other field's error stays.
                if (!hasFocus) {
                    tilLineId.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });

        txtStickerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    tilStickerName.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });

        btnLineStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.line.me"));
                startActivity(i);
            }
        });

        // Any change of selection clears all errors, including both field errors.
        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clearErrors();
            }
        });
    }

    /**
     * Posts the raw text of both fields, so spaces that checkInputsNotNull trimmed for its empty
     * check are still sent. The dialog opened here is closed in both callbacks before the isAdded
     * check, so it is dismissed even when the fragment has left the screen.
     */
    private void sendRequest(int value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("confirmToken", MyApplication.readFromPreferences("confirmToken", ""));
        params.put("value", String.valueOf(value));
        params.put("line-id", txtLineId.getText().toString());
        params.put("line-sticker", txtStickerName.getText().toString());
        loadingDialog.showDialog();

        // Assume if no error, it is exchange successfully
        String url = "https://research-panel.example/public/api/point/exchange";
        Requestor.post(url, params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                try {
                    // Only an explicit error value of true stops here. A reply without the key,
                    // with false, or with a non-boolean value that makes getBoolean throw all fall
                    // through to the success path below.
                    if (Utils.contains(response, "error")) {
                        boolean isError = response.getBoolean("error");
                        if (isError) {
                            // optString falls back to the generic message when the reply has no
                            // message field.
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

                // Closes this screen and confirms the exchange; a screen already left is skipped above.
                getActivity().getSupportFragmentManager().popBackStack();
                Utils.createSnackBar(getActivity(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                setError(getString(R.string.error_unexpected));
            }
        });
    }
}
