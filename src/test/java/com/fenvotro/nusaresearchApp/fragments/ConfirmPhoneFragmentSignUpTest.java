/*
 * Tests the native phone confirmation that lets a social-login account finish signing up.
 * ConfirmPhoneFragment is given the account's e-mail, id and provider, and the phone, password and
 * retyped password are typed in. The SMS steps reuse helpers from SignupFragmentSmsSignUpTest: one
 * captures the verification request and types a code, and one resends the code and then verifies
 * at once. Success is shown by the next screen being MainActivity and by the stored user name.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static com.fenvotro.nusaresearchApp.fragments.SignupFragmentSmsSignUpTest.codeResentThenVerifiedInstantly;
import static com.fenvotro.nusaresearchApp.fragments.SignupFragmentSmsSignUpTest.codeSentAndTyped;
import static com.fenvotro.nusaresearchApp.fragments.SignupFragmentSmsSignUpTest.open;
import static com.fenvotro.nusaresearchApp.fragments.SignupFragmentSmsSignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthOptions;

import org.junit.Test;

/**
 * A social account confirms its phone natively. No caller opens ConfirmPhoneFragment (the social
 * sign-up goes to the web view), so the test opens it in LoginActivity's sign-up frame.
 */
public class ConfirmPhoneFragmentSignUpTest extends JobTest {

    @Test
    public void confirmedPhoneRegistersSocialAccountAndOpensHome() {
        View view = open(ConfirmPhoneFragment.newInstance("i9-confirm@mail.example", "fb-uid-41", "fb"));
        // The e-mail comes from the social account and cannot be edited.
        assertFalse(view.findViewById(R.id.txt_confirm_email).isEnabled());
        type(view, R.id.txt_confirm_tel, "081239000041");
        type(view, R.id.txt_confirm_pass, "secret1");
        type(view, R.id.txt_confirm_retype_pass, "secret2");
        view.findViewById(R.id.submit_confirm_phone).performClick();
        TextView error = view.findViewById(R.id.confirm_phone_error);
        // Mismatched passwords are refused on the device, before any SMS is requested.
        assertEquals(view.getContext().getString(R.string.message_pass_not_match), error.getText().toString());

        type(view, R.id.txt_confirm_retype_pass, "secret1");
        view.findViewById(R.id.submit_confirm_phone).performClick();
        PhoneAuthOptions sms = codeSentAndTyped("654321");
        // The local number is sent in international form: the leading 0 of 081239000041 becomes
        // +62, giving +6281239000041.
        assertEquals("+6281239000041", sms.getPhoneNumber());
        // Completes the phone sign-in as a verified user, which lets the fragment register the
        // account.
        FirebaseAuth.getInstance().completeSignIn(new FirebaseUser(sms.getPhoneNumber(), "firebase-id-41"));

        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The stored user name is the e-mail's local part without its hyphen: i9-confirm becomes
        // i9confirm.
        assertEquals("i9confirm", Utils.getUserName());
    }

    @Test
    public void aResentCodeThenAnInstantVerificationRegistersTheAccount() {
        View view = open(ConfirmPhoneFragment.newInstance("i9-instant@mail.example", "fb-uid-42", "fb"));
        type(view, R.id.txt_confirm_tel, "081239000042");
        type(view, R.id.txt_confirm_pass, "secret1");
        type(view, R.id.txt_confirm_retype_pass, "secret1");
        view.findViewById(R.id.submit_confirm_phone).performClick();

        // Covers the path where a resent code is followed by automatic verification, with no code
        // typed; the account is still registered and home opens.
        codeResentThenVerifiedInstantly("verification-42", "424242", "firebase-id-42");
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("i9instant", Utils.getUserName());
    }
}
