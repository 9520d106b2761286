// Stand-in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart, served by no
// registry here): two palettes of slice colours, a strong one and a soft one.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {
            0xFF43A047, 0xFFFDD835, 0xFFE53935, 0xFF1E88E5
    };
    public static final int[] PASTEL_COLORS = {
            0xFF5C6BC0, 0xFF9CCC65, 0xFFFFCC80, 0xFFCE93D8, 0xFF80DEEA
    };
}
