/*
 * Turns a tap on a row of a geocoded-address list dialog into a search marker on the main
 * activity. The tapped index picks the matching address, its point is converted to a map LatLng,
 * and a follow-up message is then posted to the activity's handler.
 */
package app.ui;

import android.content.DialogInterface;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.privilia.android.allmylocations.MainActivity;

import app.route.overlay.PointConverter;

import java.util.List;

public final class AddressPickListener implements DialogInterface.OnClickListener {

	public final MainActivity mainActivity;
	public final List<GeocodeAddress> addresses;

	public AddressPickListener(MainActivity mainActivity, List<GeocodeAddress> addresses) {
		this.mainActivity = mainActivity;
		this.addresses = addresses;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MainActivity activity = mainActivity;
		// `which` is the tapped row index, so it must lie within `addresses`; otherwise `get`
		// throws.
		activity.addSearchMarker(activity.searchKeyword, PointConverter.toLatLng(addresses.get(which).getLatLonPoint()));
		// Message 107 goes out 40 ms later, after the marker has been added.
		activity.mainHandler.sendEmptyMessageDelayed(107, 40L);
	}
}
