package com.privilia.android.allmylocations;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a photo page (zoom_image_layout); its callers load the photo into it as into
 * any ImageView.
 */
public class ZoomImageView extends ImageView {

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
