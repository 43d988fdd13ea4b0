/*
 * Holds one day entry: its yyyy-MM-dd text, that day's local midnight in milliseconds, and the
 * elapsed, sequence and flag values set by the caller.
 */
package app.ui;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationDate {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public String dateText;
    public long dateMillis;
    public long elapsed;
    public int sequence;
    public int flag;

    public LocationDate(String dateText, long dataTime, int sequence) {
        this.dateText = dateText;
        this.elapsed = dataTime;
        this.sequence = sequence;
        this.flag = 0;
        this.dateMillis = 0;

        // Text that does not parse as yyyy-MM-dd, or is null, is logged and leaves dateMillis at
        // 0. Every instance uses the same static formatter.
        try {
            dateMillis = DATE_FORMAT.parse(dateText).getTime();
        } catch (Exception exception) {
            Log.e("AllMyLocations", "LocationDate Exception:", exception);
        }
    }
}
