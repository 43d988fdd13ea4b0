/*
 * Exports the selected map markers to a KML file in an export folder under the app's external
 * files directory. The constructor fixes a time-stamped file name and opens the output stream; if
 * the open fails, it shows a toast and leaves the writer null. write() then emits a header with
 * icon styles, a folder of placemarks for markers whose selected flag is set, and the footer,
 * closing the stream at the end. getNumber and getPath report the count and the location
 * afterwards. Every writing step except the style and category helpers checks for a null writer,
 * and those two are reached only from checked steps, so a failed open writes nothing.
 */
package com.privilia.android.allmylocations.io;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;
import app.util.StringUtils;
import app.util2.XmlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KmlMarkerWriter {

    private final Activity mActivity;
    private PrintWriter printWriter;
    private String strFileName, strKmlPath;
    /**
     * Counts the placemarks written; it starts at 0 and rises only for selected markers, so it can
     * be lower than the list size.
     */
    private int iNumber;
    /**
     * Absolute directory path ending in "/export/", built in the constructor from
     * getExternalFilesDir(null).
     */
    private String KML_DIRECTORY;
    private static final String WAYPOINT_STYLE = "waypoint";
    private static final String STATISTICS_STYLE = "statistics";
    private static final String START_STYLE = "start";
    private static final String END_STYLE = "end";
    private static final String WAYPOINT_ICON = "https://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png";
    private static final String STATISTICS_ICON = "https://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png";
    private static final String START_ICON = "https://maps.google.com/mapfiles/kml/paddle/grn-circle.png";
    private static final String END_ICON = "https://maps.google.com/mapfiles/kml/paddle/red-circle.png";
    /**
     * Markers offered for export; only entries whose getSelected() returns true become placemarks.
     */
    private List<MarkerBean> listMarker;

    /**
     * Creates a new writer to generate kml
     */
    public KmlMarkerWriter(Activity activity, List<MarkerBean> listMarkerSelected) {
        mActivity = activity;
        listMarker = listMarkerSelected;
        // This must be assigned before createKmlPath runs, because that method reads
        // KML_DIRECTORY.
        KML_DIRECTORY = activity.getExternalFilesDir(null).getPath() + "/export/";
        Date date = new Date(System.currentTimeMillis());
        // The pattern yields an underscore followed by 14 digits running from year to second, so
        // the file becomes Markers_<stamp>.kml and exports made in different seconds get different
        // files.
        SimpleDateFormat format = new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault());
        strFileName = "Markers" + format.format(date);
        strKmlPath = createKmlPath(strFileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(strKmlPath);
        } catch (FileNotFoundException e) {
            // After this failure printWriter stays null, so every later write step outputs nothing
            // and getNumber stays 0.
            Toast.makeText(mActivity, R.string.message_cannot_create_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        printWriter = new PrintWriter(fos);
        iNumber = 0;
    }

    public String getPath() {
        return strKmlPath;
    }

    /**
     * Meaningful after write(): the number of selected markers that were exported.
     */
    public int getNumber() {
        return iNumber;
    }

    private void closeWriter() {
        if (printWriter != null) {
            printWriter.close();
            printWriter = null;
        }
    }

    /**
     * Call once after construction; it closes the writer at the end, so a second call produces no
     * output.
     */
    public void write() {
        Log.d("AllMyLocations", "Now begin to write kml file---");

        showProgress(strKmlPath + "\nwrite header---");
        writeHeader(strFileName);
        showProgress(strKmlPath + "\nwrite markers---");
        // The folder is opened whenever the list is non-empty, even if no marker is selected,
        // which gives an empty folder.
        if (listMarker.size() > 0) {
            writeBeginFolder(mActivity.getString(R.string.markers));
            for (MarkerBean m : listMarker) {
                if (m.getSelected()) {
                    iNumber += 1;
                    // The colour number becomes the category written as ExtendedData, the
                    // description is empty, and the coordinates are narrowed to float.
                    writePlacemark(m.getTitle(), String.valueOf(m.getColor()), "", WAYPOINT_STYLE,
                            (float) m.getLatitude(), (float) m.getLongitude(), m.getMakeTime());
                }
            }
            writeEndFolder();
        }
        showProgress(strKmlPath + "\nwrite footer---");
        writeFooter();
        Log.d("AllMyLocations", "End of writing kml file.---");
        // Closing flushes the PrintWriter's buffer to the file; without it, buffered text may
        // never reach the file.
        closeWriter();
        showProgress(strKmlPath + "\nFinished---");
        closeProgress();
    }

    /**
     * Writes out the kml header
     */
    private void writeHeader(String strName) {

        if (printWriter == null)
            return;
        printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        printWriter.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
        printWriter.println("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"");
        printWriter.println("xmlns:atom=\"http://www.w3.org/2005/Atom\">");
        printWriter.println("<Document>");
        printWriter.println("<open>1</open>");
        printWriter.println("<visibility>1</visibility>");
        printWriter.println("<name>" + XmlUtils.wrapCdata(strName) + "</name>");
        printWriter.println("<atom:author><atom:name>"
                + XmlUtils.wrapCdata("Created by My Tracks from Alex Sample") + "</atom:name></atom:author>");

        // Styles are declared inside Document before any placemark so that "#id" style references
        // resolve; start and end use a 32,1 pixel hotspot and the others use 20,2.
        writePlacemarkerStyle(START_STYLE, START_ICON, 32, 1);
        writePlacemarkerStyle(END_STYLE, END_ICON, 32, 1);
        writePlacemarkerStyle(STATISTICS_STYLE, STATISTICS_ICON, 20, 2);
        writePlacemarkerStyle(WAYPOINT_STYLE, WAYPOINT_ICON, 20, 2);

    }

    /**
     * Writes out the kml footer
     */
    private void writeFooter() {
        if (printWriter == null)
            return;
        printWriter.println("</Document>");
        printWriter.println("</kml>");
    }

    private void writeBeginFolder(String strFolderName) {
        if (printWriter == null)
            return;
        // Names go through XmlUtils.wrapCdata so that characters such as < or & don't break the
        // XML.
        printWriter.println("<Folder><name>" + XmlUtils.wrapCdata(strFolderName) + "</name>");
        printWriter.println("<open>1</open>");
    }

    private void writeEndFolder() {
        if (printWriter == null)
            return;
        printWriter.println("</Folder>");
    }

    /**
     * Writes out a placemark
     */
    private void writePlacemark(String name, String category, String description, String style, float latitude,
            float longitude, long time) {
        if (printWriter == null)
            return;

        printWriter.println("<Placemark>"); // begin of placemark
        printWriter.println("<name>" + XmlUtils.wrapCdata(name) + "</name>");
        printWriter.println("<description>" + XmlUtils.wrapCdata(description) + "</description>");
        printWriter.println("<TimeStamp><when>" + XmlUtils.formatTime(time) + "</when></TimeStamp>");
        printWriter.println("<styleUrl>#" + style + "</styleUrl>");

        writeCategory(category);

        printWriter.println("<Point>");
        // KML puts longitude before latitude; for example, latitude 41.38 and longitude 2.17 are
        // written as 2.17,41.38.
        printWriter.println("<coordinates>" + String.valueOf(longitude) + "," + String.valueOf(latitude)
                + "</coordinates>");
        printWriter.println("</Point>");

        printWriter.println("</Placemark>"); // end of placemark

    }

    private void writeCategory(String category) {
        // A null or empty category writes no ExtendedData block at all.
        if (category == null || category.equals(""))
            return;
        printWriter.println("<ExtendedData>");
        // The category is inserted unwrapped; its only caller passes the decimal colour integer.
        printWriter.println("<Data name=\"color\"><value>" + category + "</value></Data>");
        printWriter.println("</ExtendedData>");
    }

    /**
     * Writes out style information for one placemark
     * 
     * @param id The id of style
     * @param iconUrl the icon used in the placemark style
     */
    private void writePlacemarkerStyle(String id, String iconUrl, int hotSpotX, int hotSpotY) {
        // There is no null check here; the only caller is writeHeader, which has already checked
        // printWriter.
        printWriter.println("<Style id=\"" + id + "\"><IconStyle>");
        printWriter.println("<scale>1.3</scale>");
        printWriter.println("<Icon><href>" + iconUrl + "</href></Icon>");
        printWriter
                .println("<hotSpot x=\"" + hotSpotX + "\" y=\"" + hotSpotY + "\" xunits=\"pixels\" yunits=\"pixels\"/>");

        printWriter.println("</IconStyle></Style>");
    }

    private void showProgress(String strMessage) {
        Log.d("AllMyLocations", strMessage);
    }

    /**
     * Empty; write() calls it as its last step.
     */
    private void closeProgress() {
    }

    private String createKmlPath(String filename) {
        File kmlDir = new File(KML_DIRECTORY);
        if (!kmlDir.exists()) {
            // mkdir creates only the last directory level. If that fails, opening the file in the
            // constructor fails too, and its catch shows the toast.
            kmlDir.mkdir();
        }
        return KML_DIRECTORY + filename + ".kml";
    }
}
