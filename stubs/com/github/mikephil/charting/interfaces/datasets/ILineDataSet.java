// Stand-in for MPAndroidChart 2.x (interfaces.datasets.ILineDataSet): what the chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getYVals();

    String getLabel();

    int getColor();

    float getLineWidth();
}
