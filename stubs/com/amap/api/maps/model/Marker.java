// Stand-in for the AMap SDK (Marker): a point on the map with icon, title, snippet, object and info-window state.
package com.amap.api.maps.model;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapProjection;

/**
 * Keeps a marker's state for the map that owns it through OverlayHost: drawn setters store a value
 * and then call overlayChanged so the map redraws, the info-window calls report through
 * infoWindowChanged, and remove hands the marker to removeOverlay just once.
 */
public class Marker extends BasePointOverlay {
    private final OverlayHost host;
    private volatile LatLng position;
    private String title;
    private String snippet;
    private volatile BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private volatile float rotateAngle;
    private volatile boolean visible;
    private volatile float alpha = 1.0F;
    private final float zIndex;
    private final int infoWindowOffsetX;
    private final int infoWindowOffsetY;
    private Object object;
    private boolean infoWindowShown;
    private boolean removed;
    private Animation animation;
    private Animation.AnimationListener animationListener;

    public Marker(MarkerOptions options, OverlayHost host) {
        this.host = host;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotateAngle = options.rotateAngle;
        visible = options.visible;
        zIndex = options.zIndex;
        infoWindowOffsetX = options.infoWindowOffsetX;
        infoWindowOffsetY = options.infoWindowOffsetY;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public void setPosition(LatLng position) {
        this.position = position;
        host.overlayChanged();
    }

    @Override
    public void setGeoPoint(IPoint point) {
        setPosition(MapProjection.geo2LatLng(point.x, point.y));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        host.overlayChanged();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        host.overlayChanged();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.overlayChanged();
    }

    @Override
    public void setRotateAngle(float angle) {
        this.rotateAngle = angle;
        host.overlayChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        host.overlayChanged();
    }

    public synchronized void showInfoWindow() {
        if (removed) return;
        infoWindowShown = true;
        host.infoWindowChanged(this, true);
    }

    public synchronized void hideInfoWindow() {
        if (!infoWindowShown) return;
        infoWindowShown = false;
        host.infoWindowChanged(this, false);
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Runs the set animation: start is reported now, the end state is applied and the end reported
     * after the animation's duration, on the calling thread's looper (else the main one).
     */
    public boolean startAnimation() {
        final Animation anim = animation;
        if (anim == null) return false;
        final Animation.AnimationListener listener = animationListener;
        // Unlike the SDK, which animates frame by frame, alpha here jumps from the start value to
        // the end value after the duration, and animations other than AlphaAnimation change
        // nothing drawn.
        if (anim instanceof AlphaAnimation) alpha = ((AlphaAnimation) anim).getFromAlpha();
        if (listener != null) listener.onAnimationStart();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anim instanceof AlphaAnimation) alpha = ((AlphaAnimation) anim).getToAlpha();
                host.overlayChanged();
                if (listener != null) listener.onAnimationEnd();
            }
        }, anim.getDuration());
        return true;
    }

    @Override
    public void remove() {
        synchronized (this) {
            if (removed) return;
            hideInfoWindow();
            removed = true;
        }
        host.removeOverlay(this);
    }

    // Read by the map's renderer.

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public boolean isVisible() {
        return visible;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getInfoWindowOffsetX() {
        return infoWindowOffsetX;
    }

    public int getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }

    public float getZIndex() {
        return zIndex;
    }
}
