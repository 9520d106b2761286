/*
 * Handles the periodic check. When an application context exists and the stored started flag is
 * set, it calls SdkCore.start to decide again which log types run, and it always releases the wake
 * lock of the wakeful intent.
 */
package com.renneria.mm_sdk.service.impl;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.util.MMLog;
import com.renneria.mm_sdk.util.PreferenceStore;

/**
 * 起動ログ種別の確認クラス.
 *
 * 定期的に、SDK設定とOpt-inの許可状態から動かすログ種別を決め直す (アラームの登録・解除、
 * Beaconサービスの開始・停止、ジオフェンスの登録・解除). 最後にMMSDKReceiverのwake lockを解放する.
 */
public final class LogTypeChecker {

    private LogTypeChecker() {
    }

    /**
     * SDKが動作中なら、動かすログ種別を決め直す.
     *
     * @param intent MMSDKReceiverからの開始Intent
     */
    public static void check(final Intent intent) {
        try {
            final Context context = SdkCore.getApplicationContext();
            if (context == null || !PreferenceStore.isStarted(context)) {
                MMLog.d("SDK is not started. log types are not checked.");
                return;
            }
            SdkCore.start();
        } finally {
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }
}
