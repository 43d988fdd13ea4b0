package com.privilia.android.allmylocations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The full-size photo view of the route detail pager; Picasso loads the photo into it.
 */
public class ZoomImageView extends AppCompatImageView {
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
