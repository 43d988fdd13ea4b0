// Stand-in for MPAndroidChart 2.x (components.ComponentBase): text style shared by legend and axes.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    protected Typeface typeface;
    protected float textSize = 10f;
    protected int textColor = 0xFF000000;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
