// Stand-in for MPAndroidChart 2.x (charts.LineChart): a View that keeps its LineData, legend, axes and settings, draws each data set as a plain line and reports touched values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws each data set only as a plain polyline scaled to that set's own minimum and maximum, while
 * axes, legend, description, zoom, drag and friction settings are only stored; MPAndroidChart
 * draws those parts and plots data sets against the range of the axis they depend on.
 */
public class LineChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnChartValueSelectedListener listener;
    private LineData data;
    private String description;
    private String noDataTextDescription;
    private boolean touchEnabled = true;
    private float dragDecelerationFrictionCoef;
    private boolean dragEnabled;
    private boolean scaleEnabled;
    private boolean drawGridBackground;
    private boolean highlightPerDragEnabled;
    private boolean pinchZoom;
    private int animationMillis;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * Only stores the duration and redraws at once, whereas the library animates the values in
     * along x over that time.
     */
    public void animateX(int durationMillis) {
        animationMillis = durationMillis;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Each data set is scaled to its own value range across the x labels. */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = data == null ? 0 : data.getXVals().size();
        if (count < 2) {
            return;
        }
        float stepX = getWidth() / (float) (count - 1);
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (Entry e : entries) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
            float scaleY = max > min ? getHeight() / (max - min) : 0f;
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            for (int i = 1; i < entries.size(); i++) {
                Entry a = entries.get(i - 1);
                Entry b = entries.get(i);
                canvas.drawLine(a.getXIndex() * stepX, getHeight() - (a.getVal() - min) * scaleY,
                        b.getXIndex() * stepX, getHeight() - (b.getVal() - min) * scaleY, paint);
            }
        }
    }

    /** A touch selects the first data set's entry at the nearest x index. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift reports a selection here, and dragging neither highlights nor
        // scrolls, though the library can highlight while dragging.
        if (!touchEnabled || listener == null || event.getAction() != MotionEvent.ACTION_UP) {
            return touchEnabled;
        }
        int count = data == null ? 0 : data.getXVals().size();
        int xIndex = count < 2 ? 0 : Math.round(event.getX() / getWidth() * (count - 1));
        if (count > 0 && !data.getDataSets().isEmpty()) {
            for (Entry e : data.getDataSets().get(0).getYVals()) {
                if (e.getXIndex() == xIndex) {
                    listener.onValueSelected(e, 0, new Highlight(xIndex, 0));
                    return true;
                }
            }
        }
        listener.onNothingSelected();
        return true;
    }
}
