/*
 * Builds AMap marker info window contents as a bold black title above a gray snippet, with padding
 * and the title's width limit multiplied by the scale passed in. Each text is added only when
 * non-empty, and null is returned when both are empty. getInfoWindow returns null, so the map
 * keeps its default frame around these contents.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

public final class ScaledInfoWindowAdapter implements AMap.InfoWindowAdapter {

    public ScaledInfoWindowAdapter(final float scale, final Context context) {
        this.scale = scale;
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        final String title = marker.getTitle();
        final String snippet = marker.getSnippet();
        if ((null == title || "".equals(title))
                && (null == snippet || "".equals(snippet))) {
            return null;
        }
        // Example: at scale 2.5 the padding is 15 px and the title's maximum width is 600 px; the
        // int cast drops any fraction.
        final int innerPadding = (int) (6 * this.scale);
        final LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);

        if (null != title && !"".equals(title)) {
            final TextView titleView = new TextView(this.context);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setText(title);
            titleView.setMaxWidth((int) (240 * this.scale));
            // Break strategies exist only from API 23 (M), so older devices keep the default line
            // breaking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
            }
            // The bottom padding is a fixed 6 px, unlike the scaled other sides; the snippet adds
            // no top padding, so this is the whole gap between them.
            titleView.setPadding(innerPadding, innerPadding, innerPadding, 6);
            layout.addView(titleView);
        }

        if (null != snippet && !"".equals(snippet)) {
            final TextView snippetView = new TextView(this.context);
            snippetView.setTextColor(Color.GRAY);
            snippetView.setText(snippet);
            snippetView.setPadding(innerPadding, 0, innerPadding, innerPadding);
            layout.addView(snippetView);
        }

        return layout;
    }

    public final float scale;
    public final Context context;
}
