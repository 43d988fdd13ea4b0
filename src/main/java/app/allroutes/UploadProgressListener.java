/*
 * Receives upload progress callbacks and ignores the key and percentage. Each call only invokes
 * the share activity's doNothing method.
 */
package app.allroutes;

import com.privilia.android.allmylocations.routelist.RouteShareActivity;
import com.qiniu.android.storage.UpProgressHandler;

public final class UploadProgressListener implements UpProgressHandler {
    public final RouteShareActivity activity;

    @Override
    public final void progress(String key, double percent) {
        RouteShareActivity theActivity = this.activity;
        theActivity.doNothing();
    }

    public UploadProgressListener(RouteShareActivity activity) {
        this.activity = activity;
    }
}
