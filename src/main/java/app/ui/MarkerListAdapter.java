/*
 * Supplies marker list rows from a list of MarkerBean, reusing row views through a ViewHolder kept
 * in each row's tag. Each row shows a color icon, a checkbox, an optional title and the formatted
 * make time. The overflow icon and the checkbox carry tags that their listeners read back.
 * Filtering goes to a MarkerFilter built over the list given at construction.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;

import java.util.List;

public class MarkerListAdapter extends BaseAdapter implements Filterable {
    public final LayoutInflater inflater;
    /**
     * Public and non-final, so the counts and rows read whatever list is assigned here.
     */
    public List<MarkerBean> markers;
    public final Filter filter;
    public final View.OnClickListener overflowListener;
    public final MarkerOverlayManager.MarkerListCallback listener;
    /**
     * Holds the drawable chosen for the last bound row; it is reassigned on each bind whose color
     * is from 0 to 4.
     */
    public int selectedColorRes;

    public MarkerListAdapter(Context context, List<MarkerBean> markers1, View.OnClickListener fromCoordListener, MarkerOverlayManager.MarkerListCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.markers = markers1;
        this.overflowListener = fromCoordListener;
        this.listener = callback;
        filter = new MarkerFilter(this, markers1);
    }

    @Override
    public int getCount() {
        return markers == null ? 0 : markers.size();
    }

    public Object getItem(int position) {
        return markers == null ? null : markers.get(position);
    }

    public long getItemId(int position) {
        // Ids are just row positions, so they change when the list order or its contents change.
        return position;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = null;
        if (markers.size() < 1) {
            return null;
        }
        // On first use a row inflates the layout and caches its child views in a ViewHolder;
        // recycled rows read that holder back from the tag instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.row_marker_list_2, parent, false);
            holder.overflowView = (ImageView)rowView.findViewById(R.id.ivOverflow);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.cbxMarker);
            holder.descView = (TextView) rowView.findViewById(R.id.tvMarkerDesc);
            holder.dateView = (TextView) rowView.findViewById(R.id.tvMarkerDate);
            holder.colorView = (ImageView)rowView.findViewById(R.id.ivMarkerColor);
            holder.rowView = rowView;
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        final MarkerBean bean = markers.get(position);

        int colorId = bean.getColor();
        // Colors 0 to 4 each pick an icon, e.g. 3 gives the red-blue circle; any other value, such
        // as -1 or 7, hides the icon.
        if(colorId >= 0 && colorId < 5){
            holder.colorView.setVisibility(View.VISIBLE);

            switch(colorId){
                case 0:
                    selectedColorRes = R.drawable.red_circle3;
                    break;
                case 1:
                    selectedColorRes = R.drawable.green_circle3;
                    break;
                case 2:
                    selectedColorRes = R.drawable.blue_circle3;
                    break;
                case 3:
                    selectedColorRes = R.drawable.redblue_circle3;
                    break;
                case 4:
                    selectedColorRes = R.drawable.greenblue_circle3;
                    break;
            }

            holder.colorView.setImageResource(selectedColorRes);
        } else {
            holder.colorView.setVisibility(View.GONE);
        }

        holder.overflowView.setOnClickListener(overflowListener);
        // The overflow listener reads this tag back as the row's index into this adapter's list.
        holder.overflowView.setTag(position);

        boolean selected = bean.getSelected();
        holder.checkBox.setChecked(selected);
        // The checkbox tag is the marker's stored id, not its position.
        holder.checkBox.setTag(bean.getMid());

        String title = bean.getTitle();
        // Both null and empty titles hide the description line.
        if(title == null || "".equals(title)) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(title);
        }
        long makeTime = bean.getMakeTime();
        String timestr = AppUtils.formatTimestamp(makeTime, 19);
        holder.dateView.setText(timestr);


        // A new listener is attached on every bind, so a recycled checkbox acts on the bean it now
        // shows, not the one it first held.
        holder.checkBox.setOnClickListener(new MarkerCheckListener(this, bean));
        return rowView;
    }

    public class ViewHolder {
        public CheckBox checkBox;
        public TextView descView;
        public TextView dateView;
        public View rowView;
        public ImageView colorView;
        public ImageView overflowView;
    }
}
