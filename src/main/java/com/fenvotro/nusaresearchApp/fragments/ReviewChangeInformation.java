/*
 * Lets a user review their profile and request changes to the full name and phone number. On view
 * creation it fetches the profile, fills the fields and keeps the original values; the submit
 * button then compares the edited values with those originals. A changed phone number is first
 * checked on the server for an existing registration, and only a reply without an error, or an
 * unchanged or empty number, goes on to submit. Submit gathers the changed fields into params,
 * posts them for review and puts any per-field server errors back on the matching input layouts. A
 * path that confirms a number by SMS code through Firebase phone sign-in also ends in submit, and
 * the shared progress dialog is hidden by every reply path.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rilixtech.CountryCodePicker;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewChangeInformation extends Fragment {

    Dialog builder;
    /**
     * Progress popup created by showDialog. Reply handlers only hide it, so the instance stays
     * alive until showDialog dismisses it before building a new one.
     */
    private MaterialDialog dialog;

    View mainView;

    /**
     * Field texts captured when submit is clicked. submit and checkValidInput compare these
     * captured values, not the live views, except for the phone number, which checkValidInput
     * reads again.
     */
    String val_email = "";
    String val_cellphonenumber = "";
    String val_fullname = "";

    TextInputLayout til_email;
    TextInputLayout til_cellphonenumber;
    TextInputLayout til_fullname;

    EditText txt_email;
    EditText txt_cellphonenumber;
    EditText txt_fullname;
    TextView btn_submit;

    private CountryCodePicker countryCode;

    /**
     * Values from the profile fetch. o_cellphonenumber stays empty for an account without a phone
     * number, so any typed number then counts as a change.
     */
    String o_email = "";
    String o_cellphonenumber = "";

    String o_fullname = "";
    /**
     * Pending name change sent by the server, or an empty string when there is none. viewFullname
     * holds the name actually displayed, and checkValidInput compares against it.
     */
    String is_fullname_inreview;
    String viewFullname;

    /**
     * Made visible only when a name change is already pending.
     */
    TextView msg_fullname_inreview;

    /**
     * The changed fields of the current submit; checkValidInput refills it on every attempt, so a
     * field reverted since an earlier attempt is not sent again.
     */
    HashMap<String, String> params = new HashMap<>();

    public static ReviewChangeInformation newInstance() {
        return new ReviewChangeInformation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mainView = inflater.inflate(R.layout.fragment_review_change_information, container, false);

        // Must run after inflation, because loadView looks up every widget inside mainView.
        loadView();

        // The save action hides the keyboard and posts to change-information with no parameters. A
        // reply pops this screen at once, and an error reply is ignored.
        CustomActionBar customActionBar = new CustomActionBar(mainView, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());

                Requestor.post("https://panel-api.example/public/api/user/change-information", null, getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // popBackStackImmediate runs inside the callback; a fragment already
                        // detached when the reply arrives has no screen left to pop.
                        if (getActivity() == null) return;
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        return;
                    }
                });

            }
        });

        customActionBar.setTitle(getString(R.string.title_review_info));
        return mainView;
    }

    private void loadView() {
        txt_email = mainView.findViewById(R.id.info_email);
        txt_cellphonenumber = mainView.findViewById(R.id.info_cellphonenumber);
        txt_fullname = mainView.findViewById(R.id.info_fullname);
        btn_submit = mainView.findViewById(R.id.submit);

        til_email = mainView.findViewById(R.id.til_info_email);
        til_cellphonenumber = mainView.findViewById(R.id.til_info_cellphonenumber);
        til_fullname = mainView.findViewById(R.id.til_info_fullname);

        // The email is hidden and disabled but still filled by the profile fetch. val_email
        // therefore normally equals o_email and is not sent as a change, yet it still satisfies
        // the non-empty check in submit.
        til_email.setVisibility(View.GONE);

        txt_email.setEnabled(false);

        msg_fullname_inreview = mainView.findViewById(R.id.message_fullname_inreview);

        // The fetch is asynchronous. A click before its reply compares against the empty default
        // originals.
        getUserDetails();

        TextView noteView = (TextView) mainView.findViewById(R.id.note_change_info);
        String tvText = noteView.getText().toString();
        // Only the label is wrapped in a font tag, and Html.fromHtml turns the tag into colour
        // spans, so the rest of the note keeps its style.
        tvText = tvText.replaceAll("Catatan:", "<font color='#f47b20'>Catatan:</font>");
        noteView.setText(Html.fromHtml(tvText));

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning here happens before the fields are read, so the val_ fields keep their
                // values from the previous attempt.
                if (!Connection.isNetworkAvailable()) {
                    if (getContext() != null) {
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    }
                    return;
                }

                val_email = txt_email.getText().toString();
                val_cellphonenumber = txt_cellphonenumber.getText().toString();
                val_fullname = txt_fullname.getText().toString();

                // If the user leaves the original number or clears the field, the flow goes
                // straight to submit, and checkValidInput then skips the empty number. Any other
                // value first needs the existence check.
                if(val_cellphonenumber.isEmpty() || val_cellphonenumber.equals(o_cellphonenumber) ){
                    submit();
                }else {
                    // The dial code is removed before the number goes into the query, which
                    // matches the form checkValidInput later puts into params.
                    Requestor.get("https://panel-api.example/public/api/register/check-existed-phone" + "?phone=" + Utils.removeDialCodePhoneNumber(val_cellphonenumber), null, getContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                String message;

                                // An error flag set to true means the number is already
                                // registered. The server message is shown on the phone field and
                                // nothing is submitted. A missing or false flag leads to submit.
                                if (Utils.contains(response, "error") && response.getBoolean("error")) {
                                    if (dialog != null) {
                                        dialog.hide();
                                    }

                                    message = response.getString("message");
                                    til_cellphonenumber.setError(message);
                                }else{
                                    submit();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        // A failed check leaves the screen unchanged and never calls submit.
                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                }
            }
        });
    }

    private void getUserDetails() {
        MyApplication.getMeApiInfo(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply can arrive after the user has left the screen. Touching views or
                // resources then would act on a fragment with no activity.
                if (!isAdded()) {
                    return;//fragment not attached to an activity
                }

                try {
                    // getBoolean throws when a key is missing. The jump to the catch then leaves
                    // the text fields unfilled.
                    Boolean isHavePhoneNumber = response.getBoolean("isHavePhoneNumber");
                    Boolean isLightUser = response.getBoolean("isLightUser");
                    Boolean isInitialUser = response.getBoolean("isInitialUser");

                    o_fullname = response.getString("FullName");
                    o_email = response.getString("Email");
                    o_cellphonenumber = response.getString("CellPhoneNumber");
                    // Cleared so that an account without a phone number shows an empty field and
                    // has an empty original to compare against.
                    o_cellphonenumber = "";
                    if(isHavePhoneNumber){
                        o_cellphonenumber = response.getString("CellPhoneNumber");
                    }

                    is_fullname_inreview = response.getString("requestChangeInformation_FullName");
                    viewFullname = o_fullname;

                    // If the current name is "Budi" and "Budi S" is pending, the field shows "Budi
                    // S" and is locked. viewFullname becomes "Budi S", so that name is not sent
                    // again.
                    if(!is_fullname_inreview.equals("")){
                        msg_fullname_inreview.setVisibility(View.VISIBLE);
                        txt_fullname.setEnabled(false);
                        viewFullname = is_fullname_inreview;
                    }

                    txt_fullname.setText(viewFullname);
                    txt_email.setText(o_email);
                    txt_cellphonenumber.setText(o_cellphonenumber);

                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Runs after the parse failure path as well, so the progress popup never outlives
                // the reply.
                if (dialog != null) {
                    dialog.hide();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (dialog != null) {
                    dialog.hide();
                }
            }
        });
    }

    /*cellphonenumber_confirm */

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;


    /**
     * The input accepts exactly six digits. Done shows progress and tries the code, and Resend
     * sends a new code to whatever the phone field now holds. A non-null errorMessage replaces the
     * help text with that message in the error colour.
     */
    public void openConfirmDigitCodeDialog(String errorMessage) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity())
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .positiveText(R.string.title_done)
                .negativeText(R.string.title_resend)
                .inputRangeRes(6, 6, R.color.blueDark)
                .negativeColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .positiveColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getResources().getString(R.string.message_digits_example), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Progress is shown before signing in. onComplete hides it on both
                        // outcomes.
                        showDialog();

                        signInWithPhoneAuthCredential(String.valueOf(input));

                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        showDialog();

                        String strPhone = txt_cellphonenumber.getText().toString();

                        sendDigitConfirmCode(strPhone);
                    }
                }).cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });

        if (errorMessage != null) {
            dialogBuilder.content(errorMessage);
            dialogBuilder.contentColorRes(R.color.error_color);
        } else {

            //message for underline 'Send report sms'
            String sendReportSmsText = getString(R.string.title_digit_message).replace("%s", Utils.addDialCodePhoneNumber(txt_cellphonenumber.getText().toString(), countryCode.getSelectedCountryCode()));

            SpannableString content = new SpannableString(sendReportSmsText);

            String notReceiveSmsLabel = getString(R.string.title_not_receive_sms);
            // The help text must contain this label. If it does not, indexOf returns -1 and
            // setSpan is given a negative start.
            int start = sendReportSmsText.indexOf(notReceiveSmsLabel);
            int end = start + notReceiveSmsLabel.length();
            content.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sendReportLabel = getString(R.string.title_send_report_sms);

            start = sendReportSmsText.indexOf(sendReportLabel);
            end = start + sendReportLabel.length();
            // Tapping the link posts the country code and raw number to not-get-sms and shows the
            // server's message in a toast.
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    HashMap<String, String> jsons = new HashMap<>();
                    jsons.put("countryCode", countryCode.getSelectedCountryCode());
                    jsons.put("phoneNumber", String.valueOf(txt_cellphonenumber.getText()));

                    Requestor.post("https://panel-api.example/public/api/register/not-get-sms", jsons, getContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                String message = response.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                }

                // Draws the clickable label in the light primary colour with an underline, on top
                // of the default link styling.
                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    ds.setColor(Utils.getColor(getContext(), R.color.colorPrimaryLight));
                    ds.setUnderlineText(true); // set to false to remove underline
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dialogBuilder.content(content);

        }

        dialogBuilder.show();
    }

    private void signInWithPhoneAuthCredential(String verificationCode) {
        // Pairs the six typed digits with the verification id to build the credential Firebase
        // checks.
        PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationIdString, verificationCode);

        FirebaseAuth.getInstance().signInWithCredential(phoneAuthCredential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the number Firebase confirmed is kept without its dial code.
                        // The field is locked so the confirmed number cannot be edited, and submit
                        // follows. On failure the code dialog reopens with the exception message.
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("PhonrCheck", "signInWithCredential:success");

                            if (dialog != null) {
                                dialog.hide();
                            }

                            FirebaseUser user = task.getResult().getUser();
                            String userPhoneNumber = user.getPhoneNumber();
                            verifiedPhoneNumber = Utils.removeDialCodePhoneNumber(userPhoneNumber);

                            txt_cellphonenumber.setEnabled(false);

                            submit();
                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w("PhonrCheck", "signInWithCredential:failure", task.getException());
                            Log.d("PhonrCheck", task.getException().toString());

                            if(dialog != null){
                                dialog.hide();
                            }

                            openConfirmDigitCodeDialog(task.getException().getMessage());
                        }
                    }
                });

    }

    private final String verificationIdString = null;
    private String verifiedPhoneNumber = "";

    /**
     * A blank number only shows a snackbar and returns false. True means the verification request
     * was started, not that an SMS arrived.
     */
    private boolean sendDigitConfirmCode(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            String messageWarning = getString(R.string.message_enter_tel);
            Utils.createSnackBar(getActivity(), messageWarning).show();

            return false;
        }

        String phoneNumberWithCode = Utils.addDialCodePhoneNumber(phoneNumber, countryCode.getSelectedCountryCode());

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        //setting the language needed in SMS
        firebaseAuth.useAppLanguage();
        String languageCode = firebaseAuth.getLanguageCode();
        // useAppLanguage takes the code from the device locale, and an empty result falls back to
        // "id" so the SMS still has a language.
        if (languageCode.isEmpty()) {
            languageCode = "id";
            firebaseAuth.setLanguageCode(languageCode);
        }

        // A sixty-second timeout bounds automatic code retrieval. The callbacks come from
        // otpCallBack and are bound to the hosting activity.
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(firebaseAuth)
                        .setPhoneNumber(phoneNumberWithCode)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(requireActivity())                 // Activity (for callback binding)
                        .setCallbacks(otpCallBack())          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);

        return true;
    }

    public PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallBack() {
        return verificationCallbacks;
    }

    /**
     * Dismissing the earlier popup first keeps only one on screen. The new one cannot be
     * cancelled, so it stays until a reply hides it.
     */
    private void showDialog() {
        if (dialog != null)
            dialog.dismiss();

        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.title_checking_phone)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.message_please_wait)
                .show();
    }




    /*End cellphonenumber_confirm */


    private boolean checkValidInput(){
        // result is never changed below, so submit always goes on to submitReview with whatever
        // params holds.
        boolean result = false;
        params = new HashMap<>();

        //add parameter if change
        if(!val_email.equals("") && !val_email.equals(o_email)){
            params.put("email", val_email);
        }

        // The number is compared with its original form but is stored without the dial code.
        if(!val_cellphonenumber.equals("") && !val_cellphonenumber.equals(o_cellphonenumber)){
            val_cellphonenumber = String.valueOf(txt_cellphonenumber.getText());
            val_cellphonenumber = Utils.removeDialCodePhoneNumber(val_cellphonenumber);
            params.put("cellPhoneNumber", val_cellphonenumber);
        }

        // Compared with viewFullname rather than o_fullname, so a pending name shown in the field
        // is not counted as a new change.
        if(!val_fullname.equals("") && !val_fullname.equals(viewFullname)){
            params.put("Fullname", val_fullname);
        }

        return result;
    }

    private void submit() {
        // Clearing all three errors first stops messages from an earlier attempt from staying next
        // to fields that may now be valid.
        til_email.setError(null);
        til_cellphonenumber.setError(null);
        til_fullname.setError(null);

        // The phone number alone does not pass this check. For example, with an empty email and a
        // cleared name, the fill-in message appears even if a new number was typed.
        if((val_email.equals("") && val_fullname.equals(""))){
            Utils.createSnackBar(getActivity(), R.string.error_fill_in_inputs).show();
            if(dialog != null){
                dialog.hide();
            }
        }else{
            if(checkValidInput()){
                return;
            }else{
                submitReview();
            }
        }
    }

    private void submitReview() {
        // When nothing differs from the originals, no request is sent and the user is told there
        // is no change.
        if(params.isEmpty()){
            if(dialog != null){
                dialog.hide();
            }
            Utils.createSnackBar(getActivity(), R.string.error_not_change_update_profile).show();
            return;
        }

        Requestor.post("https://panel-api.example/public/api/user/submit-review-information", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(dialog != null){
                    dialog.hide();
                }

                // The branch depends on whether the success or error key is present, not on its
                // value. A reply with neither key only hides the progress popup.
                if (Utils.contains(response, "success")) {

                    Utils.createSnackBar(getActivity(), R.string.message_updated_review).show();

                    // The delay lets the success snackbar be seen before the screen is popped;
                    // getActivity is read when the delay ends, and a screen the user has left
                    // by then is not popped again.
                    int mSeconds = 2000; // 2 second
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }, mSeconds);

                } else if (Utils.contains(response, "error")) {
                    try {
                        // The message field must itself be JSON text mapping field names to error
                        // texts. Otherwise the parse fails and is only reported.
                        JSONObject errors = new JSONObject(response.getString("message"));
                        if(Utils.contains(errors, "email")){
                            String error_email = errors.getString("email");
                            til_email.setError(error_email);
                        }

                        if(Utils.contains(errors, "cellPhoneNumber")){
                            String error_cellPhoneNumber = errors.getString("cellPhoneNumber");
                            til_cellphonenumber.setError(error_cellPhoneNumber);
                                // A rejected number clears the confirmed value and unlocks the
                                // field so the user can enter another one.
                                verifiedPhoneNumber = "";
                                txt_cellphonenumber.setEnabled(true);
                        }
                        if(Utils.contains(errors, "Fullnames")){
                            String error_fullname = errors.getString("Fullnames");
                            til_fullname.setError(error_fullname);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }

            }

            @Override
            public void onError(VolleyError error) {
                if(dialog != null){
                    dialog.hide();
                }
                Utils.createSnackBar(getActivity(), R.string.error_cannot_update_profile).show();
            }
        });
    }
}
