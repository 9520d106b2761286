/*
 * Builds the points-exchange form for the method this fragment is created with. The user picks one
 * price option from a radio group and enters a phone number and full name, and the action bar's
 * save button validates them and posts the choice to the point-exchange endpoint. Price values and
 * labels are loaded from Keys in onCreate, but the radio buttons are built only after the
 * membership lookup answers, with discounted labels for members. Errors clear on save, on focus
 * loss and on a new choice. A server reply either shows its error message or pops the fragment and
 * shows a success snackbar.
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

public class PointDanaFragment extends Fragment {
    private static final String ARG_METHOD = "exchangeMethod";
    /**
     * Maps each price value to its radio-button label; it is replaced in onCreate and again, for
     * members, with discounted labels before the buttons are built.
     */
    LinkedHashMap<Integer, String> linkedHashMap = new LinkedHashMap<>();

    private int exchangeMethod;
    private RadioGroup grpPrice;
    private TextView error;
    private TextView discountLbl;

    /**
     * Price values that become both the radio buttons and their view ids; it stays empty, giving
     * no buttons, when the fragment has no arguments.
     */
    private int[] currentPrice = new int[0];

    private EditText txtFullname, txtHandphone;
    private TextInputLayout tilFullname, tilHandphone;

    private LoadingDialog loadingDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * These two are set only from the membership response and keep their defaults when the lookup
     * fails or the key is missing.
     */
    private boolean isMembership = false;
    private int discountPercent = 0;

    public PointDanaFragment() {}

    /**
     * Stores the method in the arguments Bundle so onCreate can read it back, including after the
     * system recreates the fragment.
     */
    public static PointDanaFragment newInstance(int exchangeMethod) {
        PointDanaFragment fragment = new PointDanaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_METHOD, exchangeMethod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The price list and labels load only when arguments are present, so a fragment built
        // through the empty constructor shows no price options.
        if (getArguments() != null) {
            exchangeMethod = getArguments().getInt(ARG_METHOD);
            currentPrice = Keys.POINT_DANA;
            linkedHashMap = Keys.PRICE_DANA();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_dana, container, false);

        // BIND THE VIEWS
        grpPrice = view.findViewById(R.id.grp_price);
        error = view.findViewById(R.id.error);
        discountLbl = view.findViewById(R.id.discount_lbl);
        loadingDialog = new LoadingDialog(getActivity());

        txtHandphone = view.findViewById(R.id.handphone);
        tilHandphone = view.findViewById(R.id.til_handphone);
        txtFullname = view.findViewById(R.id.fullname);
        tilFullname = view.findViewById(R.id.til_fullname);

        // The radio group fills asynchronously, so right after this call it may still be empty,
        // and saving then reports that no value is selected.
        addCaculatedRadioButton();
        setEventForInputs();

        CustomActionBar actionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                // Clearing first removes errors from an earlier attempt, so only this validation's
                // messages show.
                clearErrors();

                if (checkInputsNotNull()) {
                    // Each button's id is its price value, so the checked id is the value sent to
                    // the server.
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
        // The analytics instance is fetched once and reused, but the screen name is logged on
        // every resume, not only the first.
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Others screen");
    }

    private void addRadioButton() {
        for (int val : currentPrice) {
            RadioButton newRadioButton = new RadioButton(getActivity());
            newRadioButton.setText(linkedHashMap.get(val));
            // The price value doubles as the view id, which is what sendRequest later receives;
            // two equal values in currentPrice would give two buttons with the same id.
            newRadioButton.setId(val);
            grpPrice.addView(newRadioButton);
        }
    }

    private void addCaculatedRadioButton() {
        PointEWallFragment.checkUserIsMembership(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The callback may arrive after the fragment is detached, when getString and the
                // views can no longer be used.
                if (!isAdded()) return;
                try {
                    if (Utils.contains(response, "isMembership")) isMembership = response.getBoolean("isMembership");
                    if (isMembership) {
                        discountPercent = response.getInt("discountPercent");
                        // Members get labels recomputed from the discount; for example, a
                        // discountPercent of 10 becomes Keys.PRICE_DANA(10), while the ids stay
                        // the values in currentPrice.
                        linkedHashMap = Keys.PRICE_DANA(discountPercent);
                        // A literal replace, not String.format, swaps the %1$ marker for the
                        // number.
                        String sentence = getString(R.string.message_discountPercent).replace("%1$", Integer.toString(discountPercent));
                        discountLbl.setText(sentence);
                        discountLbl.setVisibility(View.VISIBLE);
                    } else discountLbl.setVisibility(View.GONE);
                    // Buttons are added on both the member and non-member paths; if reading the
                    // response throws, this line is skipped and the group stays empty.
                    addRadioButton();
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                // A failed lookup still shows the options, using the labels loaded in onCreate and
                // leaving the discount label as it is.
                addRadioButton();
            }
        });
    }

    private boolean checkInputsNotNull() {
        // Every check runs without returning early, so all missing inputs are flagged in one pass.
        boolean validated = true;

        String handphone = txtHandphone.getText().toString().trim();
        String fullname = txtFullname.getText().toString().trim();
        int exchangeValue = grpPrice.getCheckedRadioButtonId();

        if (handphone.equals("")) {
            tilHandphone.setError(getString(R.string.error_go_pay_dana_handphone));
            validated = false;
        }
        if (fullname.equals("")) {
            tilFullname.setError(getString(R.string.error_go_pay_dana_fullname));
            validated = false;
        }

        // getCheckedRadioButtonId returns -1 when nothing is checked, which this test catches.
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
     * Resets both field errors and the shared error line; it is also called whenever a new price
     * is checked.
     */
    void clearErrors() {
        tilHandphone.setError(null);
        tilFullname.setError(null);
        error.setVisibility(View.GONE);
    }

    private void setEventForInputs() {
        txtHandphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Errors are cleared when the field loses focus, not while the user types.
                if(!hasFocus) {
                    tilHandphone.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });
        txtFullname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    tilFullname.setError(null);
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
        // The token comes from stored preferences and is sent as an empty string if none was
        // stored.
        params.put("confirmToken", MyApplication.readFromPreferences("confirmToken", ""));
        params.put("value", String.valueOf(exchangeValue));
        // Fields are sent as typed; the trim in checkInputsNotNull only decides whether they count
        // as empty.
        params.put("handphone", txtHandphone.getText().toString());
        params.put("fullname", txtFullname.getText().toString());

        // SHOW THE LOADING DIALOG
        loadingDialog.showDialog();
        Requestor.post(url, params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The dialog is hidden before the isAdded check so that it is dismissed even when
                // the fragment has gone.
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                try {
                    // An error flag set to true keeps the form open and shows the server message,
                    // or the generic one if no message is given; a reply without the flag counts
                    // as success.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        error.setText(response.optString("message", getString(R.string.error_unexpected)));
                        error.setVisibility(View.VISIBLE);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // This is also reached when reading the error flag throws, so that case closes the
                // form just like a success.
                getActivity().getSupportFragmentManager().popBackStack();
                Utils.createSnackBar(getActivity(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                // A network error closes the dialog and shows an error; the form stays on screen
                // with the user's input.
                loadingDialog.hideDialog();
                if (!isAdded()) return;
                setError(getString(R.string.error_unexpected));
            }
        });
    }
}
