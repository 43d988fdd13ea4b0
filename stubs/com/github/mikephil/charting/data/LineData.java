// Stand-in for MPAndroidChart 2.x (data.LineData): the x labels and the line data sets a chart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;
    private int valueTextColor;
    private float valueTextSize;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
