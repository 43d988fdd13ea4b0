// Stand-in for the AMap SDK (AMap): the map's state (overlays, camera, type, listeners), drawn by MapView on a plain canvas.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.OverlayHost;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;
    static final float MIN_ZOOM = 3.0F;
    static final float MAX_ZOOM = 20.0F;
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Object, Bitmap> iconCache = new HashMap<Object, Bitmap>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.924, 116.398), 10.0F, 0.0F, 0.0F);
    private volatile int mapType = MAP_TYPE_NORMAL;
    private volatile boolean trafficEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private volatile Location myLocation;
    private LocationListener locationListener;
    private volatile Marker infoWindowMarker;
    private volatile View infoWindowView;
    private boolean loaded;

    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final OverlayHost host = new OverlayHost() {
        @Override
        public void removeOverlay(Object overlay) {
            markers.remove(overlay);
            polylines.remove(overlay);
            view.postInvalidate();
        }

        @Override
        public void infoWindowChanged(Marker marker, boolean shown) {
            if (shown) {
                Marker previous = infoWindowMarker;
                infoWindowMarker = marker;
                infoWindowView = buildInfoWindow(marker);
                if (previous != null && previous != marker) previous.hideInfoWindow();
            } else if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
            view.postInvalidate();
        }

        @Override
        public void overlayChanged() {
            view.postInvalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    // ---- overlays

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, host);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    /** Takes every marker and polyline off the map. */
    public void clear() {
        Marker shown = infoWindowMarker;
        if (shown != null) shown.hideInfoWindow();
        markers.clear();
        polylines.clear();
        view.postInvalidate();
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        // There is no animation here: the camera jumps at once and the listener hears change and
        // finish straight away, where the real map animates the move.
        changeCamera(update, null);
    }

    /** The move is made at once; the callback hears onFinish after the camera listener. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        // durationMs is ignored, and onCancel is never called, because nothing can interrupt a
        // move that ends at once.
        changeCamera(update, callback);
    }

    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition next = update.change.apply(camera, width(), height());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        float bearing = ((next.bearing % 360.0F) + 360.0F) % 360.0F;
        final CameraPosition moved = new CameraPosition(next.target, zoom, next.tilt, bearing);
        camera = moved;
        view.postInvalidate();
        onMain(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                    listener.onCameraChangeFinish(moved);
                }
                if (callback != null) callback.onFinish();
            }
        });
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    /** Metres on the ground per screen pixel at the camera's target and zoom. */
    public float getScalePerPixel() {
        CameraPosition c = camera;
        return (float) (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(c.target.latitude)) / Projection.scale(c.zoom));
    }

    // ---- settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.postInvalidate();
    }

    public void setTrafficEnabled(boolean enabled) {
        // The flag is only stored; draw never reads it, so no traffic layer appears, unlike the
        // real map.
        trafficEnabled = enabled;
        view.postInvalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- my location (from Android's LocationManager)

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        if (myLocationEnabled) startLocating();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocating();
        } else {
            stopLocating();
            myLocation = null;
            view.postInvalidate();
        }
    }

    private void startLocating() {
        stopLocating();
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = manager == null ? null : bestProvider(manager);
        if (provider == null) {
            Log.w("AMap", "no location provider");
            return;
        }
        LocationListener listener = new FixListener();
        try {
            manager.requestLocationUpdates(provider, myLocationStyle.getInterval(), 0.0F, listener, Looper.getMainLooper());
            locationListener = listener;
        } catch (SecurityException e) {
            Log.w("AMap", "no location permission", e);
        }
    }

    private void stopLocating() {
        LocationListener listener = locationListener;
        locationListener = null;
        if (listener == null) return;
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) manager.removeUpdates(listener);
    }

    /** GPS if it is on, else the network provider, else any other one that is on, else GPS if it exists. */
    static String bestProvider(LocationManager manager) {
        List<String> enabled = manager.getProviders(true);
        if (enabled.contains(LocationManager.GPS_PROVIDER)) return LocationManager.GPS_PROVIDER;
        if (enabled.contains(LocationManager.NETWORK_PROVIDER)) return LocationManager.NETWORK_PROVIDER;
        for (String name : enabled) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(name)) return name;
        }
        return manager.getAllProviders().contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
    }

    private final class FixListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (locationListener != this) return;
            myLocation = location;
            view.postInvalidate();
            OnMyLocationChangeListener listener = myLocationChangeListener;
            if (listener != null) listener.onMyLocationChange(location);
        }
    }

    // ---- listeners

    /** The map counts as loaded once the view is laid out and a listener is set, as the real map calls it after layout. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        mainHandler.post(this::deliverLoaded);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the click is consumed; false lets the map open the marker's info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    // ---- used by MapView

    void onLaidOut() {
        mainHandler.post(this::deliverLoaded);
    }

    private void deliverLoaded() {
        OnMapLoadedListener listener = mapLoadedListener;
        if (loaded || listener == null || view.getWidth() == 0) return;
        loaded = true;
        listener.onMapLoaded();
    }

    void destroy() {
        stopLocating();
        mainHandler.removeCallbacksAndMessages(null);
    }

    void saveState(Bundle out) {
        CameraPosition c = camera;
        out.putDoubleArray("amap.camera", new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
        out.putInt("amap.mapType", mapType);
    }

    void restoreState(Bundle in) {
        double[] c = in.getDoubleArray("amap.camera");
        if (c != null) {
            camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
        }
        mapType = in.getInt("amap.mapType", mapType);
    }

    /** A tap: the shown info window, else the top marker under it, else a polyline near it, else the map. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker shown = infoWindowMarker;
        View window = infoWindowView;
        if (shown != null && window != null && infoWindowRect(projection, shown, window).contains(x, y)) {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(shown);
            return;
        }
        Marker[] all = markersByZIndex();
        for (int i = all.length - 1; i >= 0; i--) {
            Marker marker = all[i];
            if (marker.isVisible() && marker.getPosition() != null && markerRect(projection, marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
                return;
            }
        }
        if (polylineClickListener != null) {
            float reach = 10 * view.getResources().getDisplayMetrics().density;
            for (Polyline polyline : polylines) {
                if (nearLine(projection, polyline, x, y, Math.max(reach, polyline.getWidth() / 2))) {
                    polylineClickListener.onPolylineClick(polyline);
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onLongPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        // There are no tiles or streets here, only one fill colour per map type, and any type
        // other than satellite or night gets the normal colour, where the real map draws map
        // content.
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3B5B3A : mapType == MAP_TYPE_NIGHT ? 0xFF1C2533 : 0xFFF2EFE9);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : polylines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (first) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
                first = false;
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        Location fix = myLocation;
        if (fix != null && myLocationStyle.isMyLocationShowing()) {
            Point p = projection.toScreenLocation(new LatLng(fix.getLatitude(), fix.getLongitude()));
            float radius = fix.getAccuracy() / getScalePerPixel();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(myLocationStyle.getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(myLocationStyle.getStrokeColor());
            paint.setStrokeWidth(myLocationStyle.getStrokeWidth());
            canvas.drawCircle(p.x, p.y, radius, paint);
            Bitmap dot = icon(myLocationStyle.getMyLocationIcon(), 210.0F);
            canvas.drawBitmap(dot, p.x - dot.getWidth() / 2.0F, p.y - dot.getHeight() / 2.0F, null);
        }
        for (Marker marker : markersByZIndex()) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = icon(marker.getIcon(), 0.0F);
            paint.setAlpha(Math.round(255 * Math.max(0.0F, Math.min(1.0F, marker.getAlpha()))));
            canvas.save();
            canvas.translate(p.x, p.y);
            canvas.rotate(-marker.getRotateAngle());
            canvas.drawBitmap(bitmap, -bitmap.getWidth() * marker.getAnchorU(), -bitmap.getHeight() * marker.getAnchorV(), paint);
            canvas.restore();
        }
        paint.setAlpha(255);
        Marker shown = infoWindowMarker;
        View window = infoWindowView;
        if (shown != null && window != null && shown.isVisible() && shown.getPosition() != null) {
            RectF rect = infoWindowRect(projection, shown, window);
            canvas.save();
            canvas.translate(rect.left, rect.top);
            window.draw(canvas);
            canvas.restore();
        }
    }

    // ---- helpers

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else mainHandler.post(task);
    }

    /** Bottom to top: by z-index, then in the order added (the sort is stable). */
    private Marker[] markersByZIndex() {
        Marker[] all = markers.toArray(new Marker[0]);
        Arrays.sort(all, Comparator.comparingDouble(Marker::getZIndex));
        return all;
    }

    private int width() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    /** The adapter's window, else its contents in a plain frame, else title and snippet as text. */
    private View buildInfoWindow(Marker marker) {
        Context context = view.getContext();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    FrameLayout frame = new FrameLayout(context);
                    frame.setBackgroundColor(Color.WHITE);
                    frame.addView(contents);
                    window = frame;
                }
            }
        } else if (marker.getTitle() != null || marker.getSnippet() != null) {
            TextView text = new TextView(context);
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() == null ? marker.getSnippet() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window != null) {
            window.measure(View.MeasureSpec.makeMeasureSpec(width(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height() / 2, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        return window;
    }

    private RectF markerRect(Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap bitmap = icon(marker.getIcon(), 0.0F);
        float left = p.x - bitmap.getWidth() * marker.getAnchorU();
        float top = p.y - bitmap.getHeight() * marker.getAnchorV();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    /** Centred above the marker's icon, moved by the marker's info-window offset. */
    private RectF infoWindowRect(Projection projection, Marker marker, View window) {
        RectF icon = markerRect(projection, marker);
        float left = icon.centerX() - window.getWidth() / 2.0F + marker.getInfoWindowOffsetX();
        float top = icon.top - window.getHeight() + marker.getInfoWindowOffsetY();
        return new RectF(left, top, left + window.getWidth(), top + window.getHeight());
    }

    private static boolean nearLine(Projection projection, Polyline polyline, float x, float y, float reach) {
        Point previous = null;
        for (LatLng point : polyline.getPoints()) {
            Point p = projection.toScreenLocation(point);
            if (previous != null) {
                double dx = p.x - previous.x, dy = p.y - previous.y;
                double length = dx * dx + dy * dy;
                double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - previous.x) * dx + (y - previous.y) * dy) / length));
                if (Math.hypot(previous.x + t * dx - x, previous.y + t * dy - y) <= reach) return true;
            }
            previous = p;
        }
        return false;
    }

    /** The descriptor's bitmap, its resource drawn to a bitmap, or a round pin in its hue (or the fallback hue). */
    private Bitmap icon(BitmapDescriptor descriptor, float fallbackHue) {
        if (descriptor != null && descriptor.getBitmap() != null) return descriptor.getBitmap();
        int resourceId = descriptor == null ? 0 : descriptor.getResourceId();
        float hue = descriptor == null || Float.isNaN(descriptor.getHue()) ? fallbackHue : descriptor.getHue();
        Object key = resourceId != 0 ? (Object) resourceId : (Object) hue;
        synchronized (iconCache) {
            Bitmap bitmap = iconCache.get(key);
            if (bitmap != null) return bitmap;
            int size = Math.round(24 * view.getResources().getDisplayMetrics().density);
            Drawable drawable = null;
            if (resourceId != 0) {
                try {
                    drawable = view.getContext().getDrawable(resourceId);
                } catch (RuntimeException e) {
                    Log.w("AMap", "no drawable " + resourceId, e);
                }
            }
            int w = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
            int h = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (drawable != null) {
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            } else {
                Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
                pin.setColor(Color.HSVToColor(new float[]{hue, 1.0F, 1.0F}));
                canvas.drawCircle(w / 2.0F, h / 2.0F, w / 2.0F - 2, pin);
                pin.setStyle(Paint.Style.STROKE);
                pin.setStrokeWidth(3);
                pin.setColor(Color.WHITE);
                canvas.drawCircle(w / 2.0F, h / 2.0F, w / 2.0F - 2, pin);
            }
            iconCache.put(key, bitmap);
            return bitmap;
        }
    }
}
