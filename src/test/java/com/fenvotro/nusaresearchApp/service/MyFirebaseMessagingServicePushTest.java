/*
 * Robolectric tests for push messages received by MyFirebaseMessagingService and for the device
 * registration that goes with them. A message built from key/value pairs is delivered straight to
 * onMessageReceived, and the test reads the resulting notification from the shadow
 * NotificationManager. The survey test then follows the notification's saved intent through
 * MainActivity, DeepLinksHandleActivity and PubPriSurveyActivity. Server-side counters record that
 * a notification was shown and that it was opened. The last two tests check that the device id is
 * stored in preferences after registration and cleared at logout, and that a token refresh
 * registers the device.
 */
package com.fenvotro.nusaresearchApp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.DeepLinksHandleActivity;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.activities.PubPriSurveyActivity;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.fragments.WebViewFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyFirebaseMessagingServicePushTest extends JobTest {
    /**
     * Robolectric's application, used to reach the notification service and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException
     * when i + 1 is read.
     */
    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("000000000000@fcm.googleapis.com");
        // The step of 2 takes one key and its value on each pass.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void surveyNotificationIsConfirmedAndItsTapOpensTheSurvey() {
        logInNewMember();
        boolean[] checked = {false};
        // Registration is finished before the message arrives, and the callback flag is waited on
        // so it is complete first.
        MyApplication.finishRegisterStatic(app, new com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback() {
            public void onSuccess(org.json.JSONObject response) { checked[0] = true; }
            public void onError(com.android.volley.VolleyError error) { throw new AssertionError(error); }
        });
        waitUntil(() -> checked[0]);

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message(
                "type", "public", "id", "101", "title", "New survey", "message", "Daily shopping habits", "notiId", "77"));
        // Survey messages post under notification id 2; the news and other messages in the next
        // test use id 1.
        Notification shown = shadowOf(notifications()).getNotification(2);
        assertEquals("New survey", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Daily shopping habits", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID, shown.getChannelId());
        // The first counter for notiId 77 rises once the notification is shown; the second rises
        // later, after the tap.
        waitUntil(() -> server.notificationCounts("77")[0] == 1);

        // the tap
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The saved content intent targets MainActivity, which passes the survey on as a deep link
        // to DeepLinksHandleActivity.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent link = nextScreen(DeepLinksHandleActivity.class);
        assertEquals("https://panel.example/public/survey/notified-survey/sid/101", link.getDataString());
        waitUntil(() -> server.notificationCounts("77")[1] == 1);

        Robolectric.buildActivity(DeepLinksHandleActivity.class, link).setup();
        Intent survey = nextScreen(PubPriSurveyActivity.class);
        // The deep link screen starts PubPriSurveyActivity with handlerType DO_SURVEY, which opens
        // the survey in a WebViewFragment.
        assertEquals(Keys.DO_SURVEY, survey.getStringExtra("handlerType"));

        PubPriSurveyActivity surveyScreen = Robolectric.buildActivity(PubPriSurveyActivity.class, survey).setup().get();
        waitUntil(() -> surveyScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_outer) instanceof WebViewFragment);
        // Survey 101 is public, so the screen takes the public title.
        assertEquals(app.getString(R.string.title_public), surveyScreen.getTitle().toString());
    }

    @Test
    public void eachMessageTypeHasItsNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A tracking message shows no notification, and its counters stay at zero.
        service.onMessageReceived(message("type", "tracking", "title", "t", "message", "m", "notiId", "1"));
        assertEquals(0, shadowOf(notifications()).size());

        service.onMessageReceived(message("type", "news", "title", "News", "message", "Read this", "notiId", "2"));
        // News posts under id 1, and its intent carries drawer set to "news".
        Notification news = shadowOf(notifications()).getNotification(1);
        assertEquals("News", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("news", shadowOf(news.contentIntent).getSavedIntent().getStringExtra("drawer"));

        // The other message also posts under id 1, so it replaces the news notification and the
        // count stays at 1.
        service.onMessageReceived(message("type", "other", "title", "Hello", "message", "Any text", "notiId", "3"));
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Hello", shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        // a survey message without its survey id shows nothing
        service.onMessageReceived(message("type", "private", "title", "S", "message", "m", "notiId", "4"));
        // A private message without an id posts nothing under id 2, and its counters stay at zero
        // like the tracking message.
        assertNull(shadowOf(notifications()).getNotification(2));
        // Only messages that showed a notification raise the first counter; notiId 3 reaches 1.
        waitUntil(() -> server.notificationCounts("3")[0] == 1);
        assertArrayEquals(new int[]{0, 0}, server.notificationCounts("1"));
        assertArrayEquals(new int[]{0, 0}, server.notificationCounts("4"));
    }

    @Test
    public void deviceIsRegisteredAndDeletedAtLogout() {
        logInNewMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device id reaches preferences once the registration request answers, so the test
        // waits for a non-empty value.
        waitUntil(() -> !MyApplication.readFromPreferences("id", "").isEmpty());
        String id = MyApplication.readFromPreferences("id", "");
        // The server holds the current Firebase token for that id.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.registeredDevice(id));

        // a notification shown meanwhile leaves the registration id alone
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message(
                "type", "public", "id", "101", "title", "New survey", "message", "m", "notiId", "5"));
        // Logging out from the drawer deletes the registration on the server and clears the stored
        // id.
        choose(main, R.id.drawer_logout);
        waitUntil(() -> server.registeredDevice(id) == null);
        assertTrue(MyApplication.readFromPreferences("id", "").isEmpty());
    }

    @Test
    public void refreshedTokenIsRegistered() {
        // registrationComplete is read right after the call with no wait, while the id arrives
        // later from the server.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertTrue(MyApplication.readFromPreferences("registrationComplete", false));
        waitUntil(() -> !MyApplication.readFromPreferences("id", "").isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.registeredDevice(MyApplication.readFromPreferences("id", "")));
    }
}
