/*
 * Handles each logging intent. It reads the service type from the intent's MIME type and checks
 * that the type is runnable. For general info it gathers app, device, advertising ID and push
 * token data into one GENERAL row. A source that fails is written down as text instead of stopping
 * the row, and the wake lock is released on every exit path.
 */
package com.renneria.mm_sdk.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.common.SdkCore.ServiceType;
import com.renneria.mm_sdk.db.General;
import com.renneria.mm_sdk.db.SdkDatabase;
import com.renneria.mm_sdk.util.IntentTypeParser;
import com.renneria.mm_sdk.util.MMLog;

import java.util.concurrent.TimeUnit;

/**
 * ログ収集の処理クラス.
 *
 * MMSDKLoggingServiceに届いたサービス種別のうち、一般情報 (アプリ・端末・広告ID・プッシュトークン) を
 * GENERALテーブルに1行保存する. 最後にMMSDKReceiverのwake lockを解放する.
 */
public final class LoggingHelper {

    /**
     * このSDKのバージョンコード.
     */
    private static final String SDK_VERSION_CODE = "1";

    /**
     * Upper limit on how long saveGeneral blocks while waiting for the push token.
     */
    private static final long TOKEN_TIMEOUT_SECONDS = 10;

    private LoggingHelper() {
    }

    /**
     * Intentのサービス種別のログを収集して保存する.
     *
     * @param intent MMSDKReceiverから転送されたIntent (MIMEタイプにサービス種別を持つ)
     */
    public static void handleIntent(final Intent intent) {
        try {
            final Context context = SdkCore.getApplicationContext();
            if (context == null || intent == null || IntentTypeParser.isUnknown(intent.getType())) {
                MMLog.warn("logging is skipped. intent=" + intent);
                return;
            }
            final ServiceType type = ServiceType.fromValue(IntentTypeParser.parseServiceType(intent.getType()));
            // A null from fromValue is handled the same way as a type that is not runnable.
            if (type == null || !SdkCore.isRunnable(type)) {
                MMLog.d("logging of " + type + " is not allowed.");
                return;
            }
            if (type == ServiceType.GENERAL_INFO) {
                saveGeneral(context);
            } else {
                // GENERAL以外のログを保存するテーブルは無い。
                MMLog.warn("no log store for " + type + ".");
            }
        } finally {
            // Done in finally, so the wake lock is freed on every return and also when saveGeneral
            // throws.
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }

    /**
     * 一般情報をGENERALテーブルに保存する. 取得できない値は空文字にし、理由をERROR_DETAILに入れる.
     */
    private static void saveGeneral(final Context context) {
        final StringBuilder errorDetail = new StringBuilder();

        String adId = "";
        String adIdSetting = "";
        try {
            // Both the advertising ID lookup and Tasks.await block and throw IllegalStateException
            // on the main thread, so handleIntent has to run on a worker thread.
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = info.getId() == null ? "" : info.getId();
            adIdSetting = String.valueOf(info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            // Each source fails on its own. For example, a failed advertising ID lookup leaves
            // adId and adIdSetting empty and adds one "adId:" line to the error text, while the
            // row is still saved.
            errorDetail.append("adId: ").append(e).append('\n');
        }

        String deviceToken = "";
        try {
            // Waits at most 10 seconds. A timeout throws TimeoutException, which is caught below
            // and leaves the token empty.
            final String token = Tasks.await(FirebaseMessaging.getInstance().getToken(), TOKEN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            deviceToken = token == null ? "" : token;
        } catch (Exception e) {
            errorDetail.append("deviceToken: ").append(e).append('\n');
        }

        String appVersionName = "";
        String appVersionCode = "";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            // getLongVersionCode exists only from Android P; on older versions the int versionCode
            // is used, and both end up as decimal text.
            appVersionCode = String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            errorDetail.append("appVersion: ").append(e).append('\n');
        }

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Values that could not be read stay as empty strings, so only errorDetail shows whether a
        // value was missing; it is empty when every lookup worked.
        final General general = new General(null,
                SdkCore.getMid(),
                adId,
                adIdSetting,
                deviceToken,
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                context.getPackageName(),
                appVersionName,
                appVersionCode,
                SDK_VERSION_CODE,
                Build.BRAND,
                Build.MODEL,
                String.valueOf(Build.VERSION.SDK_INT),
                String.valueOf(displayMetrics.heightPixels),
                String.valueOf(displayMetrics.widthPixels),
                errorDetail.toString(),
                LocalLog.now());

        SdkDatabase.getInstance(context).getDaoSession().getGeneralDao().insert(general);
        MMLog.d("general info saved. id=" + general.getId());
    }
}
