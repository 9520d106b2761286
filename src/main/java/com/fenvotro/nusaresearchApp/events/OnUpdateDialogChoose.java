/*
 * Callback with three no-argument outcomes: onUpdate, onCancel and onCancelRequireUpdate.
 */
package com.fenvotro.nusaresearchApp.events;

public interface OnUpdateDialogChoose {

    void onUpdate();
    void onCancel();
    void onCancelRequireUpdate();
}
