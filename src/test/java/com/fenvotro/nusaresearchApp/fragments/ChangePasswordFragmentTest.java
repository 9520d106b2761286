/*
 * Tests the password change screen opened from the profile menu. They cover a successful change
 * checked by logging in again, refusals made on the device and by the server, and a social-login
 * member without a password, whose screen hides the current-password field only after a later
 * account check answers. Helpers from the base class (logIn, error, answers, waitUntil) do the
 * logging in, error reading and waiting.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotro.nusaresearchApp.R;

import org.junit.Test;


/** J25: change the password from the profile menu. */
public class ChangePasswordFragmentTest extends ProfileScreenTest {

    /**
     * The menu item is mn_reset_pass; the fragment that opens is returned for callers that need
     * it.
     */
    private ChangePasswordFragment openChangePassword() {
        openProfile();
        shadowOf(main).clickMenuItem(R.id.mn_reset_pass);
        return waitForScreen(ChangePasswordFragment.class);
    }

    /**
     * All three fields are overwritten on each call, so earlier entries never carry over.
     */
    private void fill(String oldPass, String newPass, String retype) {
        ((EditText) find(R.id.txt_changepass_old_pass)).setText(oldPass);
        ((EditText) find(R.id.txt_changepass_new_pass)).setText(newPass);
        ((EditText) find(R.id.txt_changepass_retype_pass)).setText(retype);
    }

    @Test
    public void memberChangesThePasswordAndLogsInWithTheNewOne() {
        String userName = logInNewMember();
        openChangePassword();
        assertEquals(View.VISIBLE, find(R.id.til_changepass_old_pass).getVisibility());
        fill("secret1", "newsecret", "newsecret");
        save();
        waitForSnackbar(main.getString(R.string.title_changedPass));
        waitUntil(() -> !(screen() instanceof ChangePasswordFragment));

        // Logging in with the new password shows that the server stored it, not only that the
        // screen closed.
        logIn(userName, "newsecret");
    }

    @Test
    public void emptyDifferentOrWrongEntriesAreRefused() {
        logInNewMember();
        openChangePassword();
        // Saving with nothing entered marks each of the three fields with the same message.
        save();
        assertEquals(main.getString(R.string.message_enter_password), error(R.id.til_changepass_old_pass));
        assertEquals(main.getString(R.string.message_enter_password), error(R.id.til_changepass_new_pass));
        assertEquals(main.getString(R.string.message_enter_password), error(R.id.til_changepass_retype_pass));

        fill("secret1", "newsecret", "other");
        save();
        // A mismatch is not shown on the field. It goes to the separate message view below, which
        // becomes visible.
        assertNull(error(R.id.til_changepass_new_pass));
        TextView message = (TextView) find(R.id.txt_changepass_error);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(R.string.message_pass_not_match), message.getText().toString());
        // the keyboard's Done checks them as the save does
        ((EditText) find(R.id.txt_changepass_retype_pass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, message.getVisibility());

        // sent with the keyboard's Done: the server checks the current password
        fill("wrong1", "newsecret", "newsecret");
        ((EditText) find(R.id.txt_changepass_retype_pass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The server's refusal appears in the same message view as the mismatch, and the screen
        // stays open.
        waitUntil(() -> message.getText().toString().equals("The current password is wrong"));
        assertTrue(screen() instanceof ChangePasswordFragment);
    }

    @Test
    public void aMemberWithoutPasswordSavesOrLeavesBeforeTheAccountCheck() throws InterruptedException {
        // The member is created through Facebook login, so the account has no password.
        logInFacebookMember("nopassword@mail.example", "081299990021", "No Password", "fb-token-21");
        openProfile();

        // until the check answers (the profile's is more than 2 seconds old), the old password
        // shows and is asked for
        Thread.sleep(3100);
        shadowOf(main).clickMenuItem(R.id.mn_reset_pass);
        // Running the pending transaction creates the screen at once, so save is pressed before
        // the account check has answered and the current-password field is still required.
        main.getSupportFragmentManager().executePendingTransactions();
        save();
        assertEquals(main.getString(R.string.message_enter_password), error(R.id.til_changepass_old_pass));
        // When /user/me answers, the field is hidden for a member without a password.
        waitUntil(() -> find(R.id.til_changepass_old_pass).getVisibility() == View.GONE);

        // gone before it answers
        main.getSupportFragmentManager().popBackStackImmediate();
        // Waiting past the age limit again makes the next screen start a fresh check, which is
        // counted from here on.
        Thread.sleep(3100);
        int[] checked = answers("/user/me");
        ChangePasswordFragment gone = new ChangePasswordFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_outer, gone).commitNow();
        // Added and removed at once, the screen is gone before the check answers; waiting for that
        // answer makes sure the late reply is handled.
        main.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        waitUntil(() -> checked[0] > 0);
    }
}
