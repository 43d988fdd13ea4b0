/*
 * Plays back a stored route on an AMap map and can screen-record the playback into the device's
 * video gallery. onCreate wires the views, and onMapLoaded adds the map listeners and creates
 * routePlayer, which startReplay and the eraser need, so the map must load before a replay starts.
 * onActivityResult may start ScreenRecordService, then startReplay loads locations and either
 * draws them at once or moves a marker along them. resetPlayButton posts a delayed stop to
 * MessageHandler, which stops the service and then publishes the recorded file. Eraser mode counts
 * stored locations inside a centred on-screen box and asks DeleteRouteRangeListener to remove
 * them.
 */
package com.privilia.android.allmylocations.animation;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.CompassController;
import app.ui.ScaledInfoWindowAdapter;
import app.map.overlay.RouteOverlay;
import app.playback.AnimationCallback;
import app.playback.AnimationSettingsFragment;
import app.playback.DeleteRouteRangeListener;
import app.playback.MapClickListener;
import app.playback.MapLongClickListener;
import app.playback.MarkerClickListener;
import app.playback.MoveSmoothAnimator;
import app.playback.MyLocationListener;
import app.playback.NoOpDialogListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This activity plays and records a moving animation.
 */
@Deprecated
public class AnimationVideoActivity extends AppCompatActivity implements View.OnClickListener,
		AMap.OnMapLoadedListener {
	
	public static final int defaultFlag = 0;
	
	public Context context;
	public Resources resources;
	public Handler handler;
	public AMap aMap = null;
	public CompassController compassHelper;
	/**
	 * Becomes true in onMapLoaded and is never reset in this class.
	 */
	public boolean mapLoaded;
	/**
	 * Its parity picks the ibZoom target: odd counts zoom out to 5, even counts return to
	 * zoomLevel.
	 */
	public int zoomClickCount = 0;
	/**
	 * Zoom restored by every second ibZoom click; the DELAY_CHECK_RECORD_RESULT message overwrites
	 * it with the live camera zoom.
	 */
	public float zoomLevel = 15.0f;
	/**
	 * Centre for ibZoom camera moves when set; while null the current camera target is used.
	 */
	public LatLng lastCenter;
	public MyLocationStyle locationStyle;// ROUTE ANIMATION
	public ImageButton playButton;// ROUTE ANIMATION
	public LinearLayout routeInfoLayout;// ROUTE ANIMATION
	public TextView dateText, descText;// ROUTE ANIMATION
	public LinearLayout buttonsLayout1, buttonsLayout2, removeLocationsLayout;// ERASER
	public ImageView redArea;// ERASER
	public RouteOverlay routePlayer;// ROUTE ANIMATION
	public MoveSmoothAnimator routeAnimator;// ROUTE ANIMATION
	public Marker selectedMarker;// ROUTE ANIMATION
	/**
	 * Filled by startReplay and scanned by the eraser's confirm button, so the eraser counts only
	 * the last replayed range.
	 */
	public ArrayList<Location> locations;// ROUTE ANIMATION

	// video recording related:
	public Intent recordIntent;
	public int pendingCount = 0;
	/**
	 * Display size and density, read once in onCreate and passed to ScreenRecordService as extras.
	 */
	public int screenWidth;
	public int screenHeight;
	public int screenDensity;
	/**
	 * True from starting the record service until DELAY_SCREEN_RECORD_STOP stops it;
	 * resetPlayButton only posts a stop while this is set.
	 */
	public boolean recording = false;
	/**
	 * Recording file name, shared by the service extras and the later gallery step that opens the
	 * file.
	 */
	public String fileName;
	/**
	 * Feeds both the name's timestamp and the MediaStore DATE_TAKEN value, so the two match.
	 */
	public long recordStartTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AllMyLocations", "AVA: onCreate---");
		setContentView(R.layout.activity_animation_video);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		context = this;
		resources = getResources();

		// Runs on the main looper and holds the activity weakly, so delayed messages can outlive
		// it without keeping it alive.
		handler = new MessageHandler(getMainLooper(), this);

		MapView mapView = (MapView) findViewById(R.id.map);
		// MapView needs each lifecycle call forwarded; onResume, onPause and onDestroy below
		// forward the rest.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		if (aMap != null) {
			aMap.setOnMapLoadedListener(this);
		}
		mapLoaded = false;
		
		// setting my location style:
		locationStyle = new MyLocationStyle();
		locationStyle.myLocationType(6);
		locationStyle.interval(1000L);
		locationStyle.showMyLocation(true);
		locationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(resources, R.drawable.location_point)));
		// define the style of location overlay:
		locationStyle.strokeColor(Color.argb(232, 155, 204, 253));// OUTER_AURA
		locationStyle.strokeWidth(4f);
		locationStyle.radiusFillColor(Color.argb(40, 155, 204, 253));// INNER_AURA
		
		// set up the compass:
		compassHelper = new CompassController(this, aMap, R.id.ivCompass);
		// Hidden until onMapLoaded makes it visible.
		compassHelper.animateVisibility(View.GONE);

		// video recording stuff:
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
		Log.d("AllMyLocations", new StringBuilder("Screen:")
				.append(screenWidth)
				.append("*")
				.append(screenHeight)
				.append("*")
				.append(screenDensity)
				.toString());
		// Only the target is set here; the extras are added in onActivityResult just before the
		// service starts.
		recordIntent = new Intent(this, ScreenRecordService.class);
		// view for the route animation:
		routeInfoLayout = (LinearLayout) findViewById(R.id.llRouteInfo);
		dateText = (TextView) findViewById(R.id.tvRouteDate);
		descText = (TextView) findViewById(R.id.tvRouteDesc);
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		routeInfoLayout.setVisibility(View.GONE);
		playButton.setOnClickListener(this);

		View ibTemp = findViewById(R.id.ibSatellite);
		ibTemp.setOnClickListener(this);
		View ibZoom = findViewById(R.id.ibZoom);
		ibZoom.setOnClickListener(this);
		buttonsLayout1 = (LinearLayout) findViewById(R.id.llButtons1);
		buttonsLayout2 = (LinearLayout) findViewById(R.id.llButtons2);
		removeLocationsLayout = (LinearLayout) findViewById(R.id.llRemoveLocations);
		redArea = (ImageView) findViewById(R.id.ivRedArea);
		View ivExitEraser = findViewById(R.id.ivExitEraser);
		ivExitEraser.setOnClickListener(this);
		View ivConfirmRemove = findViewById(R.id.ivConfirmRemove);
		ivConfirmRemove.setOnClickListener(this);
		// Starts in normal mode: button rows visible, red box hidden, rotate and tilt gestures
		// allowed.
		setEraserMode(false);

		new DecimalFormat("##0");
		new DecimalFormat("##0.0");
		new DecimalFormat("##0.00");
	}
	
	@Override
	public void onMapLoaded() {
		mapLoaded = true;
		if (aMap != null) {
			aMap.setMyLocationStyle(locationStyle);
			aMap.setMyLocationEnabled(true);

			// retrieve density:
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float density = metrics.density;// 1.5,2.0,3.0,4.0, etc.
			// Listeners go on only after the map has loaded, because several of them read activity
			// fields set up by then.
			setMapListeners();
			if (aMap != null) {
				aMap.setInfoWindowAdapter(new ScaledInfoWindowAdapter(density, this));
			}

			UiSettings uiSettings = aMap.getUiSettings();// MAP GLOBAL SETTINGS
			uiSettings.setZoomControlsEnabled(true);
			// The built-in compass is off because CompassController is rotated from camera changes
			// instead, see setMapListeners.
			uiSettings.setCompassEnabled(false);// CUSTOM SETTINGS
			uiSettings.setMyLocationButtonEnabled(true);
			uiSettings.setScrollGesturesEnabled(true); // 设置地图是否可以手势滑动
			uiSettings.setZoomGesturesEnabled(true); // 设置地图是否可以手势缩放大小
			uiSettings.setScaleControlsEnabled(true);// 控制比例尺控件是否显示
			uiSettings.setZoomControlsEnabled(false);// 控制缩放按钮控件是否显示
			compassHelper.animateVisibility(View.VISIBLE);

			// draw a route line:
			routePlayer = new RouteOverlay(context, aMap, AppUtils.THEME_BLUE, 18);
		} else {
			// Without a map the activity can't show anything, so it reports the error and closes.
			Log.e("AllMyLocations", "amap = null, app will exit----");
			showSnackbar("Please try again.");
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MapView) findViewById(R.id.map)).onResume();
		MobclickAgent.onEvent(context, "resume_view_animation");
		Log.d("AllMyLocations", "AVA: onResume---");
	}
	  
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("AllMyLocations", "AVA:onActivityResult---");
		// Only request 12 is handled; any other request code falls through with no action.
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				// These extras are read by ScreenRecordService; the capture result data is passed
				// on whole under "processing/data".
				recordIntent.putExtra("code", resultCode);
				recordIntent.putExtra("processing/data", data);
				recordIntent.putExtra("audio", false);
				recordIntent.putExtra("width", screenWidth);
				recordIntent.putExtra("height", screenHeight);
				recordIntent.putExtra("density", screenDensity);
				recordIntent.putExtra("quality", true);
				// for the file name:
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				recordStartTime = System.currentTimeMillis();
				String timestamp = df.format(new Date(recordStartTime))
						.replace(" ","");
				// The name is the route name, or "mylocations" if that is empty, followed by the
				// 14-digit yyyyMMddHHmmss stamp. No extension is added. The gallery refresh uses
				// the same name to find the file under getExternalCacheDir(), where ScreenRecordService
				// writes it.
				fileName = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_ROUTE_NAME", "");
				if ("".equals(fileName)) {
					fileName = "mylocations";
				}
				fileName = fileName + timestamp;
				recordIntent.putExtra("fname", fileName);
				Log.d("AllMyLocations", "AVA:start video Recording...");
				recording = true;
				startService(recordIntent);
			}
			// Runs whatever the result code, so a declined request still plays the route, only
			// without recording.
			startReplay();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The play button doesn't start playback itself; it opens the animation settings
			// dialog.
			case R.id.btnPlay:// ROUTE PLAY / PAUSE
				new AnimationSettingsFragment().show(getSupportFragmentManager(), "animationSettingDialog");
				break;
			case R.id.ivExitEraser:
				setEraserMode(false);
				break;
			case R.id.ivConfirmRemove:
				int messageId;
				// Needs a drawn route; locations is read below and was filled by the same
				// startReplay that drew it.
				if (routePlayer != null && routePlayer.getPointCount() >= 1) {
					int redWidth = redArea.getWidth();
					int redHeight = redArea.getHeight();
					View view1 = findViewById(R.id.map);
					int width = view1.getWidth();
					int height = view1.getHeight();
					Point topLeftPoint = new Point();
					// The red box is centred in the map view; for a 1080x1920 map and a 600x400
					// box the corners are (240,760) and (840,1160).
					topLeftPoint.x = (width - redWidth) / 2;
					topLeftPoint.y = (height - redHeight) / 2;
					Point bottomRightPoint = new Point();
					bottomRightPoint.x = (width + redWidth) / 2;
					bottomRightPoint.y = (height + redHeight) / 2;
					Projection projection = aMap.getProjection();
					LatLng topLeftLatLng = projection.fromScreenLocation(topLeftPoint);
					Log.d("AllMyLocations", new StringBuilder("TopLeft:")
							.append(topLeftPoint.x)
							.append(":")
							.append(topLeftPoint.y)
							.append(". ")
							.append(topLeftLatLng.longitude)
							.append(",")
							.append(topLeftLatLng.latitude).toString());
					LatLng bottomRightLatLng = projection.fromScreenLocation(bottomRightPoint);
					Log.d("AllMyLocations", new StringBuilder("BottomRight:")
							.append(bottomRightPoint.x)
							.append(":")
							.append(bottomRightPoint.y)
							.append(". ")
							.append(bottomRightLatLng.longitude)
							.append(",")
							.append(bottomRightLatLng.latitude).toString());
					int count = 0;
					for (Location location : locations) {
						double lat = location.getLatitude();
						double lon = location.getLongitude();
						// A strict containment test that takes top-left as the north-west corner
						// (higher latitude, lower longitude); setEraserMode turns the map north-up
						// so this holds, and points exactly on an edge are not counted.
						if (lat < topLeftLatLng.latitude
								&& lat > bottomRightLatLng.latitude
								&& lon > topLeftLatLng.longitude
								&& lon < bottomRightLatLng.longitude) {
							count++;
							Log.d("AllMyLocations", "will be removed:" + lon + "," + lat);
						}
					}
					// With nothing inside the box a snackbar says so; otherwise the dialog asks
					// first and the return skips the snackbar.
					if (count == 0) {
						messageId = R.string.message_no_locations_removed;
					} else {
						new AlertDialog.Builder(context)
								.setTitle(R.string.mi_rubber)
								.setMessage(
										getString(R.string.message_remove_locations, count))
								.setNegativeButton(R.string.button_cancel,
										NoOpDialogListener.instance)
								.setPositiveButton(R.string.button_ok,
										new DeleteRouteRangeListener(
												this, topLeftLatLng, bottomRightLatLng))
								.create()
								.show();
						return;
					}
				} else {
					messageId = R.string.message_no_locations;
				}
				showSnackbar(getString(messageId));
				break;
			case R.id.ibSatellite:
				if (aMap != null) {
					// Toggles only between normal and satellite; any other map type is left
					// unchanged.
					if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
						aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
					} else if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
						aMap.setMapType(AMap.MAP_TYPE_NORMAL);
					}
				}
				break;
			case R.id.ibZoom:
				if (aMap != null) {
					LatLng center;
					if (lastCenter != null) {
						center = lastCenter;
					} else {
						center = aMap.getCameraPosition().target;
					}
					float zoom;
					// Pre-increment makes the first click odd: first click zooms to 5, second back
					// to zoomLevel (15 by default), and so on.
					if ((++zoomClickCount % 2) == 0) {
						zoom = zoomLevel;
					} else {
						zoom = 5.0f;
					}
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onPause() {
		Log.d("AllMyLocations", "AVA:onPause---");
		((MapView) findViewById(R.id.map)).onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("AllMyLocations", "AVA: onDestroy---");
		// The animator is cleared before the MapView is destroyed, while its marker's map still
		// exists.
		if (routeAnimator != null) {
			routeAnimator.clear();
		}
		((MapView) findViewById(R.id.map)).onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("AllMyLocations", "AVA:onConfigurationChanged---");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the bar shows no options menu entries.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation returns RESULT_OK the same way onBackPressed does.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// --------------------------------------------------------------------------
	// helper methods:
	// --------------------------------------------------------------------------
	public final void showRouteInfo(long targetDay, ArrayList locations) {
		routeInfoLayout.setVisibility(View.VISIBLE);
		String routeName = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
				.getString("PREF_ROUTE_NAME", "").trim();
		if (routeName.equals("")) {
			// With no route name the date stands alone; a name goes on a second line under it.
			dateText.setText(AppUtils.formatTimestamp(targetDay + 100L, 10));
		} else {
			dateText.setText(AppUtils.formatTimestamp(targetDay + 100L, 10) +
					"\n" + routeName);
		}
		// compute the route desc:
		int size;
		if (locations != null && (size = locations.size()) >= 1) {
			descText.setVisibility(View.VISIBLE);
			// Duration is the absolute gap between the first and last location times, in
			// milliseconds, so the order of the list doesn't matter.
			long duration = Math.abs(((Location) locations.get(size - 1)).getTime() -
					((Location) locations.get(0)).getTime());
			// The distance comes from MyApp.routeDistance, not from the locations passed in.
			String distance = AppUtils.formatDistance(MyApp.routeDistance);
			int tempDuration = (int) (duration / 1000L);
			// Trace: 5,430,000 ms gives 5430 s, h=1, t=2030, m=33, shown as "1:33'".
			int h = tempDuration / 3600;
			int t = tempDuration % 3600;
			int m = t / 60;
			// Minutes are checked first, so whole hours show as "2h", and anything under a minute
			// shows as "0h".
			if (m == 0) {
				descText.setText(getString(R.string.message_distance_duration, distance, h + "h"));
			} else if (h == 0) {
				descText.setText(getString(R.string.message_distance_duration, distance, m + "'"));
			} else {
				descText.setText(
						getString(R.string.message_distance_duration, distance, h + ":" + m + "'"));
			}
		} else {
			descText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Nulls routeAnimator after clearing it, so the next startReplay builds a fresh marker and
	 * animator.
	 */
	public final void clearRoute() {
		routeInfoLayout.setVisibility(View.GONE);
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
			selectedMarker = null;
		}
		if (routePlayer != null) {
			routePlayer.reset();
		}
		if (routeAnimator != null) {
			routeAnimator.clear();
			routeAnimator = null;
		}
	}
	
	public final void resetPlayButton() {
		playButton.setImageResource(R.drawable.ic_action_play);
		if (recording) {
			// The stop is not done here; MessageHandler gets DELAY_SCREEN_RECORD_STOP one second
			// later.
			handler.sendEmptyMessageDelayed(MessageHandler.DELAY_SCREEN_RECORD_STOP, 1000);
		}
	}
	
	/**
	 * Precondition: routePlayer must exist, i.e. onMapLoaded has run, whenever locations are
	 * found.
	 */
	public void startReplay() {
		clearRoute();
		Context appContext = context;
		long routeDay = AppUtils.
				getLongPref(appContext, "PREF_REPLAY_START", AppUtils.getStartOfToday() - 86400000L);
		long routeDayEnd = AppUtils.getLongPref(
				appContext, "PREF_REPLAY_END", AppUtils.getStartOfToday());
		int animationDuration = AppUtils
				.getIntPref(appContext, "PREF_ANIMATION_DURATION", 10);
		locations = MyApp.db.loadLocations(routeDay, routeDayEnd,
				AppUtils.getMaxAccuracy(context));
		showRouteInfo(routeDay, locations);
		// Empty range: snackbar, and resetPlayButton still runs, so any recording started in
		// onActivityResult is also stopped.
		if (locations.size() < 1) {
			showSnackbar(getString(R.string.message_no_locations));
			resetPlayButton();
		} else if (animationDuration == 0) {
			routePlayer.setLocations(locations);
			routePlayer.drawRoute(true);
			// Static mode draws the full route and schedules arrow markers, default frequency
			// value 900.
			routePlayer.scheduleArrowUpdate(AppUtils.getIntPref(appContext, "PREF_ARROW_FREQUENCY_VALUE", 900));
			resetPlayButton();
		} else {// the real ANIMATION goes here.
			routePlayer.setLocations(locations);
			routePlayer.clearArrowMarkers();
			// short pause after clearing the overlays
			try {
				// This sleep runs on the calling thread, here the main thread, holding the UI for
				// 600 ms.
				Thread.sleep(600);
			} catch (InterruptedException e) {
			}
			ArrayList<LatLng> points = new ArrayList<>();
			for (Location location : locations) {
				LatLng position = new LatLng(
						location.getLatitude(),
						location.getLongitude());
				points.add(position);
			}
			if (routeAnimator == null) {
				// The arrow marker and animator are made only when none exists; clearRoute above
				// has just nulled it, so this builds a new one each replay.
				Bitmap bitmap = BitmapFactory.
						decodeResource(resources, R.drawable.arrow_up_16_3);
				BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
				Marker marker = aMap.addMarker(new MarkerOptions()
						.icon(icon)
						.anchor(0.5f, 0.5f));
				routeAnimator = new MoveSmoothAnimator(aMap, marker, AppUtils.THEME_BLUE, 18);
			}
			LatLng currentPosition = points.get(0);
			// replace the point closest to the first location with it and start from there:
			Pair<Integer, LatLng> shortestPoint =
					SpatialRelationUtil.calShortestDistancePoint(points, currentPosition);
			points.set(shortestPoint.first, currentPosition);
			// subList is a view over points, not a copy.
			List remaining = points.subList(shortestPoint.first, points.size());
			routeAnimator.setPoints(remaining);
			// animation duration in milliseconds:
			routeAnimator.duration = animationDuration * 1000;
			routeAnimator.listener = new AnimationCallback(this);
			// togglePause is what sets the animator moving here; AnimationCallback is the listener
			// told of its progress.
			routeAnimator.togglePause();
		}
	}

	public void showSnackbar(String message) {
		Snackbar.make(findViewById(R.id.container), message, Snackbar.LENGTH_SHORT).show();
	}

	public final void setEraserMode(boolean enabled) {
		// Eraser mode swaps both button rows for the remove controls and shows the red box;
		// leaving it reverses each of these.
		buttonsLayout1.setVisibility(enabled ? View.GONE : View.VISIBLE);
		buttonsLayout2.setVisibility(enabled ? View.GONE : View.VISIBLE);
		removeLocationsLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
		redArea.setVisibility(enabled ? View.VISIBLE : View.GONE);
		// The removal box is a north-up box, so while erasing the map faces north and rotate and
		// tilt gestures are locked.
		if (enabled) {
			aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
		}
		aMap.getUiSettings().setRotateGesturesEnabled(!enabled);
		aMap.getUiSettings().setTiltGesturesEnabled(!enabled);
	}

	/**
	 * Copies source into out in 4 KB chunks; returns false only if opening, reading or writing
	 * throws.
	 */
	public final boolean copyFileToStream(File source, OutputStream out) {
		try {
			InputStream is = new FileInputStream(source);
			try {
				byte[] buf = new byte[4096];
				int len;
				// read returns -1 at end of file, which ends the loop.
				while ((len = is.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				try {
					is.close();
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

	public final void setMapListeners() {
		aMap.setOnMarkerClickListener(new MarkerClickListener(this));
		aMap.setOnMapLongClickListener(new MapLongClickListener(this));
		aMap.setOnMapClickListener(new MapClickListener(this));
		// Each camera move turns the custom compass to the new bearing; nothing is done when the
		// move finishes.
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// using this method to rotate the compass image:
				compassHelper.rotateTo(cameraPosition.bearing);
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {

			}
		});
		aMap.setOnMyLocationChangeListener(new MyLocationListener(this));
	}

	/**
	 * Message numbers used here: 198 shows an error, 121 stops recording, 122 publishes the file,
	 * 123 saves the camera.
	 */
	public static class MessageHandler extends Handler {
		// handler used for sending and processing messages:
		static final int MSG_MARKER_MOVE = 198;
		private static final int DELAY_SCREEN_RECORD_STOP = 121;
		private static final int DELAY_START_REFRESH_GALLERY = 122;
		private static final int DELAY_CHECK_RECORD_RESULT = 123;
		public final WeakReference<AnimationVideoActivity> activityRef;

		public MessageHandler(Looper mainLooper, AnimationVideoActivity activity) {
			super(mainLooper);
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AnimationVideoActivity activity = this.activityRef.get();
			// If the activity has been collected the message is dropped and only logged.
			if (activity != null) {
				switch (msg.what) {
					case MSG_MARKER_MOVE:
						activity.showSnackbar(activity.getString(R.string.error_parsing_response));
						break;
					case DELAY_SCREEN_RECORD_STOP:
						Log.d("AllMyLocations", "AVA:stop video Recording.");
						activity.stopService(activity.recordIntent);
						activity.recording = false;
						// On first run the gallery step is skipped and an error snackbar is shown
						// instead.
						if (MyApp.isFirstRun) {
							activity.showSnackbar(activity.getString(R.string.message_error_video_recording));
						} else {
							// Publishing is put off another second, so a stop from resetPlayButton
							// reaches the gallery about 2 s after playback ends.
							activity.handler.sendEmptyMessageDelayed(DELAY_START_REFRESH_GALLERY, 1000);
						}
						break;
					case DELAY_START_REFRESH_GALLERY:
						Log.d("AllMyLocations", "AVA:refresh gallery---");
						// The file is opened from the external cache dir by the same name given to
						// the service.
						final File source = new File(
								activity.getExternalCacheDir(), activity.fileName);
						// Below Android Q a scan broadcast lists the file in place; from Q on the
						// file is copied into a new MediaStore video entry.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							activity.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(source)));
							Log.d("AllMyLocations", "AVA:refresh gallery finished.");
						} else {// add the video to the MediaStore:
							ContentValues values = new ContentValues();
							ContentResolver contentResolver = activity.getContentResolver();
							values.put(MediaStore.Video.Media.TITLE, activity.fileName);
							values.put(MediaStore.Video.Media.DISPLAY_NAME, activity.fileName);
							values.put(MediaStore.Video.Media.MIME_TYPE, "video/mpeg");
							values.put(MediaStore.Video.Media.DATE_TAKEN, activity.recordStartTime);
							// The entry is inserted as pending and the flag is cleared only after
							// copyFileToStream returns true.
							values.put(MediaStore.Video.Media.IS_PENDING, true);
							Uri url = contentResolver.
									insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
							if (url != null) {
								try {
									if (activity.copyFileToStream(source, contentResolver.openOutputStream(url))) {
										values.put(MediaStore.Video.Media.IS_PENDING, false);
										contentResolver.update(url, values, null, null);
									}
									Log.d("AllMyLocations", "AVA:refresh gallery finished.");
								} catch (Exception e) {
									Log.e("AllMyLocations", "Uri update Exception:", e);
									// clean up
									contentResolver.delete(url, null, null);
								}
							} else {
								Log.d("AllMyLocations", "AVA:refresh gallery failed.");
							}
						}
						break;
					case DELAY_CHECK_RECORD_RESULT:
						// Saves the live zoom and centre, which the ibZoom toggle then returns to.
						if (activity.aMap != null) {
							activity.zoomLevel = activity.aMap.getCameraPosition().zoom;
							activity.lastCenter = activity.aMap.getCameraPosition().target;
						}
						break;
					default:
						Log.d("AllMyLocations", new StringBuilder("Unhandled message: ").append(msg.what).toString());
						break;
				}
			} else {
				Log.e("AllMyLocations", "RPA2: WeakReference is GCed====");
			}
		}
	}
}
