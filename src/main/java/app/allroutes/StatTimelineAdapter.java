/*
 * Backs a list of timeline rows, one per map of statistics. Each row shows a period label and two
 * horizontal bars whose widths are scaled against the largest distance and duration found by the
 * constructor. getView reuses rows through a ViewHolder, rewrites the label in week mode and
 * highlights the row at selectedIndex.
 */
package app.allroutes;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilia.android.allmylocations.R;

import app.ui.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class StatTimelineAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    /**
     * Each map must hold "yearMonth" as a String, "duration" as a Long and "distance" as a Float.
     * The maxima are computed only in the constructor, so if this list is replaced later the bars
     * stay scaled to the old maxima.
     */
    public ArrayList<HashMap<String, Object>> items;
    public final boolean weekMode;
    /**
     * Defaults to 0, so the first row is highlighted until another index is set.
     */
    public int selectedIndex;

    public final Activity activity;

    public float barMaxWidth;
    public float maxDistance;
    public long maxDuration;

    public static class ViewHolder {
        public TextView yearMonthView;
        public View durationBar;
        public View distanceBar;
    }

    public StatTimelineAdapter(final Activity activity, final ArrayList<HashMap<String, Object>> items, final String stringMode) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.items = items;
        this.weekMode = stringMode.equals("week");
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int margin;
        margin = 140;

        int THEME_BLUE = AppUtils.THEME_BLUE;

        // The bars may use the screen width minus 140 density-independent pixels. For example, a
        // screen 1080 pixels wide at density 3 gives 1080 - 420 = 660 pixels.
        barMaxWidth = dm.widthPixels - margin * dm.density;
        maxDuration = 0;
        maxDistance = 0;
        for (final HashMap<String, Object> item :this.items) {
            final long itemDuration = (long)item.get("duration");
            if (itemDuration > maxDuration) {
                maxDuration = itemDuration;
            }
            final float itemDistance = (float)item.get("distance");
            if (itemDistance > maxDistance) {
                maxDistance = itemDistance;
            }
        }
    }

    @Override
    public int getCount() {
        if (null == this.items) return 0;
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        ViewHolder holder = null;
        View ret = convertView;
        if (ret == null) {
            holder = new ViewHolder();
            ret = inflater.inflate(R.layout.row_stat_timeline, null);
            holder.yearMonthView = (TextView) ret.findViewById(R.id.tvYearMonthWeek);
            holder.durationBar = ret.findViewById(R.id.vDuration);
            holder.distanceBar = ret.findViewById(R.id.vDistance);
            ret.setTag(holder);
        } else {
            holder = (ViewHolder) ret.getTag();
        }

        final HashMap<String, Object> item = this.items.get(position);
        String ymw = (String) item.get("yearMonth");
        final TextView t1 = holder.yearMonthView;
        if (weekMode) {
            // A week label is expected as two dash-separated parts with a zero-based week. "abc-4"
            // becomes "abc-05" and "abc-9" becomes "abc-10". Labels with any other number of parts
            // are shown unchanged, and a non-numeric week is logged and kept as it is.
            final String[] myArray = ymw.split("-");
            if (myArray.length == 2) {
                try {
                    final int week = Integer.parseInt(myArray[1]);
                    String weekStr = "-";
                    if (week + 1 < 10) {
                        weekStr = "-0";
                    }
                    ymw = new StringBuilder().append(myArray[0]).append(weekStr).append(week + 1).toString();
                } catch (NumberFormatException e) {
                    Log.e("AllMyLocations", "StatTimeLineAdapter:NumberFormatException:", e);
                }
            }
        }
        t1.setText(ymw);

        final View v1 = holder.distanceBar;

        // The width is proportional to this item's share of the maximum. With 660 pixels
        // available, a distance of 5 and a maximum of 10, the bar gets 330 pixels.
        final float distBar = barMaxWidth * (float)item.get("distance") / maxDistance;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v1.getLayoutParams();
        // The new params keep only the old height and drop any margins. The duration bar below
        // copies its top margin back explicitly.
        params = new LinearLayout.LayoutParams((int)distBar, params.height);
        v1.setLayoutParams(params);

        final View v2 = holder.durationBar;
        final float timeBar = barMaxWidth * (long)item.get("duration") / maxDuration;
        final LinearLayout.LayoutParams oldParams = (LinearLayout.LayoutParams)v2.getLayoutParams();
        params = new LinearLayout.LayoutParams((int)timeBar, oldParams.height);
        params.setMargins(0, oldParams.topMargin, 0, 0);
        v2.setLayoutParams(params);

        if (position == selectedIndex) {
            ret.setBackgroundResource(R.color.timeline_clicked_background);
        } else {
            // A reused row may still carry the highlight, so every row that is not selected is
            // cleared explicitly.
            ret.setBackgroundResource(0);
        }

        return ret;
    }
}
