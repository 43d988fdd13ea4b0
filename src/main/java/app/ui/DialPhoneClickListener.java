/*
 * Opens the phone dialer on click: it builds a tel: URI from the value at position 0 of the
 * activity's dialNumbers and starts it with ACTION_DIAL.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.StringUtils;

import com.privilia.android.allmylocations.MarkerDialogActivity;

public final class DialPhoneClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;

    @Override
    public final void onClick(View view) {
        // ACTION_DIAL only fills in the dialer screen; the user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(StringUtils.newStringBuilder("tel:").append(activity.dialNumbers.get
                (0)).toString()));
        activity.startActivity(intent);
    }

    public DialPhoneClickListener(final MarkerDialogActivity activity) {
        this.activity = activity;
    }
}
