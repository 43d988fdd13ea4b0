/*
 * Abstract base for offline-map views: subclasses bind a view and refresh it, and can convert dp
 * to pixels using the attached activity's screen density.
 */
package app.map.base;

import android.view.View;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

public abstract class OfflineMapBase {

    public OfflineMapActivity activity = null;

    public OfflineMapBase() {

    }

    public abstract void bindView(View view);

    public abstract void refresh();

    public final int dpToPx(final float f) {
        if (this.activity == null) {
            return (int) f;
        }
        // Scales by densityDpi/160 and rounds half up, so at 480 dpi, 10 dp gives 30.5 and becomes
        // 30.
        return (int) ((this.activity.getResources().getDisplayMetrics().densityDpi / 160.0f * f) + 0.5f);
    }
}
