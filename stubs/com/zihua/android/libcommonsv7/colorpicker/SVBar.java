// Stand-in for libcommonsv7 (colorpicker.SVBar): HoloColorPicker's saturation/value bar, joined to the picker it is given.
package com.zihua.android.libcommonsv7.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class SVBar extends com.larswerkman.holocolorpicker.SVBar {
    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPicker(ColorPicker picker) {
        picker.addSVBar(this);
    }
}
