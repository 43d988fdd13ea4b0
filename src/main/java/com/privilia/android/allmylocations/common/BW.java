/*
 * Receives any broadcast delivered to it and responds only by calling PeriodicLocationService.set
 * with the received context.
 */
package com.privilia.android.allmylocations.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BW extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    Log.d("AllMyLocations", "BW: ");

    PeriodicLocationService.set(context);
  }
}
