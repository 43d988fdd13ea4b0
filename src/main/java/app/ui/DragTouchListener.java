/*
 * Lets the user drag a view by shifting its FrameLayout margins as the finger moves, keeping the
 * touch-down point in MainActivity's dragStartX and dragStartY fields between events.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privilia.android.allmylocations.MainActivity;

import java.util.Objects;

public final class DragTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public DragTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View buttonView, MotionEvent event) {
        MainActivity activity = this.activity;
        Objects.requireNonNull(activity);

        // Coordinates are relative to the touched view, which moves with each step, so the offset
        // from the down point is the distance to shift it.
        int posX = (int) event.getX();
        int posY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.dragStartX = posX;
                activity.dragStartY = posY;
                return true;

            // Rebuilds the layout params from the width, height and shifted left and top margins.
            // Right and bottom margins drop to 0, and the cast throws unless the view sits in a
            // FrameLayout. The case falls through to default, so every event is consumed.
            case MotionEvent.ACTION_MOVE:
                int left = posX - activity.dragStartX;
                int top = posY - activity.dragStartY;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)buttonView.getLayoutParams();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
                lp.setMargins(layoutParams.leftMargin + left, layoutParams.topMargin + top, 0, 0);
                buttonView.setLayoutParams(lp);

            default:
                return true;
        }
    }
}
