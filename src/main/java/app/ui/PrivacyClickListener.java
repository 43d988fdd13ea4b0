/*
 * Click handler that asks the permission activity to open its privacy page, passing the key
 * "PRIVACY".
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.PermissionActivity;

public final class PrivacyClickListener implements View.OnClickListener {

    public final PermissionActivity activity;

    public PrivacyClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openPrivacyPage("PRIVACY");
    }
}
