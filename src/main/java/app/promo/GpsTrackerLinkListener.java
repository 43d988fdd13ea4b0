package app.promo;

import android.net.Uri;
import android.view.View;

import com.zihua.android.libcommonsv7.AllAppsFragment;

/**
 * Opens the promoted app's page: a direct package download when directDownload is set, otherwise a
 * store listing.
 */
public class GpsTrackerLinkListener implements View.OnClickListener {
    public final AllAppsFragment fragment;

    public GpsTrackerLinkListener(AllAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The shared downloadIntent is reused; each click overwrites its data before starting it.
        if (fragment.directDownload) {
            fragment.downloadIntent.setData(Uri.parse("https://dl.downloads.example/GpsTracker.apk"));
            fragment.startActivity(fragment.downloadIntent);
        } else {
            fragment.downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.android.gpstrackerglobal"));
            fragment.startActivity(fragment.downloadIntent);
        }
    }
}
