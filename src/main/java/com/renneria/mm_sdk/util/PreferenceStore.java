/*
 * Keeps every stored SDK value in one private preferences file. Keys that belong to a service type
 * are built by appending the type's integer to a prefix, so type 3 gives "lastRunTime_3" and
 * "nextRunTime_3". Writes use apply, which updates memory at once and saves to disk in the
 * background, so a read right after a write sees the new value. Reads fall back to defaults when a
 * key is missing: false, 0, an empty Mid or Long.MIN_VALUE.
 */
package com.renneria.mm_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK専用のSharedPreferences.
 *
 * Opt-inの許可状態、Mid、動作中フラグなど、再起動後も残すSDKの状態を保存する.
 * 時刻の {@link Long#MIN_VALUE} は「未実行・未登録」を表す.
 */
public final class PreferenceStore {

    /**
     * The file name is shared by all accessors. Renaming it loses every stored value.
     */
    private static final String PREFERENCES_NAME = "com.renneria.mm_sdk.preferences";

    /**
     * The run-time prefixes are followed by the service type's integer value.
     */
    private static final String KEY_LAST_RUN_TIME = "lastRunTime_";
    private static final String KEY_NEXT_RUN_TIME = "nextRunTime_";
    private static final String KEY_ALARM_REGISTERED = "alarmRegistered";
    /**
     * Followed by the opt-in name, as in "optInAllowed_locationInfo".
     */
    private static final String KEY_OPT_IN_ALLOWED = "optInAllowed_";
    private static final String KEY_MID = "mid";
    private static final String KEY_NOTIFIED_TIMES = "notifiedTimes";
    private static final String KEY_STARTED = "started";
    private static final String KEY_DEBUG_TOAST_ENABLE = "debugToastEnable";

    private PreferenceStore() {
    }

    /**
     * Android keeps one instance per preferences name within a process, so repeated calls here
     * share that instance.
     */
    private static SharedPreferences get(final Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * サービス種別の最終実行時刻を保存する.
     */
    public static void setLastRunTime(final Context context, final int serviceType, final long time) {
        get(context).edit().putLong(KEY_LAST_RUN_TIME + serviceType, time).apply();
    }

    /**
     * サービス種別の次回実行予定時刻を保存する.
     */
    public static void setNextRunTime(final Context context, final int serviceType, final long time) {
        get(context).edit().putLong(KEY_NEXT_RUN_TIME + serviceType, time).apply();
    }

    /**
     * サービス種別の次回実行予定時刻を取得する.
     *
     * @return 時刻 (未登録なら {@link Long#MIN_VALUE})
     */
    public static long getNextRunTime(final Context context, final int serviceType) {
        // Long.MIN_VALUE is below any real time, which lets BroadcastHelper treat a missing key as
        // not registered.
        return get(context).getLong(KEY_NEXT_RUN_TIME + serviceType, Long.MIN_VALUE);
    }

    /**
     * アラームを登録済みかを保存する.
     */
    public static void setAlarmRegistered(final Context context, final boolean registered) {
        get(context).edit().putBoolean(KEY_ALARM_REGISTERED, registered).apply();
    }

    /**
     * Opt-inの許可状態を保存する.
     *
     * @param key Opt-in名 (set&lt;X&gt;OptInAllowed の X, 例: locationInfo)
     */
    public static void setOptInAllowed(final Context context, final String key, final boolean allowed) {
        get(context).edit().putBoolean(KEY_OPT_IN_ALLOWED + key, allowed).apply();
    }

    /**
     * Opt-inの許可状態を取得する (未設定なら許可しない).
     *
     * @param key Opt-in名
     */
    public static boolean isOptInAllowed(final Context context, final String key) {
        // A missing key counts as not allowed, so a feature stays off until its opt-in has been
        // saved.
        return get(context).getBoolean(KEY_OPT_IN_ALLOWED + key, false);
    }

    /**
     * Midを保存する. nullなら削除する.
     */
    public static void setMid(final Context context, final String mid) {
        // Removing the key, instead of storing null, makes getMid fall back to its default.
        if (mid == null) {
            removeMid(context);
            return;
        }
        get(context).edit().putString(KEY_MID, mid).apply();
    }

    /**
     * Midを取得する.
     *
     * @return Mid (未設定なら空文字)
     */
    public static String getMid(final Context context) {
        return get(context).getString(KEY_MID, "");
    }

    /**
     * Midを削除する.
     */
    public static void removeMid(final Context context) {
        get(context).edit().remove(KEY_MID).apply();
    }

    /**
     * 通知回数を保存する.
     */
    public static void setNotifiedTimes(final Context context, final int times) {
        get(context).edit().putInt(KEY_NOTIFIED_TIMES, times).apply();
    }

    /**
     * 通知回数を取得する.
     */
    public static int getNotifiedTimes(final Context context) {
        // Starts at 0, so the first apply compares 0 with the server's limit.
        return get(context).getInt(KEY_NOTIFIED_TIMES, 0);
    }

    /**
     * SDKが動作中 (start済みでstopしていない) かを保存する.
     */
    public static void setStarted(final Context context, final boolean started) {
        get(context).edit().putBoolean(KEY_STARTED, started).apply();
    }

    /**
     * SDKが動作中か.
     */
    public static boolean isStarted(final Context context) {
        // False until start saves true, so a boot before any start registers no alarms.
        return get(context).getBoolean(KEY_STARTED, false);
    }

    /**
     * デバッグ時にtoastを表示するかを保存する.
     */
    public static void setDebugToastEnable(final Context context, final boolean enable) {
        get(context).edit().putBoolean(KEY_DEBUG_TOAST_ENABLE, enable).apply();
    }

    /**
     * デバッグ時にtoastを表示するか.
     */
    public static boolean isDebugToastEnable(final Context context) {
        // Off unless enabled, so toasts stay hidden even in debuggable builds.
        return get(context).getBoolean(KEY_DEBUG_TOAST_ENABLE, false);
    }
}
