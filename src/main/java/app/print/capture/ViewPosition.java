/*
 * Snapshots a view, its window layout params and its on-screen x and y at construction time, so
 * the coordinates do not follow later moves. A null view fails the Kotlin not-null check and
 * throws.
 */
package app.print.capture;

import android.view.View;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

public final class ViewPosition {
    public final View view;
    public final WindowManager.LayoutParams layoutParams;
    public final int x;
    public final int y;

    public ViewPosition(View view, WindowManager.LayoutParams layoutParams) {
        if (view != null) {
            this.view = view;
            this.layoutParams = layoutParams;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            this.x = location[0];
            this.y = location[1];
            return;
        }
        Intrinsics.checkNotNullParameter(null, "view");
        throw null;
    }
}
