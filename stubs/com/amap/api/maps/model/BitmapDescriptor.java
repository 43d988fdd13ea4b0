// Stand-in for the AMap SDK (BitmapDescriptor): a marker image, held as a Bitmap, a drawable resource id or a hue.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The image, or null when this descriptor names a resource or a hue. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable resource id, 0 if none (read by the map's renderer). */
    public int getResourceId() {
        return resourceId;
    }

    /** The default-marker hue in degrees, NaN if none (read by the map's renderer). */
    public float getHue() {
        return hue;
    }
}
