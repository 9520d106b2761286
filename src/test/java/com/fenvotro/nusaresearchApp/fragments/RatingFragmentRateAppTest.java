/*
 * Checks the rating box that the home page shows to a member with a hundred points: five stars
 * send the rating and open the store page, three stars send it without the store, and no star is
 * refused with a snackbar. The "isRating" preference records that a rating was sent, so each test
 * checks it after the rating is sent or refused. openRating sets main and returns the
 * RatingFragment found in R.id.rating, and rate fills in the stars and comment and presses send.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class RatingFragmentRateAppTest extends JobTest {

    /**
     * Set by openRating; the tests read strings and views through it.
     */
    private MainActivity main;
    /**
     * Used to check that no activity was started after a three-star rating.
     */
    private final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());

    /** A member with a hundred points opens the app and the drawer, then goes home, where a rating is asked for. */
    private RatingFragment openRating() {
        server.givePoints(logInNewMember(), 100, "Survey", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the drawer shows the member's points as it opens
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer stores the member's points; once they read 100, the rating box is still
        // absent until the member goes home.
        waitUntil(() -> MyApplication.readFromPreferences("currentPoint", 0) == 100);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.rating));
        choose(main, R.id.drawer_home);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.rating) instanceof RatingFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.rating).getView() != null);
        forgetStarted();
        return (RatingFragment) main.getSupportFragmentManager().findFragmentById(R.id.rating);
    }

    /**
     * Sets the stars and the comment before pressing send, so the fragment reads both when it
     * sends.
     */
    private static void rate(RatingFragment rating, int stars, String comment) {
        ((RatingBar) rating.requireView().findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) rating.requireView().findViewById(R.id.txtComment)).setText(comment);
        rating.requireView().findViewById(R.id.sendRating).performClick();
    }

    @Test
    public void fiveStarsArePostedAndOpenTheStorePage() {
        RatingFragment rating = openRating();
        rate(rating, 5, "Great app");
        waitUntil(() -> MyApplication.readFromPreferences("isRating", false));
        Intent store = nextScreen();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page address is built from the app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertEquals(main.getString(R.string.success_rating_submit_play_store), ShadowToast.getTextOfLatestToast());
        // After a five-star rating the fragment has removed itself.
        assertFalse(rating.isAdded());
    }

    @Test
    public void threeStarsArePostedWithoutTheStore() {
        RatingFragment rating = openRating();
        rate(rating, 3, "");
        // The label under the bar is the rating array entry at the star count, here element 3 for
        // three stars.
        assertEquals(main.getResources().getStringArray(R.array.rating)[3],
                ((TextView) rating.requireView().findViewById(R.id.tvRating)).getText().toString());
        waitUntil(() -> main.getString(R.string.success_rating_submit).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyApplication.readFromPreferences("isRating", false));
        // Half a second of main looper time lets any delayed start run; none must follow a
        // three-star rating.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void noStarIsRefusedAndTappingOutsideCloses() {
        RatingFragment rating = openRating();
        // Send is pressed with no stars set.
        rating.requireView().findViewById(R.id.sendRating).performClick();
        // Idling the main looper lets the snackbar appear before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView message = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.error_choose_star), message.getText().toString());
        assertFalse(MyApplication.readFromPreferences("isRating", false));

        // Tapping the body outside the box closes it without sending a rating.
        rating.requireView().findViewById(R.id.bodyLayout).performClick();
        waitUntil(() -> !rating.isAdded());
        assertFalse(MyApplication.readFromPreferences("isRating", false));
    }
}
