/*
 * Keeps one-shot alarms aimed at MMSDKReceiver, one per service type. Each time a type is
 * received, sendServiceTypeBroadcast either registers the next alarm, using SdkCore's interval for
 * that type, or cancels it. registerAlarm stores the due time in PreferenceStore so that
 * isAlarmRegistered can answer from storage, and cancelAlarm stores Long.MIN_VALUE.
 * createPendingIntent puts the type into both the request code and the MIME type, so each type has
 * its own PendingIntent and a new registration replaces the old one. The class also keeps a copy
 * of the last server settings behind synchronized accessors.
 */
package com.renneria.mm_sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.common.SdkCore.ServiceType;
import com.renneria.mm_sdk.receiver.MMSDKReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * サービス種別ごとのブロードキャスト (MMSDKReceiver宛てのアラーム) を管理するクラス.
 *
 * アラームは1回ずつ登録し、受信のたびに次回分を登録する. サービス種別はIntentのMIMEタイプで渡す.
 */
public final class BroadcastHelper {

    /**
     * Put on every alarm intent as the string "true", not as a boolean.
     */
    public static final String EXTRA_ALARM_REGISTERED = "alarmRegistered";

    /**
     * 最後にサーバーから取得した設定値 (SDK_SETTINGのプロパティ名 → 値).
     */
    private static Map<String, String> settingValue;

    private BroadcastHelper() {
    }

    /**
     * 最後にサーバーから取得した設定値を取得する.
     *
     * @return 設定値 (このプロセスで未取得ならnull)
     */
    public static synchronized Map<String, String> getSettingValue() {
        // Hands out a copy, so a caller's edits never reach the stored map.
        return settingValue == null ? null : new HashMap<>(settingValue);
    }

    /**
     * サーバーから取得した設定値を保持する.
     *
     * @param value 設定値
     */
    public static synchronized void setSettingValue(final Map<String, String> value) {
        // Copies the caller's map so that later changes to it don't leak in. Passing null clears
        // the stored map.
        settingValue = value == null ? null : new HashMap<>(value);
    }

    /**
     * 受信したサービス種別の次回のブロードキャストを登録する.
     * 実行できない種別 (設定で無効、Opt-in未許可、停止中、不明な値) はアラームを解除する.
     *
     * @param serviceType サービス種別の値
     */
    public static void sendServiceTypeBroadcast(final int serviceType) {
        final Context context = SdkCore.getApplicationContext();
        // When type is null, the else branch still cancels the alarm, using the raw int.
        final ServiceType type = ServiceType.fromValue(serviceType);
        if (type != null && SdkCore.isRunnable(type)) {
            registerAlarm(context, type, SdkCore.getInterval(type));
        } else {
            cancelAlarm(context, serviceType);
        }
    }

    /**
     * 受信したサービス種別の実行時刻を記録する.
     *
     * @param serviceType サービス種別
     */
    public static void handleServiceType(final ServiceType serviceType) {
        MMLog.d("handleServiceType(). serviceType=" + serviceType);
        PreferenceStore.setLastRunTime(SdkCore.getApplicationContext(), serviceType.getValue(), System.currentTimeMillis());
    }

    /**
     * サービス種別のアラームが登録済みか (次回実行予定時刻が未来か).
     *
     * @param context     Context
     * @param serviceType サービス種別
     * @return {@code true} 登録済み
     */
    public static boolean isAlarmRegistered(final Context context, final ServiceType serviceType) {
        // A cancelled or never-registered type holds Long.MIN_VALUE, which is below any current
        // time, so the result is false. A time stored 5000 ms in the future gives true.
        return PreferenceStore.getNextRunTime(context, serviceType.getValue()) > System.currentTimeMillis();
    }

    /**
     * サービス種別のアラームを登録する. 同じ種別の登録済みアラームは置き換える.
     *
     * @param context        Context
     * @param serviceType    サービス種別
     * @param intervalMillis 今から実行までの時間 (ms)
     */
    public static void registerAlarm(final Context context, final ServiceType serviceType, final long intervalMillis) {
        // Uses wall-clock time to match RTC_WAKEUP. For example, an interval of 60000 gives a due
        // time of now plus 60000.
        final long nextRunTime = System.currentTimeMillis() + intervalMillis;
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set delivers once. The next alarm is registered only when this one is received and
        // sendServiceTypeBroadcast runs again.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextRunTime, createPendingIntent(context, serviceType.getValue()));
        PreferenceStore.setNextRunTime(context, serviceType.getValue(), nextRunTime);
        MMLog.d("registerAlarm(). serviceType=" + serviceType + ", nextRunTime=" + nextRunTime);
    }

    /**
     * サービス種別のアラームを解除する.
     *
     * @param context     Context
     * @param serviceType サービス種別の値
     */
    public static void cancelAlarm(final Context context, final int serviceType) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = createPendingIntent(context, serviceType);
        // Cancels both the alarm and the PendingIntent itself, then marks the type as unregistered
        // so that isAlarmRegistered returns false.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        PreferenceStore.setNextRunTime(context, serviceType, Long.MIN_VALUE);
    }

    private static PendingIntent createPendingIntent(final Context context, final int serviceType) {
        final Intent intent = new Intent(context, MMSDKReceiver.class);
        intent.setType(IntentTypeParser.toType(serviceType));
        // MMSDKReceiverはgetStringExtraで読むので文字列で入れる。
        intent.putExtra(EXTRA_ALARM_REGISTERED, String.valueOf(true));
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per type and refreshes its extras.
        // FLAG_IMMUTABLE is added only from API 23, the level where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The service type is also the request code, so registerAlarm and cancelAlarm for the same
        // type match the same PendingIntent.
        return PendingIntent.getBroadcast(context, serviceType, intent, flags);
    }
}
