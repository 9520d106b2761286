/*
 * Each log level writes to logcat under one tag and then passes the same message to toast. toast
 * shows the message only when SdkCore has an application context, debug toasts are enabled and the
 * app is debuggable.
 */
package com.renneria.mm_sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.renneria.mm_sdk.common.SdkCore;

/**
 * メディエーテッドSDKのログ出力クラス.
 *
 * デバッグ時 (debuggableなビルド) にtoast表示が有効なら、ログと同じ文言をtoastでも表示する.
 */
public final class MMLog {

    /**
     * Also prefixes each toast, as "MMSDK: message".
     */
    private static final String TAG = "MMSDK";

    private MMLog() {
    }

    /**
     * デバッグログを出力する.
     *
     * @param message メッセージ
     */
    public static void d(final String message) {
        Log.d(TAG, message);
        toast(message);
    }

    /**
     * 警告ログを出力する.
     *
     * @param message メッセージ
     */
    public static void warn(final String message) {
        Log.w(TAG, message);
        toast(message);
    }

    /**
     * エラーログを出力する.
     *
     * @param message メッセージ
     */
    public static void e(final String message) {
        Log.e(TAG, message);
        toast(message);
    }

    private static void toast(final String message) {
        final Context context = SdkCore.getApplicationContext();
        // If any of the three conditions fails, the message only goes to logcat.
        if (context == null || !SdkCore.isDebugToastEnable()
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        // Toastはメインスレッドで表示する。
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, TAG + ": " + message, Toast.LENGTH_SHORT).show());
    }
}
