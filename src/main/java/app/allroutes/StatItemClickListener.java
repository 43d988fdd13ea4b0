/*
 * Handles a tap on a row of the statistics list: it marks the row selected in the adapter, then
 * fills the detail panel from that row's map of values. The period heading is split according to
 * the active period view (daily, week, month or year). The distance is formatted in the activity's
 * unit setting, and average speed is derived from distance and duration.
 */
package app.allroutes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.StatActivity2;

import app.ui.AppUtils;

import java.util.HashMap;

final public class StatItemClickListener implements AdapterView.OnItemClickListener {
    public final StatActivity2 activity;

    public StatItemClickListener (StatActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        final StatActivity2 a = activity;
        // Setting selectedIndex and then calling notifyDataSetChanged makes the adapter redraw, so
        // the highlight moves to the tapped row.
        a.statAdapter.selectedIndex = index;
        a.statAdapter.notifyDataSetChanged();
        final HashMap<String, Object> stat = a.stats.get(index);
        final String yearMonth = (String) stat.get("yearMonth");
        // The casts unbox directly, so each map must hold tracks as Integer, duration as Long, and
        // distance and maxSpeed as Float; a missing key throws a NullPointerException.
        final int tracks = (Integer) stat.get("tracks");
        final long duration = (Long) stat.get("duration");
        final float distance = (Float) stat.get("distance");
        final float maxSpeed = (Float) stat.get("maxSpeed");

        // In daily mode the first four characters go to the year field and everything after index
        // 4 goes to the month field, so yearMonth needs at least five characters.
        if (a.periodViewId == R.id.tvDaily) {
            ((TextView) a.findViewById(R.id.tvMonthDetail)).setText(yearMonth.substring(5));
            ((TextView) a.findViewById(R.id.tvYearDetail)).setText(yearMonth.substring(0, 4));
        } else if (a.periodViewId == R.id.tvWeek) {
            // Exactly two dash-separated parts put the first in the year field and the second in
            // the month field; any other count leaves the month blank and shows the whole string
            // as the year.
            final String[] parts = yearMonth.split("-");
            if (parts.length != 2) {
                ((TextView) a.findViewById(R.id.tvMonthDetail)).setText("");
                ((TextView) a.findViewById(R.id.tvYearDetail)).setText(yearMonth);
            } else {
                ((TextView) a.findViewById(R.id.tvMonthDetail)).setText(parts[1]);
                ((TextView) a.findViewById(R.id.tvYearDetail)).setText(parts[0]);
            }
        } else if (a.periodViewId == R.id.tvMonth) {
            final String[] parts = yearMonth.split("-");
            if (parts.length != 2) {
                ((TextView) a.findViewById(R.id.tvMonthDetail)).setText("");
                ((TextView) a.findViewById(R.id.tvYearDetail)).setText(yearMonth);
            } else {
                ((TextView) a.findViewById(R.id.tvMonthDetail)).setText(parts[1]);
                ((TextView) a.findViewById(R.id.tvYearDetail)).setText(parts[0]);
            }
        } else if (a.periodViewId == R.id.tvYear) {
            ((TextView) a.findViewById(R.id.tvMonthDetail)).setText(yearMonth);
            ((TextView) a.findViewById(R.id.tvYearDetail)).setText(R.string.title_year);
        }
        ((TextView) a.findViewById(R.id.tvTracks)).setText(String.valueOf(tracks));

        final String distanceStr;
        // Unit 1 keeps meters below 1000 and switches to kilometers above, using twoDecimalFormat
        // up to 10000 m and oneDecimalFormat beyond; for example, 12345 m is passed as 12.345 to
        // oneDecimalFormat.
        if ("1".equals(a.distanceUnit)) {
            if (distance < 1000) {
                distanceStr = a.intFormat.format(distance) + "m";
            } else if (distance < 10000) {
                distanceStr = a.twoDecimalFormat.format(distance / 1000f) + "km";
            } else {
                distanceStr = a.oneDecimalFormat.format(distance / 1000f) + "km";
            }
        } else if ("2".equals(a.distanceUnit)) {
            // 16093.4 m times 0.621371 per km is about 10 miles, so the format switches at 10 mi,
            // as the nautical branch does at 18520 m (about 10 nm); an unknown unit leaves the
            // distance blank.
            if (distance < 16093.4f) {
                distanceStr = a.twoDecimalFormat.format(distance / 1000f * 0.621371f) + "mi";
            } else {
                distanceStr = a.oneDecimalFormat.format(distance / 1000f * 0.621371f) + "mi";
            }
        } else if ("3".equals(a.distanceUnit)) {
            if (distance < 18520f) {
                distanceStr = a.twoDecimalFormat.format(distance / 1000f * 0.5399568f) + "nm";
            } else {
                distanceStr = a.oneDecimalFormat.format(distance / 1000f * 0.5399568f) + "nm";
            }
        } else {
            distanceStr = "";
        }
        ((TextView) a.findViewById(R.id.tvDistance)).setText(distanceStr);
        ((TextView) a.findViewById(R.id.tvTotalTime)).setText(AppUtils.formatDurationHms(duration));
        // Durations under 1000 show a dash for both speeds, which also keeps the average below
        // from dividing by zero.
        final String maxSpeedStr = duration < 1000 ? "-" : a.formatSpeed(maxSpeed);
        ((TextView) a.findViewById(R.id.tvMaxSpeed)).setText(maxSpeedStr);
        // The average is distance times 3600 divided by duration; for example, 5000 and 1800000
        // give 10 before formatSpeed is applied.
        final String avgSpeedStr = duration < 1000 ? "-" : a.formatSpeed(distance * 3600f / duration);
        ((TextView) a.findViewById(R.id.tvAvgSpeed)).setText(avgSpeedStr);
    }
}
