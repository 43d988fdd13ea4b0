/*
 * Shows inAppShareHint2 while the bound compound button is checked and hides it when the button is
 * unchecked.
 */
package app.allroutes;

import android.widget.CompoundButton;

import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

public final class CheckedVisibilityListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final LongPressRouteListActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        this.activity.inAppShareHint2.setVisibility(isChecked?0:8);
    }

    public CheckedVisibilityListener(LongPressRouteListActivity activity) {
        this.activity = activity;
    }
}
