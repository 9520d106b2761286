// Stand-in for fr.ganfra.materialspinner.MaterialSpinner (fr.ganfra material-spinner, served by no
// registry here): a Spinner with a hint and an error text. The hint is the layout's android:hint;
// with one, the hint is item 0 (getSelectedItem() gives the hint text while nothing is chosen) and
// the adapter's items follow from 1. setError shows the text in red under the spinner; null
// removes it.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends Spinner {
    private final CharSequence hint;
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int paddingBottom;
    private CharSequence error;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        hint = a.getText(0);
        a.recycle();
        paddingBottom = getPaddingBottom();
        errorPaint.setColor(Color.RED);
        errorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(hint == null ? adapter : new HintAdapter(adapter));
    }

    public CharSequence getError() {
        return error;
    }

    public void setError(CharSequence error) {
        this.error = error;
        float room = error == null ? 0 : errorPaint.getFontSpacing();
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), paddingBottom + (int) Math.ceil(room));
        invalidate();
    }

    public void setError(int resId) {
        setError(getContext().getText(resId));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (error != null)
            canvas.drawText(error.toString(), getPaddingLeft(),
                    getHeight() - paddingBottom - errorPaint.descent(), errorPaint);
    }

    /** The hint as item 0, then the caller's items. */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : items.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(android.R.layout.simple_spinner_item, parent)
                    : items.getView(position - 1, reusable(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(android.R.layout.simple_spinner_dropdown_item, parent)
                    : items.getDropDownView(position - 1, reusable(convertView), parent);
        }

        private View hintView(int layout, ViewGroup parent) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            view.setText(hint);
            view.setTextColor(Color.GRAY);
            view.setTag(MaterialSpinner.class);
            return view;
        }

        /** A hint view is not handed to the caller's adapter to refill. */
        private View reusable(View convertView) {
            return convertView != null && convertView.getTag() == MaterialSpinner.class ? null : convertView;
        }
    }
}
