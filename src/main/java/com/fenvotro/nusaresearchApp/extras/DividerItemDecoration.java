/*
 * Draws the theme's list divider between RecyclerView items and reserves room for it. The
 * constructor reads android.R.attr.listDivider once. getItemOffsets leaves a gap after each item,
 * and onDraw paints the divider into that gap: below items for VERTICAL_LIST, to their right for
 * HORIZONTAL_LIST.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    /**
     * Single-entry attribute array, so index 0 in the constructor is the listDivider drawable.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private int mOrientation;
    private final Drawable mDivider;

    public DividerItemDecoration(Context context,  int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read from it.
        a.recycle();

        setOrientation(orientation);
    }

    /**
     * Accepts only the two LinearLayoutManager orientation values. Anything else throws and keeps
     * the previous orientation.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Any value other than VERTICAL_LIST draws horizontally; setOrientation ensures that value
        // is HORIZONTAL_LIST.
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each divider spans the list's inner width, between the paddings, and starts right under the
     * child's bottom margin. Example: bottom 200, bottomMargin 8 and intrinsic height 2 give a
     * strip from 208 to 210.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Only children currently attached to the RecyclerView are visited, so items off screen
        // get no divider drawn.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * The gap equals the divider's intrinsic height below each item in vertical mode, or its
     * intrinsic width to the right in horizontal mode.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
