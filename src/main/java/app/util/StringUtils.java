/*
 * Static helpers that build log, help and output text. Most append their arguments to a
 * caller-supplied StringBuilder in parameter order, then return the builder's text, log it or
 * print it. A few add help entries to a list, print CDATA-wrapped text or turn a JSON error into
 * an AMapException. Methods that take a builder change it, so a caller that reuses one builder
 * sees the text pile up.
 */
package app.util;

import android.content.res.Resources;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.AMapException;
import com.privilia.android.allmylocations.HelpActivity;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.umeng.commonsdk.debug.UMLogUtils;


import app.importer.gpx.GpxFormatter;

import app.util2.XmlUtils;

import java.io.PrintWriter;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    /**
     * Appends the text, then logs the whole builder at debug level, including anything appended to
     * it earlier.
     */
    public static void appendLog(StringBuilder builder, String text, String tag) {
        Log.d(tag, builder.append(text).toString());
    }

    public static void appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }

    public static void appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    /**
     * Writes "true" or "false" first, then the two strings.
     */
    public static void appendBoolean(boolean value, StringBuilder builder, String first, String second) {
        builder.append(String.valueOf(value));
        builder.append(first);
        builder.append(second);
    }

    /**
     * Plain concatenation: concatInt("count ", 3) gives "count 3", and a null prefix gives
     * "null3".
     */
    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatIntWith(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    /**
     * Uses the fragment's toString; a null fragment shows up as "null".
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }


    /**
     * Linear remap: subtract offset, multiply by scale, then add base, so mapScale(5, 1, 2, 10)
     * gives (5 - 1) * 2 + 10 = 18.
     */
    public static float mapScale(float value,float offset,float scale,float base){
        return (value - offset) * scale +  base;
    }

    /**
     * Logs the exception under both strings, then returns a new AMapException holding only
     * errorMessage. The JSONException is not attached as its cause.
     */
    public static AMapException toAMapException(JSONException exception,String label,String detail,String errorMessage){
        Log.e(label, detail, exception);
        return new AMapException(errorMessage);
    }

    /**
     * Appends what UMLogUtils.makeUrl returns for the path, then returns the builder's full text.
     */
    public static String appendUrl(String path, StringBuilder builder) {
        return builder.append(UMLogUtils.makeUrl(path)).toString();
    }

    /**
     * The returned text includes whatever the builder held before this call, not just the two new
     * parts.
     */
    public static String appendIntString(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendLongString(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendThreeStrings(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    /**
     * Adds the parser's position description, then the suffix, to build error text that points to
     * a place in the XML.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Returns a StringBuffer, the synchronized builder type, starting with the text.
     */
    public static StringBuffer newStringBuffer(String text) {
        return new StringBuffer().append(text);
    }

    /**
     * Adds an entry built by the help activity from title and content, then returns a new empty
     * builder that has nothing to do with that entry.
     */
    public static StringBuilder addTranslated(HelpActivity activity, String title, String content, List list) {
        list.add(activity.createEntry(title, content));
        return new StringBuilder();
    }

    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * For example, ("took ", 42, " ms") gives a builder holding "took 42 ms".
     */
    public static StringBuilder newBuilderWithLong(String prefix, long value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    /**
     * Appends the view's toString to the builder.
     */
    public static String appendViewSummary(RecyclerView view, StringBuilder builder) {
        return builder.append(view.toString()).toString();
    }

    public static StringBuilder newBuilderTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder newBuilderThree(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    /**
     * Looks up the string resource and adds a help entry that pairs it with the title.
     */
    public static void addResourceString(Resources resources, int resId, HelpActivity activity, String title, List list) {
        list.add(activity.createEntry(title, resources.getString(resId)));
    }

    /**
     * Same steps as buildResourceString, but it returns nothing and leaves the text in the
     * builder.
     */
    public static void appendResourceStrings(HelpActivity activity, int firstResId, StringBuilder builder, String separator, int secondResId) {
        builder.append(activity.getString(firstResId));
        builder.append(separator);
        builder.append(activity.getString(secondResId));
    }

    /**
     * Appends the bean's message and logs the whole builder as an error.
     */
    public static void logBeanError(ResponseBean bean, StringBuilder builder, String tag) {
        builder.append(bean.getMessage());
        Log.e(tag, builder.toString());
    }

    /**
     * Wraps the text with GpxFormatter.wrapCdata, adds the suffix and prints the builder as one
     * line.
     */
    public static void appendAndPrint(String text, StringBuilder builder, String suffix, PrintWriter writer) {
        builder.append(GpxFormatter.wrapCdata(text));
        builder.append(suffix);
        writer.println(builder.toString());
    }

    /**
     * Same steps as appendAndPrint, but the text is wrapped with XmlUtils.wrapCdata.
     */
    public static void appendAndPrintAlt(String text, StringBuilder builder, String suffix, PrintWriter writer) {
        builder.append(XmlUtils.wrapCdata(text));
        builder.append(suffix);
        writer.println(builder.toString());
    }

    /**
     * Joins the message and the throwable's toString into one string, so no stack trace is logged.
     */
    public static void logThrowable(String message, Throwable throwable, String tag) {
        Log.e(tag, message + throwable);
    }

    /**
     * Appends the number, then logs the builder at verbose level.
     */
    public static void logVerbose(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Log.v(tag, builder.toString());
    }

    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    public static String buildResourceString(HelpActivity activity, int firstResId, StringBuilder builder, String separator, int secondResId) {
        builder.append(activity.getString(firstResId));
        builder.append(separator);
        builder.append(activity.getString(secondResId));
        return builder.toString();
    }

    /**
     * The char is appended as a character, not as its numeric code.
     */
    public static void appendChar(StringBuilder builder, String prefix, char c, String suffix) {
        builder.append(prefix);
        builder.append(c);
        builder.append(suffix);
    }

    public static void appendResource(StringBuilder builder, String prefix, HelpActivity activity, int resId, String suffix) {
        builder.append(prefix);
        builder.append(activity.getString(resId));
        builder.append(suffix);
    }
}
