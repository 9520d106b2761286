package com.renneria.mm_sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * SDK画面のダイアログ表示クラス.
 *
 * ボタンでしか閉じられないダイアログを表示する (戻るキーや外側のタッチでは閉じない).
 */
public final class DialogHelper {

    /**
     * 2ボタンダイアログのボタン押下リスナー.
     */
    public interface DialogButtonListener {

        /**
         * 肯定ボタン押下.
         */
        void onPositiveClick(DialogInterface dialog, int which);

        /**
         * 否定ボタン押下.
         */
        void onNegativeClick(DialogInterface dialog, int which);
    }

    private DialogHelper() {
    }

    /**
     * 2ボタンダイアログを表示する.
     *
     * @param context  Context
     * @param message  メッセージ
     * @param positive 肯定ボタンの文言
     * @param negative 否定ボタンの文言
     * @param listener ボタン押下リスナー
     */
    public static void showTwoButtonDialog(final Context context, final String message, final String positive,
                                           final String negative, final DialogButtonListener listener) {
        // The context must be an Activity, because a dialog needs a window token. The listener
        // must not be null: the method references dereference it while the builder is set up,
        // throwing NullPointerException.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, listener::onPositiveClick)
                .setNegativeButton(negative, listener::onNegativeClick)
                .setCancelable(false)
                .show();
    }

    /**
     * 1ボタンダイアログを表示する.
     *
     * @param context  Context
     * @param message  メッセージ
     * @param button   ボタンの文言
     * @param listener ボタン押下リスナー
     */
    public static void showOneButtonDialog(final Context context, final String message, final String button,
                                           final DialogInterface.OnClickListener listener) {
        // A null listener is allowed here; the button then only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .setCancelable(false)
                .show();
    }
}
