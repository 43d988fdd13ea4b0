// Stand-in for libcommonsv7 (colorpicker.ColorPicker): HoloColorPicker's wheel, with the public fields the app reads and writes.
package com.zihua.android.libcommonsv7.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {
    /** The app's listener needs no onColorChanged of its own. */
    public interface OnColorChangedListener extends com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener {
        @Override
        default void onColorChanged(int color) {
        }
    }

    public int color;
    public SVBar svBar;
    public OpacityBar opacityBar;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getColor();
    }

    @Override
    public void setNewCenterColor(int newColor) {
        color = newColor;
        super.setNewCenterColor(newColor);
    }
}
