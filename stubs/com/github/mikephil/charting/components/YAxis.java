// Stand-in for MPAndroidChart 2.x (components.YAxis): keeps a y axis' range and flags.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private float axisMaxValue = Float.NaN;
    private float axisMinValue = Float.NaN;
    private boolean drawZeroLine = true;

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
