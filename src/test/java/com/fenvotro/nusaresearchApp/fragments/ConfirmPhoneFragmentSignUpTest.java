package com.fenvotro.nusaresearchApp.fragments;

import static com.fenvotro.nusaresearchApp.fragments.SignupFragmentSmsSignUpTest.codeSentAndTyped;
import static com.fenvotro.nusaresearchApp.fragments.SignupFragmentSmsSignUpTest.open;
import static com.fenvotro.nusaresearchApp.fragments.SignupFragmentSmsSignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A social account confirms its phone natively. No caller opens ConfirmPhoneFragment (the social
 * sign-up goes to the web view), so the test opens it in LoginActivity's sign-up frame.
 */
public class ConfirmPhoneFragmentSignUpTest extends JobTest {

    @Test
    public void confirmedPhoneRegistersSocialAccountAndOpensHome() {
        View view = open(ConfirmPhoneFragment.newInstance("i9-confirm@mail.example", "fb-uid-41", "fb"));
        assertFalse(view.findViewById(R.id.txt_confirm_email).isEnabled());
        type(view, R.id.txt_confirm_tel, "081239000041");
        type(view, R.id.txt_confirm_pass, "secret1");
        type(view, R.id.txt_confirm_retype_pass, "secret2");
        view.findViewById(R.id.submit_confirm_phone).performClick();
        TextView error = view.findViewById(R.id.confirm_phone_error);
        assertEquals(view.getContext().getString(R.string.message_pass_not_match), error.getText().toString());

        type(view, R.id.txt_confirm_retype_pass, "secret1");
        view.findViewById(R.id.submit_confirm_phone).performClick();
        PhoneAuthOptions sms = codeSentAndTyped("654321");
        assertEquals("+6281239000041", sms.getPhoneNumber());
        FirebaseAuth.getInstance().completeSignIn(new FirebaseUser(sms.getPhoneNumber(), "firebase-id-41"));

        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("i9confirm", Utils.getUserName());
    }

    @Test
    public void aResentCodeThenAnInstantVerificationRegistersTheAccount() {
        View view = open(ConfirmPhoneFragment.newInstance("i9-instant@mail.example", "fb-uid-42", "fb"));
        type(view, R.id.txt_confirm_tel, "081239000042");
        type(view, R.id.txt_confirm_pass, "secret1");
        type(view, R.id.txt_confirm_retype_pass, "secret1");
        view.findViewById(R.id.submit_confirm_phone).performClick();

        // the member asks for the SMS again: the resend carries the token of the first one
        PhoneAuthProvider.ForceResendingToken token = new PhoneAuthProvider.ForceResendingToken();
        FirebaseAuth.getInstance().getPhoneVerification().getCallbacks().onCodeSent("verification-42", token);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        PhoneAuthOptions resent = FirebaseAuth.getInstance().getPhoneVerification();
        assertSame(token, resent.getForceResendingToken());

        // the number is then verified without a code
        resent.getCallbacks().onVerificationCompleted(PhoneAuthProvider.getCredential("verification-42", "424242"));
        FirebaseAuth.getInstance().completeSignIn(new FirebaseUser(resent.getPhoneNumber(), "firebase-id-42"));
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("i9instant", Utils.getUserName());
    }
}
