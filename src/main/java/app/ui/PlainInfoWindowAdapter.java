/*
 * Builds AMap marker info window contents as a vertical stack of a bold black title above a gray
 * snippet, each added only when non-empty. Because getInfoWindow returns null, the map keeps its
 * own window frame and asks getInfoContents for what goes inside.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

public final class PlainInfoWindowAdapter implements AMap.InfoWindowAdapter {

    public PlainInfoWindowAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null leaves the frame to AMap, which then uses getInfoContents for the inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        final String title = marker.getTitle();
        final String snippet = marker.getSnippet();
        // With neither a title nor a snippet there is nothing to show, so null is returned and no
        // layout is built.
        if ((null == title || "".equals(title))
                && (null == snippet || "".equals(snippet))) {
            return null;
        }

        final LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (null != title && !"".equals(title)) {
            final TextView titleView = new TextView(this.context);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setText(title);
            layout.addView(titleView);
        }
        if (null != snippet && !"".equals(snippet)) {
            final TextView snippetView = new TextView(this.context);
            snippetView.setTextColor(Color.GRAY);
            snippetView.setText(snippet);
            layout.addView(snippetView);
        }
        return layout;
    }

    public final Context context;
}
