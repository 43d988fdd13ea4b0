/*
 * Exports the current route as a KMZ archive: a zip holding one KML document, "doc.kml", followed
 * by an "images" entry for each photo taken during the route. The constructor copies the route's
 * fields from MyApp.currentRoute and opens the zip stream on the target Uri. WriteKmzTask then
 * runs in the background: it loads the photos, opens the doc.kml entry, wraps the zip stream in
 * the shared PrintWriter, and calls writeKml, which builds the document from the folder,
 * placemark, style and array helpers. After the KML entry is closed, writePhoto copies each photo
 * file into its own entry, and the zip stream is closed in all cases.
 */
package app.kmz;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

import geo.tools.CoordinateConverter;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.util2.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the current route with its markers and photos into a kmz file.
 */
public class KmzWriter {

    /**
     * When true, every coordinate written for a placemark or track point goes through
     * CoordinateConverter.transformCoordinates first; it starts false and nothing in this class
     * sets it.
     */
    public boolean convertCoords = false;
    /**
     * Stays null until doInBackground wraps zipStream in it, so writeKml and the write helpers
     * only produce output after that step.
     */
    public PrintWriter writer;
    /**
     * Left null when the Uri cannot be opened; the task then returns at once without writing
     * anything.
     */
    public ZipOutputStream zipStream; //output stream for kmz file
    public Activity activity;
    public final RouteDatabase store;

    /**
     * Route values are copied once at construction, so later edits to MyApp.currentRoute do not
     * reach this writer; startTime and endTime bound every store query.
     */
    public final String routeName, routeDesc;
    public long startTime, endTime;
    public final int routeType;
    public String fileName;

    //region create kmz file
    public KmzWriter(Activity activity, RouteDatabase store, Uri kmzToWrite) {
        this.activity = activity;
        this.store = store;
        // Reads MyApp.currentRoute directly, so a current route must be set before this
        // constructor runs.
        routeName = MyApp.currentRoute.getRouteName();
        routeDesc = MyApp.currentRoute.getRouteDesc();
        startTime = MyApp.currentRoute.getStartTime();
        endTime = MyApp.currentRoute.getEndTime();
        routeType = MyApp.currentRoute.getRouteType();
        Date date1 = new Date(startTime);
        // The pattern appends an underscore and fourteen digits, year through seconds, in the
        // device's default time zone, so exports of routes with the same name but different start
        // times get different file names.
        SimpleDateFormat format = new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault());
        fileName = XmlUtils.sanitizeName(routeName) + format.format(date1) + ".kmz";
        try {
            // If the Uri cannot be opened, zipStream keeps its null value and the user sees a
            // short toast instead of an exception.
            OutputStream outputStream = activity.getContentResolver().openOutputStream(kmzToWrite);
            zipStream = new ZipOutputStream(outputStream);
        } catch (FileNotFoundException e) {
            Toast.makeText(this.activity, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    //endregion


    /**
     * 写KML文件到zip stream
     * Writes KML to kmz file.
     */
    public void writeKml(List<PhotoBean> photoBeans, String folderPath) {

        Log.d("AllMyLocations", "Now begin to write kml in kmz file---");
        // Output order is the header and styles, a Photos folder, a markers folder, a tracks
        // folder, and then the closing tags; folders with no data are skipped entirely.
        String trackName = routeName;
        String trackDescription = routeDesc;

        // Write header 写入标头
        if (writer != null) {
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
            writer.println("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"");
            writer.println("xmlns:atom=\"http://www.w3.org/2005/Atom\">");
            writer.println("<Document>");
            writer.println("<open>1</open>");
            writer.println("<visibility>1</visibility>");
            writer.println("<name>" + escapeXml(trackName) + "</name>");
            writer.println("<description>" + escapeXml(trackDescription) + "</description>");
            writer.println("<atom:author><atom:name>" + "Created by 我的足迹 MyLocations (https://downloads.example) from Sam Porter" + "</atom:name></atom:author>");

            // The "track" style is referenced by the tour placemark through #track; KML colours
            // are in alpha-blue-green-red order, so the line is drawn half-transparent red.
            writer.println("<Style id=\"track\">");
            writer.println("<LineStyle><color>7f0000ff</color><width>4</width></LineStyle>");
            writer.println("<IconStyle>");
            writer.println("<scale>1.3</scale>");
            writer.println("<Icon><href>http://earth.google" +
                    ".com/images/kml-icons/track-directional/track-0.png</href></Icon>");
            writer.println("</IconStyle>");
            writer.println("</Style>");

            // start icon start and end is separate icon for setting start and end first and last location of the whole track
            writeStyle("start", "http://maps.google.com/mapfiles/kml/paddle/grn-circle.png", 32, 1);
            writeStyle("end", "http://maps.google.com/mapfiles/kml/paddle/red-circle.png", 32, 1);
            writeStyle("statistics", "http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png", 20, 2);
            writeStyle("waypoint", "http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png", 20, 2);
        } else {
            Log.e("AllMyLocations", "printWriter == null");
        }

        Log.d("AllMyLocations", "1. header finished---" + photoBeans.size());
        // PHOTOS-------写入照片文件-----类型值PhotoOverlay-------
        if (photoBeans.size() > 0) {
            openFolder("Photos");
            for (PhotoBean p : photoBeans) {
                if (writer != null) {
                    String photoName;
                    String photoPath = p.getPath();
                    // Keeps only the last path segment, so "/sdcard/DCIM/a.jpg" becomes "a.jpg";
                    // writePhoto derives its entry name the same way, so the href below resolves
                    // inside the archive.
                    photoName = photoPath.substring(photoPath.lastIndexOf(File.separator) + 1);

                    writer.println("<PhotoOverlay>");

                    writer.println("<name>" + escapeXml(photoName) + "</name>");
                    writer.println("<description><![CDATA[]]></description>");

                    writer.println("<open>1</open>");
                    writer.println("<visibility>1</visibility>");
                    // The only caller passes an empty string here, so the author name comes out
                    // empty.
                    writer.println("<atom:author><atom:name>" + folderPath + "</atom:name></atom:author>");

                    writer.println("<TimeStamp><when>" + XmlUtils.formatTime(p.getTakeTime()) + "</when></TimeStamp>");

                    writer.println("<styleUrl>#waypoint</styleUrl>");
                    writer.println("<Icon> <href>images" + File.separator + photoName + "</href> </Icon>");
                    writer.println("<rotation>0</rotation>");
                    writer.println("<ViewVolume>  <near>1000</near>  <leftFov>-60</leftFov>  <rightFov>60</rightFov>  <bottomFov>-60</bottomFov>  <topFov>60</topFov></ViewVolume>");
                    // KML expects longitude before latitude, which is why the order is reversed
                    // from the getters.
                    writer.println("<Point><coordinates>" + p.getLongitude() + "," + p.getLatitude() + "</coordinates></Point>");
                    writer.println("<shape>rectangle</shape>");

                    writer.println("</PhotoOverlay>");
                } else {
                    Log.e("AllMyLocations", "printWriter == null");
                }
            }
            closeFolder();
        }
        Log.d("AllMyLocations", "2. photoOverlay finished---");

        // make standard waypoints
        ArrayList<MarkerBean> markers = store.loadMarkers(startTime, endTime);
        if (markers.size() > 0) {
            openFolder(activity.getString(R.string.markers));
            for (MarkerBean m : markers) {
                // An altitude of -999f makes writePlacemark omit the altitude, and the empty type
                // skips its ExtendedData block.
                writePlacemark(m.getTitle(), "", "", "waypoint", m.getLatitude(), m.getLongitude(), -999f, m.getMakeTime());
            }
            closeFolder();
        }
        Log.d("AllMyLocations", "3. markers finished---");


        // write the track as gx:Track
        ArrayList<Location> locations = store.loadLocations(startTime, endTime, MyApp.currentRoute.getMaxAccuray());
        int nLocation = locations.size();

        if (nLocation > 0) {
            openFolder(activity.getString(R.string.tracks));
            // The first stored location supplies the green start placemark's position, altitude
            // and time.
            Location l = locations.get(0);
            String title = trackName;
            double lat = l.getLatitude();
            double lon = l.getLongitude();
            float alt = (float) l.getAltitude();
            long time = l.getTime();

            // Start icon
            if (writer != null) {
                writePlacemark(activity.getString(R.string.marker_route_start), "", "", "start", lat, lon, alt, time);

                writer.println("<Placemark id=\"tour\">");
                writer.println("<name>" + escapeXml(title) + "</name>");
                writer.println("<description></description>");
                writer.println("<styleUrl>#track</styleUrl>");
                // The MultiTrack holds a single gx:Track; interpolate 0 tells viewers not to join
                // it with other tracks.
                writer.println("<gx:MultiTrack>");
                writer.println("<altitudeMode>absolute</altitudeMode>");
                writer.println("<gx:interpolate>0</gx:interpolate>");
            }
            // Actual date/time information 写入gx:whens元素，输出时间
            if (writer != null) writer.println("<gx:Track>");
            // 调用工具类写时间
            for (Location l2 : locations) {
                time = l2.getTime();
                if (writer != null) writer.println("<when>" + XmlUtils.formatTime(time) + "</when>");
            }

            // geographic coordinates (由纬度，经度，高度)
            for (Location l2 : locations) {
                double lat2 = l2.getLatitude();
                double lon2 = l2.getLongitude();
                float alt2 = (float) l2.getAltitude();
                if (writer != null) {
                    // The array is laid out as {lat, lon}, and the converter's result is read the
                    // same way, so index 1 is written first as longitude.
                    double[] coords = {lat2, lon2};
                    if (convertCoords) {
                        coords = CoordinateConverter.transformCoordinates(lat2, lon2);
                    }
                    writer.println("<gx:coord>" + coords[1] + " " + coords[0] + " " + alt2 +
                            "</gx:coord>");
                }
            }

            // Extended data
            if (writer != null) {
                writer.println("<ExtendedData>");
                writer.println("<SchemaData schemaUrl=\"#schema\">");
            }
            // 写gx的简单数组（速度）
            beginSimpleArray("speed");
            for (int j = 0; j < nLocation; j++) {
                writeValue(locations.get(j).getSpeed());
            }
            endSimpleArray();

            // 写gx的简单数组（精度）
            beginSimpleArray("accuracy");
            for (int j = 0; j < nLocation; j++) {
                writeValue(locations.get(j).getAccuracy());
            }
            endSimpleArray();

            beginSimpleArray("bearing");
            for (int i = 0; i < nLocation; i++) {
                writeValue(locations.get(i).getBearing());
            }
            endSimpleArray();

            if (writer != null) {
                writer.println("</SchemaData>");
                writer.println("</ExtendedData>");
            }

            if (writer != null) writer.println("</gx:Track>");

            // The last location supplies the red end placemark's position, altitude and time.
            Location l3 = locations.get(locations.size() - 1);
            double lat3 = l3.getLatitude();
            double lon3 = l3.getLongitude();
            float alt3 = (float) l3.getAltitude();
            time = l3.getTime();

            // Finish segment i.e. close off current track and multitrack (关闭当前路径和多路径)
            if (writer != null) {
                writer.println("</gx:MultiTrack>");
                writer.println("</Placemark>");

                // End marker
                title = routeName + "(" + activity.getString(R.string.marker_route_end) + ")";
                // The index from AppUtils.routeTypeToIndex must fall inside route_type_arrays, or the
                // lookup throws.
                String trackType = activity.getResources().getStringArray(R.array.route_type_arrays)[AppUtils.routeTypeToIndex(routeType)];
                final String distance, totalTime, averageSpeed, maxSpeed;
                final String maxElevation, minElevation, elevationGain;
                final String movingTime, averageMovingSpeed;
                MyRouteBean route = MyApp.currentRoute;

                distance = AppUtils.formatDistance(route.getDistance());
                totalTime = AppUtils.formatDurationHms(route.getEndTime() - route.getStartTime());
                // If distance is in metres and times are in milliseconds, this yields km/h: 5000 m
                // over 1,800,000 ms gives 5000*3600/1800000 = 10.
                averageSpeed = AppUtils.formatSpeedKmh(3600f * route.getDistance() /
                        (route.getEndTime() - route.getStartTime()));
                maxSpeed = AppUtils.formatSpeedKmh(route.getMaxSpeed());

                maxElevation = AppUtils.formatDistanceMeters(MyApp.routeMaxAltitude);
                minElevation = AppUtils.formatDistanceMeters(MyApp.routeMinAltitude);
                elevationGain = AppUtils.formatDistanceMeters(MyApp.routeAscent);

                movingTime = AppUtils.formatDurationHms(route.getDuration());
                averageMovingSpeed = AppUtils.formatSpeedKmh(3600f * route.getDistance() /
                        (route.getDuration()));

                // This plain-text summary goes through escapeXml inside writePlacemark, so names
                // with markup characters cannot break the document.
                StringBuilder description = new StringBuilder("Created by My Tracks on Android\n\n");
                description.append("Name: ").append(routeName).append("\n");
                description.append("Description: ").append(routeDesc).append("\n");
                description.append("Activity type: ").append(trackType).append("\n");
                description.append("Total distance: ").append(distance).append("\n");
                description.append("Total time: ").append(totalTime).append("\n");
                description.append("Moving time: ").append(movingTime).append("\n");
                description.append("Average speed: ").append(averageSpeed).append("\n");
                description.append("Average moving speed: ").append(averageMovingSpeed).append("\n");
                description.append("Max speed: ").append(maxSpeed).append("\n");
                description.append("Average pace: ").append(AppUtils.formatPace(route.getAverageSpeed())).append("\n");
                // Pace is derived from the moving average speed: distance times 3600 divided by
                // moving duration, the same formula used for the average moving speed above.
                description.append("Average moving pace: ").append(AppUtils.formatPace(route.getDistance() * 3600f / route.getDuration())).append("\n");
                description.append("Fastest pace: ").append(AppUtils.formatPace(route.getMaxSpeed())).append("\n");
                description.append("Max elevation: ");
                description.append(maxElevation).append("\n").append("Min elevation: ");
                description.append(minElevation).append("\n");
                description.append("Elevation gain: ").append(elevationGain).append("\n");
                description.append("Max grade: ").append("\n");
                description.append("Min grade:").append("\n");
                description.append("Recorded: ").append(AppUtils.formatTimestamp(startTime, 19));

                // The end placemark carries the summary as its description and uses the "end"
                // style.
                writePlacemark(title, "", description.toString(), "end", lat3, lon3, alt3, time);
            }
            closeFolder();
        }
        Log.d("AllMyLocations", "4. locations finished---");
        // Closing Document and kml finishes the XML; the root tags opened in the header are only
        // balanced if the writer exists.
        if (writer != null) {
            writer.println("</Document>");
            writer.println("</kml>");
        }
        // Flushing pushes the PrintWriter's buffered text into the zip entry; without it,
        // closeEntry in the task would close doc.kml with part of the document missing.
        writer.flush();
        Log.d("AllMyLocations", "End of writing kml in kmz.---");
    }

    /**
     * 类WriteKmzTask封装kmz数据，在task中异步写kmz文件。
     */
    public class WriteKmzTask extends AsyncTask<String, String, String> {
        /**
         * Runs off the UI thread, writing doc.kml and then each photo entry in turn; the returned
         * string is always empty and onPostExecute only uses it to signal completion.
         */
        @Override
        public String doInBackground(String... params) {
            Log.d("AllMyLocations", "WriteKmzTask-doInBackground()------");
            if (zipStream == null) {
                return "";
            }
            try {
                this.publishProgress(fileName + "\nwrite kmz file---");
                //先读取关联文件照片数据
                ArrayList<PhotoBean> photoBeans = store.loadCameraPhotos(activity.getContentResolver(), startTime, endTime);
                store.assignLocationsToPhotos(startTime, endTime, photoBeans);

                // next kmz file entry: doc.kml   image files will follow later
                ZipEntry zipEntry = new ZipEntry("doc.kml");
                zipStream.putNextEntry(zipEntry);
                //create a new print writer from an existing OutputStream        ---writer在Java.io中定义
                writer = new PrintWriter(zipStream);
                writeKml(photoBeans, "");

                // close the last entry for doc.kml
                zipStream.closeEntry();
                Log.d("AllMyLocations", "begin to write photo files ");

                int numberPhoto = photoBeans.size();
                Log.d("AllMyLocations", "photo count=" + numberPhoto);

                //write photos files 写照片文件
                for (int i = 0; i < numberPhoto; i++) {
                    String mediaPath = photoBeans.get(i).getPath();
                    // publishProgress hands the message to onProgressUpdate on the UI thread; the
                    // counter runs from 1 to the photo count.
                    publishProgress(fileName + "\nwriting photo: " + (i + 1) + "/" + (numberPhoto));//通过handler通信，在UI线程上执行UI更新
                    writePhoto(zipStream, mediaPath);
                }

                if (fileName != null) {
                    publishProgress(fileName + "\nDone.");
                } else {
                    publishProgress("\nDone.");
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("AllMyLocations", "IO Exception when writing kmz file", e);
            } finally {
                // Closing the zip writes its central directory; this happens after both success
                // and an IO failure, so a partly written archive is still closed.
                if (zipStream != null) {
                    try {
                        zipStream.close();
                    } catch (IOException e) {
                        Log.e("AllMyLocations", "unable to close kmz output stream.");
                    }
                }
            }
            return "";
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Only the first progress value is used; every publishProgress call here passes
            // exactly one string.
            String message = values[0];        //pass on progress message
            Log.d("AllMyLocations", "KmzWriter-onProgressUpdate():" + message);
            Log.d("AllMyLocations", message);
            // Progress is shown only when the host activity is MyRouteDetailActivity; any other
            // host just gets log lines.
            if (activity instanceof MyRouteDetailActivity) {
                ((MyRouteDetailActivity) activity).showProgress(message);
            }
        }

        @Override
        public void onPostExecute(String message) {
            if (activity instanceof MyRouteDetailActivity) {
                ((MyRouteDetailActivity) activity).hideProgress();
            }
        }
    }

    /**
     * 写一张照片到zip流。
     */
    public void writePhoto(ZipOutputStream zipOutputStream, String imagePath) throws IOException {
        Log.d("AllMyLocations", "begin to write photo to kmz:" + imagePath);
        FileInputStream fileInputStream = null;
        // Photos are copied in 8192-byte chunks, so a large image never has to fit in memory at
        // once.
        final int BUFFER = 8192;    //size for buffer used when copying

        File file = new File(imagePath);
        // The entry name is "images/" plus the file name, matching the href that writeKml gave the
        // PhotoOverlay.
        zipOutputStream.putNextEntry(new ZipEntry("images" + File.separator + imagePath.substring(imagePath.lastIndexOf(File.separator) + 1)));


        try {
            fileInputStream = new FileInputStream(file);
            byte[] content = new byte[BUFFER];
            int read;
            while ((read = fileInputStream.read(content)) != -1) {
                zipOutputStream.write(content, 0, read);
            }
        } catch (FileNotFoundException e) {
            Log.e("AllMyLocations", "File not found:" + imagePath, e);
        } catch (IOException e) {
            Log.e("AllMyLocations", "IOException", e);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        zipOutputStream.closeEntry();
        Log.d("AllMyLocations", "end to write photo----.");
    }


    //Placemark
    public final void writePlacemark(String title, String type, String description, String styleUrl, double lat, double lon, float alt, long time) {
        // Output has no null check here, so writer must already be set before any call.
        writer.println("<Placemark>");
        writer.println("<name>" + escapeXml(title) + "</name>");
        writer.println("<description>" + escapeXml(description) + "</description>");
        writer.println("<TimeStamp><when>" + XmlUtils.formatTime(time) + "</when></TimeStamp>");
        writer.println("<styleUrl>#" + styleUrl + "</styleUrl>");
        // The type tag is written only when non-empty; every call in this class passes "", so the
        // block is never emitted.
        if (!type.equals("")) {
            writer.println("<ExtendedData>");
            writer.println("<Data name=\"type\"><value>" + type + "</value></Data>");
            writer.println("</ExtendedData>");
        }
        writer.println("<Point>");
        double[] coords = {lat, lon};
        if (convertCoords) {
            coords = CoordinateConverter.transformCoordinates(lat, lon);
        }
        // -999 means no altitude
        if (alt > -999f) {
            writer.println("<coordinates>" + coords[1] + "," + coords[0] + "," + alt +
                    "</coordinates>");
        } else {
            writer.println("<coordinates>" + coords[1] + "," + coords[0] + "</coordinates>");
        }
        writer.println("</Point>");
        writer.println("</Placemark>");
    }

    //Folder
    public void openFolder(String name) {
        if (writer != null) {
            // Folders are written open so the viewer shows their contents expanded.
            writer.println("<Folder>" +
                    "<name>" + name + "</name>");
            writer.println("<open>1</open>");
        }
    }

    public void closeFolder() {
        if (writer != null) {
            writer.println("</Folder>");
        }
    }

    // Styles  ---写样式
    public final void writeStyle(String styleId, String iconUrl, int x, int y) {
        // The hotspot x and y are pixel offsets of the icon's anchor point, for example 32,1 for
        // the start and end paddles.
        writer.println("<Style id=\"" + styleId + "\"><IconStyle>");
        writer.println("<scale>1.3</scale>");
        writer.println("<Icon><href>" + iconUrl + "</href></Icon>");
        writer.println("<hotSpot x=\"" + x + "\" y=\"" + y +
                "\" xunits=\"pixels\" yunits=\"pixels\"/>");
        writer.println("</IconStyle></Style>");
    }

    // write gx:
    public void beginSimpleArray(String name) {
        if (writer != null) {
            writer.println("<gx:SimpleArrayData name=\"" + name + "\">");
        }
    }

    public void endSimpleArray() {
        if (writer != null) {
            writer.println("</gx:SimpleArrayData>");
        }
    }

    public void writeValue(float v) {
        // Negative readings become an empty value element rather than being skipped, so each array
        // keeps one entry per track point; -1 bearing writes an empty gx:value.
        if (v >= 0) {
            writer.println("<gx:value>" + v + "</gx:value>");
        } else {
            writer.println("<gx:value></gx:value>");
        }
    }

    // escapes user text for XML element content; null stays null
    private static String escapeXml(String text) {
        // TextUtils.htmlEncode replaces characters such as <, >, & and quotes with entities, so
        // user text cannot open or close KML elements.
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
