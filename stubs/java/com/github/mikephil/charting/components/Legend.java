// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, served by no
// registry here). The app turns the legend off; this stand-in draws none either way.
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Ignored here; the real Legend draws or hides itself by this flag.
     */
    public void setEnabled(boolean enabled) {
    }
}
