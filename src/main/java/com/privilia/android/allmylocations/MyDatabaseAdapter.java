/*
 * Stores and queries the app's recorded locations, markers, routes, groups, photo-sharing flags,
 * and payment and install records in one SQLite file in the app's files directory, and creates or
 * migrates those tables through the nested SQLiteOpenHelper. Every adapter instance shares one
 * static helper, one static database handle and one open counter, so each open() must be matched
 * by a close(), and the last close() shuts the file for all instances. The query methods build SQL
 * filters, mostly over location_time, walk the cursor in time order and fold the rows into lists,
 * sums, per-day totals or markers. Two of them also push their results into MyApp. The constructor
 * must run before the first open(), because it sets the file path that the helper captures.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.provider.MediaStore;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.privilia.android.allmylocations.bean.GroupBean;
import com.privilia.android.allmylocations.bean.LatLngBean;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.PhotoBean;
import app.cluster.ClusterItem;
import app.cluster.SimpleClusterItem;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyDatabaseAdapter {
    /**
     * Raising this number makes the helper call onUpgrade with the old number. The upgrade switch
     * has steps up to 19, so a new version needs a matching new case there.
     */
    private static final int DATABASE_VERSION = 19;
    static final String DATABASE_FILE_NAME = "allMyLocations.sql";
    /**
     * Empty until a constructor assigns the full path. The helper reads it only when its single
     * instance is first built, so a later constructor with another context does not move the open
     * file.
     */
    private static String DATABASE_NAME = "";
    static final String LOCATION_TABLE_NAME = "tLocation";
    public static final String ROUTE_TABLE_NAME = "tRoute";
    public static final String SHARE_ROUTE_TABLE_NAME = "tShareRoute";
    public static final String SHARE_PHOTO_TABLE_NAME = "tShareRoutePhoto";
    public static final String SHARE_MARKER_TABLE_NAME = "tShareRouteMarker";
    public static final String GROUP_ROUTE_RELATION_TABLE_NAME = "tGroupRouteRelation";
    private static final String LOCAL_PHOTO_SHARED_TABLE_NAME = "tLocalPhotoShared";
    private static final String UPLOADEDPHOTO_TABLE_NAME = "tUploadedPhoto";
    static final String GROUP_TABLE_NAME = "tGroup";
    private static final String AID_TABLE_NAME = "tAid";
    private static final String PAY_TABLE_NAME = "tPay";
    static final String MARKER_TABLE_NAME = "tMarker";
    private static final String ADDRESS_TABLE_NAME = "tAddress";
    static final String COUNTRY_TABLE_NAME = "tCountry";
    static final String PROVINCE_TABLE_NAME = "tProvince";
    private static final String APP_INSTALL_TABLE_NAME = "tAppInstall";
    /**
     * Lower bound for location range queries: getLocationsByTime, getLatLngsByTime and
     * getClusterItemsByTime return empty lists when the end of the range is not after it.
     */
    private static final long APP_BORN_TIME = AppUtils.dateToMillis(2010,1,1);
    /**
     * Threshold used by judgeEffective. The sum of the absolute latitude and longitude differences
     * between two fixes, in degrees, must exceed it before a quick jump counts as drift.
     */
    private static final float MAX_LATLNG_DELTA = 0.005f;
    private final Context mContext;
    /**
     * Shared by every adapter. It is the handle opened by the first open(), reused until the
     * matching last close().
     */
    private static SQLiteDatabase mSQLiteDatabase = null;
    private static DatabaseHelper mDatabaseHelper = null;
    /**
     * Counts open() calls minus close() calls. Only the change from 0 to 1 opens the file, and
     * only the change from 1 to 0 closes it.
     */
    private static int mOpenCounter = 0;
    /**
     * Scratch calendar in the default time zone. getTime24PMOfDay overwrites all its time fields
     * on each call, so no value carries over between calls.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * make_time carries a unique index, so two markers with the same time cannot both exist.
     * saveMarker uses a plain insert, which then fails for the second one.
     */
    private static final String CREATE_MARKER_TABLE =
            "CREATE TABLE " + MARKER_TABLE_NAME + " (" +
                    "_id " +				"\t\t\t\t"+ "INTEGER PRIMARY KEY," +
                    "lat " +				"\t\t\t\t"+ "REAL," +
                    "lng " +				"\t\t\t\t"+ "REAL," +
                    "color " +				"\t\t\t"+ "INTEGER default 0," +
                    "selected " +			"\t\t"+ "INTEGER default 0," +
                    "marker_desc " +		"\t\t"+ "TEXT default''," +
                    "make_time " +			"\t\t"+ "INTEGER default 0)";
    private static final String CREATE_MARKER_INDEX =
            "CREATE UNIQUE INDEX idx_marker_mt ON "+MARKER_TABLE_NAME+"(make_time)";


    /****
     *  accuracy < 0 means it's network location.
     */
    private static final String CREATE_LOCATION_TABLE =
            "CREATE TABLE " + LOCATION_TABLE_NAME + " (" +
                    "_id " +				"\t\t\t\t"+ "INTEGER PRIMARY KEY," +
                    "lat " +				"\t\t\t\t"+ "REAL," +
                    "lng " +				"\t\t\t\t"+ "REAL," +
                    "alt " +				"\t\t\t\t"+ "REAL default -999," +
                    "speed " +				"\t\t\t"+ "REAL default -999," +	// Maybe 0.000001 when stopping, 0.1km/h==0.0277m/s
                    "bearing " +			"\t\t\t"+ "REAL default -999," +
                    "accuracy " +			"\t\t"+ "REAL default -999," +
                    "effective " +			"\t\t"+ "INTEGER default 1," +	// default effective
                    "location_time " +		"\t"+ "INTEGER default 0," +	// Normal location's time > APP_BORN_TIME.
                    "sent_time " +			"\t\t"+ "INTEGER default 0)";
    /**
     * Unique on location_time. saveLocation relies on this with CONFLICT_IGNORE, so a second fix
     * with an identical timestamp is dropped. It also means that rows ordered by location_time
     * have strictly increasing times.
     */
    private static final String CREATE_LOCATION_INDEX = "CREATE UNIQUE INDEX idx_location_lt ON "+LOCATION_TABLE_NAME+"(location_time)";

    /**
     * startTime and endTime are epoch milliseconds. saveRoute and editRouteInfo always write
     * duration as endTime minus startTime. selected, color and width are the columns that upgrade
     * step 18 tries to add.
     */
    public static final String CREATE_ROUTE_TABLE =
            "CREATE TABLE " + ROUTE_TABLE_NAME + " (" +
                    "_id " + "INTEGER PRIMARY KEY," +
                    "sid " + "INTEGER default 0," +
                    "routeName " + "TEXT default''," +
                    "routeType " + "INTEGER default -1," +
                    "routeDesc " + "TEXT default''," +
                    "startTime " + "INTEGER default 0," + // in milliseconds
                    "endTime " + "INTEGER default 0," +
                    "duration " + "INTEGER default 0," +
                    "distance " + "REAL default 0," +
                    "averageSpeed " + "REAL default 0," +
                    "maxSpeed " + "REAL default 0," +
                    "photos " + "INTEGER default 0," +
                    "markStop " + "INTEGER default 0," +
                    "markDuration " + "INTEGER default 0," +
                    "markDistance " + "INTEGER default 0," +
                    "selected " + "INTEGER default 0," +   // The track which is selected.
                    "color " + "INTEGER default 0," +
                    "width " + "INTEGER default 0)";

    /**
     * The pair (startTime, endTime) is unique, so saveRoute silently skips a route whose exact
     * time span is already stored.
     */
    public static final String CREATE_ROUTE_INDEX = "CREATE UNIQUE INDEX idx_route_point_time ON " + ROUTE_TABLE_NAME + "(startTime, endTime)";
    private static final String CREATE_LOCAL_PHOTO_SHARED_TABLE =
            "CREATE TABLE " + LOCAL_PHOTO_SHARED_TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "path TEXT default''," +
                    "shared INTEGER default 0," +
                    "makeTime INTEGER default 0)";
    /**
     * The unique path index is what makes setPhotoSelectedForSharing's CONFLICT_REPLACE overwrite
     * the row for an existing file instead of adding a second row.
     */
    private static final String CREATE_LOCAL_PHOTO_SHARED_INDEX = "CREATE UNIQUE INDEX pathIndex ON " + LOCAL_PHOTO_SHARED_TABLE_NAME + "(path)";      // Search by path

    private static final String CREATE_UPLOADEDPHOTO_TABLE =
            "CREATE TABLE " + UPLOADEDPHOTO_TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "path TEXT default''," +
                    "lat REAL default 0," +
                    "lng REAL default 0," +
                    "takeTime INTEGER default 0," +
                    "makeTime INTEGER default 0)";
    /**
     * A plain, non-unique index created with IF NOT EXISTS. The same path may appear in several
     * rows, and running the statement again raises no error.
     */
    private static final String CREATE_UPLOADEDPHOTO_INDEX = "CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON " + UPLOADEDPHOTO_TABLE_NAME + "(path)";

    private static final String CREATE_AID_TABLE =
            "CREATE TABLE " + AID_TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "initial_aid " + "TEXT default''," +
                    "make_time " +	"INTEGER default 0)";


    private static final String CREATE_APP_INSTALL_TABLE =
            "CREATE TABLE " + APP_INSTALL_TABLE_NAME + " (" +
                    "_id " + 			"\t\t\t\t"+ "INTEGER PRIMARY KEY," +
                    "aid" + 			"\t \t\t\t"+ 	 "TEXT default'',"+
                    "install_time " + 	"\t"+ "INTEGER default 0)";
    /**
     * install_time is unique, so saveAppInstallTime stores each distinct install instant only
     * once.
     */
    private static final String CREATE_APP_INSTALL_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS idx_install_time ON " + APP_INSTALL_TABLE_NAME + "(install_time)";


    private static final String CREATE_PAY_TABLE =
            "CREATE TABLE " + PAY_TABLE_NAME + " (" +
                    "_id " + 		"\t\t\t\t"+ "INTEGER PRIMARY KEY," +
                    "aid" + 		"\t \t\t\t"+ 	"TEXT default ''," +
                    "pay_way" + 	"\t \t\t"+ 	"TEXT default ''," +
                    "pay_time " + 	"\t\t"+ 	"INTEGER default 0," +
                    "deadline " + 	"\t\t"+ 	"INTEGER default 0," +
                    "make_time " + 	"\t\t"+ 	"INTEGER default 0)";
    /**
     * Unique on deadline, so savePay's CONFLICT_IGNORE drops a second payment with the same
     * deadline. Upgrade step 15 drops an older index and recreates this one.
     */
    private static final String CREATE_PAY_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS idx_pay_deadline ON " + PAY_TABLE_NAME + "(deadline)";

    private static final String CREATE_ADDRESS_TABLE =
            "CREATE TABLE " + ADDRESS_TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "address " + 	"TEXT default''," +
                    "make_time " + 	"INTEGER default 0)";
    /**
     * Unique on the address text. insertAddress does a plain insert, so a repeated address is
     * rejected and the call returns -1.
     */
    private static final String CREATE_ADDRESS_INDEX =
            "CREATE UNIQUE INDEX addressIndex ON " + ADDRESS_TABLE_NAME + "(address)";

    /**
     * The country and province tables use IF NOT EXISTS, so their creation statements can run
     * again without error. Their unique indexes make saveCountry and saveProvince ignore repeats.
     */
    private static final String CREATE_COUNTRY_TABLE =
            "CREATE TABLE IF NOT EXISTS " + COUNTRY_TABLE_NAME + " (" +
                    "_id " + 		"\t\t\t\t"+ "INTEGER PRIMARY KEY," +
                    "country " + 	"\t\t\t"+ 	"TEXT default'')";
    private static final String CREATE_COUNTRY_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS idx_country  ON " + COUNTRY_TABLE_NAME + "(country)";

    private static final String CREATE_PROVINCE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + PROVINCE_TABLE_NAME + " (" +
                    "_id " + 		"\t\t\t\t"+ "INTEGER PRIMARY KEY," +
                    "province " + 	"\t\t"+ 	"TEXT default'')";
    private static final String CREATE_PROVINCE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS idx_province  ON " + PROVINCE_TABLE_NAME + "(province)";

    private static final String CREATE_GROUP_TABLE =
            "CREATE TABLE IF NOT EXISTS " + GROUP_TABLE_NAME + " (" +
                    "_id " + 		"\t\t\t\t"+ "INTEGER PRIMARY KEY," +
                    "sgid " + 		"\t\t\t"+ 	 "INTEGER default 0," +
                    "group_name " + "\t\t"+ 	 "TEXT default'',"+
                    "group_no " + 	"\t\t"+ 	 "TEXT default'',"+
                    "pwd"+			"\t\t \t\t"+ "TEXT default'',"+
                    "my_aid"+		"\t \t\t"+   "TEXT default'',"+
                    "by_aid" +		"\t \t\t"+   "TEXT default'',"+
                    "my_name"+		"\t \t\t"+   "TEXT default'',"+
                    "make_time " + 	"\t\t"+ 	 "INTEGER default 0)";
    /**
     * Groups are keyed by sgid. It is unique here, both save methods ignore a repeated sgid, and
     * deleteGroup removes rows by it.
     */
    private static final String CREATE_GROUP_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON " + GROUP_TABLE_NAME + "(sgid)";

    /**
     * Opens the one database file and builds or migrates its schema. Only one instance exists per
     * process, and it is built from the application context, so it holds no Activity.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{
        private static DatabaseHelper instance;
        /**
         * Synchronized so that two threads opening at the same moment still share one helper. The
         * DATABASE_NAME in effect at the first call is fixed into the helper.
         */
        public static synchronized DatabaseHelper getInstance(Context context){
            if (instance == null){
                instance = new DatabaseHelper(context.getApplicationContext());
            }
            return instance;
        }

        private DatabaseHelper(Context context) {
            // DATABASE_NAME is an absolute path, so the file lives under the app's files directory
            // rather than in the default databases directory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("AllMyLocations", "DB onCreate---");

            db.execSQL(CREATE_LOCATION_TABLE);
            db.execSQL(CREATE_LOCATION_INDEX);
            db.execSQL(CREATE_MARKER_TABLE);
            db.execSQL(CREATE_MARKER_INDEX);
            db.execSQL(CREATE_GROUP_TABLE);
            db.execSQL(CREATE_GROUP_INDEX);
            db.execSQL(CREATE_COUNTRY_TABLE);
            db.execSQL(CREATE_COUNTRY_INDEX);
            db.execSQL(CREATE_PROVINCE_TABLE);
            db.execSQL(CREATE_PROVINCE_INDEX);
            db.execSQL(CREATE_APP_INSTALL_TABLE);
            db.execSQL(CREATE_APP_INSTALL_INDEX);
            db.execSQL(CREATE_ADDRESS_TABLE);
            db.execSQL(CREATE_ADDRESS_INDEX);
            db.execSQL(CREATE_PAY_TABLE);
            db.execSQL(CREATE_PAY_INDEX);
            db.execSQL(CREATE_AID_TABLE);

            db.execSQL(CREATE_ROUTE_TABLE);
            db.execSQL(CREATE_ROUTE_INDEX);

            db.execSQL(CREATE_LOCAL_PHOTO_SHARED_TABLE);
            db.execSQL(CREATE_LOCAL_PHOTO_SHARED_INDEX);

            db.execSQL(CREATE_UPLOADEDPHOTO_TABLE);
            db.execSQL(CREATE_UPLOADEDPHOTO_INDEX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("AllMyLocations", "Upgrading database from version " +
                    oldVersion + " to " + newVersion);

            // Each case is an upgrade step keyed by the first new version, and the cases fall
            // through on purpose. For example, a file at version 15 enters case 16 and then runs
            // 16, 17, 18 and 19 in order. A file older than version 11 matches no case and is left
            // unchanged.
            switch (oldVersion + 1){
                case 12:
                    db.execSQL("Alter table " + LOCATION_TABLE_NAME + " ADD effective INTEGER default 1");
                //MUST NOT BREAK, let it continue running following code.

                case 13:
                    db.execSQL("Alter table " + MARKER_TABLE_NAME + " ADD selected INTEGER default 0");
                //Continue running following code.

                case 14:
                    // Step 14 adds the aid column to the install table and creates the payment
                    // table with its index.
                    db.execSQL("Alter table " + APP_INSTALL_TABLE_NAME + " ADD aid TEXT default ''");
                    db.execSQL(CREATE_PAY_TABLE);
                    db.execSQL(CREATE_PAY_INDEX);

                case 15:
                    db.execSQL("DROP INDEX IF EXISTS " + PAY_TABLE_NAME + ".idx_pay_time");
                    db.execSQL(CREATE_PAY_INDEX);

                    Log.d("AllMyLocations", "Drop key and createt a new key--- ");
                case 16:
                    db.execSQL(CREATE_AID_TABLE);
                    Log.d("AllMyLocations", "Create aid table --- ");
                case 17:
                    // Creates the route table with all of its current columns, including selected,
                    // color and width, together with its unique time index.
                    db.execSQL(CREATE_ROUTE_TABLE);
                    db.execSQL(CREATE_ROUTE_INDEX);
                case 18:
                    // On any file that went through step 17 above, the route table already has
                    // these three columns, so the ALTERs throw. The empty catch lets the switch
                    // fall through to step 19.
                    try {
                        db.execSQL("ALTER TABLE " + ROUTE_TABLE_NAME + " ADD selected INTEGER default 0");
                        db.execSQL("ALTER TABLE " + ROUTE_TABLE_NAME + " ADD color INTEGER default 0");
                        db.execSQL("ALTER TABLE " + ROUTE_TABLE_NAME + " ADD width INTEGER default 0");
                    }
                    catch (Exception e){}
                case 19:
                    // These photo tables are created without IF NOT EXISTS, so this step expects
                    // neither table to exist yet.
                    db.execSQL(CREATE_LOCAL_PHOTO_SHARED_TABLE);
                    db.execSQL(CREATE_LOCAL_PHOTO_SHARED_INDEX);
                    db.execSQL(CREATE_UPLOADEDPHOTO_TABLE);
                    db.execSQL(CREATE_UPLOADEDPHOTO_INDEX);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
    /**
     * Recomputes the shared static path on every construction. ctx is kept for preference and
     * accuracy lookups, while the helper takes only the application context.
     */
    public MyDatabaseAdapter(Context ctx) {
        mContext = ctx;
        DATABASE_NAME = mContext.getFilesDir().getPath() + File.separator + DATABASE_FILE_NAME;
    }

    /**
     * Every call increments the shared counter, but only the first call opens the writable handle.
     * Nested opens reuse the same handle.
     */
    public void open() throws SQLException {
        mDatabaseHelper = DatabaseHelper.getInstance(mContext);
        if (++mOpenCounter == 1) {
            // Opening new database
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
            // WAL lets readers proceed while a write is in progress. It is switched on once each
            // time the file is physically opened.
            mSQLiteDatabase.enableWriteAheadLogging();      //使用 wal 模式
        }
    }

    /**
     * Must be paired with an earlier open(). Closing the helper at zero also closes the shared
     * handle, and isOpen() then reports false until the next open().
     */
    public void close() {
        if (--mOpenCounter == 0) {
            // Closing database
            mDatabaseHelper.close();
        }
    }

    /**
     * Returns false before any open(). Afterwards it reports whether the last close() has shut the
     * handle.
     */
    public boolean isOpen(){
        if (mSQLiteDatabase == null)
            return false;
        return mSQLiteDatabase.isOpen();
    }

    /**
     * The pass-through methods below use the shared handle directly and assume open() has been
     * called. A transaction is committed only if setTransactionSuccessful runs before
     * endTransaction; otherwise endTransaction rolls it back.
     */
    public void execSQL(String sql){
        mSQLiteDatabase.execSQL(sql);
    }

    public void beginTransaction() {
        mSQLiteDatabase.beginTransaction();
    }

    public SQLiteStatement compileStatement(String sql){
        return mSQLiteDatabase.compileStatement(sql);
    }

    public void insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,int conflictAlgorithm){
        mSQLiteDatabase.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public void setTransactionSuccessful() {
        mSQLiteDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mSQLiteDatabase.endTransaction();
    }

    /**
     * A missing altitude, speed, bearing or accuracy is stored as -999, which lets
     * getNetworkLocations find such fixes by their negative value. Returns the new row id, -1 when
     * a fix with the same location_time is ignored by the unique index, or -9 if SQLite throws.
     */
    public long saveLocation(AMapLocation l){
        ContentValues userValues = new ContentValues();
        userValues.put("lat",l.getLatitude());
        userValues.put("lng",l.getLongitude());

        double alt = l.hasAltitude() ? l.getAltitude() : -999.0;
        userValues.put("alt",alt);

        float speed = l.hasSpeed() ? l.getSpeed() : -999f;
        userValues.put("speed",speed);

        float bearing = l.hasBearing() ? l.getBearing() : -999f;
        userValues.put("bearing",bearing);

        float accuracy = l.hasAccuracy() ? l.getAccuracy() : -999f;
        userValues.put("accuracy",accuracy);

        long lt = l.getTime();
        userValues.put("location_time",lt);
        try {
            return mSQLiteDatabase.insertWithOnConflict(LOCATION_TABLE_NAME, "_id", userValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of saveLocation:" + e.toString());
            return -9;
        }
    }

    /**
     * Returns {summed distance, max speed}. Both are 0 when startTime is 1000 or less. An endTime
     * of 1000 or less leaves the range open-ended, and a maxActualAccuracy that is not positive
     * turns the accuracy filter off. The distance is the sum of AppUtils.computeDistanceFromGoogle
     * over each consecutive pair of rows in time order.
     */
    public float[] getDistanceAndMaxSpeed(long startTime, long endTime, float maxActualAccuracy){
        float lastLatit=0f, lastLongit=0f, lat, lng, distance = 0f, maxSpeed = 0f, speed;
        int n = 0;
        if (startTime > 1000){
            StringBuilder sb = new StringBuilder(100);
            sb.append( " location_time>=" + startTime );
            if (endTime > 1000){
                sb.append(" and location_time<=" + endTime);
            }
            if (maxActualAccuracy > 0)
                sb.append(" and accuracy <= " + maxActualAccuracy);
            final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                            "location_time","speed"}, sb.toString(), null,
                    null, null, " location_time ASC ");
            while (cursor.moveToNext()) {
                // lat and lng are read as floats, so positions are rounded to float precision
                // before the distances are summed.
                lat = cursor.getFloat(1);
                lng = cursor.getFloat(2);
                // Multiplying by 3.6 turns m/s into km/h, so 2.5 gives 9. Rows that hold the -999
                // placeholder come out negative and never raise maxSpeed, which starts at 0.
                speed = cursor.getFloat(4)*3.6f;
                if (speed > maxSpeed)
                    maxSpeed = speed;

                // The first row only seeds the previous point, so with a single matching row the
                // distance stays 0.
                if (++n == 1) {
                    lastLatit = lat;
                    lastLongit = lng;
                    continue;
                }

                distance += AppUtils.computeDistanceFromGoogle(lastLatit, lastLongit, lat, lng);
                lastLatit = lat;
                lastLongit = lng;
            }
            Log.d("AllMyLocations", "All locations' number-2:" + cursor.getCount());
            cursor.close();
        }
        return new float[]{distance, maxSpeed};
    }

    /**
     * Looks up a route's time span by its _id and returns that route's points, filtered by the
     * accuracy limit from AppUtils.getMaxAccuracy. An unknown id leaves both times at 0;
     * getLocationsByTime rejects that range and returns an empty list.
     */
    public ArrayList<Location> getLocationsById(long aid) {
        long utcStartTime = 0;
        long utcEndTime = 0;
        final Cursor cursor = mSQLiteDatabase.query(ROUTE_TABLE_NAME, new String[]{"startTime",
                        "endTime"}, " _id=" + aid, null,
                null, null, null);
        if (cursor.moveToNext()) {
            utcStartTime = cursor.getLong(0);
            utcEndTime = cursor.getLong(1);
        }
        cursor.close();

        float maxActualAccuracy = AppUtils.getMaxAccuracy(mContext);
        return getLocationsByTime(utcStartTime, utcEndTime, maxActualAccuracy);
    }

    /**
     * Returns the fixes in [startTime, endTime), ordered by time. Nothing is queried unless
     * endTime is after both startTime and APP_BORN_TIME. As a side effect it stores the path
     * length in MyApp, but only when the query ran, so an empty range leaves the previous value in
     * place.
     */
    public ArrayList<Location> getLocationsByTime(long startTime, long endTime, float maxActualAccuracy){
        ArrayList<Location> AMapLocationArrayList = new ArrayList<>();

        if (endTime > startTime && endTime > APP_BORN_TIME) {
            double alt;
            float speed;
            String sWhere = " location_time >= "+startTime+" and location_time < " + endTime
                    + " and accuracy <= "+ maxActualAccuracy;
            final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                    "alt", "speed", "bearing", "accuracy", "location_time"}, sWhere, null,
                    null, null, " location_time ASC ");

            LatLng lastLatLng = null;
            LatLng latLng;
            float dis = 0;
            while (cursor.moveToNext()) {
                // The provider string is empty because these objects are rebuilt from rows rather
                // than delivered by a location provider.
                Location l = new Location("");
                l.setLatitude(cursor.getDouble(1));
                l.setLongitude(cursor.getDouble(2));
                alt = cursor.getDouble(3);
                speed = cursor.getFloat(4);
                l.setAltitude(alt);
                l.setSpeed(speed);
                l.setBearing(cursor.getFloat(5));
                l.setAccuracy(cursor.getFloat(6));
                l.setTime(cursor.getLong(7));
                AMapLocationArrayList.add(l);

                // Statistic the distance between points.
                latLng = new LatLng(cursor.getDouble(1), cursor.getDouble(2));
                if (lastLatLng != null){
                    // Measures only between consecutive points. The first point has no predecessor
                    // and adds nothing.
                    dis += AMapUtils.calculateLineDistance(lastLatLng, latLng);
                }
                lastLatLng = latLng;
            }
            cursor.close();
            MyApp.setDistance(dis);
        }
        return AMapLocationArrayList;
    }

    /**
     * Uses the same range and accuracy rule as getLocationsByTime, but returns bare coordinates
     * and leaves MyApp untouched.
     */
    public ArrayList<LatLng> getLatLngsByTime(long startTime, long endTime, float maxActualAccuracy){
        ArrayList<LatLng> LatLngArrayList = new ArrayList<>();

        if (endTime > startTime && endTime > APP_BORN_TIME) {
            String sWhere = " location_time >= "+startTime+" and location_time < " + endTime
                    + " and accuracy <= "+ maxActualAccuracy;
            final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng"}, sWhere, null,
                    null, null, " location_time ASC ");

            while (cursor.moveToNext()) {
                LatLng latLng = new LatLng(cursor.getDouble(1),cursor.getDouble(2));
                LatLngArrayList.add(latLng);
            }
            cursor.close();
        }
        return LatLngArrayList;
    }

    /**
     * Deletes the fixes that lie in the inclusive time range and strictly inside the box.
     * latStartPoint must be the higher-latitude, lower-longitude corner and latEndPoint the
     * opposite corner; otherwise no row matches and 0 is returned. Returns -1 without touching the
     * table when utcEndTime is not after utcStartTime.
     */
    public int removeLocations(long utcStartTime, long utcEndTime, LatLng latStartPoint, LatLng latEndPoint){
        int cnt = -1;
        if (utcEndTime > utcStartTime){
            String sWhere = " location_time >= "+utcStartTime+" and location_time <= " + utcEndTime
                    + " and lat < "+ latStartPoint.latitude + " and lat > " + latEndPoint.latitude
                    + " and lng > "+ latStartPoint.longitude + " and lng < " + latEndPoint.longitude;
            cnt = mSQLiteDatabase.delete(LOCATION_TABLE_NAME, sWhere, null);
        }
        return cnt;
    }

    /**
     * Turns each fix in [startTime, endTime) within the accuracy limit into a cluster item. The
     * item's title is the formatted time and its text comes from AppUtils.formatAccuracyInfo,
     * whose detail follows the PREF_SHOW_LATITUDE_LONGITUDE preference read on each call. The
     * method also widens a bounds builder over every point and publishes the result through
     * MyApp.setBounds.
     */
    ArrayList<ClusterItem> getClusterItemsByTime(long startTime, long endTime, float maxActualAccuracy){
        ArrayList<ClusterItem> mItems = new ArrayList<>();
        boolean showDetails = AppUtils.getBooleanPref(mContext, "PREF_SHOW_LATITUDE_LONGITUDE", false);

        if (endTime > startTime && endTime > APP_BORN_TIME) {
            float speed;
            LatLng latLng;
            StringBuilder sb = new StringBuilder(100);
            sb.append( " location_time>=" + startTime);
            if (endTime > 1000L){
                sb.append( " and location_time<" +endTime);
            }
            sb.append(" and accuracy <= "+ maxActualAccuracy);
            final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                            "speed", "accuracy", "location_time"}, sb.toString(), null,
                    null, null, " location_time ASC ");
            Log.d("AllMyLocations", "locations:"+cursor.getCount());
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            while (cursor.moveToNext()) {
                latLng = new LatLng(cursor.getDouble(1),cursor.getDouble(2),false);
                speed = cursor.getFloat(3);

                // Accuracy is read with getInt here, so a fractional accuracy is truncated before
                // it is formatted.
                SimpleClusterItem offsetItem = new SimpleClusterItem(latLng, AppUtils.formatTimestamp(cursor.getLong(5), 19), AppUtils.formatAccuracyInfo(speed, cursor.getInt(4), latLng, showDetails));
                builder.include(latLng);
                mItems.add(offsetItem);
            }
            cursor.close();
            MyApp.setBounds(builder.build());
        }
        return mItems;
    }

    /****
     * Get the time user have been in this area.
     * @param aroundRadius(Meter)
     * @return Calendar.Date(10 chars)+Time in long
     */
    public ArrayList<LocationDate> getTimesAtThisLocation(LatLng dstLatLng, float aroundRadius, int validIntervalSec){
        // Returns one LocationDate per day on which fixes within aroundRadius of dstLatLng were
        // seen, newest day first. The SQL box of half-width aroundRadius/100000 (a radius of 100
        // gives 0.001) only narrows the rows, and the exact distance test below drops the box's
        // corners. Within one day, each stay adds its span plus one minute, so a lone hit still
        // counts 60000 ms.
        ArrayList<LocationDate> ocDateArrayList = new ArrayList<>();

        double lat = dstLatLng.latitude;
        double lng = dstLatLng.longitude;
        final int maxAccuracy = AppUtils.getMaxAccuracy(mContext);
        float delta = aroundRadius*0.001f / 100;
        Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                        "location_time"}, "abs(lat- "+lat+") <= "+delta+" and abs(lng- "+lng+") <= "+delta+" and accuracy <= "
                        + maxAccuracy, null,
                null, null, " location_time DESC ");
        long startTime = 0L, lastTime = 0L, lastStopTime = 0L, totalTime = 0L;
        LatLng latLng;
        String date = "", today = "";
        // Rows come newest first, so startTime is the previous (newer) hit and lastStopTime the
        // newest hit of the current stay. Example with validIntervalSec 900 and hits at 10:30,
        // 10:20, 10:10 and 08:00 on one day: the 130-minute gap before 08:00 closes the 10:10 to
        // 10:30 stay as 21 minutes, and the flush after the loop adds the 08:00 stay as 1 minute,
        // giving 22 minutes.
        while (cursor.moveToNext()) {
            lat = cursor.getDouble(1);
            lng = cursor.getDouble(2);
            lastTime = cursor.getLong(3);
            latLng = new LatLng(lat,lng);
            date = AppUtils.formatTimestamp(lastTime, 10);
            if (AMapUtils.calculateLineDistance(dstLatLng, latLng) <= aroundRadius){
                if (date.equals(today)){
                    // A gap of exactly validIntervalSec also splits the stay, because the test is
                    // >=.
                    if ((startTime-lastTime) >= (validIntervalSec*1000L)){
                        totalTime += lastStopTime - startTime + 60000L;
                        lastStopTime = lastTime;
                    }
                }else{
                    // A new date closes the previous day only if a hit was already seen. On the
                    // first hit startTime is still 0, so nothing is added.
                    if (startTime > 10000L){
                        totalTime += lastStopTime - startTime + 60000L;
                        ocDateArrayList.add(new LocationDate(today, totalTime, 0));
                    }
                    today = date;
                    totalTime = 0L;
                    lastStopTime = lastTime;
                }
                startTime = lastTime;
            }
        }
        cursor.close();
        // The last day is added with its open stay included, whenever any hit was seen.
        if (startTime > 10000L){
            totalTime += lastStopTime - startTime + 60000L;
            ocDateArrayList.add(new LocationDate(today, totalTime, 0));
        }

        return ocDateArrayList;
    }

    /**
     * Sums, per calendar day, the time spent inside a latitude and longitude box. latLng1 supplies
     * the high latitude and the low longitude, and latLng supplies the low latitude and the high
     * longitude. Every fix within the accuracy limit is scanned, oldest first. A visit runs from
     * the first in-box fix to the last consecutive one, so a single-fix visit adds 0, and a day
     * with any visit is reported even when its total is 0.
     */
    public ArrayList<LocationDate> getTimesAtThisLocation(LatLng latLng1, LatLng latLng, int maxActualAccuracy){
        Log.d("AllMyLocations", "getTimesAtThisLocation---");
        ArrayList<LocationDate> locationDateArrayList = new ArrayList<>();

        final double latHigh = latLng1.latitude;
        final double latLow = latLng.latitude;
        final double lngHigh = latLng.longitude;
        final double lngLow = latLng1.longitude;

        Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                        "location_time"}, " accuracy <= "
                        + maxActualAccuracy, null,
                null, null, " location_time ASC ");
        Log.d("AllMyLocations", "Get data from DB-");
        long startTime = 0, lastTime = 0, lastStopTime = 0, totalTime = 0, endDayTime = 0;
        double lat, lng;
        String date = "";
        while (cursor.moveToNext()) {
            lat = cursor.getDouble(1);
            lng = cursor.getDouble(2);
            lastTime = cursor.getLong(3);

            // The first fix after the current day's 23:59:59.999 flushes the finished day. A visit
            // still open at that point is cut at its last fix before midnight. endDayTime then
            // moves to the end of the new fix's day.
            if (lastTime > endDayTime){
                endDayTime = getTime24PMOfDay(lastTime);
                if (totalTime > 0 || startTime > 0){
                    totalTime += lastStopTime - startTime;
                    locationDateArrayList.add(new LocationDate(date, totalTime, 0));
                    totalTime = 0;
                    startTime = 0;
                    lastStopTime = 0;
                }
            }

            // Example: in-box fixes at 09:00 and 09:30, an outside fix at 09:40, then in-box fixes
            // at 12:00 and 12:10 followed by an outside fix give 30 + 10 = 40 minutes for that
            // day.
            if (lat >= latLow && lat <= latHigh && lng >= lngLow && lng <= lngHigh){
                if (startTime == 0){
                    // Days are split at midnight, so every visit counted in a total starts on the
                    // day this label names.
                    date = AppUtils.formatTimestamp(lastTime, 10);
                    startTime = lastTime;
                }
                lastStopTime = lastTime;
            }else if (startTime > 0){
                totalTime += lastStopTime - startTime;
                startTime = 0;
                lastStopTime = 0;
            }
        }
        cursor.close();
        if (totalTime > 0 || startTime > 0){
            totalTime += lastStopTime - startTime;
            locationDateArrayList.add(new LocationDate(date, totalTime, 0));
        }
        Log.d("AllMyLocations", "Get data finished--");
        return locationDateArrayList;
    }

    /**
     * Returns the last millisecond of the local calendar day that contains dayTime, in the default
     * time zone, by overwriting the shared calendar field.
     */
    private long getTime24PMOfDay(long dayTime) {
        calendar.setTimeInMillis(dayTime);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /****
     * Get the latest time in database.
     * @return The latest location's time.
     */
    public long getLatestLocationTime(){
        // Returns 0 when the table is empty. Otherwise it returns the newest location_time, read
        // from the first row of the descending order.
        long latest = 0L;
        final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id",
                        "location_time"}, null, null,
                null, null, " location_time DESC ");
        if (cursor.moveToNext()) {
            // We got the location at the latest time.
            latest = cursor.getLong(1);
        }
        cursor.close();
        return latest;
    }

    /****
     * Get network locations.
     */
    public ArrayList<Location> getNetworkLocations(){
        double alt;
        float speed;
        ArrayList<Location> AMapLocationArrayList = new ArrayList<>();
        // Selects the fixes where any of speed, bearing or accuracy is negative. That is how
        // saveLocation stores a missing value, so these are the fixes that lacked at least one of
        // them.
        final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                        "alt","speed","bearing","accuracy","location_time"}, " speed<0 OR bearing<0 OR accuracy<0 ", null,
                null, null, " location_time ASC ");
        while (cursor.moveToNext()) {
            Location l = new Location("");
            l.setLatitude(cursor.getDouble(1));
            l.setLongitude(cursor.getDouble(2));
            alt = cursor.getDouble(3);
            speed = cursor.getFloat(4);
            l.setAltitude(alt);
            l.setSpeed(speed);
            l.setBearing(cursor.getFloat(5));
            l.setAccuracy(cursor.getFloat(6));
            l.setTime(cursor.getLong(7));
            AMapLocationArrayList.add(l);
        }
        cursor.close();
        return AMapLocationArrayList;
    }

    /****
     * Get the max accuracy and the number of locations whose speed > 0.
     * @return maxActualAccuracy and number
     */
    public float[] getGPSStat(){
        // Returns {largest accuracy, count} over the fixes with positive speed. The count is
        // widened to float so that it fits in the same array. The ORDER BY has no effect on this
        // single aggregate row, and with no matching rows the count is 0.
        float maxActualAccuracy=0;
        int total = 0;
        Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"max(accuracy)", "count(*)"}, " speed > 0 ", null,
                null, null, " location_time ASC ");
        if (cursor.moveToNext()) {
            maxActualAccuracy = cursor.getFloat(0);
            total = cursor.getInt(1);
        }
        cursor.close();
        return new float[]{maxActualAccuracy, total};
    }

    /**
     * Returns {largest accuracy, count, count2}. The first two cover fixes whose speed is exactly
     * 0. count2 counts every fix, of any speed, whose accuracy equals that maximum. The second
     * filter is built from the float's text, so it matches only stored values that compare equal
     * to it.
     */
    public float[] getNetworkStat(){
        float maxActualAccuracy=0;
        int total = 0, total2 = 0;
        Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"max(accuracy)", "count(*)"}, " speed=0 ", null,
                null, null, " location_time ASC ");
        if (cursor.moveToNext()) {
            maxActualAccuracy = cursor.getFloat(0);
            total = cursor.getInt(1);
        }
        cursor.close();

        Cursor cursor2 = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"count(*)"},
                " accuracy=" + maxActualAccuracy, null, null, null, " location_time ASC ");
        if (cursor2.moveToNext())
            total2 = cursor2.getInt(0);
        cursor2.close();

        return new float[]{maxActualAccuracy, total, total2};
    }

    /**
     * Sorts the accuracy of fixes with speed exactly 0 into six counts: up to 50, over 50 to 100,
     * over 100 to 200, over 200 to 400, over 400 to 500, and over 500. For example, 120 lands in
     * index 2 and exactly 50 in index 0. A -999 placeholder falls in index 0.
     */
    public int[] getNetworkAccuracyStat(){
        float accuracy;
        int level0=0, level1=0, level2=0, level3=0, level4=0, levelOther=0;
        Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"accuracy"}, " speed=0 ", null,
                null, null, " location_time ASC ");
        while (cursor.moveToNext()){
            accuracy = cursor.getFloat(0);
            if (accuracy > 500f){
                levelOther++;
            }else if (accuracy > 400f){
                level4++;
            }else if (accuracy > 200f){
                level3++;
            }else if (accuracy > 100f){
                level2++;
            }else if (accuracy > 50f){
                level1++;
            }else {
                level0++;
            }
        }
        cursor.close();
        return new int[]{level0,level1,level2,level3,level4,levelOther};
    }

    /**
     * Uses the same scheme for fixes with positive speed, but with seven buckets and finer low
     * ranges: up to 10, then upper bounds of 20, 50, 100, 200 and 400, and over 400 last. For
     * example, 15 lands in index 1 and 450 in the last.
     */
    public int[] getGpsAccuracyStat(){
        float accuracy;
        int level0=0, level1=0, level2=0, level3=0, level4=0, level5=0, levelOther=0;
        Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"accuracy"}, " speed>0 ", null,
                null, null, " location_time ASC ");
        while (cursor.moveToNext()){
            accuracy = cursor.getFloat(0);
            if (accuracy > 400f){
                levelOther++;
            }else if (accuracy > 200f){
                level5++;
            }else if (accuracy > 100f){
                level4++;
            }else if (accuracy > 50f){
                level3++;
            }else if (accuracy > 20){
                level2++;
            }else if (accuracy > 10f){
                level1++;
            }else {
                level0++;
            }
        }
        cursor.close();
        return new int[]{level0,level1,level2,level3,level4,level5,levelOther};
    }

    /****
     * Log drifting locations among those whose speed is lower than 0.00001.
     * A jump of more than MAX_LATLNG_DELTA within 70 seconds starts a drift, which lasts
     * until a point comes back within MAX_LATLNG_DELTA of the last kept point.
     * Stops after about 50 reports.
     * @param lastId only locations after this id are checked
     */
    public void judgeEffective(long lastId){
        // Checks only the fixes with _id above lastId and speed below 0.00001, which includes the
        // -999 placeholder. It only logs pairs and changes no rows.
        String sc = " _id >" + lastId + " AND speed<0.00001 ";
        final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng", "accuracy",
                        "location_time"}, sc, null,
                null, null, " location_time ASC ");
        float lastLat = 0, lastLng = 0, lat, lng, lastAccuracy = 0f, accuracy;
        long lastTime = 0, time;
        int cnt = 0;
        boolean effective = true;
        while (cursor.moveToNext()) {
            lat = cursor.getFloat(1);
            lng = cursor.getFloat(2);
            accuracy = cursor.getFloat(3);
            time = cursor.getLong(4);

            // 0,0 in both coordinates means there is no reference point yet, so the first row only
            // sets it. A fix lying exactly at 0,0 would also be read as no reference.
            if (lastLat != 0 || lastLng != 0){
                if (effective){
                    // Example: moving 0.004 in latitude and 0.002 in longitude sums to 0.006,
                    // which is above 0.005. If that happens within 70 s, the new fix is logged as
                    // drift and is not kept as the reference.
                    if (Math.abs(lat - lastLat) + Math.abs(lng - lastLng) > MAX_LATLNG_DELTA && time - lastTime < 70000L){
                        // Start of drifting
                        Log.e("AllMyLocations", "---" + AppUtils.formatTimestamp(lastTime, 19) + "," + lastLat + "," + lastLng + "," + lastAccuracy);
                        Log.e("AllMyLocations", "***" + AppUtils.formatTimestamp(time, 19) + "," + lat + "," + lng + "," + accuracy);
                        // cnt is compared before it is incremented, so the loop stops during the
                        // 52nd report, after that report has been logged.
                        if (cnt++ > 50)
                            break;
                        effective = false;
                        continue;
                    }
                }else{
                    // While drifting, the reference stays the last good fix and the time gap no
                    // longer matters. The first fix back within MAX_LATLNG_DELTA ends the drift
                    // and becomes the new reference.
                    if (!(Math.abs(lat - lastLat) + Math.abs(lng - lastLng) < MAX_LATLNG_DELTA)){
                        // Continued drifting
                        Log.e("AllMyLocations", "---" + AppUtils.formatTimestamp(lastTime, 19) + "," + lastLat + "," + lastLng + "," + lastAccuracy);
                        Log.e("AllMyLocations", "***" + AppUtils.formatTimestamp(time, 19) + "," + lat + "," + lng + "," + accuracy);
                        if (cnt++ > 50)
                            break;
                        continue;
                    }
                    effective = true;
                }
            }

            lastLat = lat;
            lastLng = lng;
            lastAccuracy = accuracy;
            lastTime = time;
        }
        cursor.close();
    }

    /**
     * Returns the earliest fix at or after startTime, and at or before endTime when endTime is
     * above 1000. Both coordinates are -999 when the handle is closed or nothing matches. Unlike
     * the path queries, it applies no accuracy filter.
     */
    public LatLngBean getFirstLatLngByTime(long startTime, long endTime){
        double lat = -999.0,lng = -999.0;

        if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(" location_time>=" + startTime);
            if (endTime > 1000L){
                sb.append(" and location_time<=" + endTime);
            }
            final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                            "alt","speed","bearing","accuracy","location_time"}, sb.toString(), null,
                    null, null, " location_time ASC ");
            if (cursor.moveToNext()) {
                // We got the first location who is inside of track.
                lat = cursor.getDouble(1);
                lng = cursor.getDouble(2);
            }
            cursor.close();
        }
        return new LatLngBean(lat, lng);
    }

    /****
     * Set locations for pictures by their taken time.
     */
    public void setPositionToPhotos(long startTime, long endTime, ArrayList<PhotoBean> photoBeans){
        // Gives each photo the position of the fix nearest its take time, walking the photos and
        // the fixes together once, so the photo list must be sorted by ascending take time. Photos
        // before the first fix get the first fix, and a photo between two fixes gets the nearer
        // one, with ties going to the earlier fix. Example: with fixes at 100 s and 160 s, a photo
        // at 140 s is 40 from the first and 20 from the second, so it takes the second.
        double lat0=0, lng0=0;
        long t0=0, t1, t;
        int i=0;
        // A null or empty list is left untouched. The whole list is also left untouched when
        // startTime is 1000 or less.
        if (photoBeans==null || photoBeans.size()<1)
            return;

        if (startTime>1000){
            StringBuilder sb = new StringBuilder(100);
            sb.append( " location_time >= " + startTime);
            if (endTime > 1000){
                sb.append(" and location_time < " + endTime);
            }
            sb.append(" and accuracy <= "+ AppUtils.getMaxAccuracy(mContext));
            Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                            "location_time"}, sb.toString(), null,
                    null, null, " location_time ASC ");
            PhotoBean photoBean = photoBeans.get(0);
            t = photoBean.getTakeTime();
            lat0=0;
            lng0=0;
            while (cursor.moveToNext()) {
                t1 = cursor.getLong(3);
                // A t0 of 0 marks the first fix. Photos taken strictly before it get its position.
                if (t0==0){
                    lat0 = cursor.getDouble(1);
                    lng0 = cursor.getDouble(2);
                    while (t<t1){
                        // Set the 1st point for photos.
                        photoBean.setLatitude(lat0);
                        photoBean.setLongitude(lng0);
                        i++;
                        if (i>=photoBeans.size())
                            break;
                        photoBean = photoBeans.get(i);
                        t = photoBean.getTakeTime();
                    }
                    if (i>=photoBeans.size())
                        break;
                }else{
                    // Only photos with t in (t0, t1] are placed in this segment. A fix that comes
                    // before the next photo just moves the earlier point forward.
                    if (t1>=t){
                        // Insert at this segment of points.
                        while (t<=t1){
                            if (Math.abs(t-t0)>Math.abs(t-t1)){
                                photoBean.setLatitude(cursor.getDouble(1));
                                photoBean.setLongitude(cursor.getDouble(2));
                            }else{
                                photoBean.setLatitude(lat0);
                                photoBean.setLongitude(lng0);
                            }
                            i++;
                            if (i>=photoBeans.size())
                                break;
                            photoBean = photoBeans.get(i);
                            t = photoBean.getTakeTime();
                        }
                        if (i>=photoBeans.size())
                            break;
                    }
                    lat0 = cursor.getDouble(1);
                    lng0 = cursor.getDouble(2);
                }
                t0 = t1;
            }
            cursor.close();
            // Photos not yet reached, which were taken after the last fix, get that fix's
            // position. If no fix matched at all, they get 0,0.
            for (; i<photoBeans.size(); i++){
                photoBean = photoBeans.get(i);
                photoBean.setLatitude(lat0);
                photoBean.setLongitude(lng0);
            }
        }
    }

    /**
     * Counts the fixes from startTime onward, with no upper bound and no accuracy filter. Returns
     * -1 when startTime is 1000 or less.
     */
    public int getLatLngsNumber(long startTime){
        int cnt = -1;

        if (startTime > 1000) {
            final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"count(*)"}, " location_time>=" + startTime, null,
                    null, null, null);
            if (cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            }
            cursor.close();
        }
        return cnt;
    }

    /**
     * A plain insert, so a second marker with an existing make_time violates the unique index and
     * the call returns -1 instead of throwing. rememberMarker is stored in the same selected
     * column that setMarkerSelected changes.
     */
    public long saveMarker(long time, double latitude, double longitude, String markerDesc, int markerColor, boolean rememberMarker){
        ContentValues userValues = new ContentValues();
        userValues.put("lat",latitude);
        userValues.put("lng",longitude);
        userValues.put("color",markerColor);
        userValues.put("make_time",time);
        userValues.put("marker_desc",markerDesc);
        userValues.put("selected",rememberMarker?1:0);
        return mSQLiteDatabase.insert(MARKER_TABLE_NAME, "_id", userValues);
    }

    public ArrayList<MarkerBean> getMarkers(long utcStartTime, long endTime){
        return getMarkers(utcStartTime, endTime, 1);
    }

    /**
     * sortType 2 sorts by time ascending, 3 and 4 sort by description descending and ascending,
     * and 1 or any other value sorts by time descending. A utcStartTime of 0 drops the lower
     * bound, so every marker before endTime is returned.
     */
    public ArrayList<MarkerBean> getMarkers(long utcStartTime, long endTime, int sortType){ //sortType: 1 - make_time DESC, 2- make_time ASC
        ArrayList<MarkerBean> AMapLocationArrayList = new ArrayList<>();
        String orderStr = " make_time DESC";
        switch (sortType){
            case 2:
                orderStr = " make_time ASC";
                break;
            case 3:
                orderStr = " marker_desc DESC";
                break;
            case 4:
                orderStr = " marker_desc ASC";
                break;
            default:
        }
        String sWhere="";
        if (utcStartTime==0){
            sWhere = " make_time < " + endTime + " ";
        }else{
            sWhere = " make_time >= "+utcStartTime+" and make_time < " + endTime + " ";
        }

        final Cursor cursor = mSQLiteDatabase.query(MARKER_TABLE_NAME, new String[]{"_id", "lat", "lng",
                "marker_desc", "color", "make_time", "selected"}, sWhere, null, null, null, orderStr);
        while (cursor.moveToNext()) {
            // The fifth constructor argument is always an empty string here.
            MarkerBean markerBean = new MarkerBean(cursor.getLong(0), cursor.getDouble(1),
                    cursor.getDouble(2), cursor.getString(3), "", cursor.getInt(4), cursor.getLong(5), cursor.getInt(6)==1);
            AMapLocationArrayList.add(markerBean);
        }
        cursor.close();
        return AMapLocationArrayList;
    }

    /****
     * Get markers as stops when time>interval from user's own track
     * @return markers array
     */
    public ArrayList<MarkerBean> getStopMarkersOfMyRoute(long startTime, long endTime){
        // A stop is a run of consecutive fixes with speed at most 0.1 m/s. Each run longer than
        // one second becomes a marker at its first fix, with the duration in ms passed as the
        // first MarkerBean argument and the run's start as its time. Example: slow fixes at
        // 10:00:00 and 10:00:30 followed by a fast fix at 10:01:00 give a 60000 ms stop.
        ArrayList<MarkerBean> markerBeanArrayList = new ArrayList<>();

        //speed <= 0.1m/s(0.36km/h) is stopping.
        Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                "speed", "location_time"}, " location_time >= " + startTime + " and location_time <= " + endTime, null,
                null, null, " location_time ASC ");
        long time1 = 0, time2 = 0;
        double lat1 = 0, lng1 = 0;
        float speed, speedToCompare = 0.1f;
        int i = 0;
        while (cursor.moveToNext()) {
            speed = cursor.getFloat(3);
            if (speed < 0) { // < 0 means for Network location.
                continue;
            }
            if (speed > speedToCompare){
                if (i>0){
                    // The run is measured up to the first fast fix rather than the last slow one,
                    // so the moment of moving off is included.
                    time2 = cursor.getLong(4);
                    if ((time2-time1)>1*1000L){
                        MarkerBean markerBean = new MarkerBean(time2-time1, lat1,
                                lng1, "", "", 0, time1,false);
                        markerBeanArrayList.add(markerBean);
                    }
                }
                i = 0;
            }else{
                // start of one slow point.
                if (++i==1){
                    lat1 = cursor.getDouble(1);
                    lng1 = cursor.getDouble(2);
                    time1 = cursor.getLong(4);
                }
                time2 = cursor.getLong(4);
            }
        }
        cursor.close();
        // A run still open after the last row is measured to its last slow fix.
        if (i>0){
            if ((time2-time1)>1*1000L){
                MarkerBean markerBean = new MarkerBean(time2-time1, lat1,
                        lng1, "", "", 0, time1,false);
                markerBeanArrayList.add(markerBean);
            }
        }
        return markerBeanArrayList;
    }

    /****
     * Get markers with interval of 1,2,3...km on user's own track
     */
    public ArrayList<MarkerBean> getDistanceMarkersOfMyRoute(long startTime, long endTime, DecimalFormat df){
        // Adds a marker each time the running distance along the fixes first reaches another whole
        // multiple of 1000. Each marker is labelled with the total, formatted by df in km, and a
        // pace from AppUtils.getPace. One final marker covers the tail. km advances by one per
        // marker, so a single step that crosses two thresholds yields one marker, and the next
        // comes at the following fix.
        ArrayList<MarkerBean> markerBeanArrayList = new ArrayList<>();

        Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                        "speed", "location_time"}, " location_time >= " + startTime + " and location_time <= " + endTime, null,
                null, null, " location_time ASC ");
        long startTime0 = 0, time = 0;
        double lat1 = 0, lng1 = 0, lat2 = 0, lng2 = 0;
        int km = 1;     // start with 1km
        float distance, totalDistance = 0f, distance0 = 0f;
        while (cursor.moveToNext()) {
            lat2 = cursor.getDouble(1);
            lng2 = cursor.getDouble(2);
            time = cursor.getLong(4);
            if (startTime0 == 0){
                startTime0 = time;
            }else{
                distance = AppUtils.computeDistanceFromGoogle(lat1, lng1, lat2, lng2);

                distance0 += distance;
                totalDistance += distance;
                // The pace input is distance0 times 3600 over the ms elapsed since the previous
                // marker: 1000 covered in 600000 ms gives 6, which equals km/h when the distances
                // are metres. The unique location_time index keeps the times distinct, so the
                // elapsed time is positive.
                if (totalDistance >= km * 1000) {
                    MarkerBean markerBean = new MarkerBean(time, lat2,
                            lng2, AppUtils.formatTimestamp(time, 19), df.format(totalDistance / 1000) + "km   " + AppUtils.getPace(distance0 * 3600 / (time - startTime0)),
                            0, time, false);
                    markerBeanArrayList.add(markerBean);
                    startTime0 = time;
                    distance0 = 0f;

                    // Set the next km index.
                    km++;
                }
            }
            lat1 = lat2;
            lng1 = lng2;
        }
        cursor.close();
        // There is no tail marker when the last fix already produced one, or when fewer than two
        // fixes were read, because time then equals startTime0.
        if (time != startTime0) {
            // For the last few distances.
            MarkerBean markerBean = new MarkerBean(time, lat2,
                    lng2, AppUtils.formatTimestamp(time, 19), df.format(totalDistance / 1000) + "km   " + AppUtils.getPace(distance0 * 3600 / (time - startTime0)),
                    0, time, false);
            markerBeanArrayList.add(markerBean);
        }
        return markerBeanArrayList;
    }

    /**
     * A half-open range, so markers made exactly at utcEndTime are kept.
     */
    public int deleteMarkersBetween(long utcStartTime, long utcEndTime){
        String sc = " make_time>=" + utcStartTime+" and make_time<" + utcEndTime;

        return mSQLiteDatabase.delete(MARKER_TABLE_NAME, sc, null);
    }

    public int deleteMarker(long markerId){
        String sc = " _id=" + markerId;

        return mSQLiteDatabase.delete(MARKER_TABLE_NAME, sc, null);
    }

    public int editMarker(long markerId, String markerDesc, int markerColor){
        String sc = " _id=" + markerId;
        ContentValues userValues = new ContentValues();
        userValues.put("marker_desc",markerDesc);
        userValues.put("color",markerColor);

        return mSQLiteDatabase.update(MARKER_TABLE_NAME, userValues, sc, null);
    }

    /**
     * Writes the same selected column as setMarkerSelected.
     */
    public int rememberMarker(long markerId, boolean rememberMarker){
        String sc = " _id=" + markerId;
        ContentValues userValues = new ContentValues();
        userValues.put("selected",rememberMarker?1:0);

        return mSQLiteDatabase.update(MARKER_TABLE_NAME, userValues, sc, null);
    }

    public int setMarkerSelected(long markerId, boolean selected){
        String sc = " _id=" + markerId;
        ContentValues userValues = new ContentValues();
        userValues.put("selected",selected?1:0);

        return mSQLiteDatabase.update(MARKER_TABLE_NAME, userValues, sc, null);
    }

    /**
     * markerId is matched against the route table's _id here.
     */
    public int setMyRouteSelected(long markerId, boolean selected){
        String sc = " _id=" + markerId;
        ContentValues userValues = new ContentValues();
        userValues.put("selected", selected?1:0);

        return mSQLiteDatabase.update(ROUTE_TABLE_NAME, userValues, sc, null);
    }

    /**
     * Returns every marker flagged as selected, newest first, whatever its time.
     */
    public ArrayList<MarkerBean> getSelectedMarkers(){
        ArrayList<MarkerBean> aMapLocationArrayList = new ArrayList<>();
        String sWhere = " selected=1 ";
        final Cursor cursor = mSQLiteDatabase.query(MARKER_TABLE_NAME, new String[]{"_id", "lat", "lng",
                "marker_desc", "color", "make_time", "selected"}, sWhere, null, null, null, " make_time DESC ");
        while (cursor.moveToNext()) {
            MarkerBean markerBean = new MarkerBean(cursor.getLong(0), cursor.getDouble(1),
                    cursor.getDouble(2), cursor.getString(3), "", cursor.getInt(4), cursor.getLong(5), cursor.getInt(6)==1);
            aMapLocationArrayList.add(markerBean);
        }
        cursor.close();
        return aMapLocationArrayList;
    }

    /**
     * Stamps the row with the current time so that getAddresses lists the newest first. A repeated
     * address breaks the unique index, and the plain insert returns -1.
     */
    public long insertAddress(String address){
        ContentValues userValues = new ContentValues();
        userValues.put("address", address);
        userValues.put("make_time", System.currentTimeMillis());
        return mSQLiteDatabase.insert(ADDRESS_TABLE_NAME, "_id", userValues);
    }

    public int deleteAddress(int aid){
        return mSQLiteDatabase.delete(ADDRESS_TABLE_NAME, "_id=?", new String[]{Integer.toString(aid)});
    }

    /**
     * Each map holds the row _id under the key aid and the text under the key address.
     */
    public List<Map<String, Object>> getAddresses(){
        List<Map<String, Object>> addrList = new ArrayList<>();
        Cursor cursor = mSQLiteDatabase.query(ADDRESS_TABLE_NAME, new String[] {"_id", "address"},
                null, null, null, null, " make_time DESC ");
        while (cursor.moveToNext()){
            Map<String, Object> addrMap = new HashMap<>();
            addrMap.put("aid", cursor.getInt(0));
            addrMap.put("address", cursor.getString(1));
            addrList.add(addrMap);
        }
        cursor.close();
        return addrList;
    }

    /**
     * Duration is derived as end minus start, so a span from 1000 to 61000 stores 60000. A route
     * whose exact start and end pair already exists is ignored and returns -1, and a SQLite error
     * returns -9. sid, the description and the mark columns keep their defaults.
     */
    public long saveRoute(long utcStartTime, long utcEndTime, String routeName, int routeType,
                          int photos, float distance, float maxSpeed, float aveSpeed,
                          int color, int width){
        ContentValues cv = new ContentValues();
        cv.put("routeName",routeName);
        cv.put("routeType", routeType);
        cv.put("startTime",utcStartTime);
        cv.put("endTime",utcEndTime);
        cv.put("duration",utcEndTime-utcStartTime);
        cv.put("photos",photos);

        cv.put("distance",distance);
        cv.put("maxSpeed",maxSpeed);
        cv.put("averageSpeed",aveSpeed);

        cv.put("color",color);
        cv.put("width",width);
        try {
            return mSQLiteDatabase.insertWithOnConflict(ROUTE_TABLE_NAME, "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of saveRoute:" + e.toString());
            return -9;
        }
    }

    /**
     * Reads every route, newest start first. The cursor indices follow the column array, and index
     * 15 (selected) becomes a boolean that is true for any nonzero value.
     */
    public ArrayList<MyRouteBean> getMyRoutes() {
        ArrayList<MyRouteBean> myRouteBeanArrayList = new ArrayList<>();
        final Cursor cursor = mSQLiteDatabase.query(ROUTE_TABLE_NAME, new String[]{"_id", "sid",
                        "routeName", "routeDesc", "routeType", "startTime", "endTime", "duration",
                        "distance", "averageSpeed", "maxSpeed", "photos", "markStop", "markDuration", "markDistance",
                        "selected", "color", "width"}, null, null,
                null, null, " startTime DESC ");

        while (cursor.moveToNext()) {
            long startTime = cursor.getLong(5);
            long endTime = cursor.getLong(6);
            int photos = cursor.getInt(11);
            MyRouteBean myRouteBean = new MyRouteBean(cursor.getLong(0), cursor.getLong(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4), startTime, endTime,
                    cursor.getLong(7), cursor.getFloat(8),
                    cursor.getFloat(9), cursor.getFloat(10), photos, cursor.getInt(12),
                    cursor.getInt(13), cursor.getInt(14), cursor.getInt(15) != 0,   // In bool type
                    cursor.getInt(16), cursor.getInt(17));
            myRouteBeanArrayList.add(myRouteBean);
        }
        cursor.close();
        return myRouteBeanArrayList;
    }

    /**
     * Filters on selected=1, so the constructor receives a literal true instead of reading the
     * column.
     */
    public ArrayList<MyRouteBean> getSelectedMyRoutes() {
        ArrayList<MyRouteBean> myRouteBeanArrayList = new ArrayList<>();
        final Cursor cursor = mSQLiteDatabase.query(ROUTE_TABLE_NAME, new String[]{"_id", "sid",
                        "routeName", "routeDesc", "routeType", "startTime", "endTime", "duration",
                        "distance", "averageSpeed", "maxSpeed", "photos", "markStop", "markDuration", "markDistance",
                        "selected", "color", "width"}, " selected=1 ", null,
                null, null, " startTime DESC ");

        while (cursor.moveToNext()) {
            long startTime = cursor.getLong(5);
            long endTime = cursor.getLong(6);
            int photos = cursor.getInt(11);
            MyRouteBean myRouteBean = new MyRouteBean(cursor.getLong(0), cursor.getLong(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4), startTime, endTime, cursor.getLong(7), cursor.getFloat(8),
                    cursor.getFloat(9), cursor.getFloat(10), photos, cursor.getInt(12),
                    cursor.getInt(13), cursor.getInt(14), true,
                    cursor.getInt(16), cursor.getInt(17));
            myRouteBeanArrayList.add(myRouteBean);
        }
        cursor.close();
        return myRouteBeanArrayList;
    }

    /**
     * Errors are only logged, so the caller cannot tell whether the count was stored.
     */
    public void editPhotoNumberOfLocalRoute(long rid, int photoNumber){
        ContentValues cv = new ContentValues();
        cv.put("photos",photoNumber);
        try {
            mSQLiteDatabase.update(ROUTE_TABLE_NAME, cv, "_id=" + rid, null);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "SQLException when set photos in ROUTE_TABLE", e);
        }
    }

    public int deleteRoute(long rid){                       // "rid" is the _id in routeTable
        String sc = "_id=" + rid;
        return mSQLiteDatabase.delete(ROUTE_TABLE_NAME, sc, null);
    }

    /**
     * Changes only the name, description, type and style, leaving the times, duration and
     * statistics as they are stored.
     */
    public void editRouteInfoFor0Duration(long rid, String routeName, String routeDesc, int routeType,
                                                     int color, int width){
        ContentValues cv = new ContentValues();
        cv.put("routeName",routeName);
        cv.put("routeDesc",routeDesc);
        cv.put("routeType", routeType);

        cv.put("color", color);
        cv.put("width", width);
        mSQLiteDatabase.update(ROUTE_TABLE_NAME, cv, "_id=" + rid, null);
    }

    /**
     * Also overwrites the time span and the statistics, and recomputes duration as endTime minus
     * startTime. If the new span equals another route's span, the unique index makes update throw.
     */
    public void editRouteInfo(long rid, String routeName, String routeDesc, int routeType,
                              long startTime, long endTime, int photos, float distance,
                              float maxSpeed, float aveSpeed, int color, int width){
        ContentValues cv = new ContentValues();
        cv.put("routeName",routeName);
        cv.put("routeDesc",routeDesc);
        cv.put("routeType", routeType);

        cv.put("photos", photos);
        cv.put("startTime", startTime);
        cv.put("endTime", endTime);
        cv.put("duration", endTime - startTime);

        cv.put("distance", distance);
        cv.put("maxSpeed", maxSpeed);
        cv.put("averageSpeed", aveSpeed);

        cv.put("color", color);
        cv.put("width", width);
        mSQLiteDatabase.update(ROUTE_TABLE_NAME, cv, "_id=" + rid, null);
    }

    public void adjustRoute(long rid, int markDuration, int markDistance, int markStop){
        ContentValues cv = new ContentValues();
        cv.put("markDuration",markDuration);
        cv.put("markDistance",markDistance);
        cv.put("markStop",markStop);
        mSQLiteDatabase.update(ROUTE_TABLE_NAME, cv, "_id=" + rid, null);
    }

    /**
     * Get distance and maxSpeed in a selected time-range.
     * @return distance and maxSpeed(km/h)
     */
    public float[] getRealDistanceAndMaxSpeed(long startTime, long endTime){
        float lastLatit=0f, lastLongit=0f, lat, lng, distance = 0f, maxSpeed = 0f, speed;
        int n = 0;
        // Unlike getDistanceAndMaxSpeed, there is no accuracy filter and both bounds are
        // inclusive. Any range ending before AppUtils.dateToMillis(2020, 1, 1) returns {0, 0}.
        if (startTime < endTime && endTime >= AppUtils.dateToMillis(2020, 1, 1)){
            final String sc = " location_time >= " + startTime + " and location_time <= " + endTime;
            final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                            "location_time","speed"}, sc, null,
                    null, null, " location_time ASC ");
            // The loop works like the one in getDistanceAndMaxSpeed: coordinates are read as
            // floats, speed is multiplied by 3.6, and the first row only seeds the previous point.
            while (cursor.moveToNext()) {
                lat = cursor.getFloat(1);
                lng = cursor.getFloat(2);
                speed = cursor.getFloat(4)*3.6f;
                if (speed > maxSpeed)
                    maxSpeed = speed;
                if (++n == 1) {
                    lastLatit = lat;
                    lastLongit = lng;
                    continue;
                }
                distance += AppUtils.computeDistanceFromGoogle(lastLatit, lastLongit, lat, lng);
                lastLatit = lat;
                lastLongit = lng;
            }
            Log.d("AllMyLocations", "All locations' number-2:" + cursor.getCount());
            cursor.close();
            return new float[]{distance, maxSpeed};
        }
        return new float[]{0,0};
    }

    /**
     * by_aid and my_aid both receive the same aid, so getGroups returns a built group for that aid
     * whether byMe is true or false. A repeated sgid is ignored and returns -1, and a SQLite error
     * returns -9.
     */
    public long saveGroupBuilding(GroupBean groupBean){
        ContentValues userValues = new ContentValues();
        userValues.put("group_name", groupBean.getGroupName());
        userValues.put("group_no", groupBean.getGroupNo());
        userValues.put("pwd", groupBean.getPassword());
        userValues.put("by_aid", groupBean.getAid());
        userValues.put("my_aid", groupBean.getAid());           //Give the groupBean's aid
        userValues.put("my_name", groupBean.getMyName());           //Create group with nickName
        userValues.put("sgid", groupBean.getSgid());
        userValues.put("make_time", System.currentTimeMillis());
        try {
            return mSQLiteDatabase.insertWithOnConflict(GROUP_TABLE_NAME, "_id", userValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of savePosition:" + e.toString());
            return -9;
        }
    }

    /**
     * Leaves by_aid at its empty default, so a joined group is found only when byMe is false.
     */
    public long saveGroupJoining(GroupBean groupBean){
        ContentValues userValues = new ContentValues();
        userValues.put("group_no", groupBean.getGroupNo());
        userValues.put("pwd", groupBean.getPassword());
        userValues.put("my_aid", groupBean.getAid());           //Give the myAid
        userValues.put("my_name", groupBean.getMyName());           //How I want other's to call me
        userValues.put("sgid", groupBean.getSgid());
        userValues.put("make_time", System.currentTimeMillis());
        userValues.put("group_name", groupBean.getGroupName());
        try {
            return mSQLiteDatabase.insertWithOnConflict(GROUP_TABLE_NAME, "_id", userValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of saveGroupJoining:" + e.toString());
            return -9;
        }
    }

    /**
     * The aid is bound as a query parameter and copied into each bean rather than read back from
     * the row.
     */
    public ArrayList<GroupBean> getGroups(String aid, boolean byMe) {
        ArrayList<GroupBean> groupBeanArrayList = new ArrayList<>();

        String whereString = byMe?" by_aid=?":" my_aid=?";
        final Cursor cursor = mSQLiteDatabase.query(GROUP_TABLE_NAME, new String[]{"_id", "group_name", "group_no",
                        "pwd","my_name","make_time","sgid"}, whereString, new String[]{String.valueOf(aid)},
                null, null, " make_time DESC ");
        while (cursor.moveToNext()) {
            GroupBean groupBean = new GroupBean(cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), aid, cursor.getLong(5), cursor.getLong(6));
            groupBeanArrayList.add(groupBean);
        }
        cursor.close();
        return groupBeanArrayList;
    }

    /**
     * Deletes by sgid rather than _id, and returns the number of rows removed.
     */
    public int deleteGroup(long sgid){
        return mSQLiteDatabase.delete(GROUP_TABLE_NAME, "sgid=" + sgid, null);
    }

    /**
     * An unknown path counts as not shared.
     */
    public boolean isPhotoSelectedForSharing(String path){
        Cursor cursor = mSQLiteDatabase.query(LOCAL_PHOTO_SHARED_TABLE_NAME, new String[]{"path","shared"}, "path=?",
                new String[]{String.valueOf(path)}, null, null, null);
        int shared = 0;
        if (cursor.moveToNext()){
            shared = cursor.getInt(1);
        }
        cursor.close();
        return shared == 1;
    }

    /**
     * With the unique path index, REPLACE removes any earlier row for the path and inserts a new
     * one, so the row's _id changes and makeTime is refreshed.
     */
    public long setPhotoSelectedForSharing(String path, boolean selected){
        ContentValues cv = new ContentValues();
        cv.put("path", path);
        cv.put("shared", selected?1:0);
        cv.put("makeTime", System.currentTimeMillis());
        return mSQLiteDatabase.insertWithOnConflict(LOCAL_PHOTO_SHARED_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets the sharing flag on every image whose MediaStore DATE_TAKEN lies in [startTime,
     * endTime), with one write per image. A null cursor from the resolver leaves everything
     * unchanged.
     */
    public void setAllPhotosShared(ContentResolver cr, long startTime, long endTime, boolean allSelected){
        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };
        String selection = " " + MediaStore.Images.Media.DATE_TAKEN + ">= " + startTime
                + " and " + MediaStore.Images.Media.DATE_TAKEN + "< " + endTime
                ;

        final Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, null,
                " " + MediaStore.Images.Media.DATE_TAKEN + " ASC");
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()){
                String path = cursor.getString(columnIndex);
                setPhotoSelectedForSharing(path, allSelected);
            }
            cursor.close();
        }
    }

    /**
     * A repeated country is ignored by the unique index and returns -1. A SQLite error returns -9.
     */
    public long saveCountry(String country){
        ContentValues userValues = new ContentValues();
        userValues.put("country", country);
        try {
            return mSQLiteDatabase.insertWithOnConflict(COUNTRY_TABLE_NAME, "_id", userValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of saveCountry", e);
            return -9;
        }
    }

    /**
     * The array is sized from the cursor count and sorted by the stored text.
     */
    public String[] getCountryArray(){
        String[] countryArray=null;
        Cursor cursor = mSQLiteDatabase.query(COUNTRY_TABLE_NAME, new String[]{"country"}, null,
                null, null, null, " country ASC ");

        countryArray = new String[cursor.getCount()];
        int i=0;
        while (cursor.moveToNext()){
            countryArray[i++] = cursor.getString(0);
        }
        cursor.close();
        return countryArray;
    }

    /**
     * Null is rejected up front with -1, the same value that an ignored duplicate returns.
     */
    public long saveProvince(String province){
        if (province==null)
            return -1;

        ContentValues userValues = new ContentValues();
        userValues.put("province", province);
        try {
            return mSQLiteDatabase.insertWithOnConflict(PROVINCE_TABLE_NAME, "_id", userValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of saveProvince", e);
            return -9;
        }
    }

    /**
     * Sorted by the stored text, and each entry is passed through AppUtils.getSimplifiedProvince,
     * so the order follows the stored names rather than the returned ones.
     */
    public String[] getProvinceArray(){
        String[] provinceArray=null;
        Cursor cursor = mSQLiteDatabase.query(PROVINCE_TABLE_NAME, new String[]{"province"}, null,
                null, null, null, " province ASC ");

        provinceArray = new String[cursor.getCount()];
        int i=0;
        while (cursor.moveToNext()){
            provinceArray[i++] = AppUtils.getSimplifiedProvince(cursor.getString(0));
        }
        cursor.close();
        return provinceArray;
    }

    /****
     * 应用安装时赋值的时间
     */
    long saveAppInstallTime(long utcInstallTime){
        // Stores the install time together with the device aid from AppUtils.getDeviceAid. A time
        // that is already stored is ignored and returns -1 without the log line, and a SQLite
        // error returns -9.
        ContentValues userValues = new ContentValues();
        userValues.put("aid", AppUtils.getDeviceAid(mContext));
        userValues.put("install_time", utcInstallTime);
        try {
            long rid = mSQLiteDatabase.insertWithOnConflict(APP_INSTALL_TABLE_NAME, "_id", userValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (rid >= 0)
                Log.d("AllMyLocations", "install time saved:" + AppUtils.formatTimestamp(utcInstallTime, 19));
            return rid;
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of saveAppInstallTime", e);
            return -9;
        }
    }

    /****
     * 获取最早的app安装时间
     */
    long getEarliestInstallTime(){
        // Returns the earliest stored install time, or 0 when none is stored.
        long utcEarliestTime = 0L;
        Cursor cursor = mSQLiteDatabase.query(APP_INSTALL_TABLE_NAME, new String[]{"install_time"}, null,
                null, null, null, " install_time ASC ");

        if (cursor.moveToNext()) {
            utcEarliestTime =cursor.getLong(0);
            Log.d("AllMyLocations", "Install times:" + cursor.getCount());
        }else{
            Log.d("AllMyLocations", "No Install times.");
        }
        cursor.close();
        return utcEarliestTime;
    }

    /**
     * The preference is written before the insert, so it changes even when the row is ignored for
     * a repeated deadline or the insert fails.
     */
    public long savePay(long utcPayTime, long utcDeadline, String payWay){
        // Set deadline flag(PREF_DEADLINE) to it.
        AppUtils.setPref(mContext, "PREF_DEADLINE", utcDeadline);
        ContentValues userValues = new ContentValues();
        userValues.put("aid", AppUtils.getPrefAid(mContext));
        userValues.put("pay_time", utcPayTime);
        userValues.put("deadline", utcDeadline);
        userValues.put("pay_way", payWay);
        userValues.put("make_time", System.currentTimeMillis());
        try {
            return mSQLiteDatabase.insertWithOnConflict(PAY_TABLE_NAME, "_id", userValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of savePay", e);
            return -9;
        }
    }

    /****
     * 获取数据库中最后截止日的时间
     */
    long getDeadline(){
        // Returns the largest stored deadline, or 0 when there is no payment row.
        long utcDeadline = 0L;
        Cursor cursor = mSQLiteDatabase.query(PAY_TABLE_NAME, new String[]{"pay_time","deadline"}, null,
                null, null, null, " deadline DESC ");
        if (cursor.moveToNext()) {
            utcDeadline = cursor.getLong(1);
        }
        cursor.close();
        return utcDeadline;
    }

    /****
     * 获取数据库中的 initial_aid
     */
    String getAidFromDb(){
        // Returns initial_aid from the first row the query yields, with no ordering, or an empty
        // string when the table has no rows.
        String aid="";
        Cursor cursor = mSQLiteDatabase.query(AID_TABLE_NAME, new String[]{"initial_aid"}, null,
                null, null, null, null);
        if (cursor.moveToNext()) {
            aid = cursor.getString(0);
        }
        cursor.close();
        return aid;
    }

    /**
     * tAid has no unique column other than _id, and _id is not supplied here, so each call adds a
     * new row. A SQLite error returns -9.
     */
    long saveAidToDb(String aid){
        ContentValues userValues = new ContentValues();
        userValues.put("initial_aid", aid);
        userValues.put("make_time", System.currentTimeMillis());
        try {
            return mSQLiteDatabase.insertWithOnConflict(AID_TABLE_NAME, "_id", userValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "Exception of saveInitialAid", e);
            return -9;
        }
    }

    /**
     * Returns the distinct route types, most used first, by grouping on routeType and ordering by
     * each group's row count.
     */
    public ArrayList<Integer> getRouteTypes(){
        ArrayList<Integer> routeTypeList = new ArrayList<>();
        final Cursor cursor = mSQLiteDatabase.query(ROUTE_TABLE_NAME, new String[]{"routeType",
                "count(*) as countNumber"}, null, null, "routeType", null, "countNumber DESC");

        while (cursor.moveToNext()) {
            routeTypeList.add(cursor.getInt(0));
        }
        cursor.close();

        return routeTypeList;
    }

    /**
     * Groups the routes of one routeType by the local-time period of their startTime, newest
     * period first. For each period it returns the route count, total duration, total distance and
     * top speed under the keys yearMonth, tracks, duration, distance and maxSpeed. startTime is
     * divided by 1000 because strftime's unixepoch modifier expects seconds. Any period other than
     * the four names returns an empty list.
     */
    public ArrayList<HashMap<String, Object>> getStat3(String period, int routeType){
        if (period.equals("yearly") || period.equals("monthly") || period.equals("weekly") || period.equals("daily")){
            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
            String timeDesc = "";
            switch (period){
                case "yearly":
                    timeDesc = " strftime('%Y', startTime/1000,'unixepoch','localtime') as ftime ";
                    break;
                case "monthly":
                    timeDesc  = " strftime('%Y-%m', startTime/1000,'unixepoch','localtime') as ftime ";
                    break;
                case "weekly":
                    // %W numbers weeks from Monday, starting at 00. The label is then passed
                    // through AppUtils.getWeekPlus1.
                    timeDesc  = " strftime('%Y-%W', startTime/1000,'unixepoch','localtime') as ftime ";
                    break;
                case "daily":
                    timeDesc   = " strftime('%Y-%m-%d', startTime/1000,'unixepoch','localtime') as ftime ";
                    break;
            }

            final Cursor cursor = mSQLiteDatabase.query(ROUTE_TABLE_NAME, new String[]{timeDesc,
                    "count(*)", "sum(duration)", "sum(distance)", "max(maxSpeed)"},
                    " routeType=" + routeType, null, "ftime", null, " ftime DESC ");

            while (cursor.moveToNext()) {
                HashMap<String, Object> map1 = new HashMap<>();
                String date = cursor.getString(0);
                if (period.equals("weekly")) {
                    date = AppUtils.getWeekPlus1(date);
                }
                map1.put("yearMonth", date);
                map1.put("tracks", cursor.getInt(1));
                map1.put("duration", cursor.getLong(2));
                map1.put("distance", cursor.getFloat(3));
                map1.put("maxSpeed", cursor.getFloat(4));
                arrayList.add(map1);
            }
            cursor.close();
            return arrayList;
        }else {
            return new ArrayList<>();
        }
    }

    /**
     * Logs every fix in a fixed half-hour window. If parsing fails, both bounds fall back to
     * almost the same current instant, so the strict range matches nothing.
     */
    @Deprecated
    public void getlatest100LocationsForTest(){
        final SimpleDateFormat sdf     = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date from = new Date();
        Date to = new Date();
        try {
            from = sdf.parse("2018-11-06 10:30:00");
            to = sdf.parse("2018-11-06 11:00:00");
        }catch (ParseException e){
            Log.e("AllMyLocations","date parse error---");
        }
        final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                        "alt","speed","bearing","accuracy","location_time"}, "location_time>" + from.getTime() + " and location_time<" + to.getTime(), null,
                null, null, " location_time ASC");

        float lat, lng;
        while (cursor.moveToNext()) {
            lat = cursor.getFloat(1);
            lng = cursor.getFloat(2);
            Log.d("AllMyLocations", AppUtils.formatTimestamp(cursor.getLong(7), 19)
                    + ",ll:"+lat +","+lng
                    +",  spd:"+cursor.getFloat(4)
                    +",acc:"+cursor.getInt(6)
            );
        }
        cursor.close();
    }

    // For test only
    void get0llForTest(){
        float lat,lng;
        Log.d("AllMyLocations", "Now get 0 ll---");
        final long utc0301 = AppUtils.dateToMillis(2020,3,1);
        final long utc0321 = AppUtils.dateToMillis(2020,3,21);
        final Cursor cursor = mSQLiteDatabase.query(LOCATION_TABLE_NAME, new String[]{"_id", "lat", "lng",
                        "alt","speed","bearing","accuracy","location_time"}, "location_time<"+ utc0301, null,
                null, null, " location_time ASC");
        Log.d("AllMyLocations", "location(time < 03-01) numbers:" + cursor.getCount());
        while (cursor.moveToNext()) {
            lat = cursor.getFloat(1);
            lng = cursor.getFloat(2);
            Log.d("AllMyLocations",
                    AppUtils.formatTimestamp(cursor.getLong(7), 19)
                            + ",ll:"+lat +","+lng
                            +",  acc:"+cursor.getInt(6)
            );
        }
        cursor.close();
    }
}
