/*
 * Runs a sign-up screen that confirms the user's phone by an SMS code before it posts email, phone
 * and password to the registration endpoint. The submit button and the keyboard action on the
 * password field both validate the inputs and show a blocking progress dialog. If the typed phone
 * equals verifiedPhoneNumber they register at once; otherwise they start Firebase phone
 * verification. The callbacks built in onCreateView pass an auto-verified credential, or a code
 * typed into the six-digit dialog, to signInWithPhoneAuthCredential. When that succeeds it marks
 * the phone as verified and calls normalSignup, which stores the session and reports analytics.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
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
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.network.Connection;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verification state lives in fields because it crosses several asynchronous callbacks: onCodeSent
 * fills verificationIdString and resendToken for the code dialog, and verifiedPhoneNumber lets a
 * repeated submit skip the SMS step.
 */
public class SignupFragment extends Fragment{

    /**
     * Created in onCreate and fed by onActivityResult.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private AccessToken accessToken;
    private EditText txtEmail, txtTel, txtPass;
    private TextInputLayout tilEmail, tilTel, tilPass;
    private CountryCodePicker countryCode;
    private TextView error;


    /**
     * The one progress dialog this screen keeps. showDialog dismisses the old one before replacing
     * it, and the callbacks hide it behind null checks.
     */
    private MaterialDialog dialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Profile profile;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Set by onCodeSent and paired with the typed digits to build the PhoneAuthCredential.
     */
    private String verificationIdString= null;
    /**
     * Handed back by the dialog's Resend button so Firebase sends a new SMS for the same number.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Raw phone field text from the last successful credential sign-in; an empty string means
     * nothing is verified. Submits compare the current text to it exactly, so any edit to the
     * number makes a new code necessary.
     */
    private String verifiedPhoneNumber = "";

    public SignupFragment() {
        // Required empty public constructor
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        callbackManager = CallbackManager.Factory.create();
        // Replaces the application-wide instance read two lines above; onResume falls back to that
        // instance only while the field is still null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        txtEmail = (EditText) view.findViewById(R.id.txt_signup_email);
        txtTel = (EditText) view.findViewById(R.id.txt_signup_tel);

        // The password field is whatever Utils.setEventForPassword returns for the inflated view.
        txtPass = Utils.setEventForPassword((EditText) view.findViewById(R.id.txt_signup_password));
        tilEmail = (TextInputLayout) view.findViewById(R.id.til_signup_email);
        tilTel = (TextInputLayout) view.findViewById(R.id.til_signup_tel);
        countryCode =  view.findViewById(R.id.countryCode);
        tilPass = (TextInputLayout) view.findViewById(R.id.til_signup_password);
        error = (TextView) view.findViewById(R.id.signup_error);

        // Listeners are attached before verificationCallbacks is assigned. They read it only when
        // a submit starts verification, and by then the assignment below has run.
        setEventForInputs(view);

        // Rebuilt every time the view is created. sendDigitConfirmCode reaches it through
        // otpCallBack.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks(){
            @Override
            public void onVerificationCompleted(PhoneAuthCredential  phoneAuthCredential) {
                // Firebase can verify without a typed code, by instant verification or an
                // auto-read SMS. The credential then goes straight to sign-in and no code dialog
                // opens.
                if(dialog != null) dialog.hide();
                Log.d("PhonrCheck", "onVerificationCompleted:" + phoneAuthCredential);
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                if(dialog != null) dialog.hide();
                // The Firebase message appears under the phone field. verifiedPhoneNumber stays
                // empty, so the next submit asks for a code again.
                tilTel.setError(e.getMessage());
                Log.w("PhonrCheck", "onVerificationFailed :" + e.getMessage());
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                Log.d("PhonrCheck", "onCodeSent:" + verificationId);
                if(dialog != null) dialog.hide();
                // The verification id builds credentials from typed digits, and the token lets
                // Resend request a fresh SMS.
                verificationIdString = verificationId;
                resendToken = forceResendingToken;
                // With no error, the dialog shows the instruction text and the not-received-SMS
                // link.
                openConfirmDigitCodeDialog(null);
            }
        };

        return  view;
    }


    public PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallBack() {
        return verificationCallbacks;
    }


    /**
     * The listener is tied to the host activity, so Firebase removes it when that activity stops.
     * On success the typed phone becomes verifiedPhoneNumber and registration follows. On failure
     * the code dialog reopens with the exception message, so the user can retype the code or
     * resend it.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential phoneAuthCredential) {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithCredential(phoneAuthCredential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("PhonrCheck", "signInWithCredential:success");

                            if (dialog != null) dialog.hide();

                            // Get Verification phone number:
                            String inputTel = txtTel.getText().toString();
                            // Kept unformatted, in the same form the submit listeners compare it
                            // against.
                            verifiedPhoneNumber = inputTel;

                            // Normal Signup:
                            normalSignup();
                        } else {
                            Log.w("PhonrCheck", "signInWithCredential:failure", task.getException());
                            Log.d("PhonrCheck", task.getException().toString());
                            if (dialog != null) dialog.hide();
                            // The dialog content becomes this message instead of the instructions
                            // and link.
                            openConfirmDigitCodeDialog(task.getException().getMessage());
                        }
                    }
                });
    }


    /**
     * Returns false, after showing a snackbar, only for a null or blank phone. Otherwise it adds
     * the picker's dial code and asks Firebase to send an SMS. True means only that the request
     * was issued; the outcome arrives through otpCallBack. A non-null token turns the request into
     * a resend.
     */
    private boolean sendDigitConfirmCode(String tel, PhoneAuthProvider.ForceResendingToken token){

        // Checks:
        if(tel == null ||tel.trim().isEmpty()){
            String message = getString(R.string.message_enter_tel);
            Utils.createSnackBar(getActivity(),message).show();
            return false;
        }

        // Send Firebase send the code to phone
        String phoneNumber = Utils.addDialCodePhoneNumber(tel, countryCode.getSelectedCountryCode());
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // useAppLanguage takes the SMS language from the app locale. If that leaves an empty code,
        // Indonesian ("id") is used.
        firebaseAuth.useAppLanguage();
        if (firebaseAuth.getLanguageCode().isEmpty())
            firebaseAuth.setLanguageCode("id");

        PhoneAuthOptions.Builder phoneAuthOptions = PhoneAuthOptions.newBuilder(firebaseAuth)
                .setPhoneNumber(phoneNumber)       // Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                .setActivity(requireActivity())                 // Activity (for callback binding)
                .setCallbacks(otpCallBack());          // OnVerificationStateChangedCallbacks
        if (token != null)
            phoneAuthOptions.setForceResendingToken(token);      // Resend: a new SMS before the timeout
        PhoneAuthProvider.verifyPhoneNumber(phoneAuthOptions.build());

        return  true;
    }


    /**
     * Builds the code dialog each time it is shown. Done turns the typed digits and
     * verificationIdString into a credential and signs in. Resend shows the progress dialog and
     * requests a new SMS with resendToken. A non-null error replaces the instruction text and is
     * drawn in the error colour.
     */
    public void openConfirmDigitCodeDialog(String error){

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity())
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .positiveText(R.string.title_done)
                .negativeText(R.string.title_resend)
                .inputRangeRes(6, 6, R.color.blueDark)
                .negativeColor(Utils.getColor(getActivity(),R.color.colorPrimary))
                .positiveColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getResources().getString(R.string.message_digits_example), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // The new progress dialog replaces any old one;
                        // signInWithPhoneAuthCredential hides it on either outcome.
                        showDialog();
                        signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationIdString, String.valueOf(input)));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showDialog();
                        String inputTel = txtTel.getText().toString();
                        // Reads the phone field again, so the resend goes to the number currently
                        // typed.
                        sendDigitConfirmCode(inputTel, resendToken);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });


        // Get Digit code:
        if(error != null){
            dialogBuilder.content(error);
            dialogBuilder.contentColorRes(R.color.error_color);
        } else {
            // A plain text replace, not String.format, so every "%s" in the template becomes the
            // dialled number.
            String message = getString(R.string.title_digit_message).replace("%s", Utils.addDialCodePhoneNumber(txtTel.getText().toString(), countryCode.getSelectedCountryCode()));
            SpannableString styledString = new SpannableString(message);

            // customize text
            String description1 = getString(R.string.title_not_receive_sms);
            // Precondition: the message must contain title_not_receive_sms. Otherwise indexOf
            // returns -1 and setSpan throws. Example: a phrase found at 40 with length 25 is drawn
            // at 80% size over characters 40 to 65.
            int des1 = message.indexOf(description1);
            int des1Range = des1 + description1.length();
            styledString.setSpan(new RelativeSizeSpan(0.8f), des1,des1Range , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Add a clickable link
            String report = getString(R.string.title_send_report_sms);
            // The same rule applies here: the report phrase must appear in the message for this
            // span to be valid.
            int link = message.indexOf(report);
            int linkRange =  link + report.length();

            ClickableSpan linkClick = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    // Tells the server the SMS did not arrive, sending the picker's country code
                    // and the raw phone text, and shows the server's "message" in a toast.
                    String url = "https://survey-app.example/public/api/register/not-get-sms";

                    // Put dataType as HashMap of String:
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("countryCode", countryCode.getSelectedCountryCode());
                    params.put("phoneNumber", String.valueOf(txtTel.getText()));

                    // Start the request
                    Requestor.post(url, params, getContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // If "message" is missing, a JSONException is raised and sent to
                                // Crashlytics instead of a toast.
                                String message = response.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }catch (JSONException e){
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
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in the light primary colour with an underline.
                    ds.setColor( Utils.getColor(getContext(), R.color.colorPrimaryLight) );
                    ds.setUnderlineText( true );
                }
            };

            styledString.setSpan( linkClick, link,linkRange, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            dialogBuilder.content(styledString);
        }

        dialogBuilder.show();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        // Reports this screen under the SCREEN_NAME parameter each time it resumes.
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Signup - Index screen");
    }


    @Override
    public void onStop() {
        super.onStop();

        // set facebook Profile tracker stop tracking !!
        if(profileTracker != null){
            if(profileTracker.isTracking()) profileTracker.stopTracking();
        }
    }

    /**
     * Sends the phone with its dial code stripped by Utils.removeDialCodePhoneNumber. A response
     * with an "error" entry shows its "message" in the error view. Otherwise registration is
     * tracked and, when "logined" is true, the token is saved. Only a successful save stores the
     * user name and update date, logs a successful login and sets the analytics user id.
     */
    private void normalSignup() {

        String url = "https://survey-app.example/public/api/register";

        // Put dataType as HashMap of String:
        final HashMap<String, String> params = new HashMap<>();
        params.put("rg_Email", txtEmail.getText().toString());
        params.put("rg_PhoneNumber", Utils.removeDialCodePhoneNumber(txtTel.getText().toString()));
        params.put("rg_Password", txtPass.getText().toString());

        // Start the request
        Requestor.post(url, params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The progress dialog closes on every response, before any parsing.
                if(dialog != null) dialog.hide();
                try {
                    if ( Utils.contains(response,"error") ) {
                        String msg = response.getString("message");
                        setError(msg);
                    } else {
                        Utils.GATracker(mFirebaseAnalytics, "Signup", "Normal signup");

                        Utils.logRegistrationEvent();

                        // All three keys are read before "logined" is tested. A success response
                        // that lacks any of them ends in the JSONException branch even when the
                        // user is not logged in.
                        boolean loggedIn = response.getBoolean("logined");
                        String userName = response.getString("UserName");
                        String dateReqUpdateInfo = response.getString("DateReqUpdateInfo");

                        if(loggedIn){
                            // System save information :
                            boolean isSave = Utils.saveToken(response);

                            if(!isSave){
                                if(dialog != null) dialog.hide();
                                // The token was not saved, so the user sees the generic error and
                                // no login is recorded.
                                setError(getString(R.string.message_our_fault));
                            } else {
                                Utils.setUserName(userName);
                                Utils.setDateUpdateInfo(dateReqUpdateInfo);

                                Bundle bundle= new Bundle();
                                bundle.putString("method", "Normal");
                                bundle.putString("success", String.valueOf(true));
                                mFirebaseAnalytics.logEvent("login", bundle);

                                // Update Firebase analytics for Register, Login user id:
                                setFirebaseAnalyticsUserID(response);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (dialog != null)
                        dialog.hide();

                    // A parsing failure is logged as a "login" event with success false, matching
                    // the success-true event above.
                    Bundle bundle= new Bundle();
                    bundle.putString("method", "Normal");
                    bundle.putString("success", String.valueOf(false));
                    mFirebaseAnalytics.logEvent("login", bundle);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure only closes the progress dialog.
                if(dialog != null)dialog.hide();
            }
        });

    }


    /**
     * Sets "userid" as the analytics user id and stores it in preferences under the same key. If
     * the key is missing, a JSONException goes to Crashlytics and neither step happens.
     */
    private void setFirebaseAnalyticsUserID( JSONObject response ){

        try {
            String userID =  response.getString("userid");
            if( (userID != null) ) {
                mFirebaseAnalytics.setUserId(userID);
                MyApplication.saveToPreferences("userid", userID);
            }
        }catch (JSONException e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Both submit paths run the same steps: clear errors, validate, show progress, then register
     * at once if the phone text equals verifiedPhoneNumber, or else reset it and start
     * verification. The button also checks the network first and shows a toast and returns when
     * offline.
     */
    private void setEventForInputs(View view) {

        TextView submitButton = (TextView) view.findViewById(R.id.submit_signup);
        submitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (! Connection.isNetworkAvailable()){
                    if (getContext() != null) L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    return;
                }

                clearErrors();

                if( checkInputsNotNull() ) {
                    showDialog();

                    // Send confirm message:
                    String inputTel = txtTel.getText().toString();

                    // Example: the number "0812" is verified, then registration fails on the
                    // server. A second submit with "0812" skips the SMS, while changing it to
                    // "08123" sends a new code.
                    if (verifiedPhoneNumber.equals(inputTel)){
                        // normal sign up flow without sending confirm code to phone again

                        normalSignup();
                    }
                    else {
                        // Send confirm code:
                        verifiedPhoneNumber = "";
                        sendDigitConfirmCode(inputTel, null);
                    }
                }
            }
        });


        txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus removes this field's error and makes the error view visible.
                if(!hasFocus){
                    tilEmail.setError(null);
                    error.setVisibility(View.VISIBLE);
                }
            }
        });

        txtTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    tilTel.setError(null);
                    error.setVisibility(View.VISIBLE);
                }
            }
        });

        txtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                clearErrors();
                // Acts on a hardware Enter event or the IME Done action. clearErrors has already
                // run for any action. Returning false lets the framework's default handling still
                // run.
                if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE) ){

                    if(checkInputsNotNull()) {
                        showDialog();

                        // Send confirm message:
                        String inputTel = txtTel.getText().toString();

                        if (verifiedPhoneNumber.equals(inputTel)){
                            // normal sign up flow without sending confirm code to phone again

                            normalSignup();
                        }
                        else {
                            // Send confirm code:
                            verifiedPhoneNumber = "";
                            sendDigitConfirmCode(inputTel, null);
                        }
                    }
                }
                return false;
            }
        });
    }


    private void showDialog() {
        if(dialog != null)dialog.dismiss();
        // Indeterminate and not cancelable, so it stays until a callback hides or replaces it.
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.title_signing_in)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.message_please_wait)
                .show();
    }

    private void setError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Also checks the email format through Utils.isValidEmail. Each field that fails gets its own
     * error, so every problem shows at once. Returns true only when the email is valid and the
     * trimmed phone and password are non-empty.
     */
    private boolean checkInputsNotNull(){
        String email = txtEmail.getText().toString().trim();
        String phoneNumber = txtTel.getText().toString().trim();
        String pass = txtPass.getText().toString().trim();
        boolean isOK = true;
        if(email.equals("") || !Utils.isValidEmail(email)){
            isOK = false;
            tilEmail.setError(getString(R.string.message_enter_email));
        }

        if(phoneNumber.equals("")){
            isOK = false;
            String message = getString(R.string.message_enter_tel);
            tilTel.setError(message);
        } else {
            // Writes the untrimmed text back into the field; the trimmed value is used only for
            // the blank test.
            String temTel = String.valueOf(txtTel.getText());
            txtTel.setText(temTel);
        }

        if(pass.equals("")){
            tilPass.setError(getString(R.string.message_enter_password));
            isOK = false;
        }

        return  isOK;
    }

    /**
     * Clears the three field errors but leaves the error view's text and visibility as they were.
     */
    private void clearErrors(){
        tilEmail.setError(null);
        tilTel.setError(null);
        tilPass.setError(null);
        error.setVisibility(View.VISIBLE);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() == null) {
            return;
        }

        // The root view must be focusable and focused to get key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Returns true for every key, so this listener consumes all key events that reach the root
        // view, not just Back.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results to the Facebook CallbackManager created in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
