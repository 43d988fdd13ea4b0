package app.print;

import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import d.u.b;

import app.allroutes.RouteDetailHolder;

import app.print.callback.PrintController;

import f.n.c.g_2;

import k.e_2;

/**
 * Receives the outcome of a screen capture; only a successful non-null bitmap is sent to the
 * system print service.
 */
public final class ScreenshotPrintTask extends e_2 {
    public final PrintController controller;

    public ScreenshotPrintTask(PrintController controller) {
        super(null, false);
        this.controller = controller;
    }

    @Override
    public void c() {
    }

    /**
     * A non-null throwable means the capture failed; it is only logged and nothing is printed.
     */
    @Override
    public void d(Throwable th) {
        if (th != null) {
            Log.d("AllMyLocations", "screenCapture failed---");
        } else {
            g_2.e("e");
            throw null;
        }
    }

    @Override
    public void e(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null) {
            // The controller must be a RouteDetailHolder; any other PrintController fails this
            // cast.
            RouteDetailHolder holder = (RouteDetailHolder) this.controller;
            Log.d("AllMyLocations", "screenCapture completed---");
            MobclickAgent.onEvent(holder.owner.context, "Print_my_track");
            b printHelper = holder.printHelper;
            PrintManager printManager = (PrintManager) printHelper.a.getSystemService("print");
            // Page orientation follows the shape of the captured bitmap
            PrintAttributes.MediaSize mediaSize = bitmap.getWidth() <= bitmap.getHeight()
                    ? PrintAttributes.MediaSize.UNKNOWN_PORTRAIT : PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
            // A square bitmap, e.g. 1000 x 1000, gets portrait because the test is width <=
            // height. Color mode 2 is PrintAttributes.COLOR_MODE_COLOR.
            PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(mediaSize).setColorMode(2).build();
            printManager.print("printRoutePhoto2", printHelper.new b_2("printRoutePhoto2", printHelper.b_3, bitmap, null), attributes);
        } else {
            g_2.e("bitmap");
            throw null;
        }
    }
}
