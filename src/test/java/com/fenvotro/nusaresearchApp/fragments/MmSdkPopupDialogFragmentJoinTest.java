/*
 * Drives the popup that offers the SDK, shown on a bare AppCompatActivity under Robolectric, and
 * follows each of its two buttons. showPopup sets the ignore flag before showing, so the dialog is
 * built with that button hidden or shown. Joining closes the popup and opens the policy dialog
 * through the platform fragment manager; agreeing there starts the settings screen and stores the
 * consent. Ignoring only records each refusal in preferences.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.SdkAppSideSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MmSdkPopupDialogFragmentJoinTest extends JobTest {

    /** Nothing in the app opens the popup: it is shown here on a plain screen. */
    private MmSdkPopupDialogFragment showPopup(AppCompatActivity activity, boolean ignorable) {
        MmSdkPopupDialogFragment popup = MmSdkPopupDialogFragment.newInstance();
        popup.activeBtnIgnore = ignorable;
        popup.show(activity.getSupportFragmentManager(), "mm sdk");
        // Without this flush the show transaction is still pending, and the callers' getDialog
        // calls would find no dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        return popup;
    }

    @Test
    public void joinAndAgreeActivatesTheSdkAndOpensItsSettings() {
        String user = logInNewMember();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MmSdkPopupDialogFragment popup = showPopup(activity, false);
        assertEquals(View.GONE, popup.getDialog().findViewById(R.id.ignore_mm_sdk_btn).getVisibility());

        popup.getDialog().findViewById(R.id.join_mm_sdk_btn).performClick();
        // The policy dialog is a platform fragment, so the platform manager is flushed and the
        // looper idled before it is looked up by tag; by then the support manager no longer holds
        // the popup.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("mm sdk"));
        MmSdkPolicyDialogFragment policy = (MmSdkPolicyDialogFragment) activity.getFragmentManager().findFragmentByTag("Policy Dialog");
        assertNotNull(policy);

        policy.getDialog().findViewById(R.id.agree_mm_sdk_btn).performClick();
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SdkAppSideSettingActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so true here can only come from a value the agree click wrote.
        assertTrue(MyApplication.readFromPreferences("mm_sdk_cookie_status", false));
        // The server learns of the activation asynchronously, so the test polls the member's
        // record until it reads "1".
        waitUntil(() -> "1".equals(server.mmSdkActive(user)));
    }

    @Test
    public void ignoreCountsEachRefusal() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Two rounds run on one activity: the stored count must read 1 after the first click and 2
        // after the second, so each refusal adds one rather than setting a flag.
        for (int times = 1; times <= 2; times++) {
            MmSdkPopupDialogFragment popup = showPopup(activity, true);
            popup.getDialog().findViewById(R.id.ignore_mm_sdk_btn).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            assertFalse(popup.isAdded());
            assertEquals(times, MyApplication.readFromPreferences("mm_sdk_cookie_times", 0));
        }
        // Each default here is the opposite of the expected result, which proves the status and
        // the time stamp were both written.
        assertFalse(MyApplication.readFromPreferences("mm_sdk_cookie_status", true));
        assertFalse(MyApplication.readFromPreferences("mm_sdk_cookie_updated_at", "").isEmpty());
    }
}
