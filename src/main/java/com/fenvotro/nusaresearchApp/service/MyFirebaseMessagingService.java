/*
 * Receives Firebase Cloud Messaging data messages and turns their fields into a notification that
 * opens MainActivity, keeping a survey counter and message history in shared preferences through
 * MyApplication. onMessageReceived reads the data map into strings and picks a notification id and
 * survey flags from the "type" field. It then calls sendNotification, which builds the intent, the
 * channel and the notification style, and posts it. The fields id, context and numberOfNewSurvey
 * are set in onMessageReceived and read by sendNotification, so that order of calls is required.
 * onNewToken only records whether registration completed.
 */
package com.fenvotro.nusaresearchApp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Used for both the builder and the created channel; the two must match for the notification
     * to be posted on this channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "951001";
    /**
     * Set to 0 for survey types and to 1 for other types; passed to notify and saved to
     * preferences at the end of sendNotification.
     */
    private int id = 0;
    private Context context;
    /**
     * Survey count loaded from and saved to Keys.NUMBER_SURVEY; it also drives the badge and the
     * grouped title.
     */
    private int numberOfNewSurvey;

    /**
     * Called when the FCM token is generated or updated.
     */
    @Override
    public void onNewToken(final String token) {

        //Resetting the registration flag in shared preferences
        MyApplication.saveToPreferences(Keys.REGISTRATION_COMPLETE, false);

        //Registration is complete only when a non-empty token was received
        MyApplication.saveToPreferences(Keys.REGISTRATION_COMPLETE, !token.equals(""));
    }

    /**
     * Called when message is received.
     *
     * @param message FCM message received.
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);

        // getData yields a string map, so each field is read as a string; the Utils.contains
        // checks leave absent fields at the empty defaults below.
        JSONObject object = new JSONObject(message.getData());

        // Stored in the field so sendNotification can build the intent and update preferences with
        // it.
        context = MyApplication.getAppContext();

        String serverMessage = "";
        String title = "";
        String type = "";
        String url = "";
        String notiId = "";
        boolean isSingleSurvey = false;

        try {
            if (Utils.contains(object, "message")) serverMessage = object.getString("message");
            if (Utils.contains(object, "title")) title = object.getString("title");
            if (Utils.contains(object, "type")) type = object.getString("type");
            if (Utils.contains(object, "url")) url = object.getString("url");
            if (Utils.contains(object, "notiId")) notiId = object.getString("notiId");

            // Example: type "public" with id "42" sets id to 0, raises the stored count from 3 to
            // 4, and builds the survey URL ending in "/sid/42". "tracking" returns before any
            // counter change or notification, and unknown or empty types use id 1.
            switch (type) {
                case "tracking":
                    return;
                case "private":
                case "public":
                    id = 0;
                    isSingleSurvey = true;
                    numberOfNewSurvey = MyApplication.readFromPreferences(Keys.NUMBER_SURVEY, 0);
                    numberOfNewSurvey++;
                    MyApplication.saveToPreferences(Keys.NUMBER_SURVEY, numberOfNewSurvey);
                    // getString("id") throws if the payload has no "id", which jumps to the catch;
                    // by then the incremented count has already been saved.
                    url = "https://panel.example/public/survey/notified-survey/sid/" + object.getString("id");
                    break;
                default:
                    id = 1;
            }

            sendNotification(title, serverMessage, type, url, isSingleSurvey, notiId);

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors are reported to Crashlytics instead of being thrown, and no
            // notification is shown for that message.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void sendNotification(final String title, final String message, final String type, final String url, final boolean isSingleSurvey, final String notiId) {
        if (numberOfNewSurvey <= 1 && (type.equals("private") || type.equals("public")) && !isSingleSurvey) {
            return;
        }

        // PendingIntent request code: 2 for single surveys, 1 for news, 0 otherwise. With
        // FLAG_UPDATE_CURRENT, a pending intent with the same code gets its extras replaced by the
        // newer ones.
        int requestId = 0;
        Intent resultIntent = new Intent(context, MainActivity.class);

        String[] notiMessages = {};
        switch (type) {
            case "private":
            case "public":
                if (isSingleSurvey) {
                    resultIntent.putExtra("singleSurvey", true);
                    requestId = 2;
                }

                resultIntent.putExtra("drawer", "survey");
                resultIntent.putExtra("title", message);

                // Newline-joined history of survey messages; it is split before appending, so
                // notiMessages holds only earlier lines and the current message is added to the
                // inbox separately.
                String currentNoti = MyApplication.readFromPreferences(Keys.CURRENT_NOTI_MESSAGE, "");

                if (!isSingleSurvey) {
                    notiMessages = currentNoti.split("\n");
                    currentNoti += "\n" + message;
                    MyApplication.saveToPreferences(Keys.CURRENT_NOTI_MESSAGE, currentNoti);
                }

                break;
            case "news":
                requestId = 1;
                resultIntent.putExtra("drawer", "news");
                resultIntent.putExtra("title", message);
                break;
        }
        // Runs after the switch, so whenever url is non-null the "title" extra set above is
        // replaced by the notification title.
        if (url != null) {
            resultIntent.putExtra("url", url);
            resultIntent.putExtra("title", title);
        }

        resultIntent.putExtra("notiId", notiId);

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android 12 and later require PendingIntents to declare mutability, so FLAG_IMMUTABLE is
        // added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pending = PendingIntent.getActivity(context, requestId, resultIntent, flags);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon_notification)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pending);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        builder.setChannelId(NOTIFICATION_CHANNEL_ID);

        // Runs on every notification; creating a channel whose id already exists keeps the
        // settings the user has changed.
        notificationManager.createNotificationChannel(notificationChannel);

        // Three display paths. Non-survey types show big text under id. Single surveys always post
        // under id 2, so each new one replaces the last. Grouped surveys show an inbox list only
        // when the count is above 1.
        if (!type.equals("private") && !type.equals("public")) {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(message);
            bigText.setBigContentTitle(title);
            builder.setStyle(bigText);

            Notification notification = builder.build();
            notificationManager.notify(id, notification);
        } else if (isSingleSurvey) {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(message);
            bigText.setBigContentTitle(title);
            builder.setStyle(bigText);

            Notification notification = builder.build();
            notificationManager.notify(2, notification);
        } else {
            if (numberOfNewSurvey > 1) {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (String notiMessage : notiMessages) {
                    inboxStyle.addLine(notiMessage);
                }
                inboxStyle.addLine(message);
                builder.setStyle(inboxStyle);
                builder.setNumber(numberOfNewSurvey);
                // Example: with numberOfNewSurvey at 4, the count 4 is put into this title in
                // place of the message's own title.
                builder.setContentTitle(String.format("Anda memiliki %s survei terbaru", numberOfNewSurvey));

                Notification notification = builder.build();
                notificationManager.notify(id, notification);
            }
        }

        // Also runs for news, where numberOfNewSurvey keeps whatever value this service instance
        // last stored in it, starting at 0.
        Utils.setBadge(getApplicationContext(), numberOfNewSurvey);

        HashMap<String, Object> data = new HashMap<>();
        data.put("notiId", notiId);
        data.put("isRespondedNoti", false);

        // Runs on every path past the early return, including the grouped branch that posts
        // nothing when the count is 1.
        MyApplication.updateCountingNotifed(context, data);

        // The notification id is stored as a String, not an int, apart from the registration "id".
        MyApplication.saveToPreferences("notificationId", String.valueOf(id));
    }
}
