/*
 * Adapter that shows route-type icons from a resource array, one row per entry, for both the
 * closed spinner and its drop-down. Every call inflates a new row, and the recycled view passed in
 * is never reused.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privilia.android.allmylocations.R;

public class RouteTypeAdapter extends BaseAdapter {
    public Context context;
    public TypedArray iconArray;
    public ImageView iconView;

    public RouteTypeAdapter(Context context) {
        this.context = context;
        // The typed array stays open for the adapter's lifetime because every row reads its icon
        // from it.
        this.iconArray = context.getResources().obtainTypedArray(R.array.route_type_icon_arrays);
    }

    public View createRowView(int index, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_route_type, parent, false);
        // iconView only holds the most recently built row's image, so it is not per-row state.
        iconView = (ImageView) rowView.findViewById(R.id.ivRouteTypeIcon);
        // getResourceId gives -1 when the entry at that index has no resource.
        iconView.setImageResource(iconArray.getResourceId(index, -1));
        return rowView;
    }

    @Override
    public int getCount() {
        // The row count comes from the icon array, so adding an entry there adds a row.
        return iconArray.length();
    }

    @Override
    public View getDropDownView(int n, View v, ViewGroup viewGroup) {
        return createRowView(n, viewGroup);
    }

    @Override
    public Object getItem(int n) {
        // getItem returns a newly inflated row view rather than a data object; it is inflated with
        // no parent and also overwrites iconView.
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_route_type, null);
        iconView = (ImageView) rowView.findViewById(R.id.ivRouteTypeIcon);
        iconView.setImageResource(iconArray.getResourceId(n, -1));
        return rowView;
    }

    @Override
    public long getItemId(int n) {
        return n;
    }

    @Override
    public View getView(int n, View v, ViewGroup viewGroup) {

        return createRowView(n, viewGroup);
    }
}
