/*
 * Sets the PREF_ISEE_LONGPRESS_CLEAR preference to true on every click, using the activity's
 * context with AppUtils; this listener never writes false.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MainActivity;

public final class LongPressClearClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        AppUtils.putBooleanPref(activity.context, "PREF_ISEE_LONGPRESS_CLEAR", true);
    }

	public LongPressClearClickListener(final MainActivity activity){
		this.activity = activity;
	}
}
