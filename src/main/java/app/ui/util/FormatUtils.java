package app.ui.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date format named by MarkerDialogActivity.
 */
public class FormatUtils {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
