/*
 * Click listener that calls the given PermissionActivity's openPrivacyPage with the "AGREEMENT"
 * argument each time its view is tapped.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.PermissionActivity;

public final class AgreementClickListener implements View.OnClickListener {

    public AgreementClickListener(final PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.openPrivacyPage("AGREEMENT");
    }

    public final PermissionActivity activity;

}
