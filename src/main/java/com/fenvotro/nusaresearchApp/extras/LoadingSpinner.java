/*
 * Swaps a RecyclerView and a circular progress view: loading hides the list and shows and starts
 * the spinner, and loaded shows the list and hides the spinner. Call loading before fetching and
 * loaded when the data arrives.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class LoadingSpinner {
    RecyclerView recyclerView;
    CircularProgressView circularProgressBar;

    public LoadingSpinner(RecyclerView recyclerView, CircularProgressView circularProgressBar) {

        this.recyclerView = recyclerView;
        this.circularProgressBar = circularProgressBar;
    }

    public void loading() {
        this.recyclerView.setVisibility(View.GONE);
        this.circularProgressBar.setVisibility(View.VISIBLE);
        this.circularProgressBar.startAnimation();
    }

    public void loaded() {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.circularProgressBar.setVisibility(View.GONE);
    }
}
