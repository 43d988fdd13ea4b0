// Stand-in for the AMap SDK (OfflineMapActivity): the offline-map download screen; here a plain Activity, as no map data can be had.
package com.amap.api.maps.offlinemap;

import android.app.Activity;

public class OfflineMapActivity extends Activity {
}
