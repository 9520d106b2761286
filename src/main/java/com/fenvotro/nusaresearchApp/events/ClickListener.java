/*
 * Callback for a tap or long press on a view at a list position.
 */
package com.fenvotro.nusaresearchApp.events;

import android.view.View;

public interface ClickListener {
    public void onClick(View view, int position);
    public void onLongClick(View view, int position);
}
