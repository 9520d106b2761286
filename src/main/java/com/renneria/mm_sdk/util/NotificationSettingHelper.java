/*
 * apply passes through its gates in order: the notification feature is enabled, fewer
 * notifications have been shown than the server's limit, a permitted feature needs a device
 * setting that is off, and the app may post notifications. Only then does it create the channel,
 * post a notification that opens MMSettingActivity, and increase the stored count. The count lives
 * in PreferenceStore, so the limit holds across restarts.
 */
package com.renneria.mm_sdk.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renneria.mm_sdk.R;
import com.renneria.mm_sdk.activity.MMSettingActivity;
import com.renneria.mm_sdk.common.MMSDKManager.SettingStatus;
import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.db.SdkSettingDao;

/**
 * 設定を促す通知の表示クラス.
 *
 * 許可済みの機能に必要な端末の設定 (Bluetooth、使用状況へのアクセス、位置情報、Google Play services) が
 * オフなら、設定画面を開く通知を表示する. 表示回数はSDK設定の通知回数まで.
 */
public final class NotificationSettingHelper {

    private static final String CHANNEL_ID = "mmsdk_setting";

    /**
     * A fixed ID, so each new notification replaces the one before it.
     */
    private static final int NOTIFICATION_ID = 1001;

    private NotificationSettingHelper() {
    }

    /**
     * 必要なら設定を促す通知を表示する.
     */
    public static void apply() {
        final Context context = SdkCore.getApplicationContext();
        if (!SdkCore.isNotificationEnable()) {
            return;
        }

        // When the setting is missing, the limit is 0 and nothing is ever shown. With a limit of 3
        // and a stored count of 3, apply stops here.
        final long notificationTimes = SdkCore.getSdkSetting().getLong(SdkSettingDao.Properties.NotificationSettingNotificationTimes.name, 0);
        final int notifiedTimes = PreferenceStore.getNotifiedTimes(context);
        if (notifiedTimes >= notificationTimes) {
            MMLog.d("notified " + notifiedTimes + " of " + notificationTimes + " times.");
            return;
        }

        // Returning here leaves the count unchanged, so skipped runs do not use up the limit.
        if (!isSettingRequired() || !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }

        // Notification channels exist only from API 26. Creating a channel whose ID already exists
        // is allowed, so this can run on every apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.mm_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // NEW_TASK is needed because the activity is started from the application context, outside
        // any activity.
        final Intent intent = new Intent(context, MMSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Auto-cancel removes the notification once it is tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.mm_notification_setting_title))
                .setContentText(context.getString(R.string.mm_notification_setting_message))
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags))
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());

        // The count is increased only after the notify call.
        PreferenceStore.setNotifiedTimes(context, notifiedTimes + 1);
    }

    /**
     * 許可済みの機能に必要な端末の設定がオフか.
     */
    private static boolean isSettingRequired() {
        // Returns at the first match. Beacon info needs Bluetooth, and app task info needs usage
        // access.
        if (SdkCore.isBeaconInfoEnable() && SdkCore.isBeaconInfoOptInAllowed()
                && SdkCore.getBluetoothSettingStatus() == SettingStatus.OFF) {
            return true;
        }
        if (SdkCore.isAppTaskEnable() && SdkCore.isAppTaskInfoOptInAllowed()
                && SdkCore.getUsageStatusPermissionSettingStatus() == SettingStatus.OFF) {
            return true;
        }
        // Any of the three location-based features, if both enabled and allowed, makes the
        // location setting, the location permission and Google Play services required.
        final boolean usesLocation = (SdkCore.isLocationInfoEnable() && SdkCore.isLocationInfoOptInAllowed())
                || (SdkCore.isGeofenceInfoEnable() && SdkCore.isGeofenceInfoOptInAllowed())
                || (SdkCore.isLocationInfoSendServiceEnable() && SdkCore.isLocationInfoSendServiceOptInAllowed());
        return usesLocation && (SdkCore.getLocationSettingStatus() == SettingStatus.OFF
                || SdkCore.getLocationPermissionSettingStatus() == SettingStatus.OFF
                || SdkCore.getGooglePlayServicesStatus() == SettingStatus.OFF);
    }
}
