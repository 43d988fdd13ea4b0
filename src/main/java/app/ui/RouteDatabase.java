/*
 * Stores and queries a location-tracking app's SQLite data: GPS fixes, markers, recorded and
 * imported routes, payments, install records, groups, routes shared through a server, and
 * per-photo sharing flags. The constructor sets the static database path. openDatabase then
 * creates or reuses one static DatabaseHelper and opens the static db handle on the first counted
 * open, and releaseDatabase closes the helper when the count drops back to zero; the data methods
 * use that static db, so openDatabase must come first. DatabaseHelper builds the version-23 schema
 * in onCreate and migrates older files through a fall-through switch in onUpgrade. Most methods
 * map cursor rows to bean objects, while a few derive figures from location rows, such as route
 * distance and top speed, positions for camera photos, time spent inside a box per day, and
 * per-period route totals.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.bean.GroupBean;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;

import app.allroutes.SpeedAverager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Instances differ only in their context; the database handle, helper and open count are static,
 * so a query made through any instance uses the database opened by any other.
 */
public class RouteDatabase{
    /**
     * Used for the files directory that holds the database, for the application context given to
     * the helper, and for reading the accuracy limit through AppUtils.getMaxAccuracy.
     */
    public final Context context;

    //DB
    public static String dbPath = "";
    /**
     * Static handle shared by every instance; only the openDatabase call that brings openCount
     * from 0 to 1 assigns it, and the data methods use it without checking, so they need a prior
     * openDatabase.
     */
    public static SQLiteDatabase db = null;
    /**
     * An endTime before this is not accepted as the end of a window in loadLocations.
     */
    public static final long startOf2010 = AppUtils.dateToMillis(2010, 1, 1);

    /**
     * Each new instance rewrites the static dbPath; DatabaseHelper passes dbPath to its super
     * constructor only when the single helper is first built, so the path must be set before the
     * first openDatabase.
     */
    public RouteDatabase(Context context) {
        this.context = context;

        Calendar.getInstance();

        // Gives a path of the form <files dir>/allMyLocations.sql inside the app's private
        // storage.
        dbPath = new StringBuilder(context.getFilesDir().getPath())
                    .append(File.separator)
                    .append("allMyLocations.sql")
                    .toString();
    }

    /**
     * Each call must be matched by one releaseDatabase call; the first call builds the shared
     * helper under a lock on the helper class, so two threads making the first call together still
     * get the same helper.
     */
    public void openDatabase(){
        DatabaseHelper helper;
        synchronized(DatabaseHelper.class){
            if(null == DatabaseHelper.instance){
                // The application context is passed so that the long-lived static helper keeps no
                // reference to a shorter-lived component context.
                DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());
            }
            helper = DatabaseHelper.instance;
        }
        dbHelper = helper;
        // Only the call that raises the count from 0 to 1 opens the database; for example, two
        // opens give a count of 2 with one getWritableDatabase call, and two matching releases
        // bring it back to 0 and close it.
        if ( ++openCount == 1){
            db = dbHelper.getWritableDatabase();
            // Write-ahead logging lets readers run alongside a writer on the same database file.
            db.enableWriteAheadLogging();
        }
    }

    // The shared helper is closed once every openDatabase() call has been released
    public static DatabaseHelper dbHelper = null;
    /**
     * Number of openDatabase calls not yet matched by releaseDatabase, shared by all instances
     * because it is static.
     */
    public static int openCount = 0;

    /**
     * Opens the file named by the static dbPath at schema version 23; onCreate builds every table
     * for a new file and onUpgrade adds what older files lack.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Single helper, set lazily by openDatabase and reused by every later open.
         */
        public static DatabaseHelper instance;

        public DatabaseHelper(Context context) {
            // SQLiteOpenHelper calls onUpgrade when the stored version is below 23 and onDowngrade
            // when it is above; the null factory means default cursors.
            super(context, dbPath, null, 23);
        }

        /**
         * Runs only for a file with no schema yet, so each table below must match the result of
         * running every onUpgrade step.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("AllMyLocations","DB onCreate---");
            // Raw fixes; -999 is the default for a missing altitude, speed, bearing or accuracy,
            // and loadLocations skips a -999 altitude when gathering altitude samples.
            db.execSQL("CREATE TABLE tLocation ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "lat \t\t\t\tREAL,"
                            + "lng \t\t\t\tREAL,"
                            + "alt \t\t\t\tREAL default -999,"
                            + "speed \t\t\tREAL default -999,"
                            + "bearing \t\t\tREAL default -999,"
                            + "accuracy \t\tREAL default -999,"
                            + "effective \t\tINTEGER default 1,"
                            + "location_time \tINTEGER default 0,"
                            + "sent_time \t\tINTEGER default 0)"
            );
            // At most one fix per millisecond timestamp; a second insert with the same
            // location_time conflicts.
            db.execSQL("CREATE UNIQUE INDEX idx_location_lt ON tLocation(location_time)");

            db.execSQL("CREATE TABLE tMarker ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "lat \t\t\t\tREAL,"
                            + "lng \t\t\t\tREAL,"
                            + "color \t\t\tINTEGER default 0,"
                            + "selected \t\tINTEGER default 0,"
                            + "marker_desc \t\tTEXT default'',"
                            + "make_time \t\tINTEGER default 0)"
            );
            // Markers are identified by their creation time, so two markers with the same
            // make_time cannot both be stored.
            db.execSQL("CREATE UNIQUE INDEX idx_marker_mt ON tMarker(make_time)");

            db.execSQL("CREATE TABLE IF NOT EXISTS tGroup ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "sgid \t\t\tINTEGER default 0,"      //server group id
                            + "group_name \t\tTEXT default'',"
                            + "group_no \t\tTEXT default'',"
                            + "pwd\t\t \t\tTEXT default'',"
                            + "my_aid\t \t\tTEXT default'',"
                            + "by_aid\t \t\tTEXT default'',"
                            + "my_name\t \t\tTEXT default'',"
                            + "make_time \t\tINTEGER default 0)"
            );
            // One local row per server group id.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON tGroup(sgid)");

            db.execSQL("CREATE TABLE IF NOT EXISTS tCountry ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "country \t\t\tTEXT default'')"
            );
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_country  ON tCountry(country)");

            db.execSQL("CREATE TABLE IF NOT EXISTS tProvince ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "province \t\tTEXT default'')"
            );
            // Unique, so saveProvince with CONFLICT_IGNORE stores each province name once.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_province  ON tProvince(province)");

            db.execSQL("CREATE TABLE tAppInstall ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "aid\t \t\t\tTEXT default'',"
                            + "install_time \tINTEGER default 0)"
            );
            // Unique install_time, so saveAppInstallTime ignores a repeat of the same timestamp.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_install_time ON tAppInstall(install_time)");

            db.execSQL("CREATE TABLE tAddress (_id INTEGER PRIMARY KEY,address TEXT default'',make_time INTEGER default 0)");
            db.execSQL("CREATE UNIQUE INDEX addressIndex ON tAddress(address)");

            db.execSQL("CREATE TABLE tPay ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "aid\t \t\t\tTEXT default '',"
                            + "pay_way\t \t\tTEXT default '',"
                            + "pay_time \t\tINTEGER default 0,"
                            + "deadline \t\tINTEGER default 0,"
                            + "make_time \t\tINTEGER default 0)"
            );
            // Unique deadline: savePay ignores a second payment with the same deadline and returns
            // -1.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_pay_deadline ON tPay(deadline)");

            db.execSQL("CREATE TABLE tAid ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "initial_aid TEXT default'',"
                            + "make_time INTEGER default 0)"
            );

            // Recorded routes refer to tLocation only through their startTime and endTime span;
            // maxAccuracy defaults to 150 and stores the accuracy limit in force when the route
            // was saved.
            db.execSQL("CREATE TABLE tRoute ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "sid INTEGER default 0,"
                            + "routeName TEXT default'',"
                            + "routeType INTEGER default -1,"
                            + "routeDesc TEXT default'',"
                            + "maxAccuracy INTEGER default 150,"
                            + "startTime INTEGER default 0,"
                            + "endTime INTEGER default 0,"
                            + "duration INTEGER default 0,"
                            + "distance REAL default 0,"
                            + "averageSpeed REAL default 0,"
                            + "maxSpeed REAL default 0,"
                            + "photos INTEGER default 0,"
                            + "markStop INTEGER default 0,"
                            + "markDuration INTEGER default 0,"
                            + "markDistance INTEGER default 0,"
                            + "selected INTEGER default 0,"
                            + "color INTEGER default 0,"
                            + "width INTEGER default 0)"
            );
            // A route with the same start and end times as an existing one is ignored by
            // saveRoute.
            db.execSQL("CREATE UNIQUE INDEX idx_route_point_time ON tRoute(startTime, endTime)");

            db.execSQL("CREATE TABLE tLocalPhotoShared ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "path TEXT default'',"
                            + "shared INTEGER default 0,"
                            + "makeTime INTEGER default 0)"
            );
            // Unique path: saveLocalPhoto uses CONFLICT_REPLACE against this index, so each photo
            // path keeps one sharing flag.
            db.execSQL("CREATE UNIQUE INDEX pathIndex ON tLocalPhotoShared(path)");

            db.execSQL("CREATE TABLE tUploadedPhoto ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "path TEXT default'',"
                            + "lat REAL default 0,"
                            + "lng REAL default 0,"
                            + "takeTime INTEGER default 0,"
                            + "makeTime INTEGER default 0)"
            );
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON tUploadedPhoto(path)");

            // No unique index here, so every saveUuid call adds a row.
            db.execSQL("CREATE TABLE tUuid (_id INTEGER PRIMARY KEY,uuid TEXT default'',makeTime INTEGER default 0)");

            // srid is the server route id and defaults to -1; points holds the route geometry as
            // one text value returned by loadSharedRoutePoints.
            db.execSQL("CREATE TABLE tSharedRoute ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "srid INTEGER default -1,"	//server route id
                            + "aid TEXT default'',"
                            + "nickname TEXT default'',"
                            + "routeName TEXT default'',"
                            + "routeType INTEGER default -1,"
                            + "routeDesc TEXT default'',"
                            + "startTime INTEGER default 0,"
                            + "endTime INTEGER default 0,"
                            + "duration INTEGER default 0,"
                            + "distance REAL default 0,"
                            + "averageSpeed REAL default 0,"
                            + "maxSpeed REAL default 0,"
                            + "photos INTEGER default 0,"
                            + "points TEXT default'',"
                            + "country TEXT default'',"
                            + "province TEXT default'',"
                            + "city TEXT default'',"
                            + "selected INTEGER default 0,"
                            + " color INTEGER default 0,"
                            + " width INTEGER default 0,"
                            + " stars INTEGER default 0,"
                            + "reviews INTEGER default 0,"
                            + "shares INTEGER default 0)"
            );
            // One shared route row per server route id, so saveSharedRoute ignores a route it
            // already has.
            db.execSQL("CREATE UNIQUE INDEX sridIndex ON tSharedRoute(srid)");
            db.execSQL("CREATE TABLE tPhotoInSharedRoute ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "srid INTEGER default 0,"		//server route id
                            + "path TEXT default'',"
                            + "lat REAL default 0,"
                            + "lng REAL default 0,"
                            + "orientation INTEGER default 0,"
                            + "takeTime INTEGER default 0,"
                            + "makeTime INTEGER default 0)"
            );
            // A photo path is stored once per shared route.
            db.execSQL("CREATE UNIQUE INDEX spIndex ON tPhotoInSharedRoute(srid, path)");
            db.execSQL("CREATE TABLE tMarkerInSharedRoute ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "srid INTEGER default 0,"		//server route id
                            + "lat REAL,"
                            + "lng REAL,"
                            + "markerDesc TEXT default'',"
                            + "color INTEGER default 0,"
                            + "makeTime INTEGER default 0)"
            );
            // Markers of a shared route are told apart by makeTime.
            db.execSQL("CREATE UNIQUE INDEX smIndex ON tMarkerInSharedRoute(srid, makeTime)");
            db.execSQL("CREATE TABLE tSharedRouteReview ("
                            + "_id \t\t\tINTEGER PRIMARY KEY,"
                            + "aid \t\tTEXT default'',"
                            + "nickname \tTEXT default'',"
                            + "srid \t\tINTEGER default 0,"		//server route id
                            + "review \t\tTEXT default'',"
                            + "makeTime \tINTEGER default 0)"
            );
            // Not unique, so a shared route can hold any number of reviews, indexed for reading
            // them in time order.
            db.execSQL("CREATE INDEX stIndex ON tSharedRouteReview(srid, makeTime ASC)");
            db.execSQL("CREATE TABLE tSharedRouteMyStar ("
                            + "_id \t\t\tINTEGER PRIMARY KEY,"
                            + "srid \t\tINTEGER default 0,"		//server route id
                            + "makeTime \tINTEGER default 0)"
            );
            // One star row per server route id; loadStarredSharedRouteIds reads every srid stored
            // here.
            db.execSQL("CREATE UNIQUE INDEX idx_srms_srid ON tSharedRouteMyStar(srid)");
            db.execSQL("CREATE TABLE tSharedPosition (_id INTEGER PRIMARY KEY,srid INTEGER default -1,lat REAL,lng REAL)");
            // The (srid, _id) index serves loadSharedPositions, which reads one route's points in
            // _id order.
            db.execSQL("CREATE INDEX locationSridIndex ON tSharedPosition(srid, _id)");

            // Links groups to shared routes; deleted = 1 hides a link from loadSharedRoutes
            // without removing the shared route row.
            db.execSQL("CREATE TABLE IF NOT EXISTS tGroupRouteRelation ("
                    + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                    + "sgid \t\t\tINTEGER default 0,"
                    + "srid \t\t\tINTEGER default 0,"
                    + "deleted \t\t\tINTEGER default 0,"
                    + "shareTime \t\tINTEGER default 0)"
            );
            // A group cannot hold two links with the same shareTime.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_route_sgidtime ON tGroupRouteRelation(sgid, shareTime)");

            // Same columns as tLocation plus rid; rid -1 means the point is not yet attached to a
            // route, and fillImportedRouteId fills it in.
            db.execSQL("CREATE TABLE tImportedLocation ("
                    + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                    + "rid \t\t\t\tINTEGER default -1,"
                    + "lat \t\t\t\tREAL,"
                    + "lng \t\t\t\tREAL,"
                    + "alt \t\t\t\tREAL default -999,"
                    + "speed \t\t\tREAL default -999,"
                    + "bearing \t\t\tREAL default -999,"
                    + "accuracy \t\tREAL default -999,"
                    + "location_time \tINTEGER default 0)"
            );
            db.execSQL("CREATE INDEX idx_imported_location_rid ON tImportedLocation(rid)");
        }

        /**
         * No schema change is made when a newer file is opened; without this override the base
         * class would refuse the downgrade with an exception.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            /* do nothing */
        }

        /**
         * Applies every migration step from the one after oldVersion up to 23.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("AllMyLocations", "Upgrading database from version "
                    + oldVersion + " to "
                    + newVersion
            );

            // The target of the next step picks the starting case; for example, oldVersion 20
            // gives 21, so cases 21, 22 and 23 run in turn, while a file at version 10 or below
            // matches no case and gets no change.
            int version1 = oldVersion + 1;
            // Cases fall through so that every later migration step runs as well
            switch(version1){
                // A file at version 11 starts here and passes through every later step.
                case 12:
                    db.execSQL("Alter table tLocation ADD effective INTEGER default 1");
                case 13:
                    db.execSQL("Alter table tMarker ADD selected INTEGER default 0");
                case 14:
                    db.execSQL("Alter table tAppInstall ADD aid TEXT default ''");
                    // Files from version 13 get tPay and its deadline index here, matching
                    // onCreate.
                    db.execSQL("CREATE TABLE tPay ("
                                    + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                                    + "aid\t \t\t\tTEXT default '',"
                                    + "pay_way\t \t\tTEXT default '',"
                                    + "pay_time \t\tINTEGER default 0,"
                                    + "deadline \t\tINTEGER default 0,"
                                    + "make_time \t\tINTEGER default 0)"
                    );
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_pay_deadline ON tPay(deadline)");
                case 15:
                    db.execSQL("DROP INDEX IF EXISTS tPay.idx_pay_time");
                    // IF NOT EXISTS lets files that came through case 14, which already built this
                    // index, pass without error.
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_pay_deadline ON tPay(deadline)");
                    Log.d("AllMyLocations","Drop key and createt a new key--- ");
                case 16:
                    db.execSQL("CREATE TABLE tAid (_id INTEGER PRIMARY KEY,initial_aid TEXT default'',make_time INTEGER default 0)");
                    Log.d("AllMyLocations","Create aid table --- ");
                case 17:
                    // Created with the selected, color, width and maxAccuracy columns already
                    // present, which the later steps take into account.
                    db.execSQL("CREATE TABLE tRoute ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "sid INTEGER default 0,"
                            + "routeName TEXT default'',"
                            + "routeType INTEGER default -1,"
                            + "routeDesc TEXT default'',"
                            + "maxAccuracy INTEGER default 150,"
                            + "startTime INTEGER default 0,"
                            + "endTime INTEGER default 0,"
                            + "duration INTEGER default 0,"
                            + "distance REAL default 0,"
                            + "averageSpeed REAL default 0,"
                            + "maxSpeed REAL default 0,"
                            + "photos INTEGER default 0,"
                            + "markStop INTEGER default 0,"
                            + "markDuration INTEGER default 0,"
                            + "markDistance INTEGER default 0,"
                            + "selected INTEGER default 0,"
                            + "color INTEGER default 0,"
                            + "width INTEGER default 0)"
                    );
                    db.execSQL("CREATE UNIQUE INDEX idx_route_point_time ON tRoute(startTime, endTime)");
                case 18:
                    try{
                        // A file at version 17 or 18 already has tRoute, and these columns are
                        // added; if the first ALTER fails, the other two in the block are skipped
                        // too.
                        db.execSQL("ALTER TABLE tRoute ADD selected INTEGER default 0");
                        db.execSQL("ALTER TABLE tRoute ADD color INTEGER default 0");
                        db.execSQL("ALTER TABLE tRoute ADD width INTEGER default 0");
                    }catch(Exception ex){
                        // the columns already exist when tRoute was created in case 17
                    }
                case 19:
                    db.execSQL("CREATE TABLE tLocalPhotoShared ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "path TEXT default'',"
                            + "shared INTEGER default 0,"
                            + "makeTime INTEGER default 0)"
                    );
                    db.execSQL("CREATE UNIQUE INDEX pathIndex ON tLocalPhotoShared(path)");
                    db.execSQL("CREATE TABLE tUploadedPhoto ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "path TEXT default'',"
                            + "lat REAL default 0,"
                            + "lng REAL default 0,"
                            + "takeTime INTEGER default 0,"
                            + "makeTime INTEGER default 0)"
                    );
                    db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON tUploadedPhoto(path)");
                case 20:
                    db.execSQL("CREATE TABLE tUuid (_id INTEGER PRIMARY KEY,uuid TEXT default'',makeTime INTEGER default 0)");
                case 21:
                    // Shared-route, review, star, position and group-link tables arrive together
                    // at version 21, identical to onCreate.
                    db.execSQL("CREATE TABLE tSharedRoute ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "srid INTEGER default -1,"	//server route id
                            + "aid TEXT default'',"
                            + "nickname TEXT default'',"
                            + "routeName TEXT default'',"
                            + "routeType INTEGER default -1,"
                            + "routeDesc TEXT default'',"
                            + "startTime INTEGER default 0,"
                            + "endTime INTEGER default 0,"
                            + "duration INTEGER default 0,"
                            + "distance REAL default 0,"
                            + "averageSpeed REAL default 0,"
                            + "maxSpeed REAL default 0,"
                            + "photos INTEGER default 0,"
                            + "points TEXT default'',"
                            + "country TEXT default'',"
                            + "province TEXT default'',"
                            + "city TEXT default'',"
                            + "selected INTEGER default 0,"
                            + " color INTEGER default 0,"
                            + " width INTEGER default 0,"
                            + " stars INTEGER default 0,"
                            + "reviews INTEGER default 0,"
                            + "shares INTEGER default 0)"
                    );
                    db.execSQL("CREATE UNIQUE INDEX sridIndex ON tSharedRoute(srid)");
                    db.execSQL("CREATE TABLE tPhotoInSharedRoute ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "srid INTEGER default 0,"		//server route id
                            + "path TEXT default'',"
                            + "lat REAL default 0,"
                            + "lng REAL default 0,"
                            + "orientation INTEGER default 0,"
                            + "takeTime INTEGER default 0,"
                            + "makeTime INTEGER default 0)"
                    );
                    db.execSQL("CREATE UNIQUE INDEX spIndex ON tPhotoInSharedRoute(srid, path)");
                    db.execSQL("CREATE TABLE tMarkerInSharedRoute ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "srid INTEGER default 0,"		//server route id
                            + "lat REAL,"
                            + "lng REAL,"
                            + "markerDesc TEXT default'',"
                            + "color INTEGER default 0,"
                            + "makeTime INTEGER default 0)"
                    );
                    db.execSQL("CREATE UNIQUE INDEX smIndex ON tMarkerInSharedRoute(srid, makeTime)");
                    db.execSQL("CREATE TABLE tSharedRouteReview ("
                            + "_id \t\t\tINTEGER PRIMARY KEY,"
                            + "aid \t\tTEXT default'',"
                            + "nickname \tTEXT default'',"
                            + "srid \t\tINTEGER default 0,"		//server route id
                            + "review \t\tTEXT default'',"
                            + "makeTime \tINTEGER default 0)"
                    );
                    db.execSQL("CREATE INDEX stIndex ON tSharedRouteReview(srid, makeTime ASC)");
                    db.execSQL("CREATE TABLE tSharedRouteMyStar ("
                            + "_id \t\t\tINTEGER PRIMARY KEY,"
                            + "srid \t\tINTEGER default 0,"		//server route id
                            + "makeTime \tINTEGER default 0)"
                    );
                    db.execSQL("CREATE UNIQUE INDEX idx_srms_srid ON tSharedRouteMyStar(srid)");
                    db.execSQL("CREATE TABLE tSharedPosition (_id INTEGER PRIMARY KEY,srid INTEGER default -1,lat REAL,lng REAL)");
                    db.execSQL("CREATE INDEX locationSridIndex ON tSharedPosition(srid, _id)");

                    db.execSQL("CREATE TABLE IF NOT EXISTS tGroupRouteRelation ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "sgid \t\t\tINTEGER default 0,"
                            + "srid \t\t\tINTEGER default 0,"
                            + "deleted \t\t\tINTEGER default 0,"
                            + "shareTime \t\tINTEGER default 0)"
                    );
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_route_sgidtime ON tGroupRouteRelation(sgid, shareTime)");
                case 22:
                    // tRoute created in case 17 already has maxAccuracy
                    if(oldVersion > 16) {
                        // For example, oldVersion 21 gets the column added, while oldVersion 15
                        // created tRoute in case 17 and skips this.
                        db.execSQL("ALTER TABLE tRoute ADD maxAccuracy INTEGER default 150");
                    }
                case 23:
                    // The last step, needed to reach version 23.
                    db.execSQL("CREATE TABLE tImportedLocation ("
                            + "_id \t\t\t\tINTEGER PRIMARY KEY,"
                            + "rid \t\t\t\tINTEGER default -1,"
                            + "lat \t\t\t\tREAL,"
                            + "lng \t\t\t\tREAL,"
                            + "alt \t\t\t\tREAL default -999,"
                            + "speed \t\t\tREAL default -999,"
                            + "bearing \t\t\tREAL default -999,"
                            + "accuracy \t\tREAL default -999,"
                            + "location_time \tINTEGER default 0)"
                    );
                    db.execSQL("CREATE INDEX idx_imported_location_rid ON tImportedLocation(rid)");
                default:

            }
        }
    }

    /**
     * Undoes one openDatabase; when the count reaches zero the helper is closed, which also closes
     * the static db, so isDatabaseOpen then returns false and queries need a new openDatabase.
     */
    public void releaseDatabase(){
        if(--openCount == 0){
            dbHelper.close();
        }
    }

    /*************************
    ******SaveData***********
    *************************/
    public long saveRoute(long startTime, long endTime, String routeName,
                          int routeType, int photos,
                          float distance, float maxSpeed, float averageSpeed,
                          int color, int width){
        // Builds one tRoute row from the caller's summary values rather than from tLocation.
        ContentValues cv = new ContentValues();
        cv.put("routeName", routeName);
        cv.put("routeType", routeType);
        cv.put("startTime", startTime);
        cv.put("endTime",   endTime);
        // Duration is derived from the span, e.g. start 1000000 and end 1600000 give 600000.
        cv.put("duration",   endTime-startTime);
        cv.put("photos",   photos);
        cv.put("distance",  distance);
        cv.put("maxSpeed",   maxSpeed);
        cv.put("averageSpeed",   averageSpeed);
        cv.put("color",   color);
        cv.put("width",   width);
        // Records the accuracy limit in force now, so a later reader of the route knows which
        // fixes it counted.
        cv.put("maxAccuracy",   AppUtils.getMaxAccuracy(context));

        try {
            // Returns the new _id, or -1 when a route with the same start and end already exists
            // (the unique index and CONFLICT_IGNORE drop it).
            return db.insertWithOnConflict("tRoute", "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations",new StringBuilder("Exception of saveRoute:").append(e.toString()).toString());
        }

        // -9 separates a thrown SQLException from the -1 of an ignored duplicate.
        return -9;
    }

    /**
     * Stores a payment under the current MyApp.userId; a payment whose deadline matches a stored
     * one is ignored and returns -1, and -9 means an exception.
     */
    public long savePay(long payTime, long deadline, String payWay){
        Log.d("AllMyLocations","savePay:" + deadline);

        ContentValues cv = new ContentValues();
        cv.put("aid", MyApp.userId);
        cv.put("pay_time",    payTime);
        cv.put("deadline",   deadline);
        cv.put("pay_way", payWay);
        cv.put("make_time", System.currentTimeMillis());

        try {
            return db.insertWithOnConflict("tPay", "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations","Exception of savePay",e);
        }

        return -9;
    }

    /**
     * A null province returns -1 without touching the database; a name already stored is ignored
     * through the unique index.
     */
    public long saveProvince(String province) {
        if(province == null) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("province", province);

        try {
            return db.insertWithOnConflict("tProvince", "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations","Exception of saveProvince", e);
        }

        return -9;
    }

    /**
     * Appends a row on each call, because tUuid has no unique constraint; getUuid reads a single
     * row.
     */
    public long saveUuid(String uuid) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", uuid);
        cv.put("makeTime", System.currentTimeMillis());

        try {
            return db.insertWithOnConflict("tUuid", "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations","Exception of saveUuid", e);
        }

        return -9;
    }

    /**
     * A null where clause updates every marker; the return value is the number of rows changed.
     */
    public int selectAllMarkers(boolean selected) {
        ContentValues cv = new ContentValues();
        cv.put("selected", selected ? 1:0);

        return db.update("tMarker", cv, null, null);
    }

    /**
     * Returns 1 when the route exists and 0 when no row has that _id.
     */
    public int updateRouteSelected(long routeId, boolean selected) {
        ContentValues cv = new ContentValues();
        cv.put("selected", selected ? 1:0);

        return db.update("tRoute", cv, " _id=" + routeId, null);
    }

    /**
     * Stores the device build fingerprint in the aid column next to the install time; a repeated
     * install_time is ignored, so the log line appears only for a new row.
     */
    public long saveAppInstallTime(long installTime) {
        ContentValues cv = new ContentValues();
        cv.put("aid",         Build.FINGERPRINT);
        cv.put("install_time", installTime);

        try {
            long ret = db.insertWithOnConflict("tAppInstall", "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
            if(ret >= 0) {
                Log.d("AllMyLocations","install time saved:" + AppUtils.formatTimestamp(installTime, 19));
            }

            return ret;
        } catch (SQLException e) {
            Log.e("AllMyLocations","Exception of saveAppInstallTime", e);
        }

        return -9;
    }

    /**
     * Assigns the newest route id to imported locations that have none yet.
     * */
    public void fillImportedRouteId(){
        // Stays -1 only if the aggregate query yields no row.
        int routeId = -1;
        Cursor cursor = db.query(
                "tRoute",
                new String[]{"max(_id)"},
                null,
                null, null, null, null
        );

        // An aggregate with no GROUP BY yields one row, so the loop runs once and reads the
        // largest route _id.
        while(cursor.moveToNext()) {
            routeId = cursor.getInt(0);
        }
        cursor.close();

        // Every imported point still at rid -1 gets the newest route id, so this should run right
        // after the route for those points is saved with saveRoute and before any other route is
        // inserted.
        if (routeId > -1) {
            ContentValues cv = new ContentValues();
            cv.put("rid",routeId);
            long addRows = db.update("tImportedLocation", cv, " rid = -1 ",null);
            Log.d("AllMyLocations", "Locations Added rid:" + addRows);
        }else{
            Log.e("AllMyLocations", "Error: No Locations Added rid.");
        }
    }

    /**
     * Returns at most count shared routes that the group sgid links to, newest share first,
     * skipping links marked deleted.
     */
    public ArrayList<SharedRouteBean> loadSharedRoutes(int count, long sgid) {
        ArrayList<SharedRouteBean> routes = new ArrayList<>();

        SharedRouteBean map;
        // The inner join drops links whose shared route row is missing; a negative count makes
        // SQLite's LIMIT unbounded.
        Cursor cursor = db.rawQuery("select gpr.sgid, gpr.srid, aid, nickname, routeName, routeDesc, routeType, " +
                " startTime, endTime, duration, distance, averageSpeed, maxSpeed, " +
                " photos, stars, " +
                "reviews, shares, gpr.shareTime, country, province, city, "+
                " selected, color, width " +
                " from tSharedRoute as route inner join tGroupRouteRelation as gpr on route.srid = gpr.srid"+
                " where gpr.sgid="+ sgid +" and gpr.deleted = 0 "+
                " order by gpr.shareTime DESC limit "+ count, null);
        while ( cursor.moveToNext() ) {
            // Null nickname, name and description become empty strings, but country, province and
            // city (columns 18 to 20) are passed on as read, so they can still be null.
            String nickname = cursor.getString(3);
            if(nickname == null)
                nickname = "";

            String routeName = cursor.getString(4);
            if(routeName == null)
                routeName = "";

            String routeDesc = cursor.getString(5);
            if(routeDesc == null)
                routeDesc = "";

            // Column indices follow the select list above: 0 is gpr.sgid, 1 is gpr.srid, 17 is
            // gpr.shareTime, and 21 to 23 are selected, color and width; selected is true only for
            // 1.
            map = new SharedRouteBean(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), nickname,
                    routeName, routeDesc, cursor.getInt(6), cursor.getLong(7), cursor.getLong(8),
                                    cursor.getLong(9), cursor.getFloat(10), cursor.getFloat(11),
                                    cursor.getFloat(12), cursor.getInt(13), cursor.getInt(14),
                                    cursor.getInt(15), cursor.getInt(16), cursor.getLong(17),
                                    cursor.getString(18), cursor.getString(19), cursor.getString(20),
                                    cursor.getInt(21) == 1, cursor.getInt(22), cursor.getInt(23));

            routes.add(map);
        }
        cursor.close();

        return routes;
    }

    /**
     * isByAid picks whether aid is matched against by_aid or my_aid; newest groups come first.
     */
    public ArrayList<GroupBean> loadGroups(String aid, boolean isByAid) {
        ArrayList<GroupBean> groups = new ArrayList<>();

        Cursor cursor = db.query(
                "tGroup",
                new String[]{"_id", "group_name", "group_no", "pwd", "my_name", "make_time", "sgid"},
                isByAid ? " by_aid=?" : " my_aid=?",
                new String[]{String.valueOf(aid)}, null, null, " make_time DESC "
        );

        while ( cursor.moveToNext()) {
            // Each group gets the aid argument, not a stored column.
            GroupBean group = new GroupBean(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                        cursor.getString(4), aid, cursor.getLong(5), cursor.getLong(6));
            groups.add(group);
        }
        cursor.close();

        return groups;
    }

    /**
     * Points come back in _id order, which is insertion order, so the polyline keeps the order in
     * which positions were stored.
     */
    public ArrayList<LatLng> loadSharedPositions(long msrid) {
        ArrayList<LatLng> routes = new ArrayList<>();

        Cursor cursor = db.query(
                "tSharedPosition",
                new String[]{"lat", "lng"},
                " srid=" + msrid,
                null, null, null, " _id ASC"
        );

        while ( cursor.moveToNext()) {
            routes.add(new LatLng(cursor.getDouble(0), cursor.getDouble(1)));
        }
        cursor.close();

        return routes;
    }

    /**
     * Markers of one shared route, newest first; the empty text and false arguments fill bean
     * fields that this table does not store.
     */
    public ArrayList<MarkerBean> loadSharedRouteMarkers(long msrid) {
        ArrayList<MarkerBean> markers = new ArrayList<>();

        Cursor cursor = db.query(
                "tMarkerInSharedRoute",
                new String[]{"_id", "lat", "lng", "markerDesc", "color", "makeTime"},
                "srid = " + msrid,
                null, null, null, " makeTime DESC "
        );

        while ( cursor.moveToNext()) {
            MarkerBean map = new MarkerBean(cursor.getLong(0),
                                    cursor.getDouble(1),
                                    cursor.getDouble(2),
                                    cursor.getString(3),
                                    "",
                                    cursor.getInt(4),
                                    cursor.getLong(5),
                                    false);

            markers.add(map);
        }
        cursor.close();

        return markers;
    }

    /**
     * srid is unique in tSharedRoute, so the loop reads at most one row; an unknown srid gives an
     * empty string.
     */
    public String loadSharedRoutePoints(long sridServer){
            String ret = "";

            Cursor cursor = db.query(
                    "tSharedRoute",
                    new String[]{"points"},
                    " srid = " + sridServer,
                    null, null, null, null);

            while ( cursor.moveToNext()) {
                ret = cursor.getString(0);
            }
            cursor.close();

            return ret;
    }

    /**
     * selectType 1: routes with photos, 2: routes of the given type, otherwise all routes.
     * */
    public ArrayList<MyRouteBean> loadRoutes(int selectType, int routeType) {
        ArrayList<MyRouteBean> myExpertList = new ArrayList<>();

        Cursor cursor;
        String selectString = null;

        // selectType 2 with routeType 3, for example, filters on " routeType = 3"; any selectType
        // other than 1 or 2 loads every route.
        if(selectType == 1) {
            selectString = " photos > 0 ";
        }else if(selectType == 2) {
            selectString = " routeType = " + routeType;
        }

        // Both branches request the same columns, newest start first, and the indices read below
        // depend on that order: 0 _id through 18 maxAccuracy.
        if(selectString == null) {
            cursor = db.query(
                    "tRoute",
                    new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "startTime", "endTime",
                            "duration","distance", "averageSpeed", "maxSpeed", "photos","markStop","markDuration",
                            "markDistance", "selected", "color", "width", "maxAccuracy"},
                    null,
                    null, null, null, " startTime DESC "
            );
        } else {
            cursor = db.query(
                    "tRoute",
                    new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "startTime", "endTime",
                            "duration","distance", "averageSpeed", "maxSpeed", "photos","markStop","markDuration",
                            "markDistance", "selected", "color", "width", "maxAccuracy"},
                    selectString,
                    null, null, null, " startTime DESC "
            );
        }

        MyRouteBean mean;
        while ( cursor.moveToNext()) {
            long start = cursor.getLong(5);
            long end = cursor.getLong(6);
            int photos = cursor.getInt(11);

            // selected becomes true for any non-zero value.
            mean = new MyRouteBean(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                    cursor.getString(3), cursor.getInt(4), start, end,
                    cursor.getLong(7), cursor.getFloat(8), cursor.getFloat(9),
                    cursor.getFloat(10), photos,
                    cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15) == 0 ? false:true,
                    cursor.getInt(16), cursor.getInt(17), cursor.getInt(18));

            myExpertList.add(mean);
        }
        cursor.close();

        return myExpertList;
    }

    /**
     * Passes sortType 1, which falls to the default newest-first order.
     */
    public ArrayList<MarkerBean> loadMarkers(long timeStart, long timeEnd) {
        return loadSortedMarkers(timeStart, timeEnd, 1);
    }

    /**
     * sortType 2 is oldest first, 3 and 4 sort by description descending and ascending, and
     * anything else is newest first.
     */
    public ArrayList<MarkerBean> loadSortedMarkers(long timeStart, long timeEnd, int sortType) {
        ArrayList<MarkerBean> markers = new ArrayList<>();

        String orderStr;
        switch(sortType) {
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
                orderStr = " make_time DESC";
                break;
        }

        // timeStart 0 drops the lower bound; otherwise the window is half-open, e.g. 1000 to 2000
        // includes make_time 1000 and excludes 2000.
        Cursor cursor = db.query(
                "tMarker",
                new String[]{"_id", "lat", "lng", "marker_desc", "color", "make_time", "selected"},
                timeStart == 0 ? " make_time < " + timeEnd + " " :
                            " make_time >= " + timeStart + " and make_time < " + timeEnd + " ",
                null, null, null, orderStr
        );

        while ( cursor.moveToNext()) {
            MarkerBean map = new MarkerBean(cursor.getLong(0), cursor.getDouble(1),
                                            cursor.getDouble(2), cursor.getString(3),"",
                                            cursor.getInt(4), cursor.getLong(5), cursor.getInt(6) == 1);

            markers.add(map);
        }
        cursor.close();

        return markers;
    }

    /**
     * Records every camera photo taken in the given time range as shared or not shared.
     * */
    public void markCameraPhotosShared(ContentResolver contentResolver, long start, long end, boolean shared) {
        String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };

        // Matches only images in the bucket named Camera whose take time, in milliseconds, falls
        // in the half-open range start to end.
        String selection = " datetaken >= " + start + " and datetaken < " + end
                + " and bucket_display_name='Camera' ";

        // The content resolver can return null, in which case nothing is recorded.
        Cursor allcursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                selection,
                null,
                " datetaken ASC"
        );

        if(allcursor != null) {
            int dataColumn = allcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (allcursor.moveToNext()) {
                // Each photo path is saved through saveLocalPhoto, whose CONFLICT_REPLACE
                // overwrites an earlier flag, so the latest call decides whether a photo counts as
                // shared.
                saveLocalPhoto(allcursor.getString(dataColumn), shared);
            }
            allcursor.close();
        }
    }

    /**
     * Returns only the Camera photos in the range whose path tIsPhotoShared finds marked shared,
     * oldest first, with latitude and longitude left at 0 for assignLocationsToPhotos to fill.
     */
    public ArrayList<PhotoBean> loadCameraPhotos(ContentResolver contentResolver, long start, long end) {
        ArrayList<PhotoBean> photos = new ArrayList<>();
        String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION
        };

        String selection = " datetaken >= " + start + " and datetaken < " + end
                + " and bucket_display_name = 'Camera' ";

        Cursor allcursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, //Which columns to return
                selection, // Which rows to return
                null,       // Selection arguments (none)
                " datetaken ASC" // Ordering
        );

        // A null cursor from the resolver gives an empty list.
        if(allcursor == null)
            return photos;

        int dataColumn  = allcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int dateColumn  = allcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
        int idColumn    = allcursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int orColumn    = allcursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);

        String photoPath;
        while (allcursor.moveToNext()) {
            photoPath = allcursor.getString(dataColumn);
            // Runs one tLocalPhotoShared query per photo; photos never recorded or recorded as not
            // shared are left out.
            if(isPhotoShared(photoPath)) {
                photos.add(new PhotoBean(allcursor.getLong(idColumn), allcursor.getInt(orColumn),
                        0.0, 0.0, photoPath, allcursor.getLong(dateColumn)));
            }
        }
        allcursor.close();

        return photos;
    }

    /**
     * Returns the server route id of every starred route, in the order the query yields them.
     */
    public ArrayList<Long> loadStarredSharedRouteIds() {

        ArrayList<Long> myStars = new ArrayList<>();
        long msrid;
        Cursor cursor = db.query(
                "tSharedRouteMyStar",
                new String[]{"srid"},
                null,
                null, null, null, null
        );

        while ( cursor.moveToNext()) {
            msrid = cursor.getLong(0);
            myStars.add(msrid);
        }
        cursor.close();

        return myStars;
    }

    /**
     * Gives each photo (sorted by take time) the position of the recorded location nearest in time.
     * */
    public void assignLocationsToPhotos(long routeStart, long routeEnd, ArrayList<PhotoBean> photos) {
        // A null or empty list returns at once; a routeStart of 1000 or less also leaves every
        // photo untouched.
        if(photos == null || photos.size() < 1) {
            return;
        }

        if(routeStart > 1000L) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(" location_time >= ");
            sb.append(routeStart);

            // A routeEnd of 1000 or less leaves the window open-ended; fixes less accurate than
            // the current limit are skipped.
            if(routeEnd > 1000L) {
                sb.append(" and location_time < ");
                sb.append(routeEnd);
            }
            sb.append(" and accuracy <= ");
            sb.append(AppUtils.getMaxAccuracy(context));

            Cursor cursor = db.query(
                    "tLocation",
                    new String[]{"_id", "lat", "lng", "location_time"},
                    sb.toString(),
                    null, null, null, " location_time ASC "
            );

            // Merge walk over two ascending sequences: photoId moves through the photos and the
            // cursor through the fixes, so the photos must already be sorted by take time, as
            // loadCameraPhotos returns them.
            int photoId = 0;
            PhotoBean photo = photos.get(photoId);
            long photoTime = photo.getTakeTime();
            long cursorTime;

            double preLat = 0;
            double preLng = 0;
            long preTime = 0;
            boolean isPhotoAssigned = false;
            while ( cursor.moveToNext()) {
                cursorTime = cursor.getLong(3);

                // preTime 0 marks that no fix has been read yet.
                if(preTime == 0) {  // first location
                    preLat = cursor.getDouble(1);
                    preLng = cursor.getDouble(2);

                    // photos taken before the first location get its position
                    while(photoTime < cursorTime) {
                        photo.setLatitude (preLat);
                        photo.setLongitude(preLng);

                        photoId++;
                        if(photoId < photos.size()) {
                            photo = photos.get(photoId);
                            photoTime = photo.getTakeTime();
                        } else {
                            isPhotoAssigned = true;
                            break;

                        }
                    }

                    if(isPhotoAssigned) {
                        // Every photo already has a position, so the rest of the cursor is not
                        // read.
                        break;
                    }
                    preTime = cursorTime;
                }else {
                    // For example, with fixes at 100 and 200, a photo at 160 is 60 from the first
                    // and 40 from the second and takes the second; a photo at 150 is a tie and
                    // keeps the earlier fix.
                    if(cursorTime >= photoTime) {
                        // photos between the previous and the current location take the nearer one
                        while(photoTime <= cursorTime) {
                            if(Math.abs(photoTime - preTime) > Math.abs(photoTime - cursorTime)) {
                                photo.setLatitude(cursor.getDouble(1));
                                photo.setLongitude(cursor.getDouble(2));
                            } else {
                                photo.setLatitude(preLat);
                                photo.setLongitude(preLng);
                            }

                            photoId++;
                            if(photoId < photos.size()) {
                                photo = photos.get(photoId);
                                photoTime = photo.getTakeTime();
                            }else {
                                isPhotoAssigned = true;
                                break;
                            }
                        }

                        // Once the photos up to this fix are placed, the fix becomes the previous
                        // one for the next photo.
                        if(isPhotoAssigned) {
                            break;
                        }else {
                            preLat = cursor.getDouble(1);
                            preLng = cursor.getDouble(2);
                            preTime = cursorTime;
                        }
                    } else {
                        // No photo falls before this fix yet, so it only becomes the previous fix.
                        preLat = cursor.getDouble(1);
                        preLng = cursor.getDouble(2);
                        preTime = cursorTime;
                    }
                }
            }
            cursor.close();

            // remaining photos get the last known position
            while(photoId < photos.size()) {
                photo = photos.get(photoId);
                photo.setLatitude (preLat);
                photo.setLongitude(preLng);
                photoId++;
            }
        }
    }

    /**
     * Returns the route distance and the maximum speed in km/h.
     * */
    public float[] getRouteDistanceAndSpeed(long routeStart, long routeEnd, float maxAccuracy, long exportedRouteId) {
        // Returns {0, 0} when routeStart is 1000 or less, and the route has no fixes that pass the
        // filters.
        float distance = 0f;
        float maxSpeed_KmPerHour = 0f;
        if(routeStart > 1000L) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(" location_time >= ");
            sb.append(routeStart);

            if(routeEnd > 1000L) {
                // The end bound here is inclusive, while loadLocations treats its endTime as
                // exclusive.
                sb.append(" and location_time <= ");
                sb.append(routeEnd);
            }

            // A maxAccuracy of 0 or below turns off the accuracy filter.
            if(maxAccuracy > 0) {
                sb.append(" and accuracy <= ");
                sb.append(maxAccuracy);
            }

            String tableName = "tLocation";
            // A route id above -1 switches to the imported points of that route; -1 reads recorded
            // fixes in the time window.
            if(exportedRouteId > -1) {
                tableName = "tImportedLocation";
                sb.append(" and rid = ");
                sb.append(exportedRouteId);
            }

            Cursor cursor = db.query(
                    tableName,
                    new String[]{"_id", "lat", "lng", "location_time", "speed"},
                    sb.toString(),
                    null, null, null, " location_time ASC "
            );

            float preLat = 0;
            float preLng = 0;

            int loopCount = 0;
            float tempSpeed_KmPerHour;
            while ( cursor.moveToNext()) {
                float curLat = cursor.getFloat(1);
                float curLng = cursor.getFloat(2);
                // Multiplying by 3.6 converts metres per second to km/h, e.g. 10 becomes 36; a
                // stored -999 gives a negative value that never beats the starting 0.
                tempSpeed_KmPerHour = cursor.getFloat(4) * 3.6F;
                if(tempSpeed_KmPerHour > maxSpeed_KmPerHour) {
                    maxSpeed_KmPerHour = tempSpeed_KmPerHour;
                }

                // The first point only sets the previous position; each later point adds the
                // AppUtils.calculateDistance result for the segment from the point before it.
                if (loopCount++ == 0) { // first point
                    preLat = curLat;
                    preLng = curLng;
                } else {
                    distance += AppUtils.calculateDistance(preLat, preLng, curLat, curLng);
                    preLat = curLat;
                    preLng = curLng;
                }
            }
            cursor.close();
        }

        return new float[] {distance, maxSpeed_KmPerHour};
    }

    /**********************
    ********Load Data******
    ***********************/
    public long getFirstInstallTime() {
        // Ascending order puts the earliest install time first; 0 means no install has been
        // recorded.
        Cursor cursor = db.query(
                "tAppInstall",
                new String[]{"install_time"},
                null,
                null, null, null, " install_time ASC "
        );

        long installTime = 0;
        if(cursor.moveToNext()) {
            installTime = cursor.getLong(0);
            // The count logged is the number of install rows, not only the first.
            Log.d("AllMyLocations",new StringBuilder("Install times:").append(cursor.getCount()).toString());
        } else {
            Log.d("AllMyLocations","No Install times.");
        }
        cursor.close();

        return installTime;
    }

    public long getLatestPayDeadline() {
        // Descending order puts the latest deadline first; 0 means no payment is stored.
        Cursor cursor = db.query(
                "tPay",
                new String[]{"pay_time", "deadline"},
                null,
                null, null, null, " deadline DESC "
        );

        long deadline = 0;
        if(cursor.moveToNext()) {
            deadline = cursor.getLong(1);
        }
        cursor.close();

        return deadline;
    }

    /**
     * False before the first openDatabase and after the releaseDatabase that closed the helper.
     */
    public boolean isDatabaseOpen() {
        return db != null && db.isOpen();
    }

    /**
     * Loads the stored provinces, shortened to their first two characters
     * (three for the provinces whose short name is longer).
     * */
    public String[] loadProvinces() {
        Cursor cursor = db.query(
                "tProvince",
                new String[]{"province"},
                null,
                null, null, null, " province ASC "
        );

        // The array holds one entry per stored row, filled in province order.
        String[] provinces = new String[cursor.getCount()];

        String province;
        String strShort;
        int i = 0;
        while ( cursor.moveToNext()) {
            province = cursor.getString(0);

            // Null or blank names become empty strings; names of one or two characters are kept
            // whole.
            if(province == null || province.trim().equals("")) {
                strShort = "";
            }else if(province.length() <= 2) {
                strShort = province;
            }else {
                // A longer name that starts with either of two three-character prefixes is
                // shortened to that prefix; any other longer name, e.g. one of four characters,
                // keeps its first two.
                strShort = "\u9ed1\u9f99\u6c5f";
                if(!province.startsWith("\u9ed1\u9f99\u6c5f")){
                    strShort = "\u5185\u8499\u53e4";
                    if(!province.startsWith("\u5185\u8499\u53e4")){
                        strShort = province.substring(0,2);
                    }
                }
            }

            provinces[i] = strShort;
            i++;
        }
        cursor.close();

        return provinces;
    }

    /**
     * Sums up the routes of one type per year, month, week or day.
     * */
    public ArrayList<HashMap<String, Object>> loadRouteStatistics(String groupBy, int routeType) {
        // Any value other than the four listed returns an empty list without a query; a null
        // groupBy throws NullPointerException at the first equals call.
        if(!groupBy.equals("yearly") && !groupBy.equals("monthly")
                && !groupBy.equals("weekly") && !groupBy.equals("daily")) {
            return new ArrayList<>();
        }

        ArrayList<HashMap<String, Object>> myExpertList = new ArrayList<>();
        HashMap<String, Object> map;

        String ftime = "";
        switch(groupBy) {
            case "yearly":
                // startTime is in milliseconds, so dividing by 1000 gives the seconds that
                // 'unixepoch' expects, and 'localtime' groups by the device's local calendar.
                ftime = " strftime('%Y', startTime/1000,'unixepoch','localtime') as ftime ";
                break;
            case "monthly":
                ftime = " strftime('%Y-%m', startTime/1000,'unixepoch','localtime') as ftime ";
                break;
            case "weekly":
                // %W counts weeks from 00 with Monday as the first day, so days before a year's
                // first Monday fall in week 00.
                ftime = " strftime('%Y-%W', startTime/1000,'unixepoch','localtime') as ftime ";
                break;
            case "daily":
                ftime = " strftime('%Y-%m-%d', startTime/1000,'unixepoch','localtime') as ftime ";
                break;
            default:
                break;
        }

        // Groups by the ftime alias: per period it counts routes of the given type, sums duration
        // and distance and takes the largest maxSpeed; the text sort on the zero-padded keys puts
        // the newest period first.
        Cursor cursor = db.query(
                "tRoute",
                new String[]{ftime, "count(*)", "sum(duration)", "sum(distance)", "max(maxSpeed)"},
                " routeType=" + routeType,
                null, "ftime", null, " ftime DESC "
        );

        while ( cursor.moveToNext()) {
            map = new HashMap<>();

            String yearMonth = cursor.getString(0);

            // SQLite counts weeks from 00, shown weeks start at 01
            if(groupBy.equals("weekly")) {
                // For example, "YYYY-09" becomes "YYYY-10" and "YYYY-00" becomes "YYYY-01"; weeks
                // below 10 keep a leading zero.
                String[] weekStrs = yearMonth.split("-");
                if(weekStrs.length == 2) {
                    try{
                        int week = Integer.parseInt(weekStrs[1]);
                        week += 1;
                        yearMonth = weekStrs[0] + (week < 10 ? "-0" : "-") + week;
                    }catch(NumberFormatException ex) {
                        // A key that does not parse is kept as SQLite returned it.
                        Log.e("AllMyLocations","getWeekPlus1:NumberFormatException:", ex);
                    }
                }
            }

            map.put("yearMonth", yearMonth);
            // Callers read the totals through these keys: tracks is the route count, duration and
            // distance are sums and maxSpeed is the maximum.
            map.put("tracks", cursor.getInt(1));
            map.put("duration", cursor.getLong(2));
            map.put("distance", cursor.getFloat(3));
            map.put("maxSpeed", cursor.getFloat(4));

            myExpertList.add(map);
        }
        cursor.close();

        return myExpertList;
    }

    /**
     * Reads the first row of an unordered query; an empty table gives an empty string.
     */
    public String getUuid(){
        String uuid = "";

        Cursor cursor = db.query(
                "tUuid",
                new String[]{"uuid"},
                null,
                null, null, null, null
        );

        if ( cursor.moveToNext()) {
            uuid = cursor.getString(0);
        }
        cursor.close();

        return uuid;
    }

    /**
     * False when no row matches; String.valueOf turns a null path into the text "null".
     */
    public boolean isPhotoShared(String photoPath){
        boolean isShared = false;

        Cursor cursor = db.query(
                "tLocalPhotoShared",
                new String[]{"path", "shared"},
                "path=?",
                new String[]{String.valueOf(photoPath)},
                null,
                null,
                null
        );

        // path is unique in this table, so at most one row is read; shared counts only when it is
        // 1.
        while ( cursor.moveToNext()) {
             isShared = cursor.getInt(1) == 1 ? true : false;
        }
        cursor.close();

        return isShared;
    }

    /**
     * A row with the same path is replaced, so the new flag and makeTime win; the return value is
     * the new row id or -1 on failure.
     */
    public long saveLocalPhoto(String photoPath, boolean shared) {
        ContentValues cv = new ContentValues();
        cv.put("path",   photoPath);
        cv.put("shared", shared ? 1:0);
        cv.put("makeTime", System.currentTimeMillis());

        return db.insertWithOnConflict("tLocalPhotoShared", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the number of shared route rows changed, 0 for an unknown srid.
     */
    public int updateSharedRouteSelected(long srid, boolean select) {

        ContentValues cv = new ContentValues();
        cv.put("selected", select ? 1:0);

        return db.update("tSharedRoute", cv, " srid=" + srid, null);
    }

    /**
     * Returns 1 for an existing marker and 0 otherwise.
     */
    public int updateMarkerSelected(long markId, boolean select) {

        ContentValues cv = new ContentValues();
        cv.put("selected", select ? 1:0);

        return db.update("tMarker", cv, " _id=" + markId, null);
    }

    /**
     * Saves the group-route relation and the shared route itself.
     * */
    public long saveSharedRoute(SharedRouteBean sharedRouteBean) {
        // Two separate inserts: the group link first, then the route; a failure in the first is
        // only logged and the route insert still runs.
        ContentValues cv = new ContentValues();
        cv.put("sgid",       sharedRouteBean.getSgid());
        cv.put("srid",       sharedRouteBean.getSrid());
        cv.put("deleted",    0);
        cv.put("shareTime",  sharedRouteBean.getShareTime());

        try {
            // A link with the same sgid and shareTime already stored is ignored.
            db.insertWithOnConflict("tGroupRouteRelation", "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations","Exception of saveGroupRouteRelation", e);
        }

        cv = new ContentValues();
        cv.put("srid",        sharedRouteBean.getSrid());
        cv.put("aid",         sharedRouteBean.getAid());
        cv.put("nickname",    sharedRouteBean.getMyName());
        cv.put("routeName",   sharedRouteBean.getRouteName());
        cv.put("routeDesc",   sharedRouteBean.getRouteDesc());
        cv.put("routeType",   sharedRouteBean.getRouteType());
        cv.put("startTime",   sharedRouteBean.getBeginTime());
        cv.put("endTime",     sharedRouteBean.getEndTime());
        cv.put("duration",    sharedRouteBean.getDuration());
        cv.put("distance",    sharedRouteBean.getDistance());
        cv.put("averageSpeed",sharedRouteBean.getAverageSpeed());
        cv.put("maxSpeed",    sharedRouteBean.getMaxSpeed());
        cv.put("country",     sharedRouteBean.getCountry());
        cv.put("province",    sharedRouteBean.getProvince());
        cv.put("city",        sharedRouteBean.getCity());
        cv.put("photos",      sharedRouteBean.getPhotos());
        cv.put("stars",       sharedRouteBean.getStars());
        cv.put("reviews",     sharedRouteBean.getReviews());
        cv.put("shares",      sharedRouteBean.getShares());

        try {
            // When the srid is already stored the insert is ignored and -1 comes back, so the
            // stored route keeps its earlier stars, reviews and shares.
            return db.insertWithOnConflict("tSharedRoute", "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e) {
            Log.e("AllMyLocations","Exception of saveGroupRouteInfo", e);
        }

        return -9;
    }

    /**
     * Marks the link between one group and one shared route as deleted, which hides it from
     * loadSharedRoutes; the shared route row and other groups' links stay.
     */
    public int markGroupRouteDeleted(long sgid, long msrid) {
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);

        return db.update("tGroupRouteRelation", cv, new StringBuilder(
                    " sgid = ").append(sgid).append(" and srid = ").append(msrid).toString(), null);
    }

    /***************************
    ******** Delete Data********
    ****************************/
    public int deleteMarker(long markId){
        // Returns 1 when the marker existed and 0 otherwise.
        return db.delete("tMarker", " _id=" + markId, null);
    }

    /**
     * Changes only the description and color; position and time stay.
     */
    public int updateMarker(long markId, String desc, int color){
        ContentValues cv = new ContentValues();
        cv.put("marker_desc",desc);
        cv.put("color",color);

        return db.update("tMarker", cv, " _id=" + markId, null);
    }

    /**
     * Uses the same half-open window as loadSortedMarkers with a non-zero start: make_time equal
     * to end is kept.
     */
    public int deleteMarkersInTimeRange(long start, long end){
        return db.delete("tMarker",
                    new StringBuilder(" make_time >= ")
                            .append( start)
                            .append( " and make_time < ")
                            .append( end)
                            .toString(),
                    null);
    }

    /**
     * Removes only the tRoute row; the tLocation fixes in its time span are not touched.
     */
    public int deleteRoute(long routeId){
        return db.delete("tRoute", "_id=" + routeId, null);
    }

    /**
     * Deletes the locations inside the given time range and area; returns -1 for an empty time range.
     * */
    public int deleteLocationsInArea(long startTime, long endTime, double bottomLat, double topLat, double leftLng, double rightLng) {
        int countDeleted = -1;
        // Time bounds are inclusive but the area bounds are strict, so a fix lying exactly on
        // topLat or leftLng is kept.
        if(endTime > startTime) {
            countDeleted = db.delete("tLocation",
                    new StringBuilder(" location_time >= ")
                            .append( startTime)
                            .append( " and location_time <= ")
                            .append( endTime)
                            .append(" and lat > ")
                            .append( bottomLat)
                            .append( " and lat < ")
                            .append( topLat)
                            .append( " and lng > ")
                            .append( leftLng)
                            .append( " and lng < ")
                            .append( rightLng)
                            .toString(),
                    null);
        }

        return countDeleted;
    }

    /**
     * The days with locations inside the box (north-west corner latLng1, south-east corner latLng)
     * and the time spent in it on each day (joined from MyDatabaseAdapter.getTimesAtThisLocation).
     */
    public ArrayList<LocationDate> getTimesAtThisLocation(LatLng latLng1, LatLng latLng, int maxActualAccuracy){
        ArrayList<LocationDate> locationDateArrayList = new ArrayList<>();

        // latLng1 gives the upper latitude and lower longitude, latLng the lower latitude and
        // upper longitude; the box test below includes its edges.
        final double latHigh = latLng1.latitude;
        final double latLow = latLng.latitude;
        final double lngHigh = latLng.longitude;
        final double lngLow = latLng1.longitude;

        // Scans every fix that passes the accuracy limit, across all time and in time order, since
        // days are formed while walking the rows.
        Cursor cursor = db.query("tLocation", new String[]{"_id", "lat", "lng",
                        "location_time"}, " accuracy <= ?", new String[]{String.valueOf(maxActualAccuracy)},
                null, null, " location_time ASC ");
        long startTime = 0, lastTime = 0, lastStopTime = 0, totalTime = 0, endDayTime = 0;
        double lat, lng;
        String date = "";
        Calendar calendar = Calendar.getInstance();
        while (cursor.moveToNext()) {
            lat = cursor.getDouble(1);
            lng = cursor.getDouble(2);
            lastTime = cursor.getLong(3);

            // A fix past the current day's end starts a new day: endDayTime moves to 23:59:59.999
            // local time on the fix's day, and the previous day's total is written out first.
            if (lastTime > endDayTime){
                calendar.setTimeInMillis(lastTime);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                endDayTime = calendar.getTimeInMillis();
                // For example, inside fixes at 10:00 and 10:30 and then a fix on the next day: the
                // open stay adds 30 minutes and the earlier day's date is emitted; a day whose
                // inside fixes each stood alone between outside fixes ends with both values 0 and
                // adds no entry.
                if (totalTime > 0 || startTime > 0){
                    totalTime += lastStopTime - startTime;
                    locationDateArrayList.add(new LocationDate(date, totalTime, 0));
                    totalTime = 0;
                    startTime = 0;
                    lastStopTime = 0;
                }
            }

            // Consecutive rows inside the box form one stay, from the first inside row to the
            // last. Leaving the box adds that span, so a single inside row counts as 0 but still
            // produces an entry.
            if (lat >= latLow && lat <= latHigh && lng >= lngLow && lng <= lngHigh){
                if (startTime == 0){
                    // The date is taken from the first inside fix of a stay, as a 10-character
                    // formatted timestamp.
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
        // Writes out the last day, which no later fix triggered.
        if (totalTime > 0 || startTime > 0){
            totalTime += lastStopTime - startTime;
            locationDateArrayList.add(new LocationDate(date, totalTime, 0));
        }
        return locationDateArrayList;
    }

    /**
     * Loads the recorded locations and stores distance, maximum speed and altitude statistics in MyApp.
     * */
    public ArrayList<Location> loadLocations(long startTime, long endTime, float maxAccuracy) {
        String selectStr = null;

        // There are two modes. The first is the window from startTime up to but not including
        // endTime, used when endTime is after both startTime and the start of 2010. The
        // second is everything from startTime on, used when endTime is 0. Any other endTime
        // returns an empty list before SpeedAverager and MyApp are touched.
        if(endTime > startTime && endTime > startOf2010) {
            selectStr = new StringBuilder(" location_time >= ")
                    .append(startTime).append(" and location_time < ").append(endTime)
                    .append(" and accuracy <= ").append(maxAccuracy).toString();
        }else if(endTime == 0) {
            selectStr = " location_time >= " + startTime + " and accuracy <= " + maxAccuracy;
        }

        ArrayList<Location> mapLocations = new ArrayList<>();
        if(selectStr == null) {
            return mapLocations;
        }

        // Each call resets and refills the altitude sampler and overwrites the route totals in
        // MyApp from the rows it reads.
        float totalDistance = 0;
        float maxSpeed = 0;
        LatLng lastPoint = null;
        // Clears samples left over from an earlier load so the altitude figures cover only these
        // rows.
        SpeedAverager.reset();
        float elevation;
        float pointSpeed;
        Cursor cursor = db.query(
                "tLocation",
                new String[]{"_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "location_time"},
                selectStr,
                null, null, null, " location_time ASC "
        );

        Location location;
        while ( cursor.moveToNext()) {
            location = new Location("");
            location.setLatitude(cursor.getDouble(1));
            location.setLongitude(cursor.getDouble(2));

            // -999 marks a missing altitude
            elevation = cursor.getFloat(3);
            if(elevation > -999.0F){
                SpeedAverager.addSample(elevation);
            }

            pointSpeed = cursor.getFloat(4);
            // Speed is kept in the stored unit, without the 3.6 factor that
            // getRouteDistanceAndSpeed applies; a -999 speed never exceeds the starting 0.
            if(pointSpeed > maxSpeed){
                maxSpeed = pointSpeed;
            }
            // The altitude is copied even when it is -999; only the sampler skips that value.
            location.setAltitude(elevation);
            location.setSpeed(pointSpeed);

            location.setBearing(cursor.getFloat(5));
            location.setAccuracy(cursor.getFloat(6));
            location.setTime(cursor.getLong(7));
            mapLocations.add(location);

            // Distance is summed over consecutive points with calculateLineDistance on the full
            // double coordinates; three points give two segments, and the first point adds
            // nothing.
            LatLng point = new LatLng(cursor.getDouble(1), cursor.getDouble(2));
            if(lastPoint != null) {
                totalDistance += AMapUtils.calculateLineDistance(lastPoint, point);
            }

            lastPoint = point;
        }
        cursor.close();

        // Written even when the query finds no rows, in which case distance and maximum speed
        // become 0.
        MyApp.routeDistance = totalDistance;
        MyApp.routeMaxSpeed = maxSpeed;
        // The altitude figures are the SpeedAverager fields as they stand after this call's
        // samples.
        MyApp.routeMinAltitude = SpeedAverager.minAverage;
        MyApp.routeMaxAltitude = SpeedAverager.maxAverage;
        MyApp.routeAscent = SpeedAverager.upwardDistance;
        MyApp.routeDescent = SpeedAverager.downwardDistance;
        MyApp.routeAverageAltitude = SpeedAverager.initialValue;

        return mapLocations;
    }
}
