/*
 * Handles an intent that the receiver forwards to the SoftBank service. It sets aside intents it
 * can't read, types other than drop pixel, device token sending and location sending, and types
 * that SdkCore does not allow. For an allowed type it only logs a warning, because nothing in the
 * SDK receives the data. setContext has to run on the shared instance before handleIntent, or
 * every intent is skipped. The receiver's wake lock is released on every path.
 */
package com.renneria.mm_sdk.service.impl;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.common.SdkCore.ServiceType;
import com.renneria.mm_sdk.util.IntentTypeParser;
import com.renneria.mm_sdk.util.MMLog;

/**
 * ドロップ広告ピクセル起動、デバイストークン送信、位置情報送信の処理クラス.
 *
 * SDKにはこれらの送信先が無いので、実行できる種別でも何も送らない (データは端末に残る).
 * 最後にMMSDKReceiverのwake lockを解放する.
 */
public final class SoftBankManager {

    /**
     * The only instance. setContext and handleIntent share its context field.
     */
    private static final SoftBankManager INSTANCE = new SoftBankManager();

    /**
     * Stays null until setContext runs, and handleIntent returns early while it is null.
     */
    private Context context;

    private SoftBankManager() {
    }

    /**
     * @return SoftBankManagerのインスタンス
     */
    public static SoftBankManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param context MMSDKSoftBankService
     */
    public void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Intentのサービス種別を処理する.
     *
     * @param intent MMSDKReceiverから転送されたIntent (MIMEタイプにサービス種別を持つ)
     */
    public void handleIntent(final Intent intent) {
        try {
            // isUnknown is true for a null type and for a type whose suffix is not an integer, so
            // parseServiceType on the next step cannot throw NumberFormatException.
            if (context == null || intent == null || IntentTypeParser.isUnknown(intent.getType())) {
                MMLog.warn("SoftBank service is skipped. intent=" + intent);
                return;
            }
            final ServiceType type = ServiceType.fromValue(IntentTypeParser.parseServiceType(intent.getType()));
            // Any value other than these three types is rejected here, including a null from
            // fromValue.
            if (type != ServiceType.DROP_PIXEL_SERVICE && type != ServiceType.DEVICE_TOKEN_SEND_SERVICE
                    && type != ServiceType.LOCATION_INFO_SEND_SERVICE) {
                MMLog.warn("not a SoftBank service type: " + type);
                return;
            }
            if (!SdkCore.isRunnable(type)) {
                MMLog.d(type + " is not allowed.");
                return;
            }
            MMLog.warn("no destination for " + type + " in the SDK. nothing is sent.");
        } finally {
            // The finally block runs after each early return and after any exception, so the wake
            // lock is released on every path. A null intent carries no wake lock to release.
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }
}
