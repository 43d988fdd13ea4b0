package app.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the GPX and KML files: CDATA sections, file names and XML date-times.
 */
public class XmlUtils {
    private static final Pattern TIME = Pattern.compile(
            "^(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?(?:Z|([+-])(\\d{2}):?(\\d{2}))?$");

    public static String wrapCdata(String text) {
        if (text == null) return "";
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    /** Replaces the characters a file name may not hold. */
    public static String sanitizeName(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /** The instant as an XML date-time in UTC, e.g. 2022-06-01T08:30:00Z. */
    public static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    /** Parses an XML date-time, with optional fraction and zone (UTC when absent). */
    public static long parseTime(String text) {
        Matcher m = TIME.matcher(text == null ? "" : text.trim());
        if (!m.matches()) throw new IllegalArgumentException("Invalid time: " + text);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long millis = format.parse(m.group(1)).getTime();
            if (m.group(2) != null) millis += Math.round(Double.parseDouble("0" + m.group(2)) * 1000);
            if (m.group(3) != null) {
                long offset = (Integer.parseInt(m.group(4)) * 60L + Integer.parseInt(m.group(5))) * 60000L;
                millis += "+".equals(m.group(3)) ? -offset : offset;
            }
            return millis;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid time: " + text, e);
        }
    }
}
