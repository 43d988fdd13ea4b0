// Stand-in for the AMap SDK (Animation): a marker animation with a fixed duration and start/end callbacks.
package com.amap.api.maps.model.animation;

public abstract class Animation {
    /** Milliseconds from start to end. */
    public long getDuration() {
        return 250L;
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
