/*
 * Runs the share screen for one recorded route in two stages: uploading the route, then sharing
 * the uploaded copy. When no server id is passed in, it counts the camera photos taken during the
 * route and lets the user choose which to include. It then reverse-geocodes the first point,
 * optionally uploads the chosen photos one at a time, and finally posts the route's points,
 * markers and photo list. Each network step is answered through the UploadHandler on the main
 * looper, which moves the chain forward and updates the shared fields. Once a server id exists,
 * the share button sends a web link, shares the route publicly, or shares it into a group.
 */
package com.privilia.android.allmylocations.routelist;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.GroupBean;
import com.privilia.android.allmylocations.bean.LatLngBean;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.ui.ProvinceCallback;
import app.ui.RemoteApiClient;
import app.ui.RouteUploadCallback;
import app.ui.TokenCallback;
import app.allroutes.PhotoUploadCompletion;
import app.allroutes.UnlockClickListener2;
import app.allroutes.UploadProgressListener;
import app.promo.n;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

/**
 * Activity that is also the click and radio-group listener for its own views. Its public fields
 * carry state across asynchronous steps, so UploadHandler and the upload callbacks can read and
 * write them directly.
 */
public class RouteShareActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    public ProgressBar progressBar;//icon when uploading
    public TextView photoCountView;//the number of photos will be uploaded
    public TextView progressText;//text when uploading
    public TextView maxPhotosView;
    public Button uploadButton;
    public Button shareButton;
    public Button groupButton;
    public LinearLayout groupChooser;
    /**
     * Local row id of the route in tRoute; after a successful upload, the server id is written
     * into that row.
     */
    public long lid;
    /**
     * Start and end of the route; they bound the location, photo and marker queries.
     */
    public long startTime;
    public long endTime;
    /**
     * Server-side id of the route. 0 means not yet uploaded: the upload UI is shown and
     * resetProgress keeps the upload button usable. Any positive value switches the screen to
     * share-only mode.
     */
    public long routeSrid;

    public static final int DEFAULT_CODE = 0;
    //Response Handler
    public Handler handler;
    //android.net.ConnectivityManager
    public ConnectivityManager connectivityManager;
    //android.content.ContentResolver
    public ContentResolver contentResolver;
    public Context appContext;
    public Resources resources;
    //Database Helper
    public RouteDatabase database;
    //temp folder of current APP
    public String tempDir;

    //If this route has associated photos.
    public boolean hasPhotos;
    //My Route Bean
    public MyRouteBean myRoute = null;
    //Upload Manager
    public UploadManager uploadManager;
    public UploadOptions uploadOptions;
    /**
     * Position of the next photo in photos to upload; uploadNextPhoto advances it after reading
     * each entry.
     */
    public int uploadIndex = 0;
    /**
     * Number of entries in photos to go through; when uploadIndex reaches it, the route info is
     * uploaded.
     */
    public int uploadCount = 0;
    /**
     * Token for the photo uploads, copied from apiClient.pendingUrl when message 117 arrives, and
     * passed to every UploadManager.put call.
     */
    public String uploadToken;
    //Remote API Client
    public RemoteApiClient apiClient;
    //Route to be shared
    public SharedRouteBean sharedRoute;
    /**
     * Count of camera photos whose paths contain DCIM, taken between startTime and endTime,
     * whether or not they are selected.
     */
    public int totalPhotos;
    //Photos' information of this route
    public ArrayList<PhotoBean> photos;
    public String userKey;
    /**
     * Place names filled in by the geocoding result, then copied into sharedRoute; they stay null
     * if the lookup fails or is skipped.
     */
    public String country;
    public String province;
    public String city;

    public String nickname;
    /**
     * Share mode chosen by radio button: -1 none yet, 0 web link, 1 global, 2 group. onClick picks
     * its branch from this value.
     */
    public int shareChoice = -1;
    public ArrayList<GroupBean> groups;
    public Spinner groupSpinner;
    /**
     * Server id of the group picked in the spinner; -1 until loadGroups selects an entry, and the
     * group share is refused while it is negative.
     */
    public long selectedGroupId = -1;

    /**
     * Builds the screen in one of two modes. A positive routeSrid extra means the route is already
     * on the server, so only the share controls remain. Otherwise the share controls are hidden
     * until an upload succeeds, and the photos taken during MyApp.currentRoute are counted to set
     * up the photo choice. Without a current route, the activity logs an analytics event and
     * closes.
     */
    @SuppressLint({"SetTextI18n", "SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_share);
        Log.d("AllMyLocations", "RSA: onCreate()---");

        //make immersive screen
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        //Set Android Toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // get Context
        this.appContext = this;
        //get Resources
        this.resources = this.getResources();
        //get ConnectivityManager
        this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //Get contentResolver
        this.contentResolver = appContext.getContentResolver();
        //Get Handler
        this.handler = new UploadHandler(this.getMainLooper(), this);
        //BEGIN to init Remote API Client
        this.apiClient = new RemoteApiClient(appContext);
        // Hands the handler to the API client, so responses that reach the client can be delivered
        // on the main looper to this activity.
        this.apiClient.handler = this.handler;
        //END to init Remote API Client

        //Database Helper
        this.database = MyApp.db;
        //get temp folder of current APP
        this.tempDir = getExternalFilesDir(null).getPath() + "/temp";
        //get My userKey
        this.userKey = MyApp.userId;
        // A saved nickname hides the name field; otherwise onClick requires one to be typed before
        // uploading.
        this.nickname = PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_MY_NICKNAME", "").trim();
        if (this.nickname.length() > 0) {
            findViewById(R.id.tlMyName).setVisibility(View.GONE);
        }
        //get UI elements
        photoCountView = (TextView) findViewById(R.id.tvPhotoSharedNumber);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressText = (TextView) findViewById(R.id.tvProgress);
        maxPhotosView = (TextView) findViewById(R.id.tvMaxPhotos);
        this.groupChooser = (LinearLayout) findViewById(R.id.llChooseGroup);
        this.groupSpinner = (Spinner) findViewById(R.id.spGroup);

        uploadButton = (Button) findViewById(R.id.btnUpload);
        Button selectPhotosButton = (Button) findViewById(R.id.btnSelectPhotos);
        this.groupButton = (Button) findViewById(R.id.btnGroup);
        this.shareButton = (Button) findViewById(R.id.btnShare);
        TextView tvRouteName = (TextView) findViewById(R.id.tvRouteName);

        // The share button stays disabled until onCheckedChanged records a share choice.
        this.groupButton.setVisibility(View.GONE);
        shareButton.setEnabled(false);
        //set onClickListener for Buttons
        uploadButton.setOnClickListener(this);
        selectPhotosButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        RadioGroup rgPhotos = (RadioGroup) findViewById(R.id.rgPhotos);
        rgPhotos.setOnCheckedChangeListener(this);
        RadioGroup rgShare = (RadioGroup) findViewById(R.id.rgShare);
        rgShare.setOnCheckedChangeListener(this);
        // Group sharing starts disabled here; nothing else in this class enables it.
        findViewById(R.id.rbGroupShare).setEnabled(false);
        // 40 is the photo limit that updatePhotoLimitUi also checks; above it, the hint shows and
        // the upload button is disabled.
        maxPhotosView.setText(getString(R.string.hint_max_photos, 40));
        Intent intent = getIntent();
        this.routeSrid = intent.getLongExtra("com.privilia.android.allmylocations.routeSrid", 0);
        String routeName = intent.getStringExtra("com.privilia.android.allmylocations.routeName");
        if (routeName == null || "".equals(routeName.trim())) {
            tvRouteName.setVisibility(View.GONE);
        } else {
            tvRouteName.setText(routeName);
        }
        // Share-only mode: all photo, name and upload controls are hidden, and global sharing is
        // disabled, leaving the web link option.
        if (routeSrid > 0) {
            findViewById(R.id.tlMyName).setVisibility(View.GONE);
            findViewById(R.id.llPhotoShare).setVisibility(View.GONE);
            this.uploadButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.progressText.setVisibility(View.GONE);
            this.groupChooser.setVisibility(View.GONE);

            findViewById(R.id.rbGlobalShare).setEnabled(false);
            //we cannot know which choice when viewing this route in route lists.
        } else {
            // Upload mode: the share group and share button row stay hidden until message 82
            // reports a successful upload and reveals them.
            this.progressBar.setVisibility(View.GONE);
            this.progressText.setVisibility(View.GONE);
            findViewById(R.id.rgShare).setVisibility(View.GONE);
            findViewById(R.id.llGroupAndShare).setVisibility(View.GONE);

            this.myRoute = MyApp.currentRoute;
            if (this.myRoute != null) {
                this.startTime = myRoute.getStartTime();
                this.endTime = myRoute.getEndTime();
                this.lid = this.myRoute.getLid();

                //count camera photos taken during this route: [all, selected]
                int[] counts = {0, 0};
                String[] projection = {"_id", "_data"};
                // Selects photos by taken time within [startTime, endTime); the same condition is
                // used again in prepareUpload, so the counts here match what is uploaded.
                String selection = " datetaken>= " + startTime + " and datetaken< " + endTime;
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, " datetaken ASC");
                if (cursor != null) {
                    int dataIndex = cursor.getColumnIndexOrThrow("_data");
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(dataIndex);
                        // Only paths containing DCIM count as camera photos.
                        // database.isPhotoShared marks the ones the user has selected.
                        if (path.contains("DCIM")) {
                            counts[0]++;
                            if (database.isPhotoShared(path)) {
                                counts[1]++;
                            }
                        }
                    }
                    cursor.close();
                }
                // totalPhotos holds all camera photos of the route. MyApp.selectedPhotoCount holds how
                // many of them are selected, and the rest of this class reads it as the selected
                // count.
                this.totalPhotos = counts[0];
                MyApp.selectedPhotoCount = counts[1];

                // With no camera photos, the whole photo section is hidden, and prepareUpload
                // skips photos because hasPhotos is false.
                if (totalPhotos < 1) {//没有照片
                    hasPhotos = false;
                    findViewById(R.id.llPhotoShare).setVisibility(View.GONE);
                } else {
                    // For example, 5 photos with 2 selected gives hasPhotos true, shows "2", and
                    // leaves neither the all nor the none radio button checked.
                    hasPhotos = MyApp.selectedPhotoCount > 0;
                    photoCountView.setText(String.valueOf(MyApp.selectedPhotoCount));
                    updatePhotoLimitUi();
                    updatePhotoRadio();
                }
            } else {
                MobclickAgent.onEvent(this.appContext, "Exception_share");
                finish();//no route
                return;
            }
        }
        // Groups are loaded in both modes so the spinner is filled before any share choice.
        loadGroups();
    }

    /**
     * Dispatches the buttons. Upload checks the nickname, then starts the chain: geocode, then
     * prepareUpload, then photos, then route info. Share acts on shareChoice. Select Photos opens
     * the picker with request code 137.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnUpload) {
            //upload pictures and points.
            boolean isContinued = true;
            // A typed nickname is stored in preferences, so later visits skip the name field; a
            // blank one stops the upload with a hint.
            if (this.nickname.length() < 1) {
                TextInputEditText tetNickname = (TextInputEditText) findViewById(R.id.tetMyName);
                Editable nicknameText = tetNickname.getText();
                Objects.requireNonNull(nicknameText);
                String nickname = nicknameText.toString().trim();
                if (nickname.length() < 1) {
                    isContinued = false;
                    showSnackbarRes(R.string.hint_input_nickname);
                } else {
                    isContinued = true;
                    this.nickname = nickname;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putString("PREF_MY_NICKNAME", nickname);
                    editor.apply();
                }
            }
            if (isContinued) {
                // The button is disabled for the whole chain; resetProgress re-enables it only
                // while routeSrid is not positive.
                uploadButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);

                progressText.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(appContext, "Action_upload_route");
                //To read start point coordinates and send to remote server for Geocoding.
                double lat = -999;
                double lng = -999;
                SQLiteDatabase db = RouteDatabase.db;
                if (db != null && db.isOpen()) {
                    StringBuilder selection = new StringBuilder(100);
                    selection.append(" location_time >= ");
                    selection.append(this.startTime);
                    // An endTime of 1000 or less is treated as unset, so the query has no upper
                    // bound and the first point from startTime on is used.
                    if (this.endTime > 1000) {
                        selection.append(" and location_time < ");
                        selection.append(this.endTime);
                    }
                    // Only the earliest location of the route is read, ordered by time with limit
                    // 1, as the start point to geocode.
                    Cursor cursor = db.query("tLocation", new String[]{"_id", "lat", "lng"}, selection.toString(), null, null, null, " location_time ASC limit 1");
                    if (cursor.moveToNext()) {
                        lat = cursor.getDouble(1);
                        lng = cursor.getDouble(2);
                    }
                    cursor.close();
                }
                LatLngBean begin = new LatLngBean(lat, lng);
                // No start point found: geocoding is skipped and upload goes straight on, with
                // country, province and city left as they are.
                if (begin.getLatitude() < -500) {
                    prepareUpload();
                } else {
                    String reGeocodingHint = getString(R.string.hint_regeocoding);
                    progressText.setText(reGeocodingHint);
                    // The reverse-geocode query passes the location as longitude, latitude in that
                    // order. The JSON answer is read by case 90 of UploadHandler.
                    Request request = new Request.Builder()
                            .url("https://restapi.amap.com/v3/geocode/regeo?output=JSON&key=YOUR_AMAP_KEY&location=" + begin.getLongitude() + "," + begin.getLatitude())
                            .build();
                    // Asynchronous on the shared OkHttp client; ProvinceCallback receives
                    // apiClient, and the upload continues in the handler rather than here.
                    RemoteApiClient.httpClient.newCall(request).enqueue(new ProvinceCallback(apiClient));
                }
            }
        } else if (viewId == R.id.btnShare) {
            // Web-link share. It is blocked by the expiry check, and otherwise builds a link from
            // the server id and sends it through the system share chooser.
            if (this.shareChoice == 0) {//Share with anyone outside.
                MobclickAgent.onEvent(appContext, "Share_webPage_btn");
                // Both conditions must hold for the expired snackbar with its unlock action;
                // otherwise the link is shared.
                if (AppUtils.isDeadlinePassed(appContext) && System.currentTimeMillis() > AppUtils.END_DATE_MILLIS) {
                    showExpiredSnackbar();
                } else {
                    MobclickAgent.onEvent(appContext, "Share_webPage_do");
                    String code = "";
                    // Without a server id, code stays empty and the link text starts with the
                    // language and unit parameters only.
                    if (this.routeSrid > 0) {
                        //checksum digit appended to the hex route id
                        int val = (int) this.routeSrid;
                        int s = 0;
                        while (val >= 10) {
                            s += (val % 10);
                            val = val / 10;
                        }
                        s += (val + 9);
                        s = s % 16;
                        String hexSrid = Long.toHexString(this.routeSrid);
                        String hexSum = Integer.toHexString(s);
                        code = "https://routes.example/?at=4&d=" + hexSrid + hexSum;
                    }
                    // Appends the device language and a fixed km unit to the link.
                    String code2 = code + "&l=" + Locale.getDefault().getLanguage() + "&u=" + "km";
                    String text;
                    // The route name line is included only when myRoute exists and has a non-empty
                    // name; in share-only mode myRoute is null.
                    if (this.myRoute != null && this.myRoute.getRouteName() != null && this.myRoute.getRouteName().length() >= 1) {
                        text = getString(R.string.app_name) + "\n" + this.myRoute.getRouteName() + "\n" + code2;
                    } else {
                        text = getString(R.string.app_name) + "\n" + code2;
                    }
                    Log.d("AllMyLocations", "----Share route  Link: " + text);
                    Intent sendDataIntent = new Intent(Intent.ACTION_SEND);
                    sendDataIntent.setType("text/plain");
                    sendDataIntent.putExtra(Intent.EXTRA_TEXT, text);
                    String title = appContext.getString(R.string.share_my_route);
                    Intent chooserIntent = Intent.createChooser(sendDataIntent, title);
                    appContext.startActivity(chooserIntent);
                }
            } else if (this.shareChoice == 2) {//Share in a group
                // Group share needs a selected group and a connection. The button is disabled
                // until message 116 re-enables it, so a second tap cannot send a second request.
                if (this.selectedGroupId < 0) {
                    showSnackbarRes(R.string.hint_select_group);
                } else {
                    if (AppUtils.isNetworkInfoConnected(connectivityManager)) {
                        MobclickAgent.onEvent(appContext, "Share_group_btn");
                        if (AppUtils.isDeadlinePassed(appContext) && System.currentTimeMillis() > AppUtils.END_DATE_MILLIS) {
                            showExpiredSnackbar();
                        } else {
                            MobclickAgent.onEvent(appContext, "Share_group_do");
                            this.shareButton.setEnabled(false);
                            this.apiClient.shareRouteWithGroup(this.routeSrid, this.selectedGroupId);
                        }
                    } else {
                        showSnackbarRes(R.string.connect_to_interent);
                    }
                }
            } else if (this.shareChoice == 1) {
                if (AppUtils.isNetworkInfoConnected(connectivityManager)) {
                    MobclickAgent.onEvent(appContext, "Share_global");
                    this.shareButton.setEnabled(false);
                    AppUtils.putBooleanPref(appContext, "PREF_GLOBAL_TRACKS_ALLOWED", true);
                    this.apiClient.shareRouteWithGroup(routeSrid, 0);
                }else{
                    showSnackbarRes(R.string.connect_to_interent);
                }
            } else {
                // Reached when shareChoice is still -1, although the share button is normally
                // disabled in that state.
                showSnackbar("No action for such choice.");
            }

        } else if (viewId == R.id.btnGroup) {
            //nothing to do
        } else if (viewId == R.id.btnSelectPhotos) {
            // The picker's result comes back through onActivityResult with request code 137.
            Intent intent = new Intent(this, SelectPhotosActivity.class);
            startActivityForResult(intent, 137);
        }
    }

    /**
     * Handles both radio groups. The share group sets shareChoice and shows the group chooser only
     * for group sharing. The photo group writes the all-or-none selection into the database for
     * the route's time range.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbWebShare) {
            this.shareButton.setEnabled(true);
            this.shareChoice = 0;
            groupChooser.setVisibility(View.GONE);
            groupButton.setVisibility(View.GONE);
        } else if (checkedId == R.id.rbGlobalShare) {
            this.shareButton.setEnabled(true);
            this.shareChoice = 1;
            this.groupChooser.setVisibility(View.GONE);
            groupButton.setVisibility(View.GONE);
        } else if (checkedId == R.id.rbGroupShare) {
            this.shareButton.setEnabled(true);
            this.shareChoice = 2;
            groupChooser.setVisibility(View.VISIBLE);
            groupButton.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.rbAllPhotos) {
            // Selecting all sets the count to totalPhotos, so updatePhotoLimitUi disables upload
            // when, for example, 45 photos exceed the limit of 40.
            boolean checked = ((RadioButton) findViewById(checkedId)).isChecked();
            if (checked) {
                this.hasPhotos = true;
                MyApp.selectedPhotoCount = this.totalPhotos;
                photoCountView.setText(String.valueOf(MyApp.selectedPhotoCount));
                updatePhotoLimitUi();
                // Marks every camera photo in [startTime, endTime) as shared, matching what
                // prepareUpload will later select.
                database.markCameraPhotosShared(contentResolver, startTime, endTime, true);
            } else {
                Log.e("AllMyLocations", "R.id.rbAllPhotos not selected---");
            }
        } else if (checkedId == R.id.rbNonePhotos) {//Don't sync photos
            boolean checked = ((RadioButton) findViewById(checkedId)).isChecked();
            if (checked) {
                // hasPhotos false makes prepareUpload skip photos. The limit hint is hidden and
                // upload is enabled without going through updatePhotoLimitUi.
                this.hasPhotos = false;
                photoCountView.setText("0");
                //To show upload button
                maxPhotosView.setVisibility(View.GONE);
                uploadButton.setEnabled(true);
                database.markCameraPhotosShared(contentResolver, startTime, endTime, false);
            } else {
                Log.e("AllMyLocations", "R.id.rbNonePhotos not selected---");
            }
        }
    }

    @SuppressLint({"SetTextI18n", "NonConstantResourceId"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("AllMyLocations", "RSA:onActivityResult---");
        // 137 is the SelectPhotosActivity request from onClick; the selected count in
        // MyApp.selectedPhotoCount is shown again after it and decides whether photos are uploaded.
        if (requestCode == 141) {//reload groups
            // Request 141 reloads the group list so the spinner shows current groups.
            loadGroups();
        } else if (requestCode == 137) {//Sync-Operations of Photos changed
            hasPhotos = MyApp.selectedPhotoCount > 0;
            photoCountView.setText(String.valueOf(MyApp.selectedPhotoCount));
            updatePhotoLimitUi();
            updatePhotoRadio();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /*
      The user has navigated back to this activity
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
      The user has navigated away from this activity (but it is still visible)
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     *   The activity is no longer visible
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("AllMyLocations", "RSA:onStop---");
        // Drops queued messages of these four kinds, so a route, share, geocode or next-photo
        // result is not applied after the activity stops. Other codes stay queued.
        this.handler.removeMessages(82);
        this.handler.removeMessages(116);
        this.handler.removeMessages(90);
        this.handler.removeMessages(91);
    }

    /*
      The activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)//click Toolbar back arrow
        {
            Log.d("AllMyLocations", "RouteShare:home pressed---");
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /*
     * To prepare the shared route, then upload its photos or its route information
     */
    public void prepareUpload() {
        // Builds sharedRoute from myRoute and the place fields, then uploads either the selected
        // photos or the route info. Without a current route it does nothing.
        if (this.myRoute == null) {
            return;
        }
        //there's a route
        String status2 = this.resources.getString(R.string.route_uploading);
        // In the bean below, the route type is reduced modulo 10000 (for example, 20003 becomes
        // 3). Server ids and counts start at zero.
        progressText.setText(status2);
        //Route Information
        this.sharedRoute = new SharedRouteBean(0L, 0L, this.userKey, this.nickname, this.myRoute.getRouteName(), this.myRoute.getRouteDesc(), this.myRoute.getRouteType() % 10_000,
                this.startTime, this.endTime, this.myRoute.getDuration(), this.myRoute.getDistance(), this.myRoute.getAverageSpeed(),
                this.myRoute.getMaxSpeed(), 0, 0,
                0, 0, 0L, this.country, this.province, this.city, false,
                this.myRoute.getColor(), this.myRoute.getWidth());
        // Re-queries the same photos as onCreate with extra columns, keeping only DCIM paths that
        // are marked shared in the database.
        if (this.hasPhotos) {
            //selected camera photos taken during this route
            String[] projection = {"_id", "datetaken", "_data", "orientation"};
            String selection = " datetaken>= " + startTime + " and datetaken< " + endTime;
            Cursor cursor = this.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, " datetaken ASC");
            ArrayList<PhotoBean> photoList;
            // An empty or null cursor leaves photos null; the code then falls through to
            // uploadRouteInfo and sends the route without photos.
            if (cursor != null && cursor.getCount() != 0) {
                int dataIndex = cursor.getColumnIndexOrThrow("_data");
                int takenIndex = cursor.getColumnIndexOrThrow("datetaken");
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int orientationIndex = cursor.getColumnIndexOrThrow("orientation");
                photoList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long takenTime = cursor.getLong(takenIndex);
                    String path = cursor.getString(dataIndex);
                    if (path.contains("DCIM") && this.database.isPhotoShared(path)) {
                        photoList.add(new PhotoBean(cursor.getLong(idIndex), cursor.getInt(orientationIndex), 0.0, 0.0, path, takenTime));
                    }
                }
                cursor.close();
            } else {
                photoList = null;
            }
            // Stored in the field because uploadNextPhoto and uploadRouteInfo read the list later,
            // after the token callback.
            this.photos = photoList;
            if (photoList != null && photoList.size() > 0) {
                // Fills each photo's latitude and longitude from the route's locations before any
                // upload, so PhotoUploadCompletion receives coordinates.
                this.database.assignLocationsToPhotos(startTime, endTime, this.photos);
                uploadCount = this.photos.size();
                Log.d("AllMyLocations", "photo numbers:" + uploadCount);

                // The photo count goes into the route bean before any photo is sent.
                sharedRoute.setPhotos(uploadCount);
                //ask the server for an upload token
                Request request = new Request.Builder()
                        .url("https://routes.example" + "/cr/jspp/qiniu/GetQiniuToken.jsp")
                        .method("GET", null)
                        .build();
                // The token arrives asynchronously; message 117 then starts uploadNextPhoto.
                // Returning here keeps the route info from being sent before the photos.
                RemoteApiClient.httpClient.newCall(request).enqueue(new TokenCallback(this.apiClient));
                return;
            }
        }
        //else to upload route information directly
        uploadRouteInfo();
    }

    /**
     * Last step of the upload. It reads the route points, gzips their JSON, attaches markers and
     * photos, and posts sharedRoute; the response comes back as message 82 through
     * RouteUploadCallback.
     */
    @SuppressLint("SetTextI18n")
    public final void uploadRouteInfo() {
        // With the database closed, no points can be read, so the progress display is reset and
        // nothing is sent.
        if (this.database == null || !this.database.isDatabaseOpen()) {
            Log.e("AllMyLocations", "RSA: DB closed when upload route info---");
            progressText.setText("why DB closed before route uploading.");

            resetProgress();
            return;
        }
        //Update UI
        String status2 = this.resources.getString(R.string.route_uploading);//Route Uploading
        progressText.setText(status2);

        //To read locations of this route.
        float maxAccuracy = this.myRoute.getMaxAccuray();
        ArrayList<LatLngBean> locations = new ArrayList<>();
        // A startTime of 1000 or less is treated as unset, and no points are read, which leads to
        // the no-points hint below.
        if (this.startTime > 1000) {
            String selection = " location_time >= " + this.startTime;
            if (this.endTime > 1000) {
                selection = selection + " and location_time <= " + this.endTime;
            }
            selection = selection + " and accuracy <= " + maxAccuracy;
            Log.d("AllMyLocations", "begin to getRoutePoints---");
            Cursor cursor = RouteDatabase.db.query("tLocation",
                    new String[]{"_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "location_time"}, selection,
                    null, null, null, " location_time ASC ");
            while (cursor.moveToNext()) {
                double lat = cursor.getDouble(1);
                double lng = cursor.getDouble(2);
                locations.add(new LatLngBean(lat, lng));
            }
            cursor.close();
            Log.d("AllMyLocations", "end to get Points---");
        }

        String json2 = JSON.toJSONString(locations);
        Log.d("AllMyLocations", "length of locations:" + locations.size() + ", String length:" + json2.length());
        // An empty list gives an empty string, which the check further down turns into the
        // no-points message.
        String uploadString = locations.isEmpty() ? "" : json2;
        try {
            String json = JSON.toJSONString(locations);
            if (json != null && json.length() != 0 && !locations.isEmpty()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JSON is gzipped, and each compressed byte becomes one char through
                // ISO-8859-1, so the binary data survives inside a Java string in the JSON body.
                GZIPOutputStream gzos = new GZIPOutputStream(baos);
                gzos.write(json.getBytes());
                gzos.close();
                uploadString = baos.toString("ISO-8859-1");//Be aware the encoding type
            }
            Log.d("AllMyLocations", "Zip string length:" + uploadString.length());
        } catch (IOException e) {
            Log.e("AllMyLocations", "Zip Exception", e);
        }
        // No points means nothing is uploaded; the progress resets and the upload button becomes
        // usable again.
        if ("".equals(uploadString)) {
            String status = getString(R.string.hint_no_points_in_route);
            progressText.setText(status);

            resetProgress();
        } else {
            // Zipped is set to 1 to tell the receiver that points holds the gzipped text.
            this.sharedRoute.setZipped(1);
            this.sharedRoute.setPoints(uploadString);
            // Markers in the same time range go with the route, and photos may be null when no
            // photos were chosen.
            this.sharedRoute.setMarkerList(this.database.loadMarkers(startTime, endTime));
            this.sharedRoute.setPhotoList(this.photos);
            //upload Shared Route Bean to remote server.
            if (this.sharedRoute != null) {
                Log.d("AllMyLocations", "begin to upload a route:" + "https://routes.example/cr/jspp/uploadRouteToShare.jsp");
                RequestBody body = RequestBody.create(JSON.toJSONString(this.sharedRoute), RemoteApiClient.jsonMediaType);
                Request request = new Request.Builder()
                        .url("https://routes.example/cr/jspp/uploadRouteToShare.jsp")
                        .post(body)
                        .build();
                // RouteUploadCallback receives apiClient; the outcome is handled in case 82 of
                // UploadHandler.
                RemoteApiClient.httpClient.newCall(request).enqueue(new RouteUploadCallback(apiClient));
            }
        }
    }

    /**
     * To upload next photo of current route
     */
    public final void uploadNextPhoto() {
        // Uploads one photo per call; the next call comes from message 91 or from the skip below.
        // Once every index is used, it moves on to the route info.
        if (this.uploadIndex >= this.uploadCount) {
            uploadRouteInfo();
            return;
        }
        String progressHint = String.format(this.resources.getString(R.string.uploading_photo), this.uploadIndex + 1, this.uploadCount);
        progressText.setText(progressHint);
        // The index advances before the upload starts, so the next call reads the following photo
        // even if this one is skipped.
        PhotoBean photoBean = this.photos.get(this.uploadIndex++);
        final long takenTime = photoBean.getTakeTime();
        final double latitude = photoBean.getLatitude();
        final double longitude = photoBean.getLongitude();
        final String photoFile = photoBean.getPath();
        Log.d("AllMyLocations", "Photo fie:" + photoFile);
        File uploadPhotoFile;
        if (this.database == null || !this.database.isDatabaseOpen()) {
            Log.e("AllMyLocations", "RSA: DB closed when upload next photo---");
            return;
        }
        // A path already listed in tUploadedPhoto is not sent again; the method recurses straight
        // to the next photo.
        Cursor uploadedCursor = RouteDatabase.db.query("tUploadedPhoto", new String[]{"path"}, "path=?",
                new String[]{photoFile}, null, null, null);
        boolean wasUploaded = uploadedCursor.moveToNext();
        uploadedCursor.close();
        if (wasUploaded) {
            //upload next photo
            uploadNextPhoto();
            return;
        }
        try {
            //compress the photo into the temp folder
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            String cacheImagesDir = getCacheDir().getPath() + File.separator + "images";
            File originalFile = new File(photoFile);
            // The compressed copy keeps the original file name inside tempDir, and the folder is
            // created on first use.
            String compressedPath = this.tempDir + File.separator + originalFile.getName();
            File parentFile = new File(compressedPath).getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(compressedPath);
                // Writes the bitmap produced from the original file as JPEG at quality 80 into
                // compressedPath. The stream is flushed and closed in the finally block, even when
                // compress throws.
                n.q(originalFile, 1280, 1920).compress(compressFormat, 80, outputStream);
            } finally {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            }
            uploadPhotoFile = new File(compressedPath);
        } catch (IOException ioExp) {
            Log.e("AllMyLocations", "IOException when compressing photo to upload", ioExp);
            MobclickAgent.onEvent(appContext, "Exception_compressor");
            // If compression fails, the original file is uploaded instead, and an analytics event
            // is recorded.
            uploadPhotoFile = new File(photoFile);
        }
        // The storage key is the user key plus the photo's taken time, for example
        // "abc/1500000000000".
        String key = this.userKey + "/" + takenTime;
        // PhotoUploadCompletion receives the original path and coordinates, so the result can be
        // matched to the source photo, not to the compressed copy.
        this.uploadManager.put(uploadPhotoFile, key, this.uploadToken, new PhotoUploadCompletion(this, photoFile, latitude, longitude, takenTime), this.uploadOptions);
    }

    /**
     * A count of 40 or fewer hides the limit hint and enables upload; 41 or more shows the hint
     * and disables upload.
     */
    public final void updatePhotoLimitUi() {
        boolean hasMaxPhotos = MyApp.selectedPhotoCount <= 40;
        maxPhotosView.setVisibility(hasMaxPhotos ? View.GONE : View.VISIBLE);
        uploadButton.setEnabled(hasMaxPhotos);
    }

    public final synchronized void doNothing() {
    }

    /**
     * Receives the results of the upload and share steps on the main looper. It holds the activity
     * weakly, so a queued message does not keep a destroyed activity in memory; such messages are
     * dropped.
     */
    public static class UploadHandler extends Handler {
        public final WeakReference<RouteShareActivity> activityRef;

        public UploadHandler(Looper looper, RouteShareActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message message) {
            RouteShareActivity uiActivity = activityRef.get();
            if (uiActivity == null) {
                //the activity has been GCed.
                Log.e("AllMyLocations", "RSA: WeakReference is GCed====");
                return;
            }
            int responseQidCode = RouteShareActivity.DEFAULT_CODE;
            String hintText;

            switch (message.what) {
                // Reads country, province and city from regeocode.addressComponent when status is
                // 1. An empty city falls back to district.
                case 90: {//reverse geocoding result
                    JSONObject result = (JSONObject) message.obj;
                    if (result != null && result.getInteger("status") == 1) {
                        JSONObject addressInfo = result.getJSONObject("regeocode").getJSONObject("addressComponent");
                        uiActivity.country = addressInfo.getString("country");
                        uiActivity.province = addressInfo.getString("province");
                        uiActivity.city = addressInfo.getString("city");
                        if (uiActivity.city.isEmpty()) {
                            uiActivity.city = addressInfo.getString("district");
                        }
                        Log.i("AllMyLocations", "Geocode:" + uiActivity.province + uiActivity.city);
                    }
                    String geoString = uiActivity.province + uiActivity.city;
                    uiActivity.progressText.setText(geoString);
                    // Upload continues whether or not the lookup succeeded; a failed lookup only
                    // leaves the place fields unchanged.
                    uiActivity.prepareUpload();
                }
                break;
                case 117://upload token received
                    // Each token result builds a new UploadManager, using a fixed zone and urls
                    // rewritten by RemoteApiClient.toServer. UploadProgressListener receives the
                    // activity.
                    Configuration config = new Configuration.Builder().zone(FixedZone.zone0).urlConverter(RemoteApiClient::toServer).build();
                    uiActivity.uploadManager = new UploadManager(config);
                    uiActivity.uploadOptions = new UploadOptions(new java.util.HashMap<>(), null, false, new UploadProgressListener(uiActivity), null);
                    uiActivity.uploadToken = uiActivity.apiClient.pendingUrl;
                    // Resets the index so the photo chain starts from the first selected photo.
                    uiActivity.uploadIndex = 0;
                    //To start uploading next photo
                    uiActivity.uploadNextPhoto();
                    break;
                // A failed photo upload stops the chain; resetProgress lets the user start again
                // from the upload button.
                case 89://qiniu upload completed and failed
                    hintText = uiActivity.getString(R.string.qiniu_upload_file_failed);
                    uiActivity.progressText.setText(hintText);
                    uiActivity.resetProgress();
                    break;
                case 91://a photo uploaded, go on with the next one
                    uiActivity.uploadNextPhoto();
                    break;
                case 199://network error
                    uiActivity.showSnackbar("Uploading failed. Please connect to Internet");
                    // After a network or parsing error, upload is allowed again only while the
                    // route has no server id.
                    uiActivity.uploadButton.setEnabled(uiActivity.routeSrid <= 0);
                    break;
                case 198://response could not be parsed
                    hintText = uiActivity.getString(R.string.error_parsing_response);
                    uiActivity.progressText.setText(hintText);
                    uiActivity.uploadButton.setEnabled(uiActivity.routeSrid <= 0);
                    break;
                case 82: {//upload my route
                    ResponseBean responseBean = (ResponseBean) message.obj;
                    // On error code 0, the message field must hold the new server id as a long.
                    if (responseBean.getErrorCode() == 0) {
                        long srid = 0;
                        try {
                            // routeSrid is set before the -1 check; a non-numeric reply shows an
                            // error, re-enables upload and returns without resetProgress.
                            srid = Long.parseLong(responseBean.getMessage());
                            uiActivity.routeSrid = srid;
                        } catch (Exception exp) {
                            Log.e("AllMyLocations", "responseBean.getMessage() should be a LONG", exp);
                            hintText = uiActivity.getString(R.string.error_to_upload) + responseBean.getMessage();
                            uiActivity.progressText.setText(hintText);
                            uiActivity.uploadButton.setEnabled(true);
                            return;
                        }
                        // -1 is the server's failure value. Any other id is stored in
                        // MyApp.currentRoute and in tRoute.
                        if (srid != -1) {//success to upload a route
                            MyRouteBean currentRoute = MyApp.currentRoute;
                            if (currentRoute != null) {
                                currentRoute.setSrid(srid);
                            }
                            //update sid field in tRoute of local database
                            if (uiActivity.database != null && uiActivity.database.isDatabaseOpen()) {
                                ContentValues values = new ContentValues();
                                values.put("sid", uiActivity.routeSrid);
                                // Writes the server id into the sid column of this route's tRoute
                                // row, keyed by lid.
                                RouteDatabase.db.update("tRoute", values, "_id=" + uiActivity.lid, null);
                            }
                            hintText = uiActivity.getString(R.string.succeed_to_upload);
                            uiActivity.progressText.setText(hintText);

                            // With routeSrid now positive, resetProgress below keeps the upload
                            // button disabled, and the share section is shown instead.
                            uiActivity.uploadButton.setEnabled(false);//We could just click sharing button

                            uiActivity.findViewById(R.id.rgShare).setVisibility(View.VISIBLE);
                            uiActivity.groupChooser.setVisibility(View.GONE);
                            uiActivity.findViewById(R.id.llGroupAndShare).setVisibility(View.VISIBLE);
                            uiActivity.shareButton.setEnabled(false);
                        } else {//failed to upload a route to server
                            hintText = uiActivity.getString(R.string.error_to_upload) + " Msg2:" + responseBean.getMessage();
                            uiActivity.progressText.setText(hintText);
                        }
                    } else {//Error from server endpoint
                        Log.e("AllMyLocations", "Upload route Error:" + responseBean.getMessage());
                        hintText = uiActivity.getString(R.string.error_to_upload) + " Msg3:" + responseBean.getMessage();
                        uiActivity.progressText.setText(hintText);
                    }
                    // Runs for every outcome except the non-numeric id case above, stopping the
                    // indeterminate progress.
                    uiActivity.resetProgress();
                }
                break;
                case 116: {//result of sharing a route
                    ResponseBean responseBean = (ResponseBean) message.obj;
                    if (responseBean.getErrorCode() == 0) {
                        int resId;
                        // Exactly 1 record means the share was created now; any other count is
                        // reported as already shared.
                        if (responseBean.getRecordsNumber() == 1) {
                            Log.d("AllMyLocations", "Succeed to Share a route.");
                            resId = R.string.hint_shared_successfully;
                        } else {
                            Log.d("AllMyLocations", "The route has been shared before.");
                            resId = R.string.hint_shared_before;
                        }
                        uiActivity.showSnackbarRes(resId);
                    } else {
                        Log.e("AllMyLocations", "Share route Error:" + responseBean.getMessage());
                        uiActivity.showSnackbar(responseBean.getMessage());
                    }

                    // Re-enables the share button that the share request disabled, whatever the
                    // outcome.
                    uiActivity.shareButton.setEnabled(true);
                }
                break;
                default:
                    Log.d("AllMyLocations", "Unhandled message: " + message.what);
                    break;
            }
        }
    }

    /**
     * Fills the spinner with the user's group names in the order the database returns them. Each
     * selection maps its position back to the same list to get the group's server id.
     */
    public final void loadGroups() {
        this.groups = this.database.loadGroups(this.userKey, false);
        ArrayList<String> spinnerArray = new ArrayList<>();
        for (GroupBean groupBean : this.groups) {
            spinnerArray.add(groupBean.getGroupName());
        }
        //ArrayAdapter
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this.appContext, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.groupSpinner.setAdapter(spinnerArrayAdapter);
        this.groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes groups, because spinnerArray was built from it in the same
                // order.
                selectedGroupId = groups.get(position).getSgid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Selecting the first entry sets selectedGroupId without user action; an empty list leaves
        // it at -1.
        if (spinnerArray.size() > 0) {
            this.groupSpinner.setSelection(0);
        }
    }

    /**
     * Shows a full progress bar and re-enables upload only while routeSrid is not positive, so a
     * finished upload stays disabled.
     */
    public final void resetProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(100);
        uploadButton.setEnabled(routeSrid <= 0);
    }

    /**
     * setChecked(true) fires onCheckedChanged, which writes the same all-or-none state back to the
     * database. For a partial selection, both radio buttons end up unchecked.
     */
    public final void updatePhotoRadio() {
        boolean canUploadAll = MyApp.selectedPhotoCount == this.totalPhotos;
        ((RadioButton) findViewById(R.id.rbAllPhotos)).setChecked(canUploadAll);
        ((RadioButton) findViewById(R.id.rbNonePhotos)).setChecked(MyApp.selectedPhotoCount == 0);
    }

    /**
     * Long snackbar whose action button passes this activity to UnlockClickListener2.
     */
    public void showExpiredSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.container), R.string.hint_expired, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.button_unlock, new UnlockClickListener2(this));
        snackbar.show();
    }

    /**
     * Snackbars are anchored on the container view, which is shared with showSnackbar.
     */
    public void showSnackbarRes(int resId) {
        Snackbar.make(this.findViewById(R.id.container), resId, Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackbar(String msg) {
        Snackbar.make(this.findViewById(R.id.container), msg, Snackbar.LENGTH_SHORT).show();
    }

}
