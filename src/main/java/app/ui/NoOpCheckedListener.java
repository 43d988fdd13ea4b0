/*
 * A shared listener whose checked-change callback does nothing, reused through the static
 * instance.
 */
package app.ui;

import android.widget.CompoundButton;

public final class NoOpCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final static NoOpCheckedListener instance = new NoOpCheckedListener();

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean c) {}
}
