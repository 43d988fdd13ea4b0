/*
 * Switches the help screen from its QR code layout back to the help list on a click, hiding the
 * first and showing the second.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.HelpActivity;

public final class HelpToggleListener implements View.OnClickListener {
    public final HelpActivity activity;
    @Override
    public final void onClick(View view) {
        HelpActivity helpActivity = activity;
        helpActivity.qrCodeLayout.setVisibility(View.GONE);
        helpActivity.helpList.setVisibility(View.VISIBLE);
    }

    public HelpToggleListener(HelpActivity activity) {
        this.activity = activity;
    }
}
