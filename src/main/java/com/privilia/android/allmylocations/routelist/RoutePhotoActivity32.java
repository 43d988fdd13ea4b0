/*
 * Shows a shared route on an AMap map and lets the user step through its photos. onCreate wires
 * the views and map listeners, then draws at once from rows already in RouteDatabase or, when no
 * track points are stored, requests the route detail. PhotoHandler runs on the main looper, hands
 * that reply to a saver thread and then calls showRoute. showRoute fills photos and photoCount,
 * which both adapters and moveMarkerToPhoto read; until it runs, photoCount is 0 and the strip and
 * pager have no adapters. Starring and editing write to the local tables as well as to the route
 * bean.
 */
package com.privilia.android.allmylocations.routelist;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.allroutes.EditSharedRouteDialog;
import app.allroutes.MapClickListener2;
import app.allroutes.MarkerClickListener2;
import app.allroutes.PhotoCameraListener;
import app.allroutes.PhotoThumbnailClickListener;
import app.allroutes.PhotoTouchListener;
import app.allroutes.SharedRouteSaver;
import app.ui.AppUtils;
import app.ui.CompassController;
import app.ui.GroupRouteStarUploadCallback;
import app.ui.RemoteApiClient;
import app.ui.RouteDatabase;
import app.ui.RouteDetailCallback;
import okhttp3.Request;

/**
 * A shared route's page (MyApp.sharedRoute): its track, markers and photos on the map, a photo
 * strip and a photo pager; a star for the route and its reviews. The route's points, markers and
 * photos are downloaded once (message 80) and saved by SharedRouteSaver (message 72). On my own
 * route a tap on its name opens EditSharedRouteDialog (name, colour, width).
 */
public class RoutePhotoActivity32 extends AppCompatActivity implements View.OnClickListener,
        EditSharedRouteDialog.EditSharedRouteDialogListener {
    /**
     * The same object as MyApp.sharedRoute, so name, colour, width and star changes made here are
     * visible through MyApp.sharedRoute too.
     */
    public SharedRouteBean route;
    public RouteDatabase database;
    public RemoteApiClient apiClient;
    public Handler handler;
    public AMap aMap;
    public CompassController compassController;
    public Marker selectedMarker;
    /**
     * The single marker for the current photo, created by the first moveMarkerToPhoto call and
     * moved by later ones.
     */
    public Marker photoMarker;
    public Polyline routeLine;
    public View routeInfoLayout;
    public View smallPhotoScroll;
    public View photoPanel;
    public ViewPager photoPager;
    public TextView photoIndexText;
    public TextView photoTimeText;
    public GridView thumbnailGrid;
    /**
     * Index into photos of the photo the marker follows; moveMarkerToPhoto ignores values outside
     * 0 to photoCount - 1.
     */
    public int currentPhotoIndex;
    /**
     * Cached photos.size(), set in showRoute; both adapters report it as their count, so it has to
     * change together with photos.
     */
    public int photoCount;
    public int thumbStride;
    public int zoomImageWidth;
    public int zoomImageHeight;
    public List<PhotoBean> photos = new ArrayList<>();
    public List<LatLng> trackPoints = new ArrayList<>();
    public Picasso picasso;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_photo);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        route = MyApp.sharedRoute;
        database = MyApp.db;
        // The handler is bound to the main looper, so handleMessage may touch views; it is handed
        // to apiClient before any request is enqueued.
        handler = new PhotoHandler(getMainLooper(), this);
        apiClient = new RemoteApiClient(this);
        apiClient.handler = handler;
        // Picasso downloads through the same OkHttp client as the API requests.
        picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(RemoteApiClient.httpClient)).build();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pager images fit within the full screen width and half its height, and a thumbnail side
        // is 80 dp in pixels: on a 1080 x 2340 screen at density 2.75 that gives 1080 x 1170 and
        // 220 px.
        zoomImageWidth = metrics.widthPixels;
        zoomImageHeight = metrics.heightPixels / 2;
        thumbStride = (int) (80 * metrics.density);

        MapView mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before getMap; onResume, onPause and
        // onDestroy below forward the other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(new MapClickListener2(this));
        aMap.setOnMarkerClickListener(new MarkerClickListener2(this));
        aMap.setOnCameraChangeListener(new PhotoCameraListener(this));
        compassController = new CompassController(this, aMap, R.id.ivCompass);

        routeInfoLayout = findViewById(R.id.llRouteInfo);
        smallPhotoScroll = findViewById(R.id.hsvPhotos);
        smallPhotoScroll.setOnTouchListener(new PhotoTouchListener(this));
        photoPanel = findViewById(R.id.llPhotoPanel);
        photoPager = (ViewPager) findViewById(R.id.vpPhoto);
        photoIndexText = (TextView) findViewById(R.id.tvPhotoIndex);
        photoTimeText = (TextView) findViewById(R.id.tvPhotoTime);
        thumbnailGrid = (GridView) findViewById(R.id.gvPhotos);
        thumbnailGrid.setOnItemClickListener(new PhotoThumbnailClickListener(this));
        ((TextView) findViewById(R.id.tvRouteName)).setText(route.getRouteName());
        ((TextView) findViewById(R.id.tvNickname)).setText(route.getMyName());
        findViewById(R.id.ivStar).setOnClickListener(this);
        findViewById(R.id.ivReview).setOnClickListener(this);
        // The star's selected state comes from the app-wide MyApp.isSharing flag, not from this
        // route.
        findViewById(R.id.ivStar).setSelected(MyApp.isSharing);
        // Only when userId equals the route's aid does tapping the name open the edit dialog.
        if (MyApp.userId.equals(route.getAid())) {
            findViewById(R.id.tvRouteName).setOnClickListener(this);
        }

        // Stored points mean the route's rows are already saved, so it is drawn at once; an empty
        // list starts the detail download through apiClient's handler.
        trackPoints = database.loadSharedPositions(route.getSrid());
        if (trackPoints.size() > 0) {
            showRoute();
        } else {
            Request request = new Request.Builder()
                    .url("https://cr.service.example/cr/jspp/getSharedRouteDetail.jsp?ri=" + route.getSrid())
                    .build();
            RemoteApiClient.httpClient.newCall(request).enqueue(new RouteDetailCallback(apiClient));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MapView) findViewById(R.id.mapView)).onResume();
    }

    @Override
    public void onPause() {
        ((MapView) findViewById(R.id.mapView)).onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MapView) findViewById(R.id.mapView)).onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivStar) {
            // Starring happens once: while isSharing is true, further taps do nothing, and nothing
            // here clears the flag.
            if (!MyApp.isSharing) {
                MyApp.isSharing = true;
                v.setSelected(true);
                ContentValues star = new ContentValues();
                star.put("srid", route.getSrid());
                star.put("makeTime", System.currentTimeMillis());
                // The star is recorded locally with the current time and the bean's count goes up
                // by one before the upload is enqueued.
                RouteDatabase.db.insert("tSharedRouteMyStar", null, star);
                route.setStars(route.getStars() + 1);
                Request request = new Request.Builder()
                        .url("https://server.example/cr/jspp/uploadGroupRouteStar.jsp?ri=" + route.getSrid() + "&ai=" + MyApp.userId)
                        .build();
                RemoteApiClient.httpClient.newCall(request).enqueue(new GroupRouteStarUploadCallback(apiClient));
            }
        } else if (v.getId() == R.id.ivReview) {
            startActivity(new Intent(this, RouteReviewActivity.class));
        } else if (v.getId() == R.id.tvRouteName) {
            new EditSharedRouteDialog(route.getRouteName(), route.getColor(), route.getWidth())
                    .show(getSupportFragmentManager(), "editSharedRoute");
        }
    }

    /** Keeps the edited name, colour and width in the route's row and shows them. */
    @Override
    public void onRouteEdited(DialogFragment dialog, String routeName, int routeColor, int lineWidth) {
        // The bean, the tSharedRoute row matched by srid, the name label and, if drawn, the line
        // all receive the new values.
        route.setRouteName(routeName);
        route.setColor(routeColor);
        route.setWidth(lineWidth);
        ContentValues values = new ContentValues();
        values.put("routeName", routeName);
        values.put("color", routeColor);
        values.put("width", lineWidth);
        RouteDatabase.db.update("tSharedRoute", values, "srid = ?", new String[]{String.valueOf(route.getSrid())});
        ((TextView) findViewById(R.id.tvRouteName)).setText(routeName);
        // routeLine is null until showRoute has run; a later showRoute reads the updated bean, so
        // nothing is lost. The fallbacks match those in showRoute.
        if (routeLine != null) {
            routeLine.setColor(routeColor != 0 ? routeColor : AppUtils.ACCENT_COLOR);
            routeLine.setWidth(lineWidth > 0 ? lineWidth : 18);
        }
    }

    /** Draws the track, the route's markers and the photo strip from the saved rows. */
    public void showRoute() {
        // A colour of 0 falls back to ACCENT_COLOR, and a width of 0 or less falls back to 18; for
        // example, width -1 is drawn at 18.
        PolylineOptions line = new PolylineOptions().color(route.getColor() != 0 ? route.getColor() : AppUtils.ACCENT_COLOR)
                .width(route.getWidth() > 0 ? route.getWidth() : 18);
        line.setPoints(trackPoints);
        routeLine = aMap.addPolyline(line);
        // Markers are added on every call; none are removed first.
        for (MarkerBean m : database.loadSharedRouteMarkers(route.getSrid())) {
            aMap.addMarker(new MarkerOptions().position(new LatLng(m.getLatitude(), m.getLongitude())).title(m.getTitle()));
        }
        // photos is replaced rather than cleared, and the adapters reach the new list through the
        // outer field.
        photos = new ArrayList<>();
        // Ordering by takeTime makes the strip, the pager and currentPhotoIndex chronological; the
        // selected columns follow the PhotoBean constructor's parameter order.
        Cursor cursor = RouteDatabase.db.rawQuery("select _id, orientation, lat, lng, path, takeTime from tPhotoInSharedRoute where srid = ? order by takeTime",
                new String[]{String.valueOf(route.getSrid())});
        while (cursor.moveToNext()) {
            photos.add(new PhotoBean(cursor.getLong(0), cursor.getInt(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getString(4), cursor.getLong(5)));
        }
        cursor.close();
        photoCount = photos.size();
        // With no photos the strip is hidden and the grid still gets one column, because the count
        // never drops below 1.
        smallPhotoScroll.setVisibility(photoCount > 0 ? View.VISIBLE : View.GONE);
        thumbnailGrid.setNumColumns(Math.max(photoCount, 1));
        // All thumbnails sit in one row: for example, 5 photos at 220 px make the grid 1100 px
        // wide inside the horizontal scroll.
        thumbnailGrid.getLayoutParams().width = thumbStride * photoCount;
        thumbnailGrid.setAdapter(new ThumbnailAdapter());
        photoPager.setAdapter(new PhotoPagerAdapter());
    }

    /** Puts the photo marker at the current photo's place. */
    public void moveMarkerToPhoto() {
        // Covers an empty photo list (photoCount 0) as well as an index that no longer fits the
        // list.
        if (currentPhotoIndex < 0 || currentPhotoIndex >= photoCount) {
            return;
        }
        PhotoBean photo = photos.get(currentPhotoIndex);
        LatLng place = new LatLng(photo.getLatitude(), photo.getLongitude());
        // Creating only when null keeps a single photo marker on the map.
        if (photoMarker == null) {
            photoMarker = aMap.addMarker(new MarkerOptions().position(place));
        } else {
            photoMarker.setPosition(place);
        }
    }

    public void showSnackbar(int resId) {
        Snackbar.make(findViewById(R.id.container), resId, Snackbar.LENGTH_SHORT).show();
    }

    public class ThumbnailAdapter extends BaseAdapter {
        @Override public int getCount() { return photoCount; }
        @Override public Object getItem(int position) { return photos.get(position); }
        @Override public long getItemId(int position) { return position; }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and its layout params and Picasso request are set again
            // so it shows this position's photo.
            ImageView view = convertView != null ? (ImageView) convertView : new ImageView(RoutePhotoActivity32.this);
            view.setLayoutParams(new GridView.LayoutParams(thumbStride, thumbStride));
            // centerCrop fills the square cell and cuts off what lies outside it.
            picasso.load(photos.get(position).getPath()).resize(thumbStride, thumbStride).centerCrop().into(view);
            return view;
        }
    }

    public class PhotoPagerAdapter extends PagerAdapter {
        @Override public int getCount() { return photoCount; }
        /**
         * instantiateItem returns the page view itself as the key, so identity is enough.
         */
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(RoutePhotoActivity32.this);
            // centerInside keeps the whole photo within the zoom size, and rotate applies the
            // stored orientation.
            picasso.load(photos.get(position).getPath()).resize(zoomImageWidth, zoomImageHeight).centerInside()
                    .rotate(photos.get(position).getOrientation()).into(view);
            container.addView(view);
            return view;
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }

    /** 80: the route's details arrived; 72: they are saved; 198/199: errors. */
    public static class PhotoHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep a finished activity alive; handleMessage
         * drops them once it has been collected.
         */
        public final WeakReference<RoutePhotoActivity32> activityRef;

        public PhotoHandler(Looper looper, RoutePhotoActivity32 activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RoutePhotoActivity32 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 80:
                    ResponseBean response = (ResponseBean) msg.obj;
                    // A non-zero error code shows the parse error, and nothing is saved.
                    if (response.getErrorCode() != 0) {
                        activity.showSnackbar(R.string.error_parsing_response);
                        break;
                    }
                    // The reply's message is a JSON SharedRouteBean. Saving runs on its own thread
                    // with the detail's points, the detail itself, this route's srid as a string
                    // and the detail's aid, which keeps the writes off the main looper.
                    SharedRouteBean detail = JSON.parseObject(response.getMessage(), SharedRouteBean.class);
                    new Thread(new SharedRouteSaver(activity, detail.getPoints(), detail,
                            String.valueOf(activity.route.getSrid()), detail.getAid())).start();
                    break;
                case 72:
                    // The rows are now stored, so showRoute can draw the track, markers and photos
                    // from them.
                    activity.showRoute();
                    break;
                case 198:
                    activity.showSnackbar(R.string.error_parsing_response);
                    break;
                case 199:
                    activity.showSnackbar(R.string.hint_network_error);
                    break;
                default:
            }
        }
    }
}
