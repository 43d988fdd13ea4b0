/*
 * Exports the route held in MyApp.currentRoute as a KML document to a content uri. The constructor
 * copies the route's name, description, time range and type, and opens a PrintWriter on the uri,
 * leaving writer null if that fails. writeDocument then writes the header and styles, a folder of
 * markers loaded from RouteDatabase for the time range, and a tracks folder. That folder holds a
 * start placemark, one gx:Track with per-point times, coordinates and speed, accuracy and bearing
 * arrays, and an end placemark whose description lists route statistics. Each step is reported
 * through showStatus, which also drives the progress display of MyRouteDetailActivity.
 */
package app.io.kml;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

import geo.tools.CoordinateConverter;
import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.util.StringUtils;
import app.util2.XmlUtils;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Writes locations to a KML file.
 * 
 * 
 */
public class KmlRouteWriter {

	/**
	 * Null when the output uri could not be opened; writeDocument returns at once in that case, so
	 * the helpers it calls may use the writer directly.
	 */
	public PrintWriter writer;
	public final Activity activity;
	public RouteDatabase store;
    public boolean convertCoords = false;//when set, coordinates are converted before they are written

    public String routeName;
	public String routeDesc;
	public long startTime;
	public long endTime;
	public int routeType;
	/**
	 * Prefix of every progress message, and the final status text when it is non-null.
	 */
	public String logPrefix;


	/**
	 * Initialize the KMLWriter
	 * 
	 * @param uri
	 *            the locations and markers will be written here
	 */
	public KmlRouteWriter(Activity activity, RouteDatabase store, Uri uri, String logPrefix) {
		this.activity = activity;
		this.store = store;

		// Copied now, but writeDocument reads MyApp.currentRoute again for the accuracy limit and
		// the statistics, so the current route should stay the same between construction and
		// writing.
		routeName = MyApp.currentRoute.getRouteName();
		routeDesc = MyApp.currentRoute.getRouteDesc();
		startTime = MyApp.currentRoute.getStartTime();
		endTime = MyApp.currentRoute.getEndTime();
		routeType = MyApp.currentRoute.getRouteType();

		this.logPrefix = logPrefix;

		try {
			OutputStream output = activity.getContentResolver().openOutputStream(uri);
			this.writer = new PrintWriter(output);
		} catch (FileNotFoundException ex) {
			// On failure the user sees a short toast and writer stays null; no exception reaches
			// the caller.
			Toast.makeText(this.activity, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	public final void showStatus(String message) {
		Log.d("AllMyLocations", message);
		// Only MyRouteDetailActivity shows the message on screen; any other activity gets just the
		// log entry.
		if(this.activity instanceof MyRouteDetailActivity){
			((MyRouteDetailActivity) activity).showProgress(message);
		}
	}

    /**
     * Writes the document start and styles, the markers, the track and the document end
     */
    public void writeDocument() {
        if(writer == null){
			return; //file not created.
		}
		Log.d("AllMyLocations", StringUtils.newStringBuilder("Begin to write kml file:").append(routeName).toString());

		showStatus(logPrefix + "\n" + "write header---");
        // The document header
        String name = routeName;
        String desc = routeDesc;

		if(null!=writer){
			writer.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
			writer.println( "<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
			writer.println( "xmlns:gx=\"http://www.google.com/kml/ext/2.2\"");
			writer.println( "xmlns:atom=\"http://www.w3.org/2005/Atom\">");
			writer.println( "<Document>");
			writer.println( "<open>1</open>");
			writer.println( "<visibility>1</visibility>");
			StringUtils.appendAndPrintAlt(name, StringUtils.newStringBuilder("<name>"), "</name>", writer);
			StringUtils.appendAndPrintAlt(desc,StringUtils.newStringBuilder("<description>"), "</description>", writer);
			writer.println(StringUtils.newStringBuilder("<routetype>").append(routeType).append("</routetype>").toString());
			StringUtils.appendAndPrintAlt( "Created by 我的足迹 MyLocations (https://downloads.example) from Sam Lee "
					,StringUtils.newStringBuilder("<atom:author><atom:name>")									,"</atom:name></atom:author>", writer);
			writer.println( "<Style id=\"track\">");
			writer.println( "<LineStyle><color>7f0000ff</color><width>4</width></LineStyle>");
			writer.println( "<IconStyle>");
			writer.println( "<scale>1.3</scale>");
			writer.println( "<Icon><href>https://earth.google.com/images/kml-icons/track-directional/track-0.png</href></Icon>");//arrow
			writer.println( "</IconStyle>");
			writer.println( "</Style>");
			// hotSpot offsets are in pixels: the paddle icons anchor at x 32, y 1 and the pushpins
			// at x 20, y 2; writePlacemark refers to these ids through styleUrl.
			writeIconStyle("start", "https://maps.google.com/mapfiles/kml/paddle/grn-circle.png", 32, 1);
			writeIconStyle("end", "https://maps.google.com/mapfiles/kml/paddle/red-circle.png", 32, 1);
			writeIconStyle("statistics", "https://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png", 20, 2);
			writeIconStyle("waypoint", "https://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png", 20, 2);
		}

		showStatus(logPrefix + "\n" + "write markers---");
		ArrayList<MarkerBean> wps = store.loadMarkers(startTime, endTime);
        if (wps.size() > 0) {
			startFolder(activity.getString(R.string.markers));
            for (int i = 0; i < wps.size(); i++) {
                MarkerBean wp = wps.get(i);
                // -999 is the altitude sentinel that makes writePlacemark drop the altitude, so
                // markers get two-value coordinates.
                writePlacemark(wp.getTitle(), wp.getColor() + "", "", "waypoint", wp.getLatitude(), wp.getLongitude(), -999, wp.getMakeTime());
			}
            if(null!=writer) { writer.println("</Folder>"); }
        }
		
		showStatus(logPrefix + "\n" + "write locations---");
		// Locations are filtered by the route's max accuracy as well as the time range; everything
		// below assumes the same list order for times, coordinates and data arrays.
		ArrayList<Location> locs = store.loadLocations(startTime, endTime, MyApp.currentRoute.getMaxAccuray());
        int locSize = locs.size();
        if (locSize > 0) {
			startFolder(activity.getString(R.string.tracks));
            Location loc = locs.get(0);
			// start location
			float lat = (float) loc.getLatitude();
			float lng = (float) loc.getLongitude();
			float altitude = (float) loc.getAltitude();
			// This local shadows the startTime field and holds the route name used as the track
			// placemark's name; later code reaches the field through this.startTime.
			String startTime = name;
			long startTimeLong = loc.getTime();
			if(null!=writer){
				// start icon
				writePlacemark(activity.getString(R.string.marker_route_start), "", "", "start", lat, lng, altitude, startTimeLong);
				// start point
				writer.println("<Placemark id=\"tour\">");
				StringUtils.appendAndPrintAlt(startTime, StringUtils.newStringBuilder("<name>"), "</name>", writer);
				writer.println("<description></description>");
				writer.println("<styleUrl>#track</styleUrl>");
				writer.println("<gx:MultiTrack>");
				writer.println("<altitudeMode>absolute</altitudeMode>");
				writer.println("<gx:interpolate>0</gx:interpolate>");
			}
			if(null!=writer) {writer.println("<gx:Track>");}
            // gx:Track pairs the nth when with the nth gx:coord, so both loops must walk the same
            // list in the same order and emit exactly locSize entries each.
            for (int i = 0; i < locSize; i++) {
                long time = locs.get(i).getTime();
                if(null!=writer) {writer.println(StringUtils.newStringBuilder("<when>").append(XmlUtils.formatTime(time)).append("</when>").toString());}
            }

            for (int i = 0; i < locSize; i++) {
                Location l = locs.get(i);
                double lat2 = l.getLatitude();
                double lng2 = l.getLongitude();
                double altitude2 = l.getAltitude();
				if(null!=writer) {
					double[] latLng = new double[]{lat2, lng2};
					if (convertCoords) {
						latLng = CoordinateConverter.transformCoordinates(lat2, lng2);
					}
					// Longitude comes first and values are space-separated, e.g. lat 48.1, lng
					// 11.5, altitude 520 becomes 11.5 48.1 520.0.
					writer.println(StringUtils.newStringBuilder("<gx:coord>").append(latLng[1]).append(" ").append(latLng[0]).append(" ").append(altitude2).append("</gx:coord>").toString());
				}
            }
			
			if(null!=writer){
				writer.println( "<ExtendedData>");
				writer.println( "<SchemaData schemaUrl=\"#schema\">");
			}

            // Each array also gets locSize entries; writeValue writes an empty value for a
            // negative reading instead of skipping it, which keeps the indices aligned with the
            // times.
            startSimpleArray("speed");
            for (int i = 0; i < locSize; i++) {
                float s = locs.get(i).getSpeed();
                writeValue(s);
            }
            endSimpleArray();

            startSimpleArray("accuracy");
            for (int i = 0; i < locSize; i++) {
                float a = locs.get(i).getAccuracy();
                writeValue(a);
            }
            endSimpleArray();

            startSimpleArray("bearing");
            for (int i = 0; i < locSize; i++) {
                float b = locs.get(i).getBearing();
                writeValue(b);
            }
            endSimpleArray();
			
			if(null!=writer){
				writer.println( "</SchemaData>");
				writer.println( "</ExtendedData>");
			}

            if(null!=writer) {writer.println("</gx:Track>");}

			// end location
			Location lastLOC = locs.get(locSize - 1);
			lat = (float) lastLOC.getLatitude();
			lng = (float) lastLOC.getLongitude();
			altitude = (float) lastLOC.getAltitude();
			long endTimeLong = lastLOC.getTime();

			if(null!=writer) {
				writer.println("</gx:MultiTrack>");
				writer.println("</Placemark>");

				// route statistics
				String routeName = this.routeName + "(" + activity.getString(R.string.marker_route_end) + ")";
				/**
				 * Route type string
				 */
				String[] routeTypeArrStr = this.activity.getResources().getStringArray(R.array.route_type_arrays);
				// Maps the stored route type to an index into the localized route type names.
				int typeIndex = AppUtils.routeTypeToIndex(routeType);
				String routeTypeStr = routeTypeArrStr[typeIndex];

				/**
				 * Distance string
				 */
				MyRouteBean routeStat = MyApp.currentRoute;
				// Both averages below use distance*3600/time: e.g. 5000 over a total time of
				// 1800000 gives 10, and over a moving duration of 1200000 gives 15, each then
				// formatted as km/h; a time of 0 yields Infinity or NaN from float division rather
				// than an exception.
				float totalDistanceFloat = routeStat.getDistance();
				String totalDistance = AppUtils.formatDistance(totalDistanceFloat);

				/**
				 * Time string
				 */
				long totalTimeLong = routeStat.getEndTime() - routeStat.getStartTime();
				String totalTime = AppUtils.formatDurationHms(totalTimeLong);

				/**
				 * Average speed string
				 */
				float avgSpeedFloat = totalDistanceFloat*3600/totalTimeLong;
				String avgSpeed = AppUtils.formatSpeedKmh(avgSpeedFloat);

				/**
				 * Maximum speed string
				 */
				String maxSpeed = AppUtils.formatSpeedKmh(routeStat.getMaxSpeed());

				/**
				 * Maximum elevation string
				 */
				String maxElevation = AppUtils.formatDistanceMeters(MyApp.routeMaxAltitude);

				/**
				 * Minimum elevation string
				 */
				String minElevation = AppUtils.formatDistanceMeters(MyApp.routeMinAltitude);

				/**
				 * Elevation gain string
				 */
				String elevationGain = AppUtils.formatDistanceMeters(MyApp.routeAscent);

				/**
				 * Moving time string
				 */
				long totalMovingTimeLong = routeStat.getDuration();
				String totalMovingTime = AppUtils.formatDurationHms(totalMovingTimeLong);

				/**
				 * Average moving speed string
				 */
				float avgMovingSpeedFloat = totalDistanceFloat*3600/totalMovingTimeLong;
				String avgMovingSpeed = AppUtils.formatSpeedKmh(avgMovingSpeedFloat);

				// route name
				StringBuilder sb = StringUtils.newStringBuilder("Created by My Tracks on Android\n\n");
				// Reads the fields, not the shadowing locals; the finished text becomes the end
				// placemark's description.
				sb.append("Name: ").append(this.routeName).append("\n");

				// route Description
				sb.append("Description: ").append(this.routeDesc).append("\n");

				// route type
				sb.append("Activity type: ").append(routeTypeStr);

				// total distance
				sb.append("\n").append("Total distance: ").append(totalDistance).append("\n");

				// total time
				sb.append("Total time: ").append(totalTime).append("\n");

				// moving time
				sb.append("Moving time: ").append(totalMovingTime).append("\n");

				// average speed
				sb.append("Average speed: ").append(avgSpeed).append("\n");

				// average moving speed
				sb.append("Average moving speed: ").append(avgMovingSpeed).append("\n");

				// max speed
				sb.append("Max speed: ").append(maxSpeed).append("\n");

				// average pace
				sb.append("Average pace: ").append(AppUtils.formatPace(avgSpeedFloat)).append("\n");

				// average moving pace
				sb.append("Average moving pace: ").append(AppUtils.formatPace(avgMovingSpeedFloat)).append("\n");

				// fast pace
				sb.append("Fastest pace: ").append(AppUtils.formatPace(routeStat.getMaxSpeed())).append("\n");

				// max elevation
				sb.append("Max elevation: ").append(maxElevation).append("\n");

				// min elevation
				sb.append("Min elevation: ").append(minElevation).append("\n");

				// elevation gain
				sb.append("Elevation gain: ").append(elevationGain).append("\n");

				// max grade
				sb.append("Max grade: ");
				sb.append("\n");

				// min grade
				sb.append("Min grade:");
				sb.append("\n");

				// activity recording time
				sb.append("Recorded: ").append(AppUtils.formatTimestamp(this.startTime, 19));
				String content = sb.toString();

				// The end placemark carries the statistics text and sits at the last location,
				// stamped with its time.
				writePlacemark(routeName, "", content, "end", lat, lng, altitude, endTimeLong);
			}
            if(null!=writer) {writer.println("</Folder>");} //folder tracks
        }

		showStatus(logPrefix + "\n" + "write footer---");
		//closing tags of the document.
        if(null!=writer) {
			writer.println("</Document>");
			writer.print("</kml>");
		}
		Log.d("AllMyLocations","End writing---");
		// With a prefix the final status repeats it; otherwise it shows Finished.
		showStatus(logPrefix != null ? logPrefix : "Finished.");
		if(this.activity instanceof MyRouteDetailActivity){
			((MyRouteDetailActivity) activity).hideProgress();
		}
	}

	/**
	 * Writes without a null check, so it is only reached from writeDocument after writer is known
	 * to be non-null.
	 */
	public final void writeIconStyle(String id, String iconUrl, int offsetX, int offsetY) {
		writer.println( "<Style id=\""+ id + "\"><IconStyle>");
		writer.println( "<scale>1.3</scale>");
		writer.println( "<Icon><href>" + iconUrl + "</href></Icon>");
		writer.println( "<hotSpot x=\"" + offsetX + "\" y=\"" + offsetY + "\" xunits=\"pixels\" yunits=\"pixels\"/>");
		writer.println( "</IconStyle></Style>");
	}

	public void startFolder(String s) {
		if(null!=writer) {
		StringUtils.appendAndPrintAlt(s, StringUtils.newStringBuilder("<Folder><name>"), "</name>", writer);
		writer.println(  "<open>1</open>");}
	}
	public void endSimpleArray() {
		if(null!=writer)writer.println( "</gx:SimpleArrayData>");
	}

	public void writeValue(float value) {
		// Example: -1.0 writes an empty value element, while 0.0 and 3.5 are written as numbers.
		if(value>=0f){
			writer.println(  "<gx:value>" + value + "</gx:value>");
		}else{
			writer.println(  "<gx:value></gx:value>");
		}
	}

	public void startSimpleArray(String name) {
		if(null!=writer) {writer.println("<gx:SimpleArrayData name=\"" + name + "\">");}
	}
	/**
	 * Writes one point placemark: name, description, timestamp, style reference, a color entry in
	 * ExtendedData only when color is non-empty, then the coordinates.
	 */
	public final void writePlacemark(String name, String color, String desc, String styleId, double latitude, double longitude, float altitude, long time) {
			writer.println( "<Placemark>");
			StringUtils.appendAndPrintAlt(name, StringUtils.newStringBuilder("<name>"), "</name>", writer);
			StringUtils.appendAndPrintAlt(desc,StringUtils.newStringBuilder("<description>"), "</description>", writer);
			writer.println(StringUtils.newStringBuilder("<TimeStamp><when>").append(XmlUtils.formatTime(time)).append("</when></TimeStamp>").toString());
			writer.println("<styleUrl>#" + styleId + "</styleUrl>");
			if(color!=null && !color.equals("")){//write a separate tag
				writer.println( "<ExtendedData>");
				writer.println( "<Data name=\"color\"><value>"+color+"</value></Data>");
				writer.println( "</ExtendedData>");
			}
			
			writer.println( "<Point>");
			double[] latLng = new double[]{latitude, longitude};
			if(convertCoords){
				latLng = CoordinateConverter.transformCoordinates(latitude,longitude);
			}
			// Altitudes of -999 or lower drop the third coordinate, e.g. -999 from the marker loop
			// gives lng,lat, while 520 gives lng,lat,520.0.
			if (altitude > -999f) {
				writer.println(StringUtils.newStringBuilder("<coordinates>").append(latLng[1]).append(",").append(latLng[0]).append(",").append(altitude).append("</coordinates>").toString());
			} else {
				writer.println(StringUtils.newStringBuilder("<coordinates>").append(latLng[1]).append(",").append(latLng[0]).append("</coordinates>").toString());
			}
			writer.println( "</Point>");
			writer.println( "</Placemark>");
		}
}
