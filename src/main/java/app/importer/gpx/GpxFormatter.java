/*
 * Supplies helpers for writing GPX text. It provides UTC timestamp formats with and without
 * milliseconds, plus number formats configured once in the static block. It also wraps free text
 * in CDATA and builds a lat/lon attribute pair, optionally passing the pair through a coordinate
 * transform first.
 */
package app.importer.gpx;

import android.content.Context;

import app.util.StringUtils;

import geo.tools.CoordinateConverter;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class GpxFormatter {
    public static final SimpleDateFormat utcMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    public static final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final NumberFormat decimalFormat = NumberFormat.getInstance(Locale.US);
    public static final NumberFormat coordFormat = NumberFormat.getInstance(Locale.US);
    public boolean transformOffsets;
    public PrintWriter writer;

    static {
        Pattern.compile("^(\\.\\d+)?(?:Z|([+-])(\\d{2}):(\\d{2}))?$");
        utcMillisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Distances and speeds get at most one fraction digit and no grouping separators, so
        // 1234.56 prints as 1234.6.
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setGroupingUsed(false);
        coordFormat.setMaximumFractionDigits(6);
        coordFormat.setMaximumIntegerDigits(3);
        coordFormat.setGroupingUsed(false);
    }

    public GpxFormatter(Context context){}

    public static String wrapCdata(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder newStringBuilder = StringUtils.newStringBuilder("<![CDATA[");
        // A literal ]]> would close the section early, so it is split across two sections: a]]>b
        // becomes <![CDATA[a]]]]><![CDATA[>b]]>.
        newStringBuilder.append(str.replaceAll("]]>", "]]]]><![CDATA[>"));
        newStringBuilder.append("]]>");
        return newStringBuilder.toString();
    }

    public final String formatLatLon(double latitude, double longitude) {
        double[] result = {latitude, longitude};
        // When transformOffsets is set, the converter's two-element result replaces the raw pair.
        // coordFormat then limits each value to six decimals and three integer digits.
        if (transformOffsets) {
            result = CoordinateConverter.transformCoordinates(latitude, longitude);
        }
        StringBuilder newStringBuilder = StringUtils.newStringBuilder("lat=\"");
        newStringBuilder.append(coordFormat.format(result[0]));
        newStringBuilder.append("\" lon=\"");
        newStringBuilder.append(coordFormat.format(result[1]));
        newStringBuilder.append("\"");
        return newStringBuilder.toString();
    }
}
