package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.util.Date;

@Config(shadows = MainActivityAdIdTest.PlayServicesAdId.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class MainActivityAdIdTest extends JobTest {

    /** Stands in for Google Play services' advertising-id service, which the test device lacks. */
    @Implements(AdvertisingIdClient.class)
    public static class PlayServicesAdId {
        static String id = "38400000-8cf0-11bd-b23e-10b96e40000d";

        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info(id, false);
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void acceptedTrackingSendsTheAdvertisingIdOnceADay() {
        PlayServicesAdId.id = "38400000-8cf0-11bd-b23e-10b96e40000d";
        String member = logInNewMember();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> PlayServicesAdId.id.equals(server.adsId(member)));
        waitUntil(() -> today().equals(MyApplication.readFromPreferences("adidUpdatedDate", "")));
        assertEquals("1", MyApplication.readFromPreferences("statusRenneriaCookieTracking", ""));

        // the same day: not sent again
        PlayServicesAdId.id = "38400000-8cf0-11bd-b23e-10b96e40000e";
        Robolectric.buildActivity(MainActivity.class).setup();
        runFor(1500);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", server.adsId(member));

        // a day later: sent again
        MyApplication.saveToPreferences("adidUpdatedDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86_400_000L)));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> PlayServicesAdId.id.equals(server.adsId(member)));
    }

    @Test
    public void refusedTrackingSendsNothing() {
        String member = logInNewMember();
        server.setCookieStatus(member, "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "0".equals(MyApplication.readFromPreferences("statusRenneriaCookieTracking", "")));
        runFor(1500);
        assertNull(server.adsId(member));
        assertEquals("", MyApplication.readFromPreferences("adidUpdatedDate", ""));
    }
}
