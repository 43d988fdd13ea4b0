/*
 * Extends the location-date list adapter by tinting each row according to the flag of the matching
 * entry in the host controller's locationDates list.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Colors each row's background by the location date's flag.
 */
public class ColoredLocationAdapter extends LocationDateAdapter {

    public ColoredLocationAdapter(LocationDateController host, Context context, List locations) {
        super(context, locations);
        this.host = host;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // The flag comes from host.locationDates, not from the adapter's own list, so both must
        // line up by position.
        int flag = host.locationDates.get(position).flag;
        int color;
        // Flag 1 gives light gray, 3 gray, and any other value white; setting a color on every
        // call also overwrites the tint left on a recycled row.
        switch (flag) {
            case 1:
                color = host.colorLightGray;
                break;
            case 3:
                color = host.colorGray;
                break;
            default:
                color = host.colorWhite;
        }
        convertView.setBackgroundColor(color);
        return convertView;
    }

    public final LocationDateController host;
}
