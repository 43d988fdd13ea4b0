/*
 * Opens the main activity's background dialog whenever the view it is attached to is clicked.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MainActivity;

public final class MainClickListener implements View.OnClickListener {

	public final MainActivity mainActivity;

	public MainClickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		mainActivity.showBackgroundDialog();
	}
}
