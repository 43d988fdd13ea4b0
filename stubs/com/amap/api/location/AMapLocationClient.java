// Stand-in for the AMap SDK (AMapLocationClient): hands location requests on to Android's LocationManager and reports AMapLocations.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener active;

    /**
     * This stub never throws, while the AMap SDK's constructor throws when its privacy-consent
     * calls have not been made first.
     */
    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Takes effect at the next startLocation (and at once when already started). */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
        if (active != null) startLocation();
    }

    /** Asks the chosen provider for fixes every option interval, delivered on the main thread. */
    public void startLocation() {
        stopLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager == null ? null : provider(manager);
        if (provider == null) {
            report(new AMapLocation(null, AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider"));
            return;
        }
        LocationListener fixes = new FixListener();
        try {
            manager.requestLocationUpdates(provider, option.getInterval(), 0.0F, fixes, Looper.getMainLooper());
            active = fixes;
        } catch (SecurityException e) {
            report(new AMapLocation(provider, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "no location permission: " + e.getMessage()));
        }
    }

    public void stopLocation() {
        LocationListener fixes = active;
        active = null;
        if (fixes == null) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) manager.removeUpdates(fixes);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** Network first in battery-saving mode, GPS first otherwise; then any other enabled one; else GPS if it exists. */
    private String provider(LocationManager manager) {
        List<String> enabled = manager.getProviders(true);
        boolean networkFirst = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                && !option.isGpsFirst();
        String first = networkFirst ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String second = networkFirst ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            return manager.getAllProviders().contains(first) ? first : null;
        }
        if (enabled.contains(first)) return first;
        if (enabled.contains(second)) return second;
        for (String name : enabled) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(name)) return name;
        }
        return manager.getAllProviders().contains(first) ? first : null;
    }

    private void report(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener target = listener;
                if (target != null) target.onLocationChanged(location);
            }
        });
    }

    private final class FixListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (active != this) return;
            if (option.isOnceLocation()) stopLocation();
            AMapLocationListener target = listener;
            if (target != null) target.onLocationChanged(new AMapLocation(location));
        }
    }
}
