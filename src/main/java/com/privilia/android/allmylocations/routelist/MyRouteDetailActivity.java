/*
 * Shows a single saved route taken from MyApp.currentRoute, with its camera photos, on a map, and
 * lets the user edit, export, replay, record, print or partly erase it. onCreate reads the route
 * fields and the photos taken in its time window. onMapLoaded adds the saved markers, then calls
 * createRouteOverlay and loadRouteData, which queries the location rows, draws them and builds the
 * stop and per-kilometre markers. Edit, delete, adjust and export requests go to
 * LongPressRouteListActivity through listIntent with request code 132. onActivityResult applies
 * the answer to the database, myRoute and the map. routeTimeRange, locations, photos and
 * routeOverlay are the state these paths share, and routeChanged decides whether the activity
 * returns 20 or RESULT_OK.
 */
package com.privilia.android.allmylocations.routelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.print.PrintHelper;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.ZoomImageView;
import com.privilia.android.allmylocations.animation.ScreenRecordService;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import app.ui.CompassController;
import app.ui.RouteDatabase;
import app.ui.AppUtils;
import app.allroutes.SpeedAverager;
import app.allroutes.InfoPanelCloseListener;
import app.allroutes.InfoWindowClickIgnorer;
import app.allroutes.MapClickListener;
import app.allroutes.MarkerClickListener;
import app.allroutes.NoOpListener;
import app.allroutes.PayClickListener;
import app.allroutes.RemoveLocationsListener;
import app.allroutes.RouteCameraListener;
import app.allroutes.RouteItemClickListener2;
import app.allroutes.RoutePageScrollListener;
import app.allroutes.RouteReadyCallback;
import app.print.ScreenshotPrintTask;
import app.print.capture.ScreenshotProvider;
import app.print.error.RouteException;
import app.allroutes.RouteDetailHolder;
import app.importer.export.RouteExporter;
import app.importer.gpx.GpxFormatter;
import app.importer.gpx.ImportLog;
import app.io.kml.KmlRouteWriter;
import app.kmz.KmzWriter;
import app.map.overlay.RouteOverlay;
import app.playback.AnimationSettingsFragment;
import app.playback.MoveSmoothAnimator;
import app.util2.UriUtils;
import app.util2.XmlUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 活动轨迹回放界面
 */
public class MyRouteDetailActivity extends AppCompatActivity implements View.OnClickListener, AMap.OnMapLoadedListener,
        CompoundButton.OnCheckedChangeListener {

    public static final int NO_REQUEST_CODE = 0;

    /**
     * Both hold this activity once onCreate runs, so the inner adapters, the handler and the
     * listener classes can reach it through a plain field.
     */
    public Context context;
    public Activity activity;
    public ContentResolver contentResolver;
    public Resources resources;
    public LayoutInflater inflater;
    /**
     * A MainHandler bound to the main looper, created in onCreate before anything posts to it; the
     * delayed messages 119, 121, 122 and 123 are sent through it.
     */
    public Handler handler;
    public LinearLayout routeInfoLayout;
    public RelativeLayout photoLayout;
    public ViewPager photoPager;
    public GridView photoGrid;
    public CompassController compassController;
    public ProgressBar progressBar;
    public View progressLayout;
    /**
     * Camera target recorded by message 123. The zoom button prefers it over the live camera
     * target, and startReplay centres on it; it stays null until that message has run once.
     */
    public LatLng lastCenter;

    public AMap aMap = null;
    /**
     * Only its parity matters: onClick increments it and uses zoom 8 on odd counts and zoomLevel
     * on even ones.
     */
    public int zoomClickCount = 0;
    /**
     * Last camera zoom recorded by message 123; 15 is used by the zoom toggle until then.
     */
    public float zoomLevel = 15.0F;
    public RouteOverlay routeOverlay = null;
    /**
     * Five coloured pins in a fixed order, indexed in onMapLoaded by a marker's color value taken
     * modulo the array length.
     */
    public Bitmap[] markerBitmaps;
    public Bitmap photoMarkerBitmap;
    /**
     * One pin reused for every photo: moveToPhoto adds it on first use and only moves it
     * afterwards.
     */
    public Marker photoMarker = null;
    public Marker infoMarker;//显示信息窗口的标记

    public long routeId;
    /**
     * Index 0 is the route start time and index 1 the end, compared against location_time in
     * loadRouteData. The same array object is put into chartIntent in onCreate, and the edit
     * result overwrites its entries later.
     */
    public long [] routeTimeRange;
    public String routeName;
    public String routeDesc;
    public float totalDistance;
    public float averageSpeed;
    public float maxSpeed;
    public long duration;
    public TextView routeNameText;
    public TextView routeDescText;
    public String altitudeInfo;
    public TextView altitudeText;
    public Intent listIntent;
    public Intent chartIntent;
    /**
     * Points produced by the latest loadRouteData, in location_time order; the eraser and
     * startReplay both read this list.
     */
    public ArrayList<Location> locations;
    public TextView photoTimeText;
    /**
     * Take time of the photo now shown, kept so onCheckedChanged can rebuild the caption without
     * looking the photo up again.
     */
    public long photoTakeTime;
    public TextView photoIndexText;
    public int screenWidth, photoHeight;
    public int thumbSize, thumbHeight;
    public int photoPadding, itemWidth;
    /**
     * currentPhotoIndex is set to -1 by refreshPhotos and only becomes a valid index when the
     * pager reports a selected page.
     */
    public int photoCount, currentPhotoIndex;
    /**是否选择了照片**/
    public boolean [] selectedPhotos;
    /**
     * Camera photos inside the route window, as returned by AppUtils.queryCameraPhotos;
     * selectedPhotos holds one shared flag per entry at the same index.
     */
    public ArrayList<PhotoBean> photos;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public MoveSmoothAnimator animator;
    public DecimalFormat integerFormat;
    public DecimalFormat oneDecimalFormat;
    public DecimalFormat fiveDecimalFormat;

    /**
     * Whether the info panel shows its detail table; toggled by tapping llRouteInfo.
     */
    public boolean infoExpanded = true;
    /**
     * True while a replay animation runs; the chart, export and eraser menu items return at once
     * while it is set.
     */
    public boolean playing = false;
    /**
     * A colour or width of 0 means "use the preference", resolved by resolveLineColor and
     * resolveLineWidth; maxAccuracy is the largest accuracy value a location row may have and
     * still be loaded.
     */
    public int lineWidth, lineColor, maxAccuracy;
    /**
     * isImportedRoute is true when the stored route type is above 10000, which also switches
     * loadRouteData to the imported-location table.
     */
    public boolean recordingVideo, isImportedRoute;
    public Intent recordIntent;
    /**
     * Capture start time, used both for the timestamp in videoFileName and as DATE_TAKEN when the
     * video is added to MediaStore.
     */
    public long videoTime;
    public String videoFileName;
    public HorizontalScrollView smallPhotoScroll;
    public RouteDatabase database;
    /**
     * routeChanged makes back and home return result code 20. returnFromEditor makes the next
     * onResume skip refreshPhotos; it is set by result 132 and by configuration changes.
     */
    public boolean routeChanged, returnFromEditor, showLatLng;
    /**
     * Carry the format and conversion choice from result code 8 across the document picker until
     * its result 136 arrives.
     */
    public String exportType;
    public boolean exportWcs;
    public MyRouteBean myRoute;

    // For screenshots
    public int displayWidth, displayHeight;
    /**
     * These display values are also passed as extras to ScreenRecordService when recording starts.
     */
    public float screenDensity;

    public ImageButton replayButton;
    /**
     * Set by the first showProgress so later calls only change the message text.
     */
    public boolean progressShown = false;

    /**
     * Holds the activity through a WeakReference, so delayed messages waiting on the main looper
     * do not keep a finished activity reachable. Each case reads or writes the activity's public
     * fields directly; a message that arrives after collection is only logged.
     */
    public static class MainHandler extends Handler {
        public final WeakReference<MyRouteDetailActivity> activityRef;
        public MainHandler(Looper looper, MyRouteDetailActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<MyRouteDetailActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MyRouteDetailActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 119: {// 截图并打印
                        // Builds a PrintHelper that fits the image to the page and wraps it with
                        // the activity in the task that receives the screenshot.
                        PrintHelper printHelper = new PrintHelper(activity.context);
                        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        ScreenshotPrintTask printTask = new ScreenshotPrintTask(new RouteDetailHolder(activity, printHelper));
                        View[] noViews = new View[0];
                        Log.d("AllMyLocations", "screenCapture started---");
                        // An empty list of views for ScreenshotProvider to leave out, so the whole
                        // window is captured.
                        View[] ignoredViews = Arrays.copyOf(noViews, 0);
                        Activity hostActivity = (Activity) new WeakReference<>(activity).get();
                        // A finishing or destroyed activity cannot be captured, so the flow
                        // switches to an error Observable that delivers a RouteException to the
                        // same print task.
                        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                            hostActivity = null;
                        }
                        Observable<Bitmap> screenshotObservable;
                        if (hostActivity != null) {
                            ScreenshotProvider screenshotProvider = new ScreenshotProvider(hostActivity, ignoredViews);
                            // The capture is delivered on the main thread.
                            screenshotObservable = Observable.defer(screenshotProvider).observeOn(AndroidSchedulers.mainThread());
                        } else {
                            RouteException notRunning = new RouteException("Is your activity running?");
                            screenshotObservable = Observable.error(notRunning);
                        }
                        screenshotObservable.subscribe(printTask);
                        break;
                    }
                    // Posted by finishReplay one second after a replay ends while recording was
                    // on; it stops ScreenRecordService and clears the flag.
                    case 121:
                        Log.d("AllMyLocations", "AVA:stop video Recording.");
                        activity.stopService(activity.recordIntent);
                        activity.recordingVideo = false;
                        // When MyApp.isFirstRun is set, only the error snackbar is shown and the
                        // gallery step (message 122) is never posted.
                        if (MyApp.isFirstRun) {
                            activity.showSnackbar(activity.getString(R.string.message_error_video_recording));
                        } else {
                            activity.handler.sendEmptyMessageDelayed(122, 1000);
                        }
                        break;
                    case 122:
                        Log.d("AllMyLocations", "AVA:refresh gallery---");
                        // The recording is read from the external cache directory under
                        // videoFileName, the name passed to the service as the fname extra.
                        File movieFile = new File(activity.getExternalCacheDir(), activity.videoFileName);
                        // Below Android 10 the file is announced to the media scanner where it
                        // lies. From 10 on it is copied into a new MediaStore video entry instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//For Android 9 and below
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(movieFile)));
                            Log.d("AllMyLocations", "AVA:refresh gallery finished.");
                        } else {//Save to MediaStore for Android 10 and above
                            ContentValues values=new ContentValues();
                            ContentResolver resolver = activity.getContentResolver();
                            //insert all meta data
                            values.put(MediaStore.Images.Media.TITLE, activity.videoFileName);
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, activity.videoFileName);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "video/mpeg");
                            values.put(MediaStore.Images.Media.DATE_TAKEN, activity.videoTime);
                            // The entry is created as pending so it stays hidden while bytes are
                            // copied; it is only made visible by the update after a successful
                            // copy.
                            values.put(MediaStore.Images.Media.IS_PENDING, true);
                            //this will create a new video entry
                            Uri galleryUri;
                            galleryUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            if (galleryUri != null){
                                try {
                                    // copyFile closes the output stream itself and returns false
                                    // on any read or write error, in which case the entry is left
                                    // pending.
                                    if(activity.copyFile(movieFile,resolver.openOutputStream(galleryUri))){
                                        values.put(MediaStore.Images.Media.IS_PENDING, false);
                                        //has to be called here again
                                        resolver.update(galleryUri, values, null, null);
                                    }
                                    Log.d("AllMyLocations", "AVA:refresh gallery finished.");
                                } catch (Exception e) {
                                    Log.e("AllMyLocations", "Uri update Exception:", e);
                                    //Delete the entry since we failed
                                    resolver.delete(galleryUri, null, null);
                                }
                            } else {
                                Log.d("AllMyLocations", "AVA:refresh gallery failed.");
                            }
                        }
                        // The finished message is shown in both branches, including when the
                        // insert returned null.
                        activity.showSnackbarRes(R.string.message_video_finished);
                        break;
                    // Posted one second after each loadRouteData; stores the camera zoom and
                    // target then in use, for the zoom button and for replay.
                    case 123:
                        if (activity.aMap != null) {
                            activity.zoomLevel = activity.aMap.getCameraPosition().zoom;
                            activity.lastCenter = activity.aMap.getCameraPosition().target;
                        }
                        break;
                    // Message 124 only finishes the progress bar; the panel stays until tapped.
                    case 124:
                        activity.hideProgress();
                        break;
                    // Messages 198 and 199 only show a short snackbar for a bad response or a
                    // network error.
                    case 198:
                        activity.showSnackbarRes(R.string.error_parsing_response);
                        break;
                    case 199:
                        activity.showSnackbarRes(R.string.hint_network_error);
                        break;
                    default:
                        Log.d("AllMyLocations", "Unhandled message: " + msg.what);
                        break;
                }
            } else {
                Log.e("AllMyLocations", "MRDA: WeakReference is GCed====");
            }
        }
    }

    /**
     * Inflates the layout, binds views and listeners, and starts the MapView. It then loads the
     * route from MyApp.currentRoute, finishing at once when there is none or its id is -1. Next it
     * builds the intents used by the menu, measures the screen for the photo views, loads the
     * photos in the route window and stores their count in the route row. The route itself is only
     * drawn later, from onMapLoaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AllMyLocations", "MRDA: onCreate---");
        setContentView(R.layout.activity_myroute_detail);
        // Status bar colouring needs Lollipop or later; older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //先清除原窗口Flags中的Flag_WINDOW_TRANSLUCENT_STATUS值
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        activity = this;
        resources = getResources();
        contentResolver = getContentResolver();
        inflater = getLayoutInflater();
        // Created before any code below can post delayed messages.
        handler = new MainHandler(getMainLooper(),this);
        database = MyApp.db;
        smallPhotoScroll = findViewById(R.id.hsvSmallPhoto);
        routeInfoLayout = findViewById(R.id.llRouteInfo);
        photoLayout = findViewById(R.id.rlPhotos);
        photoLayout.setVisibility(View.GONE);
        photoIndexText = findViewById(R.id.tvPhotoIndex);
        photoTimeText = findViewById(R.id.tvPhotoTime);
        photoPager = findViewById(R.id.vpPhoto);
        photoGrid = findViewById(R.id.gvPhoto);
        altitudeText = findViewById(R.id.tvRouteAltitude);
        routeNameText = findViewById(R.id.tvRouteName);
        routeDescText = findViewById(R.id.tvRouteDesc);
        replayButton = findViewById(R.id.btnReplay);

        // Starts outside eraser mode, with the normal buttons visible and the eraser frame hidden.
        setRubberMode(false);
        findViewById(R.id.ivAcceptRubber).setOnClickListener(this);
        findViewById(R.id.ivCancelRubber).setOnClickListener(this);
        routeInfoLayout.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        findViewById(R.id.ibSatellite).setOnClickListener(this);
        findViewById(R.id.ibZoom).setOnClickListener(this);
        findViewById(R.id.btnSwitch).setOnClickListener(this);
        ((CheckBox)findViewById(R.id.cbxShare)).setOnCheckedChangeListener(this);
        // The share checkbox gets its listener but is hidden here, so onCheckedChanged only runs
        // if some other code shows it.
        findViewById(R.id.cbxShare).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressLayout = findViewById(R.id.flProgress);
        progressLayout.setVisibility(View.GONE);

        // Selecting a page updates the index and time labels, then moves the photo pin and the
        // camera to where that photo was taken.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPhotoIndex = i;
                updatePhotoInfo();
                moveToPhoto();
            }
        };
        photoPager.addOnPageChangeListener(pageChangeListener);

        MapView mapView =  findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded; onPause, onResume and onDestroy below do
        // the same for the later stages.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // With no map object, no load callback is registered, so onMapLoaded never draws the
        // route.
        if (aMap != null) {
            aMap.setOnMapLoadedListener(this);
        }
        //设置自定义指南针
        compassController = new CompassController(this, aMap, R.id.ivCompass);
        compassController.animateVisibility(View.GONE);

        //Check the current route
        myRoute = MyApp.currentRoute;
        // A missing route or an id of -1 ends the screen before any route field is read.
        if (myRoute == null || myRoute.getLid() == -1) {// no valid route
            finish();
            return;
        }
        routeId = myRoute.getLid();
        if (routeId == -1) {// no valid route
            finish();
            return;
        }
        // Route types above 10000 mark imported routes; for example 10003 is imported and 3 is
        // not.
        isImportedRoute= myRoute.getRouteType() > 10000;// 导入的路线
        markerBitmaps = new Bitmap[] {
                BitmapFactory.decodeResource(resources, R.drawable.red_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.green_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.blue_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.orange_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.cyan_marker_86)
        };
        photoMarkerBitmap = BitmapFactory.decodeResource(resources, R.drawable.red_marker_96);
        // Used for altitudes ("##0"), speeds ("##0.0") and coordinates in marker snippets
        // ("##0.00000").
        integerFormat = new DecimalFormat("##0");
        oneDecimalFormat = new DecimalFormat("##0.0");
        fiveDecimalFormat = new DecimalFormat("##0.00000");
        // Allocated before loadRouteInfo, which writes the start and end into it.
        routeTimeRange = new long[2];
        loadRouteInfo();
        recordIntent = new Intent(this, ScreenRecordService.class);
        listIntent = new Intent(context, LongPressRouteListActivity.class);
        listIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
        listIntent.putExtra("com.privilia.android.allmylocations.routeName", routeName);
        listIntent.putExtra("com.privilia.android.allmylocations.routeDesc", routeDesc);
        // Passes the type without the import offset, for example 10003 % 10000 = 3; a plain type
        // such as 3 passes unchanged.
        listIntent.putExtra("com.privilia.android.allmylocations.routeType", myRoute.getRouteType() % 10000);
        chartIntent = new Intent(context, SpeedAltitudeChartActivity.class);
        chartIntent.putExtra("com.privilia.android.allmylocations.routeTime", routeTimeRange);
        chartIntent.putExtra("com.privilia.android.allmylocations.routeName", routeName);
        chartIntent.putExtra("com.privilia.android.allmylocations.avgSpeed", averageSpeed);
        returnFromEditor = false;
        routeChanged = false;
        lineColor = myRoute.getColor();
        lineWidth = myRoute.getWidth();
        maxAccuracy = myRoute.getMaxAccuray();
        // Whether marker snippets also show latitude and longitude, read once here.
        showLatLng = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_SHOW_LATITUDE_LONGITUDE", false);

        //照片墙的宽度尺寸
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        screenDensity = density;
        displayWidth = width;
        displayHeight = height;
        screenWidth = width;
        // Screen height minus 50dp and 24dp of bars; for example 1920 px at density 2 gives 1920 -
        // 100 - 48 = 1772 px for the photo pager.
        photoHeight = height - (int)(50 * density) - (int)(24 * density);
        // Two ninths of the screen width, multiplied before dividing: 1080 px gives 2160 / 9 = 240
        // px square thumbnails.
        thumbSize = screenWidth * 2/9;
        thumbHeight = thumbSize;
        photoPadding = (int)(12 * density);

        // Loading the photos first gives photoCount, which is then written to the photos column so
        // the route row matches what the device holds now.
        loadPhotos(routeTimeRange[0],routeTimeRange[1]);
        // update photo info
        ContentValues photoValues = new ContentValues();
        photoValues.put("photos", photoCount);
        try {
            RouteDatabase.db.update("tRoute", photoValues, "_id=" + routeId, null);
        } catch (SQLException e) {
            Log.e("AllMyLocations", "SQLException when set photos in ROUTE_TABLE", e);
        }
        // The thumbnail strip is only shown when the route window contains at least one photo.
        if (photos != null && photoCount > 0) {
            smallPhotoScroll.setVisibility(View.VISIBLE);
            //set the width for the photo gird
            int space = (int)(6 * screenDensity);
            // Each cell is the thumbnail plus 6dp of spacing; at density 2 and a 240 px thumbnail
            // that is 252 px, so 5 photos make the grid 1260 px wide.
            itemWidth = thumbSize + space;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (thumbSize + space) * photoCount, thumbHeight + photoPadding);
            if (photoCount <= 4) {////当少于4个时把该空间居中
                FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL);
                findViewById(R.id.llSmallPhoto).setLayoutParams(params0);
            }
            photoGrid.setLayoutParams(params);
            photoGrid.setColumnWidth(thumbSize);
            photoGrid.setHorizontalSpacing(space);
            photoGrid.setStretchMode(GridView.NO_STRETCH);
            // One column per photo lays all thumbnails in a single row that the
            // HorizontalScrollView scrolls.
            photoGrid.setNumColumns(photoCount);
            photoGrid.setSelector(new ColorDrawable(Color.GRAY));
            // Both listeners are given this activity so they can reach its photo fields and views.
            photoGrid.setOnItemClickListener(new RouteItemClickListener2(this));
            smallPhotoScroll.setOnTouchListener(new RoutePageScrollListener(this));
            //--Prefetch the first photo
            RequestCreator imageRequest = Picasso.get().load(new File(photos.get(0).getPath()));
            imageRequest.resize(screenWidth, photoHeight);
            imageRequest.centerInside();
            imageRequest.fetch();
        } else {
            smallPhotoScroll.setVisibility(View.GONE);
        }
    }

    /**
     * For imported routes (type above 10000) the eraser and adjust items are disabled, since both
     * edit recorded locations.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_route_detail, menu);
        ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);//设置Menu上Icon可见
        MenuItem miRubber = menu.findItem((R.id.miRubber));
        MenuItem miAdjust = menu.findItem((R.id.miAdjust));
        if (myRoute.getRouteType() > 10000) {//导入的路线
            miRubber.setEnabled(false);
            miAdjust.setEnabled(false);
        }
        return true;
    }

    /**
     * Several items are gated by AppUtils.isDeadlinePassed and show the unlock snackbar instead.
     * The list-based actions reuse listIntent with a different action_type extra and request code
     * 132, so the last put value decides what that screen does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns 20 when the route was reloaded or changed during this visit so the caller
            // can refresh; otherwise RESULT_OK.
            setResult(routeChanged? 20 : RESULT_OK);
            finish();
            return true;
        } else if (id == R.id.miShare) {
            // Opens the share screen by class name, passing the route's srid and name.
            Intent intent = new Intent().setClassName(activity, "com.privilia.android.allmylocations.routelist.RouteShareActivity");
            intent.putExtra("com.privilia.android.allmylocations.routeSrid", myRoute.getSrid());
            intent.putExtra("com.privilia.android.allmylocations.routeName", myRoute.getRouteName());
            startActivity(intent);
            return true;
        } else if(id == R.id.miFollow) {
            if (AppUtils.isDeadlinePassed(context)) {
                showExpiredHint();
            } else {
                // Marks the route as selected both on the in-memory bean and in the database, so
                // the two agree without a reload.
                myRoute.setSelected(true);
                database.updateRouteSelected(routeId, true);
            }
            return true;
        } else if(id == R.id.miEdit) {//重命名
            if (AppUtils.isDeadlinePassed(context)) {
                showExpiredHint();
            } else {
                listIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", "edit");
                startActivityForResult(listIntent, 132);
            }
            return true;
        }  else if(id == R.id.miDelete) {
            listIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", "delete");
            startActivityForResult(listIntent, 132);
            return true;
        } else if (id == R.id.miAdjust) {//轨迹校正
            listIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", "adjust");
            startActivityForResult(listIntent, 132);
            return true;
        } else if (id == R.id.miReplayAnimation) {//回放动画
            return true;
        } else if(id == R.id.miSpeedChart) {//速度图表
            if (playing) {
                return true;
            }
            setRubberMode(false);
            // Unlike follow and edit, the chart and export items are blocked only when the
            // deadline has passed and the current time is also after AppUtils.START_DATE_MILLIS.
            if (AppUtils.isDeadlinePassed(context) && System.currentTimeMillis() > AppUtils.START_DATE_MILLIS) {
                showExpiredHint();
            } else {
                // Replaces the routeName extra set in onCreate with the altitude summary built by
                // loadRouteData; it stays null when the route has no altitude data.
                chartIntent.putExtra("com.privilia.android.allmylocations.routeName", altitudeInfo);
                startActivity(chartIntent);
            }
            return true;
        } else if(id == R.id.miExport) {//导出轨迹
            if (playing) {
                return true;
            }
            setRubberMode(false);
            if (AppUtils.isDeadlinePassed(context) && System.currentTimeMillis() > AppUtils.START_DATE_MILLIS) {
                showExpiredHint();
            } else {//统计并缓存已分享的照片数
                long startTime = myRoute.getStartTime();
                long endTime = myRoute.getEndTime();
                String[] projection = {"_id", "_data"};
                // Counts camera photos taken inside [start, end) of the route and checks each
                // against the shared-photo table. The total is left in MyApp.selectedPhotoCount
                // before the export options open.
                String selection = " datetaken >= " + startTime + " and datetaken < " + endTime
                        + " and bucket_display_name='Camera' ";
                // A null cursor leaves the shared count at 0, and the export options still open.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        selection, null, " datetaken ASC");
                int sharedCount = 0;
                if (cursor != null) {
                    int dataColumn = cursor.getColumnIndexOrThrow("_data");
                    while (cursor.moveToNext()) {
                        if (database.isPhotoShared(cursor.getString(dataColumn))) {
                            sharedCount++;
                        }
                    }
                    cursor.close();
                }
                MyApp.selectedPhotoCount = sharedCount;
                listIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", "export");
                startActivityForResult(listIntent, 132);
            }
            return true;
        } else if (item.getItemId() == R.id.miPrint) {//打印
            setRubberMode(false);
            // Posted with a 500 ms delay after leaving eraser mode, so the capture runs on a later
            // main-loop pass than the visibility changes.
            handler.sendEmptyMessageDelayed(119, 500);
            return true;
        } else if(id == R.id.miRubber) {//橡皮擦功能
            if (playing) {
                return true;
            }
            if (AppUtils.isDeadlinePassed(this)) {
                showExpiredHint();
            } else if (routeOverlay == null || routeOverlay.getPointCount() <1) {
                showSnackbar(getString(R.string.message_no_locations));
            } else {
                if (compassController.currentAngle != 0) {//旋转地图为正北向
                    compassController.aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
                }
                // With bearing 0 and no rotation or tilt, the rectangular eraser frame matches a
                // latitude/longitude box, which the accept handler relies on. Cancel turns both
                // gestures back on.
                aMap.getUiSettings().setRotateGesturesEnabled(false);
                aMap.getUiSettings().setTiltGesturesEnabled(false);
                setRubberMode(true);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Configures the map controls, sets a fixed starting camera and registers the marker, info
     * window, map click and camera listeners. It then adds the route's saved markers, creates the
     * overlay and loads and draws the locations. A null map ends the activity.
     */
    @Override
    public void onMapLoaded() {
        if (aMap != null) {
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setCompassEnabled(false);//自定义
            compassController.animateVisibility(View.VISIBLE);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setScrollGesturesEnabled(true);//允许地图拖动
            uiSettings.setZoomGesturesEnabled(true);//双指捏合缩放
            uiSettings.setScaleControlsEnabled(true);
            // A fixed wide view at zoom 3 is shown until the route drawing moves the camera.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.066, 109.731), 3));
            applyMapType();
            aMap.setOnMarkerClickListener(new MarkerClickListener(this));//标注点击事件
            aMap.setOnInfoWindowClickListener(InfoWindowClickIgnorer.INSTANCE);
            aMap.setOnMapClickListener(new MapClickListener(this));
            // Camera changes go to RouteCameraListener, which is given this activity.
            aMap.setOnCameraChangeListener(new RouteCameraListener(this));
            // 加载路线的标记
            if (routeTimeRange != null) {
                // Saved markers are loaded by the same start and end times that bound the route.
                ArrayList<MarkerBean> stops = database.loadMarkers(routeTimeRange[0], routeTimeRange[1]);
                Log.d("AllMyLocations", "Marker count:" + stops.size());
                for (MarkerBean info : stops) {
                    double latitude = info.getLatitude();
                    double longitdue = info.getLongitude();
                    int markerColor = info.getColor();
                    String title = info.getTitle();
                    long makeTime = info.getMakeTime();
                    // Negative colours fall back to the red pin; others wrap, for example 7 % 5 =
                    // 2 picks the blue pin.
                    if (markerColor < 0) {
                        markerColor = 0;
                    } else  {
                        markerColor = markerColor % markerBitmaps.length;
                    }
                    aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(latitude, longitdue))
                            .icon(BitmapDescriptorFactory.fromBitmap(markerBitmaps[markerColor]))
                            .title(title)
                            .snippet(AppUtils.formatTimestamp(makeTime, 16)
                                    + AppUtils.formatLatLing(fiveDecimalFormat, latitude, longitdue, showLatLng)));
                }
                // The overlay has to exist first, because loadRouteData hands it the locations and
                // draws with it.
                createRouteOverlay();
                loadRouteData(true);
            }
        } else {
            // Without a map object the screen cannot work, so it shows the message and finishes.
            Log.e("AllMyLocations", "AMAP = null, app will exit---");
            showSnackbar("Please upgrade AMAP first, then try once more.");
            finish();
        }
    }

    /**
     * Handles three request codes: 12 for the screen capture grant before a replay, 136 for the
     * document the user chose to export into, and 132 for answers from LongPressRouteListActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("AllMyLocations", "MRDA:onActivityResult---");
        if (requestCode == 12) {
            // On RESULT_OK the grant's result code and data, the screen size and the density go to
            // ScreenRecordService. The replay starts whether or not recording was granted.
            if (resultCode == RESULT_OK) {
                recordIntent.putExtra("code", resultCode);
                recordIntent.putExtra("processing/data", data);
                recordIntent.putExtra("audio", false);
                recordIntent.putExtra("width", displayWidth);
                recordIntent.putExtra("height",displayHeight);
                // Converts the density scale to dpi using the default of 160, for example 2.0
                // gives 320.
                recordIntent.putExtra("density", (int) (screenDensity * DisplayMetrics.DENSITY_DEFAULT));
                recordIntent.putExtra("quality", true);
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                videoTime = System.currentTimeMillis();
                // The file name is the PREF_ROUTE_NAME preference, or "mylocations" when it is
                // empty, followed by a 14-digit yyyyMMddHHmmss stamp of videoTime.
                String timeStamp = df.format(new Date(videoTime)).replace(" ", "");
                videoFileName = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_ROUTE_NAME", "");
                if ("".equals(videoFileName)) {
                    videoFileName = "mylocations";
                }
                videoFileName = videoFileName + timeStamp;
                recordIntent.putExtra("fname", videoFileName);
                Log.d("AllMyLocations", "AVA:start video Recording...");
                recordingVideo = true;
                startService(recordIntent);
            }
            startReplay();
        } else if (requestCode == 136 && resultCode == RESULT_OK) {//保存导出文件
            if (data != null) {
                Uri uri = data.getData();
                // The path is only used in progress and log messages; the output itself is opened
                // from the uri.
                String path = UriUtils.getFilePath(context, uri);
                Log.d("AllMyLocations", "export uri:" + uri.toString());
                // GPX is written inline: XML header and metadata, one track with a single segment
                // of points, then the route's markers as waypoints.
                if ("GPX".equals(exportType)) {
                    MobclickAgent.onEvent(context, "ExportGpxToLocal");
                    // ImportLog keeps its state in static fields, set here so its progress
                    // messages go to this activity and start from the output path.
                    ImportLog.verbose = exportWcs;
                    RouteDatabase gpxDatabase = database;
                    ImportLog.activity = this;
                    ImportLog.lastText = path;
                    OutputStream stream;
                    try {
                        // If the stream cannot be opened the error is logged through ImportLog and
                        // nothing is written.
                        stream = getContentResolver().openOutputStream(uri);
                    } catch (FileNotFoundException e) {
                        ImportLog.logMessage(ImportLog.activity.getString(R.string.can_not_create_file) + e);
                        e.printStackTrace();
                        return;
                    }
                    Activity gpxActivity = ImportLog.activity;
                    ImportLog.logMessage(ImportLog.lastText + "\n write locations---");
                    // Times and accuracy come from MyApp.currentRoute, the same bean this activity
                    // holds as myRoute.
                    long startTime = MyApp.currentRoute.getStartTime();
                    long endTime = MyApp.currentRoute.getEndTime();
                    ArrayList<Location> gpxLocations = gpxDatabase.loadLocations(startTime, endTime,
                            MyApp.currentRoute.getMaxAccuray());
                    String gpxName = MyApp.currentRoute.getRouteName();
                    String gpxDesc = MyApp.currentRoute.getRouteDesc();
                    int gpxType = MyApp.currentRoute.getRouteType();
                    GpxFormatter formatter = new GpxFormatter(gpxActivity);
                    formatter.transformOffsets = ImportLog.verbose;
                    formatter.writer = new PrintWriter(stream);
                    formatter.writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                    formatter.writer.println("<gpx");
                    formatter.writer.println("version=\"1.1\"");
                    formatter.writer.println("creator=\"Created by \u6211\u7684\u8db3\u8ff9 MyLocations (https://mylocations.example) from Sam Rivers \"");
                    formatter.writer.println("xmlns=\"http://www.topografix.com/GPX/1/1\"");
                    formatter.writer.println("xmlns:topografix=\"http://www.topografix.com/GPX/Private/TopoGrafix/0/1\"");
                    formatter.writer.println("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
                    formatter.writer.println("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.topografix.com/GPX/Private/TopoGrafix/0/1 http://www.topografix.com/GPX/Private/TopoGrafix/0/1/topografix.xsd\">");
                    formatter.writer.println("<metadata>");
                    // Name and description pass through escapeXmlText, so characters such as < and
                    // & in user text cannot break the XML.
                    formatter.writer.println("<name>" + escapeXmlText(gpxName) + "</name>");
                    formatter.writer.println("<desc>" + escapeXmlText(gpxDesc) + "</desc>");
                    formatter.writer.println("</metadata>");
                    String typeText = String.valueOf(gpxType);
                    if (formatter.writer != null) {
                        formatter.writer.println("<trk>");
                        formatter.writer.println("<name>" + escapeXmlText(gpxName) + "</name>");
                        formatter.writer.println("<desc>" + escapeXmlText(gpxDesc) + "</desc>");
                        // The type is written as stored, so an imported route keeps its value
                        // above 10000.
                        formatter.writer.println("<type>" + typeText + "</type>");
                        formatter.writer.println("<extensions><topografix:color>3A73E2</topografix:color></extensions>");
                    }
                    formatter.writer.println("<trkseg>");
                    // Each point becomes one trkpt with formatted coordinates, elevation and a UTC
                    // time built from the location's millisecond time.
                    for (int i = 0; i < gpxLocations.size(); i++) {
                        Location location = gpxLocations.get(i);
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        double altitude = location.getAltitude();
                        location.getSpeed();
                        location.getBearing();
                        long time = location.getTime();
                        if (formatter.writer != null) {
                            formatter.writer.println("<trkpt " + formatter.formatLatLon(latitude, longitude) + ">");
                            formatter.writer.println("<ele>" + GpxFormatter.decimalFormat.format(altitude) + "</ele>");
                            formatter.writer.println("<time>" + GpxFormatter.utcMillisFormat.format(Long.valueOf(time)) + "</time>");
                            formatter.writer.println("</trkpt>");
                        }
                    }
                    formatter.writer.println("</trkseg>");
                    if (formatter.writer != null) {
                        formatter.writer.println("</trk>");
                    }
                    ImportLog.logMessage(ImportLog.lastText + "\n write markers---");
                    // Waypoints come after the closed track, one per saved marker in the route
                    // window, with the marker colour written as a decimal integer.
                    ArrayList<MarkerBean> gpxMarkers = gpxDatabase.loadMarkers(startTime, endTime);
                    for (int i = 0; i < gpxMarkers.size(); i++) {
                        MarkerBean bean = gpxMarkers.get(i);
                        double latitude = bean.getLatitude();
                        double longitude = bean.getLongitude();
                        long makeTime = bean.getMakeTime();
                        String title = bean.getTitle();
                        int color = bean.getColor();
                        if (formatter.writer != null) {
                            formatter.writer.println("<wpt " + formatter.formatLatLon(latitude, longitude) + ">");
                            formatter.writer.println("<time>" + XmlUtils.formatTime(makeTime) + "</time>");
                            formatter.writer.println("<name>" + escapeXmlText(title) + "</name>");
                            formatter.writer.println("<extensions><topografix:color>" + String.valueOf(color)
                                    + "</topografix:color></extensions>");
                            formatter.writer.println("</wpt>");
                        }
                    }
                    if (formatter.writer != null) {
                        formatter.writer.println("</gpx>");
                    }
                    if (formatter.writer != null) {
                        // Closing the PrintWriter flushes the buffered text into the document
                        // stream; the field is then cleared.
                        formatter.writer.close();
                        formatter.writer = null;
                    }
                    ImportLog.logMessage(ImportLog.lastText == null ? "Finished" : ImportLog.lastText + "\n Finished");
                    Activity finishedActivity = ImportLog.activity;
                    // The progress bar is finished only when ImportLog's activity is this screen
                    // type.
                    if (finishedActivity instanceof MyRouteDetailActivity) {
                        ((MyRouteDetailActivity) finishedActivity).hideProgress();
                    }
                } else if ("KML".equals(exportType)) {
                    // KmlRouteWriter builds the whole document in writeDocument; the writer is
                    // closed and cleared here afterwards.
                    MobclickAgent.onEvent(context, "ExportKmlToLocal");
                    KmlRouteWriter writer = new KmlRouteWriter(this, database, uri, path);
                    writer.convertCoords = exportWcs;
                    writer.writeDocument();
                    PrintWriter printWriter = writer.writer;
                    if (printWriter != null) {
                        printWriter.close();
                        writer.writer = null;
                    }
                } else if ("KMZ".equals(exportType)) {
                    // KMZ output runs as a task on a new single-thread executor, so the write
                    // happens off the main thread; the task's own code reports its end.
                    MobclickAgent.onEvent(context, "ExportKmzToLocal");
                    KmzWriter writer = new KmzWriter(activity, database, uri);
                    writer.convertCoords = exportWcs;
                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
                    ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 1,
                            0L, TimeUnit.MILLISECONDS, queue);
                    writer.new WriteKmzTask().executeOnExecutor(executorService, new String[]{});
                } else if ("CSV".equals(exportType)) {
                    // CSV is written inline: a short name and description header, a marker table
                    // when markers exist, then a location table when points exist.
                    MobclickAgent.onEvent(context, "ExportCsvToLocal");
                    RouteExporter exporter = new RouteExporter(this, database,uri, path);
                    exporter.convertCoords = exportWcs;
                    Log.d("AllMyLocations", "Begin to write csv file:" + exporter.routeName);
                    exporter.showMessage(exporter.outputName + "\nwrite header---");
                    String csvName = exporter.routeName;
                    String csvDesc = exporter.routeDesc;
                    PrintWriter headerWriter = exporter.writer;
                    if (headerWriter != null) {
                        headerWriter.println("name: " + csvName);
                        exporter.writer.println("description: " + csvDesc);
                        exporter.writer.println("author: \u6211\u7684\u8db3\u8ff9 MyLocations (https://mylocations.example) from Sam Rivers ");
                        exporter.writer.println("");
                    }
                    exporter.showMessage(exporter.outputName + "\nwrite markers---");
                    ArrayList<MarkerBean> csvMarkers = exporter.database.loadMarkers(exporter.startTime, exporter.endTime);
                    if (csvMarkers.size() > 0) {
                        // The counter is incremented before each row is printed, so marker rows
                        // are numbered from 1.
                        exporter.writer.println("Marker,Time,Latitude,Longitude,Name");
                        int index = 0;
                        while (index < csvMarkers.size()) {
                            MarkerBean bean = csvMarkers.get(index);
                            double[] coords = {bean.getLatitude(), bean.getLongitude()};
                            // With convertCoords on, each pair passes through CoordinateConverter
                            // before printing; otherwise the stored values are written.
                            if (exporter.convertCoords) {
                                coords = geo.tools.CoordinateConverter.transformCoordinates(bean.getLatitude(), bean.getLongitude());
                            }
                            PrintWriter lineWriter = exporter.writer;
                            index++;
                            lineWriter.println(index + "," + XmlUtils.formatTime(bean.getMakeTime()) + "," + coords[0] + ","
                                    + coords[1] + "," + bean.getTitle());
                        }
                        exporter.writer.println("");
                    }
                    exporter.showMessage(exporter.outputName + "\nwrite locations---");
                    ArrayList<Location> csvLocations = exporter.database.loadLocations(exporter.startTime, exporter.endTime,
                            MyApp.currentRoute.getMaxAccuray());
                    int size = csvLocations.size();
                    if (size > 0) {
                        // Columns match the values printed below: index, time, latitude,
                        // longitude, altitude, accuracy in metres, speed in m/s and bearing.
                        exporter.writer.println("Location,Time,Latitude,Longitude,Altitude,Accuracy(m),Speed(m/s),Bearing");
                        int index = 0;
                        while (index < size) {
                            Location location = csvLocations.get(index);
                            double[] coords = {location.getLatitude(), location.getLongitude()};
                            if (exporter.convertCoords) {
                                coords = geo.tools.CoordinateConverter.transformCoordinates(location.getLatitude(), location.getLongitude());
                            }
                            PrintWriter lineWriter = exporter.writer;
                            index++;
                            // Altitude is cast to float before printing, so it is printed with
                            // float precision.
                            lineWriter.println(index + "," + XmlUtils.formatTime(location.getTime()) + "," + coords[0] + ","
                                    + coords[1] + "," + (float) location.getAltitude() + "," + location.getAccuracy() + ","
                                    + location.getSpeed() + "," + location.getBearing());
                        }
                        exporter.writer.println("");
                    }
                    Log.d("AllMyLocations", "End writing---");
                    String csvMessage = exporter.outputName;
                    exporter.showMessage(csvMessage == null ? "Finished." : csvMessage);
                    Activity exportActivity = exporter.activity;
                    // The MainActivity branch does nothing; only this screen has its progress bar
                    // finished.
                    if (exportActivity instanceof MyRouteDetailActivity) {
                        ((MyRouteDetailActivity) exportActivity).hideProgress();
                    } else if (exportActivity instanceof MainActivity) {
                    }
                    // Closed last, after the final message, which flushes the text into the chosen
                    // document.
                    PrintWriter csvWriter = exporter.writer;
                    if (csvWriter != null) {
                        csvWriter.close();
                        exporter.writer = null;
                    }
                }
            }
        } else if (requestCode == 132) {
            // The bundle is null when no data came back; cases 8, 4 and 9 read from it.
            Bundle bundle = data != null? data.getExtras() : null;
            returnFromEditor = true;
            switch (resultCode) {
                // Result 3 deletes the route row and every marker inside its time range, then
                // returns 20 so the caller refreshes, and closes.
                case 3:
                    int count = database.deleteRoute(routeId);
                    int count2 = database.deleteMarkersInTimeRange(routeTimeRange[0], routeTimeRange[1]);
                    if (count > 0) {
                        showSnackbar(getString(R.string.hint_route_deleted, routeName));
                        Log.d("AllMyLocations", "route(" + routeName + ") is deleted,  " + count2 + " markers deleted.");
                    }
                    setResult(20);
                    finish();
                    break;
                case 8: {
                    // The chosen format and destination are kept in fields until the document
                    // picker returns with code 136.
                    exportType = bundle.getString("com.privilia.android.allmylocations.exportType");
                    // exportWcs is true only for the one destination value compared here; the
                    // writers use it as their coordinate conversion switch.
                    exportWcs = "GOOGLEDRIVE".equals(bundle.getString("com.privilia.android.allmylocations.exportTo"));
                    Log.d("AllMyLocations", "export type:" + exportType + ", wcs:" + exportWcs);
                    Date date = new Date(routeTimeRange[0]);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "_yyyyMMddHHmmss", Locale.getDefault());
                    // Suggested name is the sanitised route name plus "_" and the start time as
                    // yyyyMMddHHmmss, for example Hike_<14 digits>.gpx.
                    String suggestName = XmlUtils.sanitizeName( routeName ) + simpleDateFormat.format(date);
                    if ("GPX".equals(exportType)) {
                        suggestName += ".gpx";
                    } else if ("KML".equals(exportType)) {
                        suggestName += ".kml";
                    } else if ("KMZ".equals(exportType)) {
                        suggestName += ".kmz";
                    } else if ("CSV".equals(exportType)) {
                        suggestName += ".csv";
                    }
                    Intent intent = new Intent( Intent.ACTION_CREATE_DOCUMENT );
                    intent.addCategory( Intent.CATEGORY_OPENABLE );
                    intent.setType( "*/*" );
                    intent.putExtra(Intent.EXTRA_TITLE, suggestName );
                    // The initial folder hint is only supported from API 26.
                    if( Build.VERSION.SDK_INT >= 26 ) {
                        intent.putExtra( DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/storage/emulated/0/Download"));
                    }
                    // The picker's answer comes back through the 136 branch above.
                    startActivityForResult( intent, 136 );
                    break;
                }
                case 4: {//重命名
                    String routeName1 = bundle.getString("com.privilia.android.allmylocations.routeName");
                    String routeDesc1 = bundle.getString("com.privilia.android.allmylocations.routeDesc");
                    int routeType2 = bundle.getInt("com.privilia.android.allmylocations.routeType");
                    long start0 = bundle.getLong("com.privilia.android.allmylocations.routeStart");
                    long end0 = bundle.getLong("com.privilia.android.allmylocations.routeEnd");
                    lineColor = bundle.getInt("com.privilia.android.allmylocations.routeColor");
                    lineWidth = bundle.getInt("com.privilia.android.allmylocations.routeWidth");
                    maxAccuracy = bundle.getInt("com.privilia.android.allmylocations.routeAccuracy");
                    boolean setAsDefault = bundle.getBoolean("com.privilia.android.allmylocations.setAsDefault");
                    // Preferences get the type before the import offset is added back below, so
                    // they hold the plain form.
                    if (setAsDefault) {
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PREF_ROUTE_TYPE", routeType2).apply();
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PREF_ROUTE_LINE_COLOR", lineColor).apply();
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PREF_ROUTE_LINE_WIDTH", lineWidth).apply();
                    }
                    // Restores the import marker the list screen removed, for example 3 becomes
                    // 10003.
                    if (isImportedRoute) {
                        routeType2 += 10000;
                    }
                    if ("".equals(routeName1)) {
                        showSnackbarRes(R.string.hint_routename_cannot_empty);
                        Log.d("AllMyLocations", "route name is empty, cannot rename.");
                    } else if (duration < 3000) {//如果时长小于3000毫秒，就不重新计算轨迹起止时间
                        ContentValues values = new ContentValues();
                        values.put("routeName", routeName1);
                        values.put("routeDesc", routeDesc1);
                        values.put("routeType", routeType2);
                        values.put("color", lineColor);
                        values.put("width", lineWidth);
                        RouteDatabase.db.update("tRoute", values, "_id=" + routeId, null);
                        showSnackbar("Only route name and desc can be edited to such route.");
                        //更新全局变量
                        myRoute.setRouteName(routeName1);
                        myRoute.setRouteDesc(routeDesc1);
                        myRoute.setRouteType(routeType2);
                        myRoute.setColor(lineColor);
                        myRoute.setWidth(lineWidth);
                        loadRouteInfo();// 新轨迹信息
                    } else {
                        // For a longer route the photo count, distance and top speed are
                        // recomputed for the new window; imported routes pass their id so the
                        // imported locations are used.
                        int photos = AppUtils.countCameraPhotos(contentResolver, start0, end0);
                        float [] result = database.getRouteDistanceAndSpeed(start0, end0, maxAccuracy, isImportedRoute? myRoute.getLid() : -1);
                        totalDistance = result[0];
                        maxSpeed = result[1];
                        long time = end0 - start0;
                        // Distance times 3600 over milliseconds; for example 10000 over 3,600,000
                        // gives 10, matching the km/h label that refreshRouteInfo shows.
                        averageSpeed = totalDistance * 3600 / time;
                        myRoute.setStartTime(start0);
                        myRoute.setEndTime(end0);
                        myRoute.setDuration(time);
                        myRoute.setPhotos(photos);
                        myRoute.setDistance(totalDistance);
                        myRoute.setMaxSpeed(maxSpeed);
                        myRoute.setAverageSpeed(averageSpeed);
                        myRoute.setRouteName(routeName1);
                        myRoute.setRouteDesc(routeDesc1);
                        myRoute.setRouteType(routeType2);
                        myRoute.setColor(lineColor);
                        myRoute.setWidth(lineWidth);
                        myRoute.setMaxAccuray(maxAccuracy);
                        ContentValues values = new ContentValues();
                        values.put("routeName", routeName1);
                        values.put("routeDesc", routeDesc1);
                        values.put("routeType", routeType2);
                        values.put("photos", photos);
                        values.put("startTime", start0);
                        values.put("endTime", end0);
                        values.put("duration", time);
                        values.put("distance", totalDistance);
                        values.put("maxSpeed", maxSpeed);
                        values.put("averageSpeed", averageSpeed);
                        values.put("color", lineColor);
                        values.put("width", lineWidth);
                        values.put("maxAccuracy", maxAccuracy);
                        RouteDatabase.db.update("tRoute", values, "_id=" + routeId, null);

                        // The window is updated before reloadRoute, so loadRouteData queries the
                        // new start and end.
                        routeTimeRange[0] = start0;
                        routeTimeRange[1] = end0;
                        reloadRoute(true);//有轨迹时长
                        loadRouteInfo();

                        // Here photos is the new count and this.photos the old list; for example 3
                        // old photos against a new count of 5 reloads them and resizes the grid
                        // for 5 columns.
                        if (this.photos != null && photos != this.photos.size()) {//重置照片信息
                            this.loadPhotos(start0, end0);
                            //set the width for the photo gird
                            int space = (int)(6 * screenDensity);
                            itemWidth = thumbSize + space;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    (thumbSize + space) * photos, thumbHeight + photoPadding);
                            if (photos <= 4) {////当少于4个时把该空间居中
                                FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        Gravity.CENTER_HORIZONTAL);
                                findViewById(R.id.llSmallPhoto).setLayoutParams(params0);
                            }
                            photoGrid.setLayoutParams(params);
                            photoGrid.setColumnWidth(thumbSize);
                            photoGrid.setHorizontalSpacing(space);
                            photoGrid.setStretchMode(GridView.NO_STRETCH);
                            photoGrid.setNumColumns(photos);
                            photoGrid.setSelector(new ColorDrawable(Color.GRAY));
                            // New adapters are set, so the pager and grid show the reloaded list.
                            refreshPhotos();
                        }
                    }
                    break;
                }
                case 9: {//修改标记参数
                    int frequencyIndex = bundle.getInt("com.privilia.android.allmylocations.markDuration");
                    int markDistanceIndex = bundle.getInt("com.privilia.android.allmylocations.markDistance");
                    int markStopIndex = bundle.getInt("com.privilia.android.allmylocations.markStop");
                    boolean setAsDefault0 = bundle.getBoolean("com.privilia.android.allmylocations.setAsDefault");
                    int [] arrowFrequency = getResources().getIntArray(R.array.arrow_display_frequency2_arrays);
                    // An index outside the array falls back to entry 0.
                    if (frequencyIndex < 0 || frequencyIndex >=arrowFrequency.length) {
                        frequencyIndex = 0;
                    }
                    // The duration is stored as the array value, while distance and stop are
                    // stored as the raw indices; the preferences mirror that.
                    int markDuration = arrowFrequency[frequencyIndex];
                    if (setAsDefault0) {
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PREF_ROUTE_MARKER_STOP", markStopIndex).apply();
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PREF_ROUTE_MARKER_DISTANCE", markDistanceIndex).apply();
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PREF_ROUTE_MARKER_DURATION", markDuration).apply();
                    }
                    ContentValues values = new ContentValues();
                    values.put("markDuration", markDuration);
                    values.put("markDistance", markDistanceIndex);
                    values.put("markStop", markStopIndex);
                    RouteDatabase.db.update("tRoute", values, "_id=" + routeId, null);
                    myRoute.setMarkDuration(markDuration);
                    myRoute.setMarkDistance(markDistanceIndex);
                    myRoute.setMarkStop(markStopIndex);
                    // Redraws so the new arrow, stop and kilometre settings take effect at once.
                    reloadRoute(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same result code rule as the toolbar home item.
        setResult(routeChanged? 20 : RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id; each branch returns, so at most one action runs.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSwitch) {
            // Leaves the full photo view and brings back the route info panel and the thumbnail
            // strip.
            photoLayout.setVisibility(View.GONE);
            routeInfoLayout.setVisibility(View.VISIBLE);
            smallPhotoScroll.setVisibility(View.VISIBLE);
            return;
        }
        if (view.getId() == R.id.ibSatellite) {//卫星图
            if (aMap != null) {
                // Only switches between normal and satellite; other types, such as night, are left
                // as they are.
                if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL ) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL );
                }
            }
            return;
        }
        if (view.getId() == R.id.ibZoom) {
            if (aMap != null) {
                LatLng target = lastCenter == null? aMap.getCameraPosition().target : lastCenter;
                // The count is incremented first: click 1 gives zoom 8, click 2 returns to
                // zoomLevel, click 3 to 8 again.
                float zoom = (++zoomClickCount)%2 == 0? zoomLevel : 8;
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
            }
            return;
        }
        if (view.getId() == R.id.llRouteInfo) {
            // A null or blank description counts as empty.
            boolean emptyDesc = routeDesc == null || "".equals(routeDesc.trim());
            // Collapsed, the panel shows the description, or the altitude line when there is no
            // description. Expanded, it shows the altitude and the detail table as well.
            if (infoExpanded) {
                infoExpanded = false;
                routeDescText.setVisibility(emptyDesc? View.GONE : View.VISIBLE);
                altitudeText.setVisibility(emptyDesc? View.VISIBLE : View.GONE);
                findViewById(R.id.tlDetails).setVisibility(View.GONE);
            } else {
                infoExpanded = true;
                routeDescText.setVisibility(emptyDesc? View.GONE : View.VISIBLE);
                altitudeText.setVisibility(View.VISIBLE);
                findViewById(R.id.tlDetails).setVisibility(View.VISIBLE);
            }
            return;
        }
        if (view.getId() == R.id.btnReplay) {
            // When playing, the button stops the replay; otherwise it opens the animation settings
            // dialog, whose choice leads on to the replay.
            if (AppUtils.isDeadlinePassed(context)) {
                showExpiredHint();
            } else if (playing) {// Stop
                playing = false;
                this.replayButton.setImageResource(R.drawable.ic_action_play);
                if (animator != null) {
                    // The animator is told to stop through its atomic flag rather than being
                    // cleared here.
                    animator.stopRequested.set(true);
                }
            } else {// Displaying options
                AnimationSettingsFragment animationSettings = new AnimationSettingsFragment();
                animationSettings.show(getSupportFragmentManager(), "animationSettingDialog");
            }
            return;
        }
        if (view.getId() == R.id.ivCancelRubber) {
            setRubberMode(false);
            // Turns back on the gestures that the eraser menu item turned off.
            aMap.getUiSettings().setRotateGesturesEnabled(true);
            aMap.getUiSettings().setTiltGesturesEnabled(true);
            return;
        }
        // Turns the eraser frame into a latitude/longitude box and counts the loaded points
        // strictly inside it; a non-zero count asks for confirmation before removal.
        if (view.getId() == R.id.ivAcceptRubber) {
            int count = 0;
            View view2 = findViewById(R.id.ivRubber);
            int width = view2.getWidth();
            int height = view2.getHeight();
            if (locations != null && locations.size() >= 1) {
                View parent = findViewById(R.id.map);
                int pwidth = parent.getWidth();
                int pheight = parent.getHeight();
                Point left = new Point();
                // The frame is centred in the map view; for example a 1080x1600 map and a 400x400
                // frame give corners (340,600) and (740,1000).
                left.x = (pwidth - width)/2;
                left.y = (pheight - height)/2;
                Point right = new Point();
                right.x = (pwidth + width)/2;
                right.y = (pheight + height)/2;
                Projection projection = aMap.getProjection();
                LatLng point1 = projection.fromScreenLocation(left);
                LatLng point2 = projection.fromScreenLocation(right);
                // The top-left corner maps to the larger latitude, so min and max put the bounds
                // in order whichever corner gives which value.
                double latStart = Math.min(point1.latitude, point2.latitude);
                double latEnd = Math.max(point1.latitude, point2.latitude);
                double lngStart = Math.min(point1.longitude, point2.longitude);
                double lngEnd = Math.max(point1.longitude, point2.longitude);
                for (Location loc : locations) {
                    double lat = loc.getLatitude();
                    double lng = loc.getLongitude();
                    // Strict comparisons leave points lying exactly on the edge out of the count.
                    if (lat < latEnd && lat > latStart && lng > lngStart  && lng < lngEnd ) {
                        count ++;
                    }
                }
                if (count != 0) {
                    // RemoveLocationsListener receives the same bounds used for counting, so the
                    // number in the dialog matches the area it acts on.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.mi_rubber)
                            .setMessage(getString(R.string.message_remove_locations, count))
                            .setNegativeButton(R.string.button_cancel, NoOpListener.instance)
                            .setPositiveButton(R.string.button_ok, new RemoveLocationsListener (this, latStart, latEnd, lngStart, lngEnd))
                            .create().show();
                    return;
                } else {
                    showSnackbarRes(R.string.message_no_locations_removed);
                }
            } else {
                showSnackbarRes(R.string.message_no_locations_found);
            }
            return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
        // Only a press by the user counts; calls to setChecked from code do not change the
        // selection.
        if (!checkbox.isPressed()) return;// 设置属性不触发
        if (checkbox.getId() == R.id.cbxShare) {
            if (currentPhotoIndex >=0 && currentPhotoIndex < photos.size()) {
                selectedPhotos[currentPhotoIndex] = checked;
                String info = "";
                // Shows how many of the selected photos are at or before the current one; for
                // example flags T,F,T,T at index 2 give "2/3" followed by spaces.
                if (checked && selectedPhotos != null && selectedPhotos.length > 0) {
                    int selected = 0, all = 0;
                    for (int i=0; i < selectedPhotos.length; i++) {
                        if (i <= currentPhotoIndex) {
                            selected += selectedPhotos[i]? 1 : 0;
                        }
                        all += selectedPhotos[i]? 1 : 0;
                    }
                    if (selected > 0 && all > 0) {
                        info = selected + "/" + all + "    ";
                    }
                }
                // The caption combines that prefix with the photo time; when the box is unchecked
                // the prefix is empty.
                photoTimeText.setText(getString(R.string.message_3_string, info,
                        AppUtils.formatTimestamp(photoTakeTime, 16), ""));
            }
        }
    }

    /**
     * Caches the thumbnail's ImageView in the cell's tag so reused cells skip findViewById.
     */
    public static class PhotoHolder {
        public ImageView imageView;
    }

    public final void updatePhotoInfo() {
        // Needs a valid currentPhotoIndex; the label is 1-based, so index 0 of 5 photos shows as 1
        // of 5.
        photoTakeTime = photos.get(currentPhotoIndex).getTakeTime();
        photoIndexText.setText(getString(R.string.photo_index, currentPhotoIndex + 1, photos.size()));
        photoTimeText.setText(AppUtils.formatTimestamp(photoTakeTime, 19));
    }
    public final void moveToPhoto() {
        // Creates the photo pin on first use, then only moves it and changes its snippet; the
        // camera follows either way.
        if (currentPhotoIndex >= 0 && currentPhotoIndex < photos.size()) {
            PhotoBean bean = photos.get(currentPhotoIndex);
            double latitude = bean.getLatitude();
            double longitude = bean.getLongitude();
            long takeTime = bean.getTakeTime();
            LatLng point = new LatLng(latitude, longitude);
            if (photoMarker == null) {
                if (aMap != null) {
                    photoMarker = aMap.addMarker(new MarkerOptions()
                            .position(point)
                            .icon(BitmapDescriptorFactory.fromBitmap(photoMarkerBitmap))
                            .snippet(AppUtils.formatTimestamp(takeTime, 16)
                                    + AppUtils.formatLatLing(fiveDecimalFormat, latitude, longitude, showLatLng)));
                }
            } else {
                photoMarker.setPosition(point);
                photoMarker.setSnippet(AppUtils.formatTimestamp(takeTime, 16)
                        + AppUtils.formatLatLing(fiveDecimalFormat, latitude, longitude, showLatLng));
                // The info window is hidden because its snippet has just changed.
                photoMarker.hideInfoWindow();
            }
            if (aMap != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLng(point));
            }
        }
    }

    /**
     * Pages for full-screen photos, each loaded by Picasso at screen width and photoHeight, scaled
     * to fit.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        public final ArrayList<PhotoBean> photos;

        public PhotoPagerAdapter(ArrayList<PhotoBean> photos2) {
            this.photos = photos2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container here; destroyItem removes that
            // same view.
            View convertView = LayoutInflater.from (context)
                    .inflate(R.layout.zoom_image_layout, null);
            ZoomImageView view = convertView.findViewById(R.id.zoom_image_view);
            RequestCreator imageRequest = Picasso.get().load(new File(
                    photos.get(position).getPath()));
            imageRequest.resize(screenWidth, photoHeight);
            imageRequest.centerInside();
            imageRequest.into(view);
            container.addView(convertView);
            return convertView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the test.
            return view == object;
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }

    /**
     * Thumbnails for the horizontal grid, one cell per photo.
     */
    public class SmallPhotoAdapter extends BaseAdapter {

        public ArrayList<PhotoBean> photos;

        public SmallPhotoAdapter(ArrayList<PhotoBean> photos2) {
            photos = photos2;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.small_photo_wall_layout, null);
                holder = new PhotoHolder();
                holder.imageView = convertView.findViewById(R.id.ivSmallPhoto);
                convertView.setTag(holder);
            } else {
                holder = (PhotoHolder) convertView.getTag();
            }
            // Reads the activity's photos list rather than this adapter's field; refreshPhotos
            // passes that same list in, so both give the same count.
            RequestCreator imageRequest = Picasso.get().load(new File(MyRouteDetailActivity.this.photos.get(position).getPath()));
            imageRequest.resize(thumbSize, thumbHeight);
            // centerCrop fills the square thumbnail, cutting off the longer side.
            imageRequest.centerCrop();
            imageRequest.into(holder.imageView, null);
            return convertView;
        }
    }

    /**
     * Replaces photos and photoCount with the photos taken between the two times. An empty result
     * returns before selectedPhotos is rebuilt. Otherwise each shared flag is read from the
     * database, and assignLocationsToPhotos gives the photos positions from the route data.
     */
    public final void loadPhotos(long startTime, long endTime) {
        photos = AppUtils.queryCameraPhotos(contentResolver, startTime, endTime);
        photoCount = photos.size();
        if (photoCount < 1) {
            return;
        } else {
            selectedPhotos = new boolean[photoCount];
        }
        for (int i=0; i < photoCount; i ++) {
            String path = photos.get(i).getPath();
            selectedPhotos[i] = database.isPhotoShared(path);
        }
        database.assignLocationsToPhotos(startTime, endTime, photos);
    }

    /**
     * Sets new adapters over the current list and resets the index to -1, so no photo counts as
     * shown until a page is selected.
     */
    public final void refreshPhotos() {
        if (photos != null || photoCount > 0) {
            PhotoPagerAdapter ppAdapter = new PhotoPagerAdapter(photos);
            photoPager.setAdapter(ppAdapter);
            SmallPhotoAdapter spAdapter = new SmallPhotoAdapter(photos);
            photoGrid.setAdapter(spAdapter);
            currentPhotoIndex = -1;
        }
    }

    /**
     * Queries the route's location rows, stores them in locations, hands them to the overlay and
     * draws them. It then rebuilds the stop and per-kilometre markers when those settings are 1,
     * fills the altitude line and info panel, and marks the route as changed. Distance, top speed
     * and altitude figures are left in MyApp's static fields.
     */
    public final void loadRouteData(boolean newRoute) {
        long startTime = routeTimeRange[0];
        long endTime = routeTimeRange[1];
        float accuracy = maxAccuracy;
        long lid = isImportedRoute? myRoute.getLid() : -1L;
        ArrayList<Location> routeLocations = new ArrayList<>();
        // Leaving this labelled block early skips the query, so the overlay gets an empty list and
        // the MyApp figures keep their earlier values.
        query:
        {
            StringBuilder builder;
            // A normal window needs an end after the start and after RouteDatabase.startOf2010;
            // rows run from start inclusive to end exclusive.
            if (endTime > startTime && endTime > RouteDatabase.startOf2010) {
                builder = new StringBuilder(" location_time >= ").append(startTime).append(" and location_time < ");
                builder.append(endTime);
            } else {
                // An end of 0 means an open window with every row from the start time; any other
                // unusable end skips the query.
                if (endTime != 0L) {
                    break query;
                }
                builder = new StringBuilder();
                builder.append(" location_time >= ");
                builder.append(startTime);
            }
            // Rows whose accuracy is above maxAccuracy are left out; for example with 50 a row of
            // 65 is dropped and one of 50 is kept.
            String selection = builder.append(" and accuracy <= ").append(accuracy).toString();
            String table = "tImportedLocation";
            // Imported routes read tImportedLocation limited to their own rid; recorded routes
            // read tLocation by time alone.
            if (lid > -1L) {
                Log.e("AllMyLocations", "tImportedLocation");
                selection = selection + " and rid = " + lid;
            } else {
                table = "tLocation";
            }
            LatLng previous = null;
            // SpeedAverager keeps static state, so it is reset before this route's altitudes are
            // fed in.
            SpeedAverager.reset();
            Cursor cursor = RouteDatabase.db.query(table,
                    new String[]{"_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "location_time"}, selection,
                    null, null, null, " location_time ASC ");
            float distance = 0.0F;
            float topSpeed = 0.0F;
            while (cursor.moveToNext()) {
                Location location = new Location("");
                location.setLatitude(cursor.getDouble(1));
                location.setLongitude(cursor.getDouble(2));
                float altitude = cursor.getFloat(3);
                // -999 marks a row without altitude, so those rows are not fed to SpeedAverager.
                if (altitude > -999.0F) {
                    SpeedAverager.addSample(altitude);
                }
                float speed = cursor.getFloat(4);
                if (speed > topSpeed) {
                    topSpeed = speed;
                }
                location.setAltitude(altitude);
                location.setSpeed(speed);
                location.setBearing(cursor.getFloat(5));
                location.setAccuracy(cursor.getFloat(6));
                location.setTime(cursor.getLong(7));
                routeLocations.add(location);
                LatLng current = new LatLng(cursor.getDouble(1), cursor.getDouble(2));
                if (previous != null) {
                    // Distance is the sum of straight-line distances between consecutive rows, in
                    // query order.
                    distance = AMapUtils.calculateLineDistance(previous, current) + distance;
                }
                previous = current;
            }
            cursor.close();
            MyApp.routeDistance = distance;
            MyApp.routeMaxSpeed = topSpeed;
            // The altitude figures come from what SpeedAverager gathered from the samples above.
            MyApp.routeMinAltitude = SpeedAverager.minAverage;
            MyApp.routeMaxAltitude = SpeedAverager.maxAverage;
            MyApp.routeAscent = SpeedAverager.upwardDistance;
            MyApp.routeDescent = SpeedAverager.downwardDistance;
            MyApp.routeAverageAltitude = SpeedAverager.lastAverage;
        }
        locations = routeLocations;
        // Locations go to the overlay even when empty; the snackbar below reports that case.
        routeOverlay.setLocations(routeLocations);
        RouteOverlay routeOverlay = this.routeOverlay;
        int markDistance = myRoute.getMarkDistance();
        int markDuration = myRoute.getMarkDuration();
        int markStop = myRoute.getMarkStop();
        if (routeOverlay.getPointCount() < 1) {
            showSnackbarRes(R.string.message_no_points);
        } else {
            routeOverlay.drawRoute(newRoute);
        }
        // Message 123 records the camera one second after drawing.
        handler.sendEmptyMessageDelayed(123, 1000);
        // Arrow markers are scheduled using the route's markDuration value.
        routeOverlay.scheduleArrowUpdate(markDuration);
        // A stop is a run of rows with speed at most 0.1 that lasts more than 1000 ms; each
        // becomes a pin at the run's first position.
        if (markStop == 1) {
            //查找停留点
            ArrayList<MarkerBean> stops = new ArrayList<>();
            Cursor cursor = RouteDatabase.db.query("tLocation", new String[]{"_id", "lat", "lng", "speed", "location_time"},
                    " location_time >= " + routeTimeRange[0] + " and location_time < " + routeTimeRange[1], null, null,
                    null, " location_time ASC ");
            long stopEnd = 0L;
            long stopStart = 0L;
            double stopLat = 0.0;
            double stopLng = 0.0;
            int stillCount = 0;
            while (cursor.moveToNext()) {
                float speed = cursor.getFloat(3);
                // Negative speeds are skipped without ending or extending the current run.
                if (speed < 0.0F) {
                    continue;
                }
                if (speed <= 0.1F) {
                    // The first still row of a run fixes the pin position and start time; every
                    // still row moves the end time forward.
                    if (++stillCount == 1) {
                        stopLat = cursor.getDouble(1);
                        stopLng = cursor.getDouble(2);
                        stopStart = cursor.getLong(4);
                    }
                    stopEnd = cursor.getLong(4);
                    continue;
                }
                // The first moving row ends the run at its own time; for example still rows at 0,
                // 2000 and 4000 ms and a moving row at 6000 ms give a 6000 ms stop.
                if (stillCount > 0) {
                    stopEnd = cursor.getLong(4);
                    long stopDuration = stopEnd - stopStart;
                    if (stopDuration > 1000L) {
                        stops.add(new MarkerBean(stopDuration, stopLat, stopLng, "", "", 0, stopStart, false));
                    }
                }
                stillCount = 0;
            }
            cursor.close();
            // A run still open at the last row ends at the last still row's time.
            if (stillCount > 0) {
                long stopDuration = stopEnd - stopStart;
                if (stopDuration > 1000L) {
                    stops.add(new MarkerBean(stopDuration, stopLat, stopLng, "", "", 0, stopStart, false));
                }
            }
            routeOverlay.markerBeans = stops;
            Log.d("AllMyLocations", "StopMarker count:" + routeOverlay.markerBeans.size());
            boolean showLatLng = this.showLatLng;
            routeOverlay.clearPointMarkers();
            // Stop pins use the last bitmap in the overlay's marker set.
            int color = routeOverlay.markerBitmaps.length -1;
            for (MarkerBean info : routeOverlay.markerBeans) {
                double latitude = info.getLatitude();
                double longitude = info.getLongitude();
                long makeTime = info.getMakeTime();
                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .icon( BitmapDescriptorFactory.fromBitmap (routeOverlay.markerBitmaps[color]))
                        .title( AppUtils.formatTimestamp(makeTime, 19))
                        .snippet("Stop: " + AppUtils.formatDurationHms (info.getMid()) + AppUtils.formatLatLing
                                (latitude, longitude, showLatLng));
                routeOverlay.pointMarkers.add(routeOverlay.map.addMarker(options));
            }
        } else {
            routeOverlay.clearPointMarkers();
        }
        // Walks the same rows, adding a marker each time the running total passes the next whole
        // kilometre. Each marker holds the cumulative distance and the average speed since the
        // previous marker.
        if (markDistance == 1) {
            //Add a marker for every km
            DecimalFormat format = this.oneDecimalFormat;
            ArrayList<MarkerBean> everyKmMarkers = new ArrayList<>();
            Cursor cursor = RouteDatabase.db.query("tLocation", new String[]{"_id", "lat", "lng", "speed", "location_time"},
                    " location_time >= " + routeTimeRange[0] + " and location_time < " + routeTimeRange[1], null, null,
                    null, " location_time ASC ");
            int kmIndex = 1;
            float totalMeters = 0.0F;
            float segmentMeters = 0.0F;
            long time = 0L;
            long segmentStart = 0L;
            double prevLat = 0.0;
            double prevLng = 0.0;
            while (cursor.moveToNext()) {
                double lat = cursor.getDouble(1);
                double lng = cursor.getDouble(2);
                time = cursor.getLong(4);
                // The first row only sets the segment start; distances begin with the second row.
                if (segmentStart == 0L) {
                    segmentStart = time;
                } else {
                    float step = AppUtils.calculateDistance(prevLat, prevLng, lat, lng);
                    segmentMeters += step;
                    totalMeters += step;
                    // The threshold grows with kmIndex: 1000 m for the first marker, 2000 m for
                    // the second, and so on.
                    if (totalMeters >= kmIndex * 1000) {
                        everyKmMarkers.add(new MarkerBean(time, lat, lng, AppUtils.formatTimestamp(time, 19),
                                format.format(totalMeters / 1000.0F) + "km   "
                                        + AppUtils.formatSpeedKmh(segmentMeters * 3600.0F / (time - segmentStart)),
                                0, time, false));
                        kmIndex++;
                        segmentStart = time;
                        segmentMeters = 0.0F;
                    }
                }
                prevLat = lat;
                prevLng = lng;
            }
            cursor.close();
            // A final partial segment gets its own marker at the last row. With no rows or a
            // single row, time equals segmentStart and none is added.
            if (time != segmentStart) {
                everyKmMarkers.add(new MarkerBean(time, prevLat, prevLng, AppUtils.formatTimestamp(time, 19),
                        format.format(totalMeters / 1000.0F) + "km   "
                                + AppUtils.formatSpeedKmh(segmentMeters * 3600.0F / (time - segmentStart)),
                        0, time, false));
            }
            routeOverlay.routeMarkerBeans = everyKmMarkers;
            Log.d("AllMyLocations", "EveryKmMarker count:" + routeOverlay.routeMarkerBeans.size());
            boolean showLatLng = this.showLatLng;
            routeOverlay.clearInfoMarkers();
            // Kilometre pins use the second-to-last bitmap, so they differ from stop pins.
            int color = routeOverlay.markerBitmaps.length -2;
            for (MarkerBean info : routeOverlay.routeMarkerBeans) {
                double latitude = info.getLatitude();
                double longitude = info.getLongitude();
                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .icon( BitmapDescriptorFactory.fromBitmap (routeOverlay.markerBitmaps[color]))
                        .title(info.getTitle())
                        .snippet(info.getSnippet() + AppUtils.formatLatLing(latitude, longitude, showLatLng));
                routeOverlay.infoMarkers.add(routeOverlay.map.addMarker(options));
            }
        } else {
            routeOverlay.clearInfoMarkers();
        }
        //如果海拔为-999，说明无海拔信息，隐藏该窗
        if (MyApp.routeAverageAltitude == -999) {
            // MyApp.routeAverageAltitude is -999 when no point carried an altitude.
            altitudeText.setVisibility(View.GONE);
        } else {
            // Minimum, maximum, ascent and descent are formatted as whole metres by
            // formatAltitude.
            altitudeInfo = getString(R.string.track_altitutde_info,
                    formatAltitude (MyApp.routeMinAltitude),
                    formatAltitude (MyApp.routeMaxAltitude),
                    formatAltitude (MyApp.routeAscent),
                    formatAltitude (MyApp.routeDescent));
            altitudeText.setText(altitudeInfo);
        }
        // The panel is refreshed from the duration, distance and speed fields, not from the MyApp
        // figures computed above.
        refreshRouteInfo();
        routeChanged = true;
    }

    public final void loadRouteInfo() {
        // Copies the route window, name, description and stored figures from myRoute into fields,
        // then updates the panel and title. Callers rely on it to bring the view in line after
        // myRoute changes.
        routeTimeRange[0] = myRoute.getStartTime();
        routeTimeRange[1] = myRoute.getEndTime();
        routeName = myRoute.getRouteName();
        routeDesc = myRoute.getRouteDesc();
        averageSpeed = myRoute.getAverageSpeed();
        maxSpeed = myRoute.getMaxSpeed();
        totalDistance = myRoute.getDistance();
        duration = myRoute.getDuration();
        refreshRouteInfo();
        //Set title
        if (routeName != null && !"".equals(routeName.trim())) {
            setTitle(routeName);
        }
        // The route name is shown as the toolbar title, so the in-panel name view stays hidden.
        routeNameText.setVisibility(View.GONE);//Use toolbar title as route name
        if (routeDesc != null && !"".equals(routeDesc.trim())) {
            routeDescText.setVisibility(View.VISIBLE);
            routeDescText.setText(routeDesc);
        } else {
            routeDescText.setVisibility(View.GONE);
        }
    }

    public final void refreshRouteInfo() {
        // The 19-character timestamp is split into characters 0 to 9 for the date and 11 to 18 for
        // the time.
        String timestamp = AppUtils.formatTimestamp(routeTimeRange[0], 19);
        ((TextView)findViewById(R.id.tvBeginDate)).setText(timestamp.substring(0, 10));
        ((TextView)findViewById(R.id.tvBeginTime)).setText(timestamp.substring(11, 19));
        ((TextView)findViewById(R.id.tvDuration)).setText(AppUtils.formatDurationHms(duration));
        ((TextView)findViewById(R.id.tvDistance)).setText(AppUtils.formatDistance(totalDistance));
        long pauseTime = duration;
        TextView tvSpeed = findViewById(R.id.tvAvgMaxSpeed);
        // Under one second of duration the speed cell shows a placeholder string instead of
        // average/max.
        if ( pauseTime < 1000) {
            tvSpeed.setText(R.string.yiheng);
        } else {
            tvSpeed.setText(oneDecimalFormat .format(averageSpeed) + "/"
                    + oneDecimalFormat .format(maxSpeed) + " km/h");
        }
    }

    public String formatAltitude(float altitude) {
        // Whole metres with "m" appended; for example 123.6 gives "124m".
        return  integerFormat.format(altitude) + "m";
    }

    public final void createRouteOverlay() {
        // Colour and width of 0 are replaced by the saved preferences before the overlay is built.
        routeOverlay = new RouteOverlay(activity, aMap, resolveLineColor(lineColor), resolveLineWidth(lineWidth));
    }

    // 重新载入轨迹
    public final void reloadRoute(boolean newRoute) {
        // Clears and restyles the existing overlay with the current colour and width, or creates
        // one if none exists yet, then reloads the data for the current routeTimeRange.
        routeChanged = true;
        if (routeOverlay != null) {
            routeOverlay.reset();
            routeOverlay.setLineColor(resolveLineColor(lineColor));
            routeOverlay.setLineWidth(resolveLineWidth(lineWidth));
        } else {
            createRouteOverlay();
        }
        loadRouteData(newRoute);
    }
    public final void finishReplay() {
        // Resets the button. When recording is on, message 121 stops the recorder a second later,
        // which then leads to the gallery step.
        playing = false;
        replayButton.setImageResource(R.drawable.ic_action_play);
        if (recordingVideo) {
            handler.sendEmptyMessageDelayed(121, 1000);
        }
    }
    public final int resolveLineColor(int lineColor2) {
        // 0 means the route has no colour of its own, so the PREF_ROUTE_LINE_COLOR preference is
        // used, defaulting to AppUtils.THEME_BLUE.
        if (lineColor2 == 0) {
            lineColor2 = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_COLOR", AppUtils.THEME_BLUE);
        }
        return lineColor2;
    }
    public final int resolveLineWidth(int lineWidth2) {
        // 0 means the route has no width of its own, so PREF_ROUTE_LINE_WIDTH is used, defaulting
        // to 18.
        if (lineWidth2 == 0) {
            lineWidth2 = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_WIDTH", 18);
        }
        return lineWidth2;
    }
    // 开始回放轨迹
    public void startReplay() {
        // Clears any open info window, the drawn route and a previous animator, then reads
        // PREF_ANIMATION_DURATION in seconds. With no points it reports that; with 0 it draws the
        // route at once. Otherwise it animates the points with a new MoveSmoothAnimator.
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
            infoMarker = null;
        }
        if (routeOverlay != null) {
            routeOverlay.reset();
        }
        if (animator != null) {
            animator.clear();
            animator = null;
        }
        int duration = AppUtils.getIntPref(context, "PREF_ANIMATION_DURATION", 10);
        if (locations.size() < 1) {
            showSnackbar(getString(R.string.message_no_locations));
        } else if (duration == 0) {//直接显示
            routeOverlay.drawRoute(true);
            routeOverlay.scheduleArrowUpdate(myRoute.getMarkDuration());
        } else {
            ArrayList<Location> locations0 = locations;
            // The camera centres on lastCenter at zoom 15 before the points are handed over.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastCenter, 15f));
            //进入回放前延迟600毫秒
            try {Thread.sleep(600);}  catch (InterruptedException ignored) {}
            List<LatLng> aMapLocations = new ArrayList<>();
            for (Location tmp : locations0) {
                aMapLocations.add(new LatLng(tmp.getLatitude(), tmp.getLongitude()));
            }
            // The animator was cleared above, so a new arrow marker and animator are made on every
            // replay.
            if (animator == null) {
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                resources, R.drawable.arrow_up_16_3)))
                        .anchor(0.5f, 0.5f));
                animator = new MoveSmoothAnimator(aMap, marker, resolveLineColor(lineColor), resolveLineWidth(lineWidth));
            }
            //定位最短距离起始点
            LatLng tmpLatLng = aMapLocations.get(0);
            // Finds the point nearest the first point, overwrites it with the first point and
            // starts the animation from that index to the end.
            Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(aMapLocations, tmpLatLng);
            aMapLocations.set(pair.first, tmpLatLng);
            List<LatLng> newList = aMapLocations.subList(pair.first, aMapLocations.size());
            animator.setPoints(newList);
            // Seconds to milliseconds, for example the default 10 becomes 10000.
            animator.duration = duration * 1000;
            // RouteReadyCallback gets the full location list and this activity for when the
            // animation reports back.
            animator.listener = new RouteReadyCallback(this, locations0);
            animator.togglePause();
            // The animated path returns here, so finishReplay only runs directly for an empty
            // route or the instant-draw case.
            return;
        }
        finishReplay();
    }
    public void showExpiredHint() {
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.container),
                R.string.hint_expired,
                Snackbar.LENGTH_LONG);
        // The unlock action goes to PayClickListener, which is given this activity.
        snackbar.setAction(R.string.button_unlock, new PayClickListener(this));
        snackbar.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("AllMyLocations", "MRDA: onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        // Setting the flag makes the next onResume skip refreshPhotos; the map type is reapplied
        // so a change in night mode takes effect.
        returnFromEditor = true;//config changes
        applyMapType();
    }

    @Override
    public void onPause() {
        Log.d("AllMyLocations", "MRDA:onPause---");
        super.onPause();
        ((MapView) findViewById(R.id.map)).onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An analytics event is logged on every resume before the map is resumed.
        MobclickAgent.onEvent(context, "resume_view_my_track");
        Log.d("AllMyLocations", "MRDA: onResume---");
        ((MapView) findViewById(R.id.map)).onResume();
        // After an edit result or a configuration change, the photo adapters are left as they are;
        // otherwise new adapters are set.
        if (returnFromEditor) {
            returnFromEditor = false;
            return;
        }
        //----Show selected photos
        refreshPhotos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AllMyLocations", "MRDA: onDestroy---");
        ((MapView) findViewById(R.id.map)).onDestroy();
        // Removes the page listener added in onCreate so the pager no longer calls back into this
        // activity.
        photoPager.removeOnPageChangeListener(pageChangeListener);
    }

    public final void applyMapType() {
        // Follow the system night mode
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_YES:
                Log.d("AllMyLocations", "Dark mode---");
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Log.d("AllMyLocations", "light mode---");
                int mapType = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_MAP_TYPE", AMap.MAP_TYPE_NORMAL);
                aMap.setMapType(mapType);
        }
    }

    // hide progress
    public void hideProgress() {
        // Leaves the panel visible with a full bar; tapping it then closes it through
        // InfoPanelCloseListener.
        progressBar.setIndeterminate(false);
        progressBar.setMax (100);
        progressBar.setProgress(100);
        progressLayout.setOnClickListener(new InfoPanelCloseListener(this));
    }

    public final void setRubberMode(boolean rubberMode) {
        // Swaps the normal button row for the eraser frame and its accept/cancel buttons, or back
        // again.
        this.findViewById(R.id.llButtons).setVisibility(rubberMode? View.GONE : View.VISIBLE);
        this.findViewById(R.id.ivRubber).setVisibility(rubberMode? View.VISIBLE : View.GONE);
        this.findViewById(R.id.llRubberButtons).setVisibility(rubberMode? View.VISIBLE : View.GONE);
    }

    // Copy a file to an output stream
    public final boolean copyFile(File file, OutputStream out) {
        // Copies the file in 4096-byte chunks and always closes the output stream. It returns
        // false only when opening, reading or writing throws; a failure when closing is just
        // logged.
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e("AllMyLocations", "Write Exception1:", e);
                }
            }
        } catch (Exception e) {
            Log.e("AllMyLocations", "write Exception2:", e);
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Log.e("AllMyLocations", "Write Exception3:", e);
            }
        }
        return true;
    }

    /**
     * Escapes &, < and > for XML element text; a null input returns null, which string
     * concatenation then prints as "null".
     */
    private static String escapeXmlText(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise the & in each new "&lt;" would be escaped
        // again, giving "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public void showProgress(String hint) {
        // The first call shows the panel with an indeterminate bar; later calls only change the
        // message text.
        if (!progressShown) {
            progressLayout.setVisibility (View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressShown = true;
            // An empty click listener takes taps on the panel so they do not reach the map below
            // while work is running.
            progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        ((TextView) this.findViewById(R.id.tvProgressMessage)).setText(hint);
    }

    public void showSnackbarRes(int resId) {
        // Short snackbar anchored on the container view, taking a string resource id.
        Snackbar.make(
                findViewById(R.id.container),
                resId,
                Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackbar(String hint) {
        // Same as showSnackbarRes but for a ready-made string, such as a formatted message.
        Snackbar.make(
                findViewById(R.id.container),
                hint,
                Snackbar.LENGTH_SHORT).show();
    }
}
