// Stand-in for libcommonsv7 (colorpicker.OpacityBar): HoloColorPicker's opacity bar, joined to the picker it is given.
package com.zihua.android.libcommonsv7.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class OpacityBar extends com.larswerkman.holocolorpicker.OpacityBar {
    public OpacityBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPicker(ColorPicker picker) {
        picker.addOpacityBar(this);
    }
}
