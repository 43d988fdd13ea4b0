/*
 * Checked exception with a fixed message for a non-positive activity size.
 */
package app.print.error;

public final class ActivitySizeException extends Exception {
    public ActivitySizeException() {
        super("Activity width or height are <= 0");
    }
}
