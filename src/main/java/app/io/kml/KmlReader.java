package app.io.kml;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;

import com.privilia.android.allmylocations.io.ImportActivity;

import app.ui.RouteDatabase;
import app.util2.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a KML file, or the KML and images of a KMZ file. A Placemark with one Point becomes a
 * tMarker row; one with a gx:Track or LineString becomes tImportedLocation rows and a tRoute row
 * (type 12001, as GPX imports). KMZ images are copied to the app's "images" folder.
 */
public class KmlReader extends DefaultHandler {
    public final ImportActivity activity;
    public final RouteDatabase store;
    public final Uri uri;
    public final String fileType;
    public int photoCount = 0;
    /** Markers and route points written. */
    public int savedCount = 0;
    public String routeName = "";

    private final StringBuilder text = new StringBuilder();
    private final ArrayList<Long> times = new ArrayList<>();
    private final ArrayList<double[]> coords = new ArrayList<>();
    private String name, desc, docName, docDesc;
    private boolean inPlacemark, isPoint;
    private long lastTimeMillis = 0;

    public KmlReader(ImportActivity activity, RouteDatabase store, Uri uri, String fileType) {
        this.activity = activity;
        this.store = store;
        this.uri = uri;
        this.fileType = fileType;
    }

    public void parse(InputStream input) throws Exception {
        try {
            if (!"kmz".equals(fileType)) {
                parseKml(input);
                return;
            }
            ZipInputStream zip = new ZipInputStream(input);
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String entryName = entry.getName().toLowerCase(Locale.US);
                if (entryName.endsWith(".kml")) {
                    parseKml(new ByteArrayInputStream(readAll(zip)));
                } else if (entryName.matches(".*\\.(jpe?g|png)")) {
                    File file = new File(activity.getExternalFilesDir("images"), new File(entry.getName()).getName());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(readAll(zip));
                    }
                    photoCount++;
                }
            }
        } finally {
            input.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void parseKml(InputStream input) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(input, this);
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (localName.equals("Placemark")) {
            inPlacemark = true;
            isPoint = false;
            name = desc = null;
            times.clear();
            coords.clear();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String namespaceUri, String localName, String qName) {
        String value = text.toString().trim();
        text.setLength(0);
        switch (localName) {
            case "name":
                if (inPlacemark) name = value; else if (docName == null) docName = value;
                break;
            case "description":
                if (inPlacemark) desc = value; else if (docDesc == null) docDesc = value;
                break;
            case "when":
                if (inPlacemark) times.add(XmlUtils.parseTime(value));
                break;
            case "coord":
                if (inPlacemark) addCoordinate(value.split("\\s+"));
                break;
            case "coordinates":
                if (inPlacemark) for (String tuple : value.split("\\s+")) if (tuple.length() > 0) addCoordinate(tuple.split(","));
                break;
            case "Point":
                isPoint = true;
                break;
            case "Placemark":
                inPlacemark = false;
                if (isPoint && coords.size() == 1) saveMarker();
                else if (coords.size() > 1) saveRoute();
                break;
        }
    }

    private void addCoordinate(String[] parts) {
        double alt = parts.length > 2 ? Double.parseDouble(parts[2]) : -999;
        coords.add(new double[]{Double.parseDouble(parts[1]), Double.parseDouble(parts[0]), alt});
    }

    /** The point's own time, else one made from now, 1 ms after the last one made. */
    private long timeAt(int i) {
        if (times.size() == coords.size()) return times.get(i);
        lastTimeMillis = lastTimeMillis == 0 ? System.currentTimeMillis() : lastTimeMillis + 1;
        return lastTimeMillis;
    }

    private void saveMarker() {
        ContentValues cv = new ContentValues();
        cv.put("lat", coords.get(0)[0]);
        cv.put("lng", coords.get(0)[1]);
        cv.put("marker_desc", name == null ? "" : name);
        cv.put("make_time", timeAt(0));
        if (RouteDatabase.db.insertWithOnConflict("tMarker", null, cv, SQLiteDatabase.CONFLICT_IGNORE) > 0) savedCount++;
    }

    private void saveRoute() {
        SQLiteDatabase db = RouteDatabase.db;
        float distance = 0, maxSpeed = 0;
        long startTime = 0, endTime = 0;
        float[] result = new float[1];
        db.beginTransaction();
        try {
            for (int i = 0; i < coords.size(); i++) {
                double[] c = coords.get(i);
                long time = timeAt(i);
                if (i == 0) startTime = time;
                else {
                    double[] p = coords.get(i - 1);
                    Location.distanceBetween(p[0], p[1], c[0], c[1], result);
                    distance += result[0];
                    // metres per second over gaps of more than 600 ms, as the GPX import
                    if (time - endTime > 600) maxSpeed = Math.max(maxSpeed, result[0] * 1000f / (time - endTime));
                }
                endTime = time;
                ContentValues cv = new ContentValues();
                cv.put("lat", c[0]);
                cv.put("lng", c[1]);
                if (c[2] != -999) cv.put("alt", c[2]);
                cv.put("location_time", time);
                db.insert("tImportedLocation", null, cv);
                savedCount++;
            }
            routeName = name != null ? name : docName != null ? docName : "";
            String routeDesc = desc != null ? desc : docDesc != null ? docDesc : "";
            ContentValues cv = new ContentValues();
            cv.put("routeName", routeName);
            cv.put("routeDesc", routeDesc);
            cv.put("routeType", 12001);
            cv.put("startTime", startTime);
            cv.put("endTime", endTime);
            cv.put("duration", endTime - startTime);
            cv.put("distance", distance);
            cv.put("averageSpeed", endTime > startTime ? distance * 3600f / (endTime - startTime) : 0f);
            cv.put("maxSpeed", maxSpeed * 3.6f);
            db.insertWithOnConflict("tRoute", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            store.fillImportedRouteId();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
