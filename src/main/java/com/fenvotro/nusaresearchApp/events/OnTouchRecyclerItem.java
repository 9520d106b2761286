package com.fenvotro.nusaresearchApp.events;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the row under the finger with its adapter position; touches
 * outside any row, or on a row without a position, are ignored. Events are never consumed, so the
 * list still scrolls.
 */
public class OnTouchRecyclerItem implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public OnTouchRecyclerItem(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        // The detector reads the RecyclerView passed here, so this listener must only be added to
        // that same list.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report the finished tap, which is the only
                // thing onInterceptTouchEvent acts on. Long presses arrive through onLongPress
                // instead.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // A row being removed or rebound has NO_POSITION and gets no callback.
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event goes to the detector, which returns true only for a completed single tap.
        if (gestureDetector.onTouchEvent(e) && clickListener != null) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        // Because false is always returned, onTouchEvent below never receives events, so it can
        // stay empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Adds no methods to the shared ClickListener.
     */
    public interface ClickListener extends com.fenvotro.nusaresearchApp.events.ClickListener {
    }
}
