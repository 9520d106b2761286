package com.fenvotro.nusaresearchApp.extras;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvotro.nusaresearchApp.R;

/**
 * Indeterminate progress dialog that can be shown and hidden many times. It cannot be cancelled
 * by the user unless setCancelable(true) is called; without a message it asks the user to wait.
 */
public class LoadingDialog {
    private final Context context;
    /**
     * Rebuilt on every showDialog, so a change of title, message or cancelable affects the next
     * show, not a dialog already on screen.
     */
    private MaterialDialog dialog;
    private String title;
    private String waitingMessage;
    private boolean cancelable = false;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWaitingMessage(String waitingMessage) {
        this.waitingMessage = waitingMessage;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Any dialog shown earlier is closed first, so at most one is on screen.
     */
    public void showDialog() {
        hideDialog();
        // The true makes the bar indeterminate, so the maximum of 0 plays no part.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .cancelable(cancelable)
                .content(waitingMessage != null ? waitingMessage : context.getString(R.string.message_please_wait));
        if (title != null)
            builder.title(title);
        // The reference is kept so that hideDialog can close this dialog.
        dialog = builder.show();
    }

    /**
     * Does nothing when no dialog was shown or it is already closed. A context that is not an
     * Activity skips the destroyed check.
     */
    public void hideDialog() {
        // Replies can arrive after the screen has gone; a finished activity's dialog is left alone.
        if (dialog != null && dialog.isShowing()
                && !(context instanceof Activity && ((Activity) context).isDestroyed()))
            dialog.dismiss();
    }
}
