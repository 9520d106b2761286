/*
 * Tests the e-mail change screen opened from the profile's e-mail row. The first submit sends the
 * new address and password; the second sends the six-digit code, which is read back from the mail
 * the test server last sent to that address.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotro.nusaresearchApp.R;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J24: change the e-mail address from the profile's e-mail row, with the code the server mails. */
public class ChangeEmailFragmentTest extends ProfileScreenTest {

    private void openChangeEmail() {
        openProfile();
        // The e-mail row of the profile opens this screen; no menu item is used.
        find(R.id.profile_email_layout).performClick();
        waitForScreen(ChangeEmailFragment.class);
    }

    private void submit(String email, String password, String code) {
        // A null argument leaves that field as it is, so the code step can send only the code
        // while the locked address and password stay filled.
        if (email != null) ((EditText) find(R.id.info_new_email)).setText(email);
        if (password != null) ((EditText) find(R.id.info_confirm_password)).setText(password);
        if (code != null) ((EditText) find(R.id.info_new_email_otp)).setText(code);
        find(R.id.submit).performClick();
    }

    @Test
    public void memberConfirmsTheNewAddressWithTheMailedCode() {
        logInNewMember();
        openChangeEmail();
        assertEquals(View.GONE, find(R.id.til_new_email_otp).getVisibility());
        submit("changed1@mail.example", "secret1", null);
        waitForSnackbar("A verification code has been sent to changed1@mail.example");
        // After the code is sent, the code field appears, the address and password are locked, and
        // the button's label changes to the confirm wording.
        assertEquals(View.VISIBLE, find(R.id.til_new_email_otp).getVisibility());
        assertFalse(find(R.id.info_new_email).isEnabled());
        assertFalse(find(R.id.info_confirm_password).isEnabled());
        assertEquals(main.getString(R.string.title_confirm_verify_code), ((TextView) find(R.id.submit)).getText().toString());

        // Picks a code sure to differ from the mailed one: "111111" if the mail holds "000000",
        // and "000000" otherwise.
        submit(null, null, "000000".equals(code("changed1@mail.example")) ? "111111" : "000000");
        waitForSnackbar("The verification code is wrong");
        assertTrue(screen() instanceof ChangeEmailFragment);

        submit(null, null, code("changed1@mail.example"));
        waitForSnackbar("Your e-mail address has been changed");
        waitUntil(() -> screen() instanceof ProfileFragment);
    }

    @Test
    public void aWrongPasswordGetsNoCode() {
        logInNewMember();
        openChangeEmail();
        submit("changed2@mail.example", "wrong1", null);
        waitForSnackbar("The password is wrong");
        assertEquals(View.GONE, find(R.id.til_new_email_otp).getVisibility());
        assertTrue(find(R.id.info_new_email).isEnabled());
    }

    private static String code(String address) {
        // Takes the first run of six digits in the last mail to the address, and fails the test if
        // there is none.
        Matcher m = Pattern.compile("(\\d{6})").matcher(server.lastMail(address));
        assertTrue(m.find());
        return m.group(1);
    }
}
