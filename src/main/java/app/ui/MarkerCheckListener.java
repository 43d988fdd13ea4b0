/*
 * Keeps a marker's checkbox, its bean, its stored selected flag and its map marker in step. A
 * click copies the checkbox state into the bean and the database, then draws the marker on the map
 * when checked or removes it when unchecked.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.privilia.android.allmylocations.bean.MarkerBean;

import java.util.Objects;

public final class MarkerCheckListener implements View.OnClickListener {
	public final MarkerListAdapter holder;
	public final MarkerBean marker;

	public MarkerCheckListener(MarkerListAdapter holder, MarkerBean markerBean) {
		this.holder = holder;
		this.marker = markerBean;
	}

	@Override
	public final void onClick(View view) {
		MarkerListAdapter adapter = holder;
		MarkerBean markerBean = marker;
		Objects.requireNonNull(adapter);
		boolean isChecked = ((CheckBox) view).isChecked();
		markerBean.setSelected(isChecked);
		MarkerOverlayManager.MarkerListCallback callback = adapter.listener;
		// The view's tag must hold the marker id as a `Long`, and the adapter's listener must be a
		// `MarkerListCallbackImpl`; otherwise these casts throw.
		long markerId = (Long) view.getTag();
		MarkerOverlayManager.MarkerListCallbackImpl callbackImpl = (MarkerOverlayManager.MarkerListCallbackImpl) callback;
		callbackImpl.owner.database.updateMarkerSelected(markerId, isChecked);
		if (isChecked) {
			callbackImpl.owner.mapMarker(markerBean, markerId);
		} else {
			callbackImpl.owner.removeMarker(markerId);
		}
	}
}
