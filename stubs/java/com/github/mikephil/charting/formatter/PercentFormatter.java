// Stand-in for com.github.mikephil.charting.formatter.PercentFormatter (MPAndroidChart, served by
// no registry here): a slice's percentage as text, e.g. 75 -> "75.0 %".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
