// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, served by no
// registry here): the text a chart draws in its bottom-right corner, none when empty.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";
    private float textSize = 8f;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** In dp. */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
