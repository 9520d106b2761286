// Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart, served by no registry
// here): a view that draws one slice per entry, sized by its share of the total, starting at the
// top and going clockwise, with the entry's label and value (or percentage) on it; its no-data
// text while there are no entries. It can be turned with a finger when rotation is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * The legend is kept but onDraw never draws it, whereas MPAndroidChart draws an enabled legend
     * beside the chart.
     */
    private final Legend legend = new Legend();
    private final float density;
    private PieData data;
    private Description description = new Description();
    /**
     * The stub defaults to "No data", while MPAndroidChart charts default to "No chart data
     * available.".
     */
    private String noDataText = "No data";
    private boolean drawHole = true;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private float rotation;
    private float touchAngle;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** Values are drawn as percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PieDataSet set = data == null ? null : data.getDataSet();
        float total = 0;
        if (set != null)
            for (PieEntry e : set.getEntries())
                total += e.getValue();
        if (total <= 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(12 * density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        box.set(cx - radius, cy - radius, cx + radius, cy + radius);
        List<PieEntry> entries = set.getEntries();
        List<Integer> colors = set.getColors();
        float start = -90 + rotation;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(box, start, sweep, true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2f, paint);
        }
        // labels and values in the middle of each slice, between the hole and the rim
        start = -90 + rotation;
        for (PieEntry e : entries) {
            float sweep = e.getValue() / total * 360f;
            double mid = Math.toRadians(start + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * radius * 0.7f;
            float y = cy + (float) Math.sin(mid) * radius * 0.7f;
            start += sweep;
            if (e.getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(12 * density);
                canvas.drawText(e.getLabel(), x, y, paint);
            }
            float value = usePercentValues ? e.getValue() / total * 100f : e.getValue();
            paint.setColor(set.getValueTextColor());
            paint.setTextSize(set.getValueTextSize() * density);
            // A null formatter prints String.valueOf(value), for example 25.0, whereas
            // MPAndroidChart data sets fall back on a default value formatter.
            canvas.drawText(set.getValueFormatter() == null ? String.valueOf(value)
                    : set.getValueFormatter().getFormattedValue(value), x, y + paint.getTextSize(), paint);
        }
        if (description != null && !description.getText().isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(description.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom() - paint.descent(), paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled || data == null)
            return super.onTouchEvent(event);
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                event.getX() - getWidth() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            rotation += angle - touchAngle;
            invalidate();
        }
        touchAngle = angle;
        return true;
    }
}
