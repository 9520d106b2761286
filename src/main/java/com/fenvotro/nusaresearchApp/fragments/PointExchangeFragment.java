/*
 * Collects the member's password and birthday and confirms them with the server before a point
 * exchange can start. Once the view exists, a /me request runs, and three preference flags then
 * gate the screen. An initial user, a missing phone number or a missing password each raise a
 * dialog that leads to a fix-up screen or leaves this one. Only when none of these apply are the
 * saved birthday and password filled in. The save button checks that both fields are non-empty and
 * maps the checked method to a Keys code. It then posts to confirm-account, stores the returned
 * confirmToken in preferences and opens the screen for that method, which sends the token with its
 * exchange request.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PointExchangeFragment extends Fragment {
    /**
     * Birthday picker dialog, rebuilt from Utils.birthdayBuilder each time the birthday field
     * gains focus.
     */
    Dialog builder = null;
    /**
     * Assigned in onCreateView; every handler that reads these views depends on the view having
     * been created.
     */
    EditText txtPassword, txtBirthday;
    TextInputLayout tilPassword, tilBirthday;
    TextView error;
    private FirebaseAnalytics mFirebaseAnalytics;

    public PointExchangeFragment() {

    }

    public static PointExchangeFragment newInstance() {
        return new PointExchangeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_point_exchange, container, false);

        Window window = requireActivity().getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // translucent-status flag is off, hence the add and clear before setting the colour;
        // onDetach puts the translucent flag and primary colour back.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Utils.getColor(requireContext(), R.color.color_greenDark));

        txtPassword = view.findViewById(R.id.point_password);
        // The field is reassigned to whatever Utils.setEventForPassword returns, so later reads go
        // through that returned instance.
        txtPassword = Utils.setEventForPassword(txtPassword);
        txtBirthday = view.findViewById(R.id.point_birthday);
        tilPassword = view.findViewById(R.id.til_point_password);
        tilBirthday = view.findViewById(R.id.til_point_birthday);
        error = view.findViewById(R.id.error);

        final RadioGroup group = view.findViewById(R.id.point_method);
        // Old errors are cleared before validating so only the current problems show. With no
        // radio checked, getCheckedRadioButtonId gives -1, which matches no case in
        // handleSelectedMethod, so the method sent is 0.
        CustomActionBar bar = new CustomActionBar(view, requireActivity(), () -> {
            Utils.hideKeyBoard(requireActivity());
            clearErrors();
            if (checkInputsNotNull()) {
                int selectedId = group.getCheckedRadioButtonId();
                handleSelectedMethod(selectedId);
            }
        });
        bar.setBackgroundColor(Utils.getColor(requireContext(), R.color.color_green));
        bar.setBtnSaveTitle(getResources().getString(R.string.title_next));
        bar.setTitle(getResources().getString(R.string.title_exchange_point));
        bar.showSaveButton();

        setEventForInputs();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prefill happens only when the gate in initialWithPassword lets the member through; a
        // request error is ignored and the fields stay empty.
        initialWithPassword(new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loadSavedPassBirthday(response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * The callback is reached only when none of the three flags blocks. In a blocking case neither
     * callback method runs and a dialog takes over instead. A failed /me request goes straight to
     * callback.onError. The fragment manager is taken while attached and reused by the positive
     * buttons below.
     */
    private void initialWithPassword(JsonRequestCallback callback) {
        Context context = getContext();
        final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        MyApplication.getMeApiInfo(context, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply can arrive after the fragment is gone, and requireActivity would then
                // throw IllegalStateException.
                if (!isAdded()) return;
                boolean isHavePhoneNumber = MyApplication.readFromPreferences("isHavePhoneNumber", false);
                boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", false);
                boolean isHavePassword = MyApplication.readFromPreferences("isHavePassword", false);

                // The checks run in order and the first match wins. For example, isInitialUser
                // true together with isHavePhoneNumber false shows only the initial-user dialog.
                if (isInitialUser) {
                    MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                            .title(R.string.message_notices_title)
                            .iconRes(R.mipmap.ic_launcher)
                            .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                            .content(R.string.message_exchange_initial_alert)
                            .positiveText(R.string.title_update)
                            .onPositive((materialDialog, which) -> {
                                // The hosting activity is finished after FirstSurveyActivity
                                // starts, so Back does not come back to this screen.
                                Intent intent = new Intent(getContext(), FirstSurveyActivity.class);
                                requireActivity().startActivity(intent);
                                requireActivity().finish();
                                materialDialog.dismiss();
                            })
                            .negativeText(R.string.title_cancel)
                            .onNegative((materialDialog, which) -> {
                                materialDialog.dismiss();
                                // Cancelling pops the back stack, leaving the exchange flow
                                // without a fix-up.
                                requireActivity().getSupportFragmentManager().popBackStack();
                            })
                            .show();
                    // Back presses and outside taps cannot close the dialog, so the member must
                    // choose one of its two buttons.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else if (!isHavePhoneNumber) {
                    MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                            .title(R.string.message_notices_title)
                            .iconRes(R.mipmap.ic_launcher)
                            .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                            .content(R.string.message_exchange_no_phone_alert)
                            .positiveText(R.string.title_update)
                            .onPositive((materialDialog, which) -> {
                                // The fix-up screen replaces this one on the back stack. Returning
                                // rebuilds this fragment's view, and onViewCreated then runs the
                                // gate again.
                                FragmentTransaction transaction = fragmentManager.beginTransaction()
                                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                        .addToBackStack(null);
                                transaction.replace(R.id.fragment_outer, new ReviewChangeInformation());
                                transaction.commit();
                                materialDialog.dismiss();
                            })
                            .negativeText(R.string.title_cancel)
                            .onNegative((materialDialog, which) -> {
                                materialDialog.dismiss();
                                if(getActivity() != null)
                                    getActivity().getSupportFragmentManager().popBackStack();
                            })
                            .show();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else if (!isHavePassword) {
                    if(getActivity() == null) return;
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.message_notices_title)
                            .iconRes(R.mipmap.ic_launcher)
                            .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                            .content(R.string.message_exchange_no_pass_alert)
                            .positiveText(R.string.title_update)
                            .onPositive((materialDialog, which) -> {
                                FragmentTransaction transaction = fragmentManager.beginTransaction()
                                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                        .addToBackStack(null);
                                transaction.replace(R.id.fragment_outer, new ChangePasswordFragment());
                                transaction.commit();
                                materialDialog.dismiss();
                            })
                            .negativeText(R.string.title_cancel)
                            .onNegative((materialDialog, which) -> {
                                materialDialog.dismiss();
                                getActivity().getSupportFragmentManager().popBackStack();
                            })
                            .show();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    // All three flags passed, so the /me response is handed on for prefill.
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched lazily and kept for later resumes; each resume logs the screen name again.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Select method screen");
    }

    @Override
    public void onDetach() {
        // Undoes the status-bar changes made in onCreateView and hides any open keyboard.
        super.onDetach();
        Window window = requireActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Utils.getColor(requireContext(), R.color.colorPrimaryDark));
        Utils.hideKeyBoard(requireActivity());
    }

    /**
     * The birthday is converted from the server format to the client format, and a value that
     * cannot be parsed becomes "". The password comes from preferences, not from the response. If
     * either value is non-empty, both fields are set; for example, an unparseable birthday with a
     * saved password "abc" sets the birthday to "" and the password to "abc".
     */
    private void loadSavedPassBirthday(JSONObject me) {
        // The member's birthday from the /me answer (yyyy-MM-dd), shown as the picker writes it
        String birthday = me.optString(Keys.KEY_BIRTHDAY);
        try {
            // SimpleDateFormat here uses the device's default locale.
            birthday = new SimpleDateFormat(Keys.DATE_FORMAT_CLIENT).format(Utils.stringToDate(birthday, Keys.DATE_FORMAT_SERVER));
        } catch (ParseException e) {
            birthday = "";
        }
        String password = MyApplication.readFromPreferences("password", "");

        if (!birthday.equals("") || !password.equals("")) {
            txtBirthday.setText(birthday);
            txtPassword.setText(password);
        }
    }

    /**
     * Maps the checked radio id to a Keys method code, with 0 when nothing matches. It sends the
     * password and birthday exactly as typed, without the trim that checkInputsNotNull applied.
     */
    private void handleSelectedMethod(int selectedId) {
        int method = 0;

        switch (selectedId) {
            case R.id.e_wallet:
                method = Keys.KEY_E_WALLET;
                break;
            case R.id.line:
                method = Keys.KEY_LINE;
                break;
            case R.id.e_coupon:
                method = Keys.KEY_E_COUPON;
                break;
            case R.id.pulsa:
                method = Keys.KEY_PULSA;
                break;
            case R.id.paypal:
                method = Keys.KEY_PAYPAL;
                break;
            case R.id.go_pay:
                method = Keys.KEY_GO_PAY;
                break;
            case R.id.dana:
                method = Keys.KEY_DANA;
                break;
        }

        HashMap<String, String> params = new HashMap<>();
        String password = txtPassword.getText().toString();
        String birthday = txtBirthday.getText().toString();

        params.put("password", password);
        params.put("birthday", birthday);
        params.put("method", String.valueOf(method));

        // method is reassigned in the switch, so it is not effectively final; this copy is what
        // the anonymous callback may capture.
        int finalExchangeMethod = method;
        Requestor.post("https://survey-host.example/public/api/point/confirm-account", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                try {
                    // A true "error" flag stops the flow without saving a token. The "birthday"
                    // key is checked before "password", so if both are present only the birthday
                    // error shows. Otherwise the server's "message" appears in the general error
                    // view.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        if (Utils.contains(response, "birthday")) {
                            tilBirthday.setError(getString(R.string.message_wrong_birthday));
                            return;
                        } else if (Utils.contains(response, "password")) {
                            tilPassword.setError(getString(R.string.message_wrong_password));
                            return;
                        } else {
                            String message = response.getString("message");
                            setError(message);
                            return;
                        }
                    }
                    // The token must be stored before navigating because the next screen reads it
                    // from preferences. If "confirmToken" is missing, getString throws
                    // JSONException, the catch below runs and no navigation happens.
                    MyApplication.saveToPreferences("confirmToken", response.getString("confirmToken"));
                    nextFragment(finalExchangeMethod);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Network failures give the member no feedback; the screen simply stays as it is.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void setError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Resets both field errors and hides the general error line; the save handler calls it before
     * each validation.
     */
    void clearErrors() {
        tilPassword.setError(null);
        tilBirthday.setError(null);
        error.setVisibility(View.GONE);
    }

    /**
     * Both fields are checked on every call so that both errors can show at once; an entry made
     * only of spaces counts as empty.
     */
    private boolean checkInputsNotNull() {
        String birthday = txtBirthday.getText().toString().trim();

        boolean isOk = true;

        if (txtPassword.getText().toString().trim().equals("")) {
            tilPassword.setError(getString(R.string.message_enter_password));
            isOk = false;
        }

        if (birthday.equals("")) {
            tilBirthday.setError(getString(R.string.message_error_birthday));
            isOk = false;
        }

        return isOk;
    }

    /**
     * Losing focus clears that field's own error and the general error. Gaining focus on the
     * birthday field opens the date picker, which writes into txtBirthday.
     */
    private void setEventForInputs() {
        txtPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                tilPassword.setError(null);
                error.setVisibility(View.GONE);
            }
        });

        txtBirthday.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                tilBirthday.setError(null);
                error.setVisibility(View.GONE);
            } else {
                builder = Utils.birthdayBuilder(getActivity(), txtBirthday);
                builder.show();
            }
        });
    }

    /**
     * Each Keys code maps to its own screen, built with the same code. A code that matches no case
     * leaves fragment null, and Objects.requireNonNull then throws NullPointerException.
     */
    private void nextFragment(int method) {
        Fragment fragment = null;
        switch (method) {
            case Keys.KEY_E_WALLET:
                fragment = PointEWallFragment.newInstance(method);
                break;
            case Keys.KEY_LINE:
                fragment = PointLineFragment.newInstance(method);
                break;
            case Keys.KEY_E_COUPON:
                fragment = PointECouponFragment.newInstance(method);
                break;
            case Keys.KEY_PULSA:
                fragment = PointPulsaFragment.newInstance(method);
                break;
            case Keys.KEY_PAYPAL:
                fragment = PoinPaypalFragment.newInstance(method);
                break;
            case Keys.KEY_GO_PAY:
                fragment = PointGoPayFragment.newInstance(method);
                break;
            case Keys.KEY_DANA:
                fragment = PointDanaFragment.newInstance(method);
                break;
        }

        // The chosen screen replaces this one inside fragment_outer and goes on the back stack, so
        // Back returns here.
        if(getActivity() != null)
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                .replace(R.id.fragment_outer, Objects.requireNonNull(fragment))
                .addToBackStack(null)
                .commit();
    }
}
