// Stand-in for MPAndroidChart 2.x (data.LineDataSet): keeps a labelled list of entries and how it is to be drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color = 0xFF8CEAFF;
    private int circleColor;
    private float circleRadius;
    private float lineWidth = 1f;
    private int fillAlpha;
    private int fillColor;
    private int highLightColor;
    private boolean drawCircleHole = true;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    @Override
    public List<Entry> getYVals() {
        return yVals;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setLineWidth(float width) {
        // Stored as given, whereas the library clamps the width to 0.2 to 10 dp and converts it to
        // pixels.
        lineWidth = width;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }
}
