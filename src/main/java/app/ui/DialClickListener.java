/*
 * Opens the phone dialer with a number from the marker dialog filled in when the view is clicked.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.privilia.android.allmylocations.MarkerDialogActivity;

public final class DialClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;

    @Override
    public final void onClick(View view) {
        Context context = activity;
        // Open the dialer with the number
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Uses the entry at index 1 of dialNumbers, so that list needs at least two entries;
        // ACTION_DIAL fills in the dialer without placing the call.
        intent.setData(Uri.parse("tel:" + activity.dialNumbers.get(1)));
        context.startActivity(intent);
    }

    public DialClickListener(MarkerDialogActivity activity) {
        this.activity = activity;
    }
}
