// Stand-in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart, served by no registry
// here): the slices (the caller's list, read when drawn) with their colours and value text.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 12f;
    private PercentFormatter valueFormatter;

    /** label: the legend's name for the set (no legend is drawn here). */
    public PieDataSet(List<PieEntry> entries, String label) {
        // The label is dropped here, while the real data set keeps it for the legend.
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    /** In dp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    /** Null: values are shown as they are. */
    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(PercentFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
