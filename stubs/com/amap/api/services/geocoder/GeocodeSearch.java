// Stand-in for the AMap SDK (GeocodeSearch): address <-> point lookups handed on to android.location.Geocoder, answered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers address and point lookups from Android's Geocoder instead of AMap's servers, so results
 * depend on the device's own geocoding backend, and where no Geocoder is present every lookup
 * fails.
 */
public class GeocodeSearch {
    private static final int MAX_RESULTS = 10;

    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    public GeocodeSearch(Context context) throws AMapException {
        geocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The listener gets every place found (code 1000), or null and an error code. */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        lookUp(new Lookup() {
            @Override
            public void start(Geocoder.GeocodeListener answer) {
                geocoder.getFromLocationName(query.getLocationName(), MAX_RESULTS, answer);
            }

            @Override
            public List<Address> run() throws Exception {
                return geocoder.getFromLocationName(query.getLocationName(), MAX_RESULTS);
            }

            @Override
            public void deliver(List<Address> found) {
                GeocodeResult result = null;
                if (found != null) {
                    List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
                    for (Address address : found) {
                        if (address.hasLatitude() && address.hasLongitude()) {
                            addresses.add(new GeocodeAddress(text(address),
                                    new LatLonPoint(address.getLatitude(), address.getLongitude())));
                        }
                    }
                    result = new GeocodeResult(query, addresses);
                }
                if (listener != null) listener.onGeocodeSearched(result, code(found));
            }
        });
    }

    /** The listener gets the first address found (code 1000; the address is null if none), or null and an error code. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        lookUp(new Lookup() {
            @Override
            public void start(Geocoder.GeocodeListener answer) {
                // Unlike the SDK, which searches within the query's radius and coordinate type,
                // this stub ignores both and asks for a single address at the exact point.
                geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1, answer);
            }

            @Override
            public List<Address> run() throws Exception {
                return geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
            }

            @Override
            public void deliver(List<Address> found) {
                RegeocodeResult result = found == null ? null : new RegeocodeResult(query,
                        found.isEmpty() ? null : new RegeocodeAddress(text(found.get(0))));
                if (listener != null) listener.onRegeocodeSearched(result, code(found));
            }
        });
    }

    /** One geocoder call: by callback on Android 13 and later, else on a worker thread; null found means it failed. */
    private interface Lookup {
        void start(Geocoder.GeocodeListener answer);

        List<Address> run() throws Exception;

        void deliver(List<Address> found);
    }

    private void lookUp(final Lookup lookup) {
        if (!Geocoder.isPresent()) {
            post(lookup, null);
        } else if (Build.VERSION.SDK_INT >= 33) {
            lookup.start(new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    post(lookup, addresses);
                }

                @Override
                public void onError(String message) {
                    Log.w("GeocodeSearch", "geocoding failed: " + message);
                    post(lookup, null);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> found = null;
                    try {
                        found = lookup.run();
                    } catch (Exception e) {
                        Log.w("GeocodeSearch", "geocoding failed", e);
                    }
                    post(lookup, found);
                }
            }, "GeocodeSearch").start();
        }
    }

    private void post(final Lookup lookup, final List<Address> found) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                lookup.deliver(found);
            }
        });
    }

    private static int code(List<Address> found) {
        // Any failure, whatever its cause, gets this one client error code, where the SDK reports
        // distinct codes for cases such as network or key errors.
        return found == null ? AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR : AMapException.CODE_AMAP_SUCCESS;
    }

    /** The address lines joined, else the feature name. */
    private static String text(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) text.append(' ');
            text.append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : address.getFeatureName();
    }
}
