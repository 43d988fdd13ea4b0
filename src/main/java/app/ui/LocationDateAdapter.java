/*
 * List adapter that turns LocationDate entries into rows showing a numbered date, the elapsed time
 * and an optional photo count. Row views are reused through a ViewHolder kept in each view's tag,
 * and getView fills it from the entry at the given position, also copying that entry's values into
 * public fields.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.android.allmylocations.R;

import java.util.List;

/**
 * Adapts location dates into list rows.
 */
public class LocationDateAdapter extends BaseAdapter {
    public List<LocationDate> locations;
    public LayoutInflater inflater;
    public Context context;

    public LocationDateAdapter(Context context, List<LocationDate> locations) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and has its children looked up; a recycled view gets its
        // holder back from the tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.row_location_date, null);
            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
            holder.periodView = (TextView) convertView.findViewById(R.id.tvPeriod);
            holder.photoIcon = (ImageView) convertView.findViewById(R.id.ivPhotoCount);
            holder.photoCountView = (TextView) convertView.findViewById(R.id.tvPhotoCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        currentLocation = locations.get(position);
        title = currentLocation.dateText;
        // Rows are numbered from 1: position 0 with date text D is formatted with 1 and D.
        holder.dateView.setText(context.getString(R.string.message_location_date, position + 1, title));

        // elapsed is divided by 1000 and cut to whole seconds, so 90,500 becomes 90 before
        // formatting.
        int duration = (int) (currentLocation.elapsed / 1000);
        periodText = AppUtils.formatSeconds(duration);
        holder.periodView.setText(periodText);

        photoCount = currentLocation.sequence;
        // Both branches set visibility and text because a recycled row may still show the previous
        // entry's count.
        if (photoCount == 0) {
            holder.photoIcon.setVisibility(View.GONE);
            holder.photoCountView.setText("");
        } else {
            holder.photoIcon.setVisibility(View.VISIBLE);
            holder.photoCountView.setText(String.valueOf(photoCount));
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView dateView;
        public TextView periodView;
        public TextView photoCountView;
        public ImageView photoIcon;
    }

    /**
     * These hold the last bound entry's values and are overwritten on every getView call.
     */
    public LocationDate currentLocation;
    public String title;
    public String periodText;
    public int photoCount;
}
