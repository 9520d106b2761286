/*
 * Opens the reward screen with 30 points and a next start time. It checks the points label, checks
 * that the time is shown as hours and minutes, and checks that the close button finishes the
 * screen.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AdsVideoRewardActivityTest extends JobTest {

    @Test
    public void showsTheRewardAndCloses() {
        Intent reward = new Intent(RuntimeEnvironment.getApplication(), AdsVideoRewardActivity.class)
                .putExtra("point", 30).putExtra("beginNextTimeZone", "14:00:00+07:00");
        // setup runs create, start and resume, so the views are filled before the checks.
        AdsVideoRewardActivity screen = Robolectric.buildActivity(AdsVideoRewardActivity.class, reward).setup().get();
        assertEquals("30 " + screen.getString(R.string.title_pointNumber), screen.<TextView>findViewById(R.id.point_plus).getText().toString());
        // The seconds and the "+07:00" offset are dropped, so "14:00:00+07:00" is shown as
        // "14:00".
        assertEquals("14:00", screen.<TextView>findViewById(R.id.next_begin_time).getText().toString());
        screen.findViewById(R.id.btnClose).performClick();
        assertTrue(screen.isFinishing());
    }
}
