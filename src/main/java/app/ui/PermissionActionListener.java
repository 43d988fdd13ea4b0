/*
 * Click listener that calls requestNeededPermissions on the given PermissionActivity each time its
 * view is tapped.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.PermissionActivity;

public final class PermissionActionListener implements View.OnClickListener {

    public PermissionActionListener(final PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.requestNeededPermissions();
    }

    public final PermissionActivity activity;
}
