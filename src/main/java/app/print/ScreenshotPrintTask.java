/*
 * Takes a captured screenshot bitmap from an Rx stream and sends it to the platform print
 * framework through the controller's PrintHelper, logging and recording an analytics event first.
 * onNext casts the controller to RouteDetailHolder to reach the activity context and the helper,
 * so any other controller type fails there.
 */
package app.print;

import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import androidx.print.PrintHelper;

import app.allroutes.RouteDetailHolder;

import app.print.callback.PrintController;

import kotlin.jvm.internal.Intrinsics;

import rx.Subscriber;

public final class ScreenshotPrintTask extends Subscriber<Object> {
    public final PrintController controller;

    public ScreenshotPrintTask(PrintController controller) {
        // With no parent subscriber passed in, this task gets its own subscription list instead of
        // sharing one.
        super(null, false);
        this.controller = controller;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable th) {
        if (th != null) {
            Log.d("AllMyLocations", "screenCapture failed---");
        } else {
            // A null Throwable fails the Kotlin not-null check, which throws before the next line
            // runs.
            Intrinsics.checkNotNullParameter(null, "e");
            throw null;
        }
    }

    @Override
    public void onNext(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null) {
            RouteDetailHolder holder = (RouteDetailHolder) this.controller;
            Log.d("AllMyLocations", "screenCapture completed---");
            MobclickAgent.onEvent(holder.activity.context, "Print_my_track");
            PrintHelper printHelper = holder.callback;
            // Page orientation follows the shape of the captured bitmap: width <= height prints
            // portrait, so a square bitmap is portrait too.
            printHelper.printBitmap("printRoutePhoto2", bitmap);
        } else {
            Intrinsics.checkNotNullParameter(null, "bitmap");
            throw null;
        }
    }
}
