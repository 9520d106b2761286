/*
 * Checks that MainActivity reports the device's advertising ID to the server at most once per
 * calendar day, and only while the member's cookie-tracking status is accepted. The day is stored
 * under adidUpdatedDate as a yyyy-MM-dd string and compared with today(). runFor waits for a fixed
 * span, so that a send that should not happen has time to show up before the count is checked.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivityAdIdTest extends JobTest {

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void acceptedTrackingSendsTheDevicesAdvertisingIdOnceADay() throws Exception {
        // Read before the activity starts, so the test compares against the same ID that the app
        // will fetch.
        String deviceId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        String member = logInNewMember();
        // sent[0] is read below as the number of update-ads-id calls seen so far.
        int[] sent = answers("cookie-tracking/update-ads-id");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> deviceId.equals(server.adsId(member)));
        waitUntil(() -> today().equals(MyApplication.readFromPreferences("adidUpdatedDate", "")));
        assertEquals("1", MyApplication.readFromPreferences("statusRenneriaCookieTracking", ""));
        assertEquals(1, sent[0]);

        // the same day: not sent again
        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives a send that should not happen 1.5 seconds to arrive before the count is checked
        // again.
        runFor(1500);
        assertEquals(1, sent[0]);

        // a day later: sent again
        MyApplication.saveToPreferences("adidUpdatedDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86_400_000L)));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> sent[0] == 2);
    }

    @Test
    public void refusedTrackingSendsNothing() {
        String member = logInNewMember();
        server.setCookieStatus(member, "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "0".equals(MyApplication.readFromPreferences("statusRenneriaCookieTracking", "")));
        runFor(1500);
        assertNull(server.adsId(member));
        // An empty date shows that the refused path never recorded a send.
        assertEquals("", MyApplication.readFromPreferences("adidUpdatedDate", ""));
    }
}
