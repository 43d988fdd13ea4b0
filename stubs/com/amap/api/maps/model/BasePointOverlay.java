// Stand-in for the AMap SDK (BasePointOverlay): the point-overlay type a smooth-move animator drives (Marker is one).
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;
import com.autonavi.amap.mapcore.IPoint;

public abstract class BasePointOverlay {
    public abstract LatLng getPosition();

    public abstract void setPosition(LatLng position);

    /** Moves the point to a position given in level-20 map pixels (see MapProjection). */
    public abstract void setGeoPoint(IPoint point);

    public abstract void setRotateAngle(float angle);

    public abstract void setVisible(boolean visible);

    public abstract void setAnimation(Animation animation);

    public abstract void remove();
}
