package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.LoginActivity;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The native sign-up with an SMS code. Nothing in the app opens SignupFragment (the sign-up button's
 * listener is replaced by the web sign-up), so the test opens it where LoginActivity would.
 */
public class SignupFragmentSmsSignUpTest extends JobTest {

    /**
     * commitNow makes sure the fragment's view exists when it is returned.
     */
    static View open(Fragment fragment) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.getSupportFragmentManager().beginTransaction().replace(R.id.frame_signup, fragment).commitNow();
        return fragment.getView();
    }

    static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /** The SMS was sent: the code dialog opens, the member types the code and taps done. */
    static PhoneAuthOptions codeSentAndTyped(String code) {
        PhoneAuthOptions sms = FirebaseAuth.getInstance().getPhoneVerification();
        // The app is told the code was sent. The verification id is built from the phone number
        // the app asked for.
        sms.getCallbacks().onCodeSent("verification-" + sms.getPhoneNumber(), new PhoneAuthProvider.ForceResendingToken());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return sms;
    }

    /**
     * The member asks for the SMS again (the resend carries the token of the first one), then the
     * number is verified without a code and Firebase signs the member in.
     */
    static void codeResentThenVerifiedInstantly(String verificationId, String code, String firebaseId) {
        PhoneAuthProvider.ForceResendingToken token = new PhoneAuthProvider.ForceResendingToken();
        FirebaseAuth.getInstance().getPhoneVerification().getCallbacks().onCodeSent(verificationId, token);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        PhoneAuthOptions resent = FirebaseAuth.getInstance().getPhoneVerification();
        // The resend must carry the token from the last code sent.
        assertSame(token, resent.getForceResendingToken());

        resent.getCallbacks().onVerificationCompleted(PhoneAuthProvider.getCredential(verificationId, code));
        FirebaseAuth.getInstance().completeSignIn(new FirebaseUser(resent.getPhoneNumber(), firebaseId));
    }

    @Test
    public void phoneCodeThenRegisterLogsIn() {
        // This e-mail address is registered already, so the first sign-up is refused.
        server.addUser("i9-taken@mail.example", "081239000031", "secret1", "Taken Member", 0, "1990-01-01");
        View view = open(new SignupFragment());
        type(view, R.id.txt_signup_email, "i9-taken@mail.example");
        type(view, R.id.txt_signup_tel, "081239000032");
        type(view, R.id.txt_signup_password, "secret1");
        view.findViewById(R.id.submit_signup).performClick();

        PhoneAuthOptions sms = codeSentAndTyped("123456");
        // The leading 0 of 081239000032 is replaced by +62.
        assertEquals("+6281239000032", sms.getPhoneNumber());
        FirebaseAuth.getInstance().completeSignIn(new FirebaseUser(sms.getPhoneNumber(), "firebase-id-32"));
        TextView error = view.findViewById(R.id.signup_error);
        waitUntil(() -> "This e-mail address is already registered".equals(error.getText().toString()));
        // Firebase signed in, but the refused registration leaves the member logged out.
        assertFalse(Utils.isAuthenticated());

        // Another e-mail: the number is verified already, so no second SMS is asked for.
        type(view, R.id.txt_signup_email, "i9-sms@mail.example");
        view.findViewById(R.id.submit_signup).performClick();
        waitUntil(Utils::isAuthenticated);
        // The username is the e-mail's local part with the hyphen dropped: i9-sms becomes i9sms.
        assertEquals("i9sms", Utils.getUserName());
        // It is still the same verification, so no new SMS was requested.
        assertSame(sms, FirebaseAuth.getInstance().getPhoneVerification());
    }

    @Test
    public void aResentCodeThenAnInstantVerificationRegisters() {
        View view = open(new SignupFragment());
        type(view, R.id.txt_signup_email, "i9-instant@mail.example");
        type(view, R.id.txt_signup_tel, "081239000033");
        type(view, R.id.txt_signup_password, "secret1");
        view.findViewById(R.id.submit_signup).performClick();

        codeResentThenVerifiedInstantly("verification-33", "333333", "firebase-id-33");
        waitUntil(Utils::isAuthenticated);
        // i9-instant becomes i9instant, the same rule as for i9-sms.
        assertEquals("i9instant", Utils.getUserName());
    }
}
