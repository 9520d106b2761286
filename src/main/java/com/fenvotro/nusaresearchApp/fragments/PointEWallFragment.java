/*
 * Builds the screen where a user exchanges points into an e-wallet top-up and submits that
 * exchange to the server. onCreate picks the type, tag and point-value arrays from the fragment
 * argument, and onCreateView binds the views and asks the account API whether the user is a member
 * before filling both radio groups, so that members see discounted labels. The save button
 * validates the username and both selections, then posts the chosen tag, point value and username;
 * a success response pops this screen off the back stack. The label map, the current arrays and
 * the membership flag are fields shared between these asynchronous callbacks.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Context;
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

public class PointEWallFragment extends Fragment {
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_METHOD = "exchangeMethod";

    private RadioGroup grpType, grpPrice;
    private TextView error, discountLbl;
    private EditText txtMethodUsername;
    private TextInputLayout tilMethodUsername;
    private LoadingDialog loadingDialog;

    /**
     * METHOD_TYPES and METHOD_TYPES_TAGS are parallel: the type button at index i is given id i,
     * and that id indexes the tag array on save.
     */
    private final String[] METHOD_TYPES = {"Mobile Pulsa"};
    private final String[] METHOD_TYPES_TAGS = {"mobilepulsa"};
    /**
     * Compared with the checked type id, which equals the button index, so 0 is the first entry of
     * METHOD_TYPES.
     */
    private final int MOBILE_PULSA = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    String title = "";

    /**
     * Maps a point value to its button label; it is replaced with a discounted map once membership
     * is confirmed.
     */
    LinkedHashMap<Integer, String> linkedHashMap = new LinkedHashMap<>();
    /**
     * Stay empty unless the argument matches Keys.KEY_E_WALLET, in which case no buttons are built
     * and validation stops at the missing type.
     */
    private String[] currentTags = new String[]{}, currentTypes = new String[]{};
    private int[] currentPrice = new int[]{};

    private int exchangeMethod;
    private boolean isMembership = false;
    private int discountPercent = 0;

    public PointEWallFragment() {
    }

    /**
     * Use this factory so that onCreate finds the exchange method in the arguments.
     */
    public static PointEWallFragment newInstance(int exchangeMethod) {
        PointEWallFragment fragment = new PointEWallFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_METHOD, exchangeMethod);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the account info call and always hands the caller an object with isMembership and
     * discountPercent, so callers need not check for missing keys.
     */
    public static void checkUserIsMembership(Context context, JsonRequestCallback callback) {
        MyApplication.getMeApiInfo(context, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject object = new JSONObject();
                // Defaults to false when the response has no isMembership key.
                Boolean isMembership = false;
                try {
                    if (Utils.contains(response, "isMembership"))
                        isMembership = response.getBoolean("isMembership");
                    object.put("isMembership", isMembership);
                    // Members get a fixed 10 percent discount and everyone else 0.
                    if (isMembership) {
                        object.put("discountPercent", 10);
                    } else {
                        object.put("discountPercent", 0);
                    }

                    callback.onSuccess(object);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(jsonException);
                    // A parse failure still reports a non-member with 0 percent, so the caller can
                    // go on building its buttons; if even this put fails, the exception is only
                    // logged.
                    try {
                        object.put("isMembership", false);
                        object.put("discountPercent", 0);
                        callback.onSuccess(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments exchangeMethod stays 0 and every array stays empty.
        if (getArguments() != null) {
            // save exchange method from bundle
            exchangeMethod = getArguments().getInt(ARG_METHOD);

            if (exchangeMethod == Keys.KEY_E_WALLET) {
                currentTypes = METHOD_TYPES;
                currentTags = METHOD_TYPES_TAGS;
                currentPrice = Keys.POINT_E_WALLET;
                linkedHashMap = Keys.PRICE_E_WALLET();
            }
        }
    }

    // region On Create

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_point_e_wallet, container, false);

        grpType = (RadioGroup) view.findViewById(R.id.grp_type);
        grpPrice = (RadioGroup) view.findViewById(R.id.grp_price);
        error = (TextView) view.findViewById(R.id.error);
        discountLbl = (TextView) view.findViewById(R.id.discount_lbl);
        txtMethodUsername = (EditText) view.findViewById(R.id.method_username);
        tilMethodUsername = (TextInputLayout) view.findViewById(R.id.til_method_username);
        // The dialog is kept in a field so the request callbacks can hide it.
        loadingDialog = new LoadingDialog(getActivity());

        // Holds a "%1$" placeholder that the type listener and addTypeForRadio replace with the
        // method name for the hint.
        title = getString(R.string.title_e_wallet_username);

        //set radio button value
        addRadioButton();
        setEventForInputs();
        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                clearErrors();

                // Button ids are set by this class: a type id is the array index and a price id is
                // the point value itself.
                int selectedId = grpType.getCheckedRadioButtonId();
                int selectedPrice = grpPrice.getCheckedRadioButtonId();

                String methodUsername = txtMethodUsername.getText().toString();

                // checkInputsNotNull returns true only when a type is checked, so selectedId is a
                // valid index into currentTags here.
                if (checkInputsNotNull())
                    sendRequest(methodUsername, currentTags[selectedId], selectedPrice);
            }
        });
        customActionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_green));
        customActionBar.setBtnSaveTitle(getString(R.string.title_finish));
        customActionBar.setTitle(getResources().getString(R.string.title_exchange_point));
        customActionBar.showSaveButton();

        //register radio button change event
        checkChangeForCashCard();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // send google analytics
        if (mFirebaseAnalytics == null) {
            // Fetched lazily on the first resume and reused afterwards; the screen name is logged
            // on every resume.
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - E-wallet screen");
    }

    // endregion

    // region Functions

    private void addRadioButton() {
        // The buttons are built only after the membership reply arrives, so the price labels match
        // the right price map.
        checkUserIsMembership(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply can arrive after the user has left, and getString needs an attached
                // fragment.
                if (!isAdded()) return;
                try {
                    if (Utils.contains(response, "isMembership"))
                        isMembership = response.getBoolean("isMembership");
                    if (isMembership) {
                        discountPercent = response.getInt("discountPercent");
                        // Rebuilds the labels with the discount applied; the point values used as
                        // ids stay those from currentPrice.
                        linkedHashMap = Keys.PRICE_E_WALLET(discountPercent);
                        // For example, a discount of 10 puts "10" in place of "%1$" in the
                        // message.
                        String discountTxt = getString(R.string.message_discountPercent).replace("%1$", Integer.toString(discountPercent));
                        discountLbl.setText(discountTxt);
                        discountLbl.setVisibility(View.VISIBLE);
                    } else
                        discountLbl.setVisibility(View.GONE);
                    // Types must be added before values, because addTypeForRadio clears grpPrice
                    // first.
                    addTypeForRadio(currentTypes);
                    addValueForRadio(currentPrice);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(jsonException);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the buttons are still built, using the undiscounted map set
                // in onCreate.
                if (!isAdded()) return;
                addTypeForRadio(currentTypes);
                addValueForRadio(currentPrice);
            }
        });
    }

    /**
     * Each button's id is its point value, so the checked id is the exact value sent as "value".
     */
    private void addValueForRadio(int[] currentPrice) {
        for (int value : currentPrice) {
            RadioButton radioButton = new RadioButton(getActivity());

            // The label comes from the shared map, which a member reply may have replaced with
            // discounted text.
            radioButton.setText(linkedHashMap.get(value));
            radioButton.setId(value);

            grpPrice.addView(radioButton);
        }
    }

    private void addTypeForRadio(String[] currentTypes) {
        RadioButton radioButton;

        // Clears earlier price buttons so that the values added next are not duplicated.
        grpPrice.removeAllViews();

        for (int i = 0; i < currentTypes.length; i++) {
            radioButton = new RadioButton(getContext());

            radioButton.setText(currentTypes[i]);
            radioButton.setId(i);

            // Checking the first type sets a default selection and its matching hint.
            if (i == 0) {
                radioButton.setChecked(true);
                tilMethodUsername.setHint(title.replace("%1$", "Mobile Pulsa"));
            }
            grpType.addView(radioButton);
        }
    }

    private void checkChangeForCashCard() {
        grpType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String titleTxt = title;

                // Any id other than MOBILE_PULSA leaves the placeholder unreplaced in the hint.
                if (checkedId == MOBILE_PULSA)
                    titleTxt = title.replace("%1$", "Mobile Pulsa");

                tilMethodUsername.setHint(titleTxt);
            }
        });
    }

    /**
     * An empty username sets a field error but checking continues; a missing type or price shows
     * the shared error text and returns false at once. For example, a blank username with both
     * groups checked returns false with only the field error shown.
     */
    private boolean checkInputsNotNull() {
        String emailOrUser = txtMethodUsername.getText().toString().trim();

        int selectedPrice = grpPrice.getCheckedRadioButtonId();
        int selectedId = grpType.getCheckedRadioButtonId();

        boolean isValidInput = true;

        if (emailOrUser.equals("")) {
            tilMethodUsername.setError(getString(R.string.error_enter_username));
            isValidInput = false;
        }

        // getCheckedRadioButtonId gives -1 when nothing is checked.
        if (selectedId < 0) {
            setError(getString(R.string.error_select_paypal_paysbuy));
            return false;
        }

        if (selectedPrice < 0) {
            setError(getString(R.string.error_select_value));
            return false;
        }

        return isValidInput;
    }

    private void setError(String msg) {
        error.setText(msg);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Resets both error spots before a new validation or when the price changes.
     */
    void clearErrors() {
        tilMethodUsername.setError(null);
        error.setVisibility(View.GONE);
    }

    private void setEventForInputs() {
        txtMethodUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Errors clear when the username loses focus, not while the user types.
                if (!hasFocus) {
                    tilMethodUsername.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });

        // Picking a new price removes any error shown for a missing value.
        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int value) {
                clearErrors();
            }
        });
    }

    private void sendRequest(String methodUsername, String type, int value) {
        HashMap<String, String> datas = new HashMap<>();
        // The confirm token comes from preferences and defaults to an empty string when none is
        // stored.
        datas.put("confirmToken", MyApplication.readFromPreferences("confirmToken", ""));
        datas.put("type", type);
        datas.put("value", String.valueOf(value));
        datas.put("methodUsername", methodUsername);

        // The dialog stays up until one of the callbacks below hides it.
        loadingDialog.showDialog();
        // Posts the form fields and reports back through the callback pair.
        Requestor.post("https://survey-panel.example/public/api/point/exchange", datas, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Hidden before the isAdded check, so the dialog closes even when the user has
                // already left.
                loadingDialog.hideDialog();
                if (!isAdded()) return;

                try {
                    // An error flag shows the server message, or the generic text when no message
                    // is given, and keeps the user on the form; a parse failure is only logged and
                    // flow goes on to the pop below.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        error.setText(response.optString("message", getString(R.string.error_unexpected)));
                        error.setVisibility(View.VISIBLE);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Pops this screen after success; a screen already left is skipped above.
                getActivity().getSupportFragmentManager().popBackStack();

                Utils.createSnackBar(getActivity(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures close the dialog and show an error, so the user stays on the form.
                loadingDialog.hideDialog();
                // Leaving the screen before the reply skips the error text, whose getString needs
                // an attached fragment.
                if (!isAdded()) return;
                setError(getString(R.string.error_unexpected));
            }
        });
    }
    //endregion
}
