/*
 * Keeps an activity, a marker list and a PrintWriter opened on a content uri, and writes KML icon
 * style elements through writeStyle; if the uri cannot be opened, the user sees a toast and writer
 * stays null.
 */
package app.io.kml;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

public class KmlWriter {


	public final Activity activity;
	public final List<MarkerBean> markers;

	public PrintWriter writer;
	public int count;

	/**
	 * Initialize the KmlWriter
	 * 
	 * @param uri
	 *            the locations and markers will be written here
	 */
	public KmlWriter(Activity activity, List<MarkerBean> markers, Uri uri) {
		this.activity = activity;
		this.markers = markers;
		try {
			OutputStream output = activity.getContentResolver().openOutputStream(uri);
			writer = new PrintWriter(output);
		} catch (FileNotFoundException ex) {
			Toast.makeText(activity, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
		// count begins at 0 whether or not the output could be opened.
		count = 0;
	}
	/**
	 * Uses writer unchecked, so it must not be called after the constructor failed to open the
	 * uri; the offsets become the hotSpot's pixel position.
	 */
	public final void writeStyle(String id, String iconUrl, int offsetX, int offsetY) {
		writer.println( "<Style id=\""+ id + "\"><IconStyle>");
		writer.println( "<scale>1.3</scale>");
		writer.println( "<Icon><href>" + iconUrl + "</href></Icon>");
		writer.println( "<hotSpot x=\"" + offsetX + "\" y=\"" + offsetY + "\" xunits=\"pixels\" yunits=\"pixels\"/>");
		writer.println( "</IconStyle></Style>");
	}
}
