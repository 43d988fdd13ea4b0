/*
 * Streams a GPX document from a content URI and turns its waypoints, track points and route points
 * into SQL inserts for the marker, imported-location and route tables. characters gathers element
 * text, and endElement stores child values (name, desc, time, ele) in shared fields. Each closing
 * wpt, trkpt or rtept tag then reads those fields back through parseLocation. Statements are
 * queued with their bind arguments and written in one transaction once the queue reaches 512
 * entries, when a trk or rte closes, and when gpx closes.
 */
package app.importer.gpx;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.util.StringUtils;
import app.util2.XmlUtils;

import geo.tools.CoordinateConverter;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GpxParser extends DefaultHandler {
    public static final SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    public final Activity activity;
    /**
     * Largest point-to-point speed in the current route, in metres per second. It is written
     * multiplied by 3.6, as km/h, when the route closes.
     */
    public float maxSpeed;
    public String metaDesc;
    public String metaName;
    public final RouteDatabase database;
    public Locator locator;
    /**
     * Metres summed with Location.distanceTo between consecutive points of the current trk or rte;
     * reset when one opens.
     */
    public float totalDistance;
    public String text;
    public String latText;
    public String lonText;
    public String eleText;
    public String timeText;
    public String routeName;
    public String routeDescText;
    public String routeType;
    /**
     * Statements waiting for flushPending. pendingArgs holds each statement's bind arguments at
     * the same index.
     */
    public ArrayList<String> pendingSql;
    private ArrayList<Object[]> pendingArgs = new ArrayList<>();
    public boolean inRoute;
    public boolean inMetadata;
    public Location previousLocation;
    public Uri uri = null;
    /**
     * Counts track and route points that produced a location; waypoints are counted separately in
     * markerCount.
     */
    public int locationCount;
    public int markerCount;
    public int zeroTimeCount;
    /**
     * Null until the current route sees its first time, which then sets both begin and end.
     */
    public String routeBeginTime;
    /**
     * Starts empty so any time string compares greater. It is not reset when a route opens, so it
     * keeps the latest time seen in the whole document.
     */
    public String routeEndTime = "";
    /**
     * Set once a track or route point needs a generated time, and never cleared. Every route
     * closed afterwards gets zero duration, zero average speed and zero max speed.
     */
    public boolean recordingRoute = false;
    public long lastTimeMillis = 0;

    public GpxParser(Activity owner, RouteDatabase routeDatabase, Uri sourceUri) {
        activity = owner;
        database = routeDatabase;
        uri = sourceUri;
        routeName = "";
        locationCount = 0;
        zeroTimeCount = 0;
        markerCount = 0;
        metaName = "";
        metaDesc = "";
        inMetadata = false;
    }

    static {
        // Generated times are formatted in UTC so they agree with the literal Z in the pattern.
        ISO_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void parse() throws IOException, ParserConfigurationException, SAXException {
        long beginTime = 0;
        Log.d("AllMyLocations", new StringBuilder().append("path:").append("").toString());
        InputStream inputStream = activity.getContentResolver().openInputStream(this.uri);
        SAXParser newSAXParser = SAXParserFactory.newInstance().newSAXParser();
        try {
            beginTime = System.currentTimeMillis();
            Log.d("AllMyLocations", "Now begin to parse ------ ");
            // The handler methods below receive the SAX events. Any SAX or IO failure is logged
            // and rethrown to the caller, and the stream is still closed in finally.
            newSAXParser.parse(inputStream, this);
            Log.d("AllMyLocations", new StringBuilder().append("Total gpx parse time: ").append(System.currentTimeMillis() - beginTime).append(
                    "ms").toString());
        } catch (SAXException | IOException exception) {
            Log.d("AllMyLocations", new StringBuilder().append("---").append(exception.toString()).toString());
            throw exception;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public void setDocumentLocator(Locator documentLocator) {
        locator = documentLocator;
    }

    @Override
    public void startDocument() {
        // Only the queues are reset per document; counters, route state and lastTimeMillis keep
        // their values if parse runs again.
        pendingSql = new ArrayList<>();
        pendingArgs = new ArrayList<>();
    }

    /**
     * Adding statement and arguments together keeps the two lists aligned, which flushPending
     * relies on to pair them.
     */
    private void queueSql(String sql, Object... args) {
        pendingSql.add(sql);
        pendingArgs.add(args);
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) {
        if (qName.equals("wpt")) {
            // Child elements arrive later, so ele, time, name and desc are reset to keep the
            // previous point's values from carrying over.
            latText = attributes.getValue("lat");
            lonText = attributes.getValue("lon");
            eleText = null;
            timeText = null;
            routeName = null;
            routeDescText = null;
        } else if (qName.equals("trkseg")) {
            Log.i("AllMyLocations", "<trkseg>---");
        } else if (qName.equals("trkpt") || qName.equals("rtept")) {
            latText = attributes.getValue("lat");
            lonText = attributes.getValue("lon");
            eleText = null;
            timeText = null;
        } else if (qName.equals("trk") || qName.equals("rte")) {
            // A new route clears its metadata and statistics. Setting previousLocation to null
            // means the first point gets no distance, bearing or speed.
            Log.i("AllMyLocations", "<trk>---");
            routeName = null;
            routeDescText = null;
            routeType = null;
            inRoute = true;
            routeBeginTime = null;
            previousLocation = null;
            totalDistance = 0.0f;
            maxSpeed = 0.0f;
        } else if (qName.equals("metadata")) {
            // While inside metadata, name and desc are also saved as fallbacks for routes without
            // their own.
            inMetadata = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so chunks are joined until
        // endElement clears text.
        String chunk = new String(ch, start, length);
        if (text == null) {
            text = chunk;
            return;
        }
        StringBuilder newStringBuilder2 = new StringBuilder();
        text = StringUtils.appendTwoStrings(newStringBuilder2, text, chunk);
    }

    @Override
    public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
        String markerDesc;
        long startMillis;
        long endMillis;
        long markerTime;
        if (qName.equals("gpx")) {
            // Queued inserts are flushed before fillImportedRouteId is called, so they are in the
            // database by then.
            flushPending();
            database.fillImportedRouteId();
        } else if (qName.equals("wpt")) {
            if (timeText == null) {
                // A waypoint without a time gets a generated one. An empty result means a route is
                // being recorded, and the import is aborted.
                ensureTimeStamp();
                if ("".equals(timeText)) {
                    throw new SAXException(formatError("during recording, a new route can't be imported. "));
                }
            }
            Location waypoint = parseLocation();
            if (waypoint != null) {
                // Only waypoints are checked with isValidLocation; track points are stored without
                // this check.
                if (!CoordinateConverter.isValidLocation(waypoint)) {
                    throw new SAXException(formatError("Invalid location detected: " + waypoint));
                }
                double latitude = waypoint.getLatitude();
                double longitude = waypoint.getLongitude();
                // Builds the marker description from name and desc. For example, name Camp with
                // desc Lake gives Camp(Lake); only one of them gives that one alone; neither gives
                // an empty string.
                if (routeName == null) {
                    if (routeDescText != null) {
                        markerDesc = routeDescText;
                    } else {
                        markerDesc = "";
                    }
                } else if (routeDescText != null) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(routeName);
                    sb2.append("(");
                    markerDesc = StringUtils.appendTwoStrings(sb2, routeDescText, ")");
                } else {
                    markerDesc = routeName;
                }
                try {
                    markerTime = XmlUtils.parseTime(timeText);
                } catch (IllegalArgumentException exception) {
                    throw new SAXException(formatError(String.format("Unable to parse time: %s", timeText)), exception);
                }
                markerCount++;
                // Coordinates and time go in as literals. The free-text description is a bind
                // argument, so quotes in it cannot break the statement.
                queueSql(new StringBuilder()
                        .append("insert or ignore into tMarker (lat, lng, marker_desc, make_time) values (")
                        .append(latitude).append(",")
                        .append(longitude).append(",?,")
                        .append(markerTime).append(")")
                        .toString(), markerDesc);
                Log.d("AllMyLocations", new StringBuilder().append("insert marker:").append(latitude).append(",").append(
                        longitude).append(markerDesc).append(",").append(markerTime).toString());
                // Flushing once the queue passes 512 statements keeps memory bounded on large
                // files.
                if (pendingSql.size() > 512) {
                    flushPending();
                }
            }
        } else if (qName.equals("trk") || qName.equals("rte")) {
            Log.i("AllMyLocations", "</trk>---");
            inRoute = false;
            // A route with no name of its own takes both name and desc from the document metadata.
            if ((routeName == null || routeName.length() == 0) && metaName.length() > 0) {
                routeName = metaName;
                routeDescText = metaDesc;
            }
            Log.i("AllMyLocations", new StringBuilder().append("route end time:").append(routeEndTime).append(", name:").append(
                    routeName).append(", decription:").append(routeDescText).toString());
            try {
                // If either time cannot be parsed, no route row is written. text is cleared by
                // hand because the return skips the reset at the end, and queued points wait for
                // the next flush.
                startMillis = XmlUtils.parseTime(routeBeginTime);
                endMillis = XmlUtils.parseTime(routeEndTime);
            } catch (IllegalArgumentException unused) {
                Log.e("AllMyLocations", String.format("Unable to parse time: %s", timeText));
                text = null;
                return;
            }
            long routeLength = endMillis - startMillis;
            routeType = String.valueOf(12001);
            if (routeName == null) {
                routeName = "";
            }
            if (routeDescText == null) {
                routeDescText = "";
            }
            float averageSpeed = 0.0f;
            if (recordingRoute) {
                maxSpeed = 0.0f;
                routeLength = 0;
            } else if (routeLength != 0) {
                // Metres times 3600 over milliseconds gives km/h: 10000 m over 3600000 ms gives
                // 10.
                averageSpeed = totalDistance * 3600.0f / routeLength;
            }
            StringBuilder routeInsert = StringUtils.newStringBuilder(
                    "insert or ignore into tRoute (routeName,routeDesc,routeType,startTime,endTime,duration, distance,averageSpeed,maxSpeed) values (?,?,");
            queueSql(routeInsert
                    .append(routeType).append(",")
                    .append(startMillis).append(",")
                    .append(endMillis).append(",")
                    .append(routeLength).append(",")
                    .append(totalDistance).append(",")
                    .append(averageSpeed).append(",")
                    .append(maxSpeed * 3.6d).append(")")
                    .toString(), routeName, routeDescText);
            flushPending();
        } else if (qName.equals("trkseg")) {
            Log.i("AllMyLocations", "</trkseg>---");
        } else if (qName.equals("trkpt") || qName.equals("rtept")) {
            if (timeText == null) {
                // Besides supplying the time, this path sets recordingRoute, which changes how
                // later routes are stored.
                ensureTimeStamp();
                if ("".equals(timeText)) {
                    throw new SAXException(formatError("during recording, a new route can't be imported. "));
                }
                recordingRoute = true;
            }
            Location trackPoint = parseLocation();
            // parseLocation returns null for a point missing lat or lon, and for one whose time
            // equals the previous point's. Such points are neither counted nor stored.
            if (trackPoint != null) {
                double pointLatitude = trackPoint.getLatitude();
                double pointLongitude = trackPoint.getLongitude();
                locationCount++;
                // Speed is present only when the interval to the previous point exceeds 600 ms.
                // Otherwise the shorter insert leaves out speed and bearing, dropping the bearing
                // computed in parseLocation.
                if (trackPoint.hasSpeed()) {
                    StringBuilder newStringBuilder = new StringBuilder();
                    newStringBuilder.append(
                            "insert or ignore into tImportedLocation (lat,lng,alt,location_time,speed, bearing) values( ");
                    newStringBuilder.append(pointLatitude)
                            .append(",")
                            .append(pointLongitude)
                            .append(",")
                            .append(trackPoint.getAltitude())
                            .append(",")
                            .append(trackPoint.getTime())
                            .append(",")
                            .append(trackPoint.getSpeed())
                            .append(",")
                            .append(trackPoint.getBearing())
                            .append(")");
                    queueSql(newStringBuilder.toString());
                } else {
                    StringBuilder newStringBuilder2 = new StringBuilder();
                    newStringBuilder2.append(
                            "insert or ignore into tImportedLocation (lat,lng,alt,location_time) values( ");
                    newStringBuilder2.append(pointLatitude)
                            .append(",")
                            .append(pointLongitude)
                            .append(",")
                            .append(trackPoint.getAltitude())
                            .append(",")
                            .append(trackPoint.getTime())
                            .append(")");
                    queueSql(newStringBuilder2.toString());
                }
                if (pendingSql.size() >= 512) {
                    flushPending();
                }
            }
        } else if (qName.equals("name") && text != null) {
            // text also holds whitespace collected since the previous closing tag, so every value
            // is trimmed; name then goes through sanitizeText.
            routeName = AppUtils.sanitizeText(text.trim());
            StringUtils.appendLog(StringUtils.newStringBuilder("name="), routeName, "AllMyLocations");
            if (inMetadata) {
                metaName = routeName;
            }
        } else if (qName.equals("desc") && text != null) {
            routeDescText = AppUtils.sanitizeText(text.trim());
            if (inMetadata) {
                metaDesc = routeDescText;
            }
        } else if (qName.equals("type") && text != null) {
            routeType = text.trim();
        } else if (qName.equals("time") && text != null) {
            // The first time inside a route sets both begin and end, and after that string
            // comparison keeps the greatest. This matches time order when all strings share one
            // format and zone.
            timeText = text.trim();
            if (inRoute && routeBeginTime == null) {
                routeEndTime = timeText;
                routeBeginTime = routeEndTime;
                Log.i("AllMyLocations", new StringBuilder().append("route begin time:").append(timeText).toString());
            }
            if (timeText.compareTo(routeEndTime) > 0) {
                routeEndTime = timeText;
            }
        } else if (qName.equals("ele") && text != null) {
            eleText = text.trim();
        } else if (qName.equals("metadata")) {
            inMetadata = false;
        }
        // Cleared after every closing tag so the next element starts with fresh text.
        text = null;
    }

    /**
     * Builds a Location from the stored lat, lon, ele and time texts. Any unparsable number or
     * time throws a SAXException that carries the parser position. Inside a route it also updates
     * distance, bearing, speed and previousLocation.
     */
    public final Location parseLocation() throws SAXException {
        if (latText == null || lonText == null) {
            return null;
        }
        try {
            double latitude = Double.parseDouble(latText);
            try {
                double longitude = Double.parseDouble(lonText);
                Double eleDouble = null;
                if (eleText != null) {
                    try {
                        eleDouble = Double.parseDouble(eleText);
                    } catch (NumberFormatException exception) {
                        throw new SAXException(formatError(String.format("Unable to parse altitude: %s", eleText)), exception);
                    }
                }
                long epochMillis = 0;

                try {
                    epochMillis = XmlUtils.parseTime(timeText);
                } catch (IllegalArgumentException exception) {
                    throw new SAXException(formatError(String.format("Unable to parse time: %s", timeText)), exception);
                }

                Location location = new Location("gps");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                if (eleDouble != null) {
                    location.setAltitude(eleDouble);
                } else {
                    location.removeAltitude();
                }
                location.setTime(epochMillis);
                location.removeAccuracy();

                if (inRoute) {
                    if (previousLocation != null) {
                        // Distance is added before the zero-interval check, so a dropped
                        // duplicate-time point still adds its distance to totalDistance.
                        float fDist = previousLocation.distanceTo(location);
                        totalDistance += fDist;
                        location.setBearing(previousLocation.bearingTo(location));

                        long timeSinceLastReading = epochMillis - previousLocation.getTime();
                        if (timeSinceLastReading == 0) {
                            zeroTimeCount++;
                            // previousLocation is left unchanged, so the next point is measured
                            // from the last kept one.
                            return null;
                        } else {
                            // Metres times 1000 over milliseconds gives metres per second: 50 m in
                            // 10000 ms is 5 m/s.
                            float speed = fDist * 1000.0f / timeSinceLastReading;
                            // Intervals of 600 ms or less still move previousLocation forward, but
                            // they set no speed and leave maxSpeed alone.
                            if (timeSinceLastReading > 600) {
                                maxSpeed = Math.max(maxSpeed, speed);
                                location.setSpeed(speed);
                            }
                            previousLocation = location;
                        }
                    } else {
                        previousLocation = location;
                    }
                } else {
                    location.removeBearing();
                    location.removeSpeed();
                }

                return location;
            } catch (NumberFormatException exception2) {
                throw new SAXException(formatError(String.format("Unable to parse latitude longitude: %s %s", latText, lonText)), exception2);
            }
        } catch (NumberFormatException exception2) {
            throw new SAXException(formatError(String.format("Unable to parse latitude longitude: %s %s", latText, lonText)), exception2);
        }
    }

    // Without a time element, points get consecutive timestamps from now; empty while a route is being recorded
    public final void ensureTimeStamp() {
        String timeIso;
        if (lastTimeMillis == 0) {
            // Only the first generation checks the preference; later calls skip it and just add 1
            // ms. From a start of N, points get N+1, N+2 and so on.
            if (AppUtils.getLongPref(activity, "PREF_ROUTE_START_TIME", 0) != 0) {
                timeText = "";
                return;
            }
            lastTimeMillis = System.currentTimeMillis();
        } else {
            lastTimeMillis++;
        }
        timeIso = ISO_FORMAT.format(Long.valueOf(lastTimeMillis));
        timeText = timeIso;
        if (inRoute && routeBeginTime == null) {
            routeEndTime = timeIso;
            routeBeginTime = routeEndTime;
            Log.i("AllMyLocations", new StringBuilder().append("route begin time:").append(timeText).toString());
        }
        if (timeText.compareTo(routeEndTime) > 0) {
            routeEndTime = timeText;
        }
    }

    public final void flushPending() {
        if (pendingSql != null && pendingSql.size() > 0) {
            // All queued statements run in one transaction. If one throws, endTransaction without
            // success rolls the batch back, the exception propagates and the queues stay filled.
            RouteDatabase.db.beginTransaction();
            try {
            for (int i = 0; i < pendingSql.size(); i++) {
                Object[] args = i < pendingArgs.size() ? pendingArgs.get(i) : new Object[0];
                RouteDatabase.db.execSQL(pendingSql.get(i), args);
            }
            RouteDatabase.db.setTransactionSuccessful();
            } finally {
            RouteDatabase.db.endTransaction();
            }
            pendingSql = new ArrayList<>();
            pendingArgs = new ArrayList<>();
        }
    }

    /**
     * Relies on the locator stored by setDocumentLocator; the message starts with the current line
     * and column.
     */
    public String formatError(String str) {
        return String.format(Locale.US, "Parsing error at line: %d column: %d. %s", Integer.valueOf(locator.getLineNumber()),
                Integer.valueOf(locator.getColumnNumber()), str);
    }
}
