/*
 * Registers a user by confirming a phone number. The user enters an email, a phone number and a
 * password twice, proves the phone by a Firebase SMS code, and the fragment then posts the account
 * data to the server. A submit starts with validation. If the typed number equals
 * verifiedPhoneNumber, it goes straight to confirmPhone; otherwise sendDigitConfirmCode starts
 * verification. The callbacks built in onCreateView either sign in directly or store the
 * verification id and resend token and open the code dialog. The dialog's code becomes a
 * credential for signInWithPhoneAuthCredential, whose success records the number and calls
 * confirmPhone. onCreateView must run first, because it creates the views, the loading dialog and
 * the callbacks that every later step uses.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rilixtech.CountryCodePicker;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.LoadingDialog;
import com.fenvotro.nusaresearchApp.extras.Url;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the ConfirmPhoneFragment#newInstance factory method to
 * create an instance of this fragment.
 */
public class ConfirmPhoneFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_EMAIL = "email";
    /**
     * Argument keys are written by newInstance and read back in onCreate. uid and fromSrc are
     * passed unchanged to the server as socialId and fromSrc.
     */
    private static final String ARG_UID = "uid";
    private static final String ARG_SRC = "fromSrc";

    // UI
    private LoadingDialog loadingDialog;
    /**
     * txtPass and txtRetypePass are later replaced by the EditText that Utils.setEventForPassword
     * returns, so all later listeners go on that returned object.
     */
    private EditText txtEmail, txtTel, txtPass, txtRetypePass;
    /**
     * These layouts show the per-field errors. clearErrors resets only the tel and password
     * layouts, so an error on tilEmail stays until that field is validated again.
     */
    private TextInputLayout tilEmail, tilTel, tilPass, tilRetypePass;
    TextView btnSubmit;
    private TextView error;
    /**
     * The selected dial code is joined to the typed number when sending the SMS, when building the
     * dialog message, and when reporting a missed SMS.
     */
    private CountryCodePicker countryCode;

    // firebase
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Assigned only in onCreateView. otpCallBack hands this same object to every verifyPhoneNumber
     * call, so the first send and every resend report back through it.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    // Confirm phone Verification
    private String verificationIdString = null;
    /**
     * Holds the token from the latest onCodeSent. Only the dialog's resend button passes it on; a
     * fresh submit always sends with null.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Stays empty until a Firebase sign-in succeeds. A later submit with the same phone text skips
     * a new SMS and goes directly to confirmPhone.
     */
    private String verifiedPhoneNumber = "";

    /**
     * Filled from the arguments. email is overwritten with the trimmed field text each time
     * validation finds it non-empty.
     */
    private String email, uid, fromSrc;

    public ConfirmPhoneFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with its arguments.
     *
     * @param email email.
     * @param uid   UID.
     * @param src   Source From where to start the login process.
     * @return A new instance of fragment ConfirmPhoneFragment.
     */
    public static ConfirmPhoneFragment newInstance(String email, String uid, String src) {
        ConfirmPhoneFragment fragment = new ConfirmPhoneFragment();
        // Values go through the arguments Bundle so the fragment can read them again in onCreate
        // after the framework recreates it with the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_UID, uid);
        args.putString(ARG_SRC, src);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        // Without arguments, email, uid and fromSrc stay null: the email field stays editable and
        // confirmPhone puts null for socialId and fromSrc.
        if (getArguments() != null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
            email = getArguments().getString(ARG_EMAIL);
            uid = getArguments().getString(ARG_UID);
            fromSrc = getArguments().getString(ARG_SRC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_confirm_phone, container, false);

        txtEmail = (EditText) view.findViewById(R.id.txt_confirm_email);
        txtTel = (EditText) view.findViewById(R.id.txt_confirm_tel);
        txtPass = (EditText) view.findViewById(R.id.txt_confirm_pass);
        txtRetypePass = (EditText) view.findViewById(R.id.txt_confirm_retype_pass);

        // A non-empty email argument is shown and locked. Validation still reads it from the
        // field, so it is sent as given.
        if (email != null && !email.equals("")) {
            txtEmail.setText(email);
            txtEmail.setEnabled(false);
        }

        tilEmail = (TextInputLayout) view.findViewById(R.id.til_confirm_email);
        tilTel = (TextInputLayout) view.findViewById(R.id.til_confirm_tel);
        tilPass = (TextInputLayout) view.findViewById(R.id.til_confirm_pass);

        // The helper's return value is stored back into the field, so later listeners attach to
        // the returned EditText.
        txtPass = Utils.setEventForPassword(txtPass);
        txtRetypePass = Utils.setEventForPassword(txtRetypePass);

        tilRetypePass = (TextInputLayout) view.findViewById(R.id.til_confirm_retype_pass);

        countryCode = (CountryCodePicker) view.findViewById(R.id.countryCode);

        error = (TextView) view.findViewById(R.id.confirm_phone_error);
        btnSubmit = (TextView) view.findViewById(R.id.submit_confirm_phone);

        // One loading dialog is shared by every asynchronous step. Each callback that ends a step
        // hides it, and each step that starts a request shows it.
        loadingDialog = new LoadingDialog(getActivity());

        // Listeners can be attached before the callbacks exist, because they only fire on later
        // user input, after this method has returned.
        setEventForInputs();
        this.verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                loadingDialog.hideDialog();
                Log.d("PhonrCheck", "onVerificationCompleted:" + credential);
                // On instant or automatic verification the code dialog is never opened; the
                // credential goes straight to sign-in.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                loadingDialog.hideDialog();
                // The Firebase message appears as the phone field's error, and the stored
                // verification id and resend token keep their earlier values.
                tilTel.setError(e.getMessage());
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w("PhonrCheck", "onVerificationFailed :" + e.getMessage());
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d("PhonrCheck", "onCodeSent:" + verificationId);
                loadingDialog.hideDialog();
                // Save verification ID and resend token so we can use them later
                verificationIdString = verificationId;
                // Both values are needed later: the id to turn the typed code into a credential,
                // and the token to let the resend button ask for a new SMS.
                resendToken = token;


                // A null argument makes the dialog show the number message with the report link
                // instead of an error.
                openConfirmDigitCodeDialog(null);
            }
        };

        return view;
    }

    /**
     * Gives sendDigitConfirmCode the callbacks built in onCreateView; it returns null if called
     * before the view was created.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallBack() {
        return this.verificationCallbacks;
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The completion listener is bound to the activity, so Tasks removes it when that activity
        // stops and it is not delivered afterwards.
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The loading dialog is hidden on both success and failure. confirmPhone
                        // shows it again for its own request.
                        loadingDialog.hideDialog();
                        if (task.isSuccessful()) {
                            // Sign in success, remember the verified number and confirm it
                            Log.d("PhonrCheck", "signInWithCredential:success");
                            String phoneNumber = task.getResult().getUser().getPhoneNumber();
                            // The Firebase number includes the dial code. It is stripped here so
                            // it can be compared with the raw phone field text on the next submit.
                            verifiedPhoneNumber = Utils.removeDialCodePhoneNumber(phoneNumber);
                            confirmPhone();

                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w("PhonrCheck", "signInWithCredential:failure", task.getException());
                            Log.d("PhonrCheck", task.getException().toString());
                            // On failure a new code dialog opens, showing the Firebase message in
                            // the error colour. The user can type the code again or ask for a
                            // resend.
                            openConfirmDigitCodeDialog(task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Returns true once verification has been requested. For a null or blank number it shows a
     * snackbar and returns false without contacting Firebase; callers ignore this result.
     */
    private boolean sendDigitConfirmCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        if (phoneNumber != null && !phoneNumber.trim().isEmpty()) {

            // Add dial code
            String phoneNumberWithCode = Utils.addDialCodePhoneNumber(phoneNumber, countryCode.getSelectedCountryCode());

            FirebaseAuth auth = FirebaseAuth.getInstance();
            // useAppLanguage takes the language for the SMS from the app locale. If that yields an
            // empty code, "id" is set instead.
            auth.useAppLanguage();
            if (auth.getLanguageCode().isEmpty()) {
                auth.setLanguageCode("id");
            }
            PhoneAuthOptions.Builder options = PhoneAuthOptions.newBuilder(auth)
                            .setPhoneNumber(phoneNumberWithCode)       // Phone number to verify
                            .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                            .setActivity(requireActivity())                 // Activity (for callback binding)
                            .setCallbacks(otpCallBack());
            // A token is present only on resend, which lets Firebase send another SMS before the
            // first timeout runs out.
            if (token != null) {
                options.setForceResendingToken(token);      // Resend: a new SMS before the timeout
            }
            PhoneAuthProvider.verifyPhoneNumber(options.build());
            return true;
        } else {
            String message = getString(R.string.message_enter_tel);
            Utils.createSnackBar(getActivity(), message).show();
            return false;
        }
    }

    /**
     * dialogue for otp authentication
     */
    public void openConfirmDigitCodeDialog(String error) {
        // Builds a new code dialog on each call. error == null shows the number with a clickable
        // report link; non-null shows that text in the error colour.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .positiveText(R.string.title_done)
                .negativeText(R.string.title_resend)
                .inputRangeRes(6, 6, R.color.blueDark)
                .negativeColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .positiveColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getResources().getString(R.string.message_digits_example), null,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                loadingDialog.showDialog();
                                String inputCode = String.valueOf(input);

                                // The typed code is combined with the stored verification id. The
                                // result comes back through signInWithPhoneAuthCredential, which
                                // either confirms the phone or reopens this dialog.
                                signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationIdString, inputCode));
                            }
                        })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        loadingDialog.showDialog();
                        String tel = txtTel.getText().toString();
                        // Resend reads the current phone text and the stored token. A successful
                        // send fires onCodeSent again, which stores the new id and opens a fresh
                        // dialog.
                        sendDigitConfirmCode(tel, resendToken);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });


        if (error != null) {
            builder.content(error);
            builder.contentColorRes(R.color.error_color);
        } else {
            // The title_digit_message resource holds a "%s" placeholder, replaced here by the
            // typed number with the selected dial code added.
            String msg = getString(R.string.title_digit_message)
                    .replace("%s", Utils.addDialCodePhoneNumber(txtTel.getText().toString(), countryCode.getSelectedCountryCode()));

            SpannableString spannableString = new SpannableString(msg);

            String str = getString(R.string.title_not_receive_sms);
            // Both span ranges come from indexOf on the formatted message, so that message must
            // contain both substring resources. indexOf would return -1 otherwise and give setSpan
            // an invalid range.
            int idx = msg.indexOf(str);
            int len = str.length();

            // The "not received" part is drawn at 80 percent of the normal text size.
            spannableString.setSpan(new RelativeSizeSpan(0.8f), idx, idx + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            str = getString(R.string.title_send_report_sms);
            idx = msg.indexOf(str);
            len = str.length();

            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {

                    // The report carries the selected dial code and the raw phone text as separate
                    // fields, not the combined number.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("countryCode", countryCode.getSelectedCountryCode());
                    params.put("phoneNumber", String.valueOf(txtTel.getText()));

                    // report that the SMS was not received
                    Requestor.post(Url.URL_REPORT_NOT_GET_SMS, params, getContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                String msg = response.getString("message");
                                // The server's "message" is shown as a toast. A response without
                                // it is recorded in Crashlytics and nothing is shown.
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The clickable part is drawn in the light primary colour and underlined so it
                    // reads as a link.
                    ds.setColor(Utils.getColor(getContext(), R.color.colorPrimaryLight));
                    ds.setUnderlineText(true);
                }
            }, idx, idx + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.content(spannableString);
        }
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        // A screen-view event is logged on every resume, not only on first display.
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Confirm phone screen");
    }


    /**
     * Set event for inputs change event.
     */
    private void setEventForInputs() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearErrors();
                if (checkInputsNotNull()) {
                    String tel = txtTel.getText().toString();
                    // An unchanged, already verified number skips another SMS and goes straight to
                    // the server confirmation.
                    if (verifiedPhoneNumber.equals(tel)) {
                        confirmPhone();
                    } else {
                        // Cleared before a new SMS is sent, so an earlier verified number cannot
                        // be reused if this verification fails.
                        verifiedPhoneNumber = "";
                        sendDigitConfirmCode(tel, null);
                    }
                }
            }
        });

        txtTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving a field clears its own error and hides the shared error text; errors
                // from other fields stay.
                if (!hasFocus) {
                    tilTel.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });
        txtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    tilPass.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });
        txtRetypePass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    tilRetypePass.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtRetypePass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView,
                                          int actionId,
                                          KeyEvent event) {
                clearErrors();
                // Validation runs first and shows its errors for every editor action, but the
                // submit flow runs only on the Enter key or the Done action.
                if (checkInputsNotNull()
                        && ((event != null
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE))) {

                    String tel = txtTel.getText().toString();
                    if (verifiedPhoneNumber.equals(tel)) {
                        confirmPhone();
                    } else {
                        verifiedPhoneNumber = "";
                        sendDigitConfirmCode(tel, null);
                    }
                }
                // Returning false lets the default editor handling continue after the flow has
                // been started.
                return false;
            }
        });
    }

    /**
     * Check inputs not null and that both passwords match.
     *
     * @return true if inputs not null and passwords match.
     */
    private boolean checkInputsNotNull() {
        // All four values are trimmed, and every check runs, so each empty field gets its error in
        // the same pass.
        String email = txtEmail.getText().toString().trim();
        String tel = txtTel.getText().toString().trim();
        String pass = txtPass.getText().toString().trim();
        String retypePass = txtRetypePass.getText().toString().trim();

        boolean valid = true;

        if (email.equals("")) {
            tilEmail.setError(getString(R.string.message_enter_email));
            valid = false;
        } else {
            this.email = email;
        }

        if (tel.equals("")) {
            tilTel.setError(getString(R.string.message_enter_tel));
            valid = false;
        }

        if (pass.equals("")) {
            tilPass.setError(getString(R.string.message_enter_password));
            valid = false;
        }

        if (retypePass.equals("")) {
            tilRetypePass.setError(getString(R.string.message_enter_password));
            valid = false;
        }

        // A mismatch is reported only when both passwords are non-empty. For example, "abc" and
        // "abd" show the shared mismatch text, while "abc" and "" only mark the retype field as
        // empty.
        if (!pass.equals(retypePass) && (!retypePass.equals("") && !pass.equals(""))) {
            error.setText(R.string.message_pass_not_match);

            error.setVisibility(View.VISIBLE);
            valid = false;
        }

        return valid;
    }

    /**
     * Clear errors from all inputs and text view.
     */
    private void clearErrors() {
        tilTel.setError(null);
        tilPass.setError(null);
        tilRetypePass.setError(null);
        // The shared error text is made INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        error.setVisibility(View.INVISIBLE);
    }

    /**
     * Confirm register by mobile number.
     */
    private void confirmPhone() {

        HashMap<String, String> params = new HashMap<>();
        // The phone is sent with any dial code removed, and the password untrimmed. email comes
        // from the last validation or the arguments.
        params.put("tel", Utils.removeDialCodePhoneNumber(txtTel.getText().toString()));
        params.put("password", txtPass.getText().toString());
        params.put("email", email);
        params.put("socialId", uid);
        params.put("fromSrc", fromSrc);

        loadingDialog.showDialog();

        // confirm register by mobile phone
        Requestor.post(Url.URL_CONFIRM_PHONE, params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                loadingDialog.hideDialog();

                try {
                    // An "error" flag of true shows the server message, logs a SIGN_UP event with
                    // fromSrc as the method, and returns before any login handling.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String errorMsg = response.getString("message");
                        error.setText(errorMsg);
                        error.setVisibility(View.VISIBLE);

                        // Analysis
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.METHOD, fromSrc);
                        bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(true));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

                        return;
                    }

                    // The home page opens only when "logined" is true and saving the token
                    // succeeds. Any other successful response just leaves the form shown with the
                    // loading dialog hidden.
                    if (Utils.contains(response, "logined") && response.getBoolean("logined")) {
                        if (Utils.saveToken(response)) {
                            Utils.setUserName(response.getString("UserName"));
                            Utils.startRegistrationService(getActivity());
                            Utils.startHomePage(getActivity());
                        }
                    }
                } catch (JSONException e) {
                    // An unexpected response shape is recorded in Crashlytics and logged as a
                    // SIGN_UP event with success false; nothing is shown to the user.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                    // Analysis
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.METHOD, fromSrc);
                    bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure only hides the loading dialog and logs a failed SIGN_UP event;
                // no message is shown on screen.
                loadingDialog.hideDialog();

                // Analysis
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.METHOD, fromSrc);
                bundle.putString(FirebaseAnalytics.Param.SUCCESS, String.valueOf(false));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
            }
        });
    }
}
