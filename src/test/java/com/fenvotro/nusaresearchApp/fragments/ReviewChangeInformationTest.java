/*
 * Checks the page reached from the profile's change-information menu, choice 1, where a member
 * changes the full name and phone. A new name is sent for review and comes back locked with an
 * in-review message, while a new phone shows at once; an unchanged form, a phone another member
 * holds and a one-letter name are refused. Going back right after a successful submit must leave
 * the member on the change-information menu.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.fenvotro.nusaresearchApp.R;

import org.junit.Test;

import java.time.Duration;

/** J23: change the full name (reviewed) and the phone number, from the profile's change-information menu. */
public class ReviewChangeInformationTest extends ProfileScreenTest {

    /**
     * Needs a logged-in member; a non-empty full name field means the page has loaded its current
     * values.
     */
    private void openReview() {
        openProfile();
        shadowOf(main).clickMenuItem(R.id.mn_change_information);
        chooseChangeInfo(1);
        waitForScreen(ReviewChangeInformation.class);
        waitUntil(() -> ((EditText) find(R.id.info_fullname)).length() > 0);
    }

    /**
     * The field must be an EditText on the current page, or the cast throws.
     */
    private EditText field(int id) {
        return (EditText) find(id);
    }

    @Test
    public void memberSendsANewNameForReviewAndANewPhone() throws Exception {
        logInNewMember();
        openReview();
        field(R.id.info_fullname).setText("Budi Baru");
        field(R.id.info_cellphonenumber).setText("081299990001");
        find(R.id.submit).performClick();
        waitForSnackbar(main.getString(R.string.message_updated_review));
        // A successful submit closes the page and returns to the change-information menu.
        waitUntil(() -> screen() instanceof ChangeInfoFragment);

        // the name now waits for review: it is shown locked, the phone is taken at once (once the
        // app's 2-second cache of the profile has run out)
        Thread.sleep(3100);
        // The menu is still shown, so choice 1 opens the page again with the profile read afresh.
        chooseChangeInfo(1);
        waitForScreen(ReviewChangeInformation.class);
        waitUntil(() -> field(R.id.info_fullname).getText().toString().equals("Budi Baru"));
        // A name in review comes back disabled, with the in-review message shown.
        assertFalse(field(R.id.info_fullname).isEnabled());
        assertEquals(View.VISIBLE, find(R.id.message_fullname_inreview).getVisibility());
        assertEquals("081299990001", field(R.id.info_cellphonenumber).getText().toString());
    }

    @Test
    public void unchangedOrTakenValuesAreRefused() {
        // Another member already holds 081299990002, so typing that number must be refused as
        // taken.
        server.addUser("holder@mail.example", "081299990002", "secret1", "Holder", 0, "1980-05-05");
        logInNewMember();
        openReview();
        // Submitting the values as loaded counts as no change.
        find(R.id.submit).performClick();
        waitForSnackbar(main.getString(R.string.error_not_change_update_profile));

        field(R.id.info_cellphonenumber).setText("081299990002");
        find(R.id.submit).performClick();
        TextInputLayout phone = (TextInputLayout) find(R.id.til_info_cellphonenumber);
        // String.valueOf turns a missing error into "null", so the comparison never throws while
        // waiting.
        waitUntil(() -> "This phone number is already used".equals(String.valueOf(phone.getError())));
        // A refused submit leaves the member on the same page.
        assertTrue(screen() instanceof ReviewChangeInformation);
    }

    @Test
    public void aRevertedNameIsNotSentAgainAndBackRightAfterASubmitStaysBack() {
        logInNewMember();
        openReview();
        String name = field(R.id.info_fullname).getText().toString();
        // A one-letter name fails the full-name check.
        field(R.id.info_fullname).setText("B");
        find(R.id.submit).performClick();
        waitUntil(() -> "Please enter your full name".equals(String.valueOf(error(R.id.til_info_fullname))));
        // With the original name typed back, the form is unchanged again and is refused rather
        // than sent.
        field(R.id.info_fullname).setText(name);
        find(R.id.submit).performClick();
        waitForSnackbar(main.getString(R.string.error_not_change_update_profile));

        // the member goes back before the screen closes itself
        field(R.id.info_fullname).setText("Budi Baru");
        find(R.id.submit).performClick();
        waitForSnackbar(main.getString(R.string.message_updated_review));
        // The member pops the page right after the success message, before it closes itself.
        main.getSupportFragmentManager().popBackStackImmediate();
        // Three seconds of main looper time let any delayed close run; the screen must still be
        // the menu afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen() instanceof ChangeInfoFragment);
    }
}
