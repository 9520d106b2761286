package com.renneria.mm_sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Opt-in画面のスクロールビューのクラス
 */
public class MMOptInScrollView extends ScrollView {

    /**
     * MMOptInScrollViewのコンストラクタ。
     * @param context Context
     */
    public MMOptInScrollView(Context context) {
        super(context);
    }

    /**
     * MMOptInScrollViewのコンストラクタ。
     * @param context Context
     * @param attrs AttributeSet
     */
    public MMOptInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MMOptInScrollViewのコンストラクタ。
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr 属性
     */
    public MMOptInScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * タッチイベントの処理
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // On press, when the first child is taller than the view, parent views are asked not to
        // take the gesture, so this view keeps the scroll.
        if (action == MotionEvent.ACTION_DOWN) {
            // Assumes at least one child; with no child, getChildAt(0) is null.
            if (getChildAt(0).getHeight() > getHeight()) {
                requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Calling performClick on release keeps click and accessibility handling consistent
            // with the custom touch handling.
            performClick();
        }
        
        return super.onTouchEvent(event);
    }

    /**
     * クリックの処理
     * @return boolean
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
