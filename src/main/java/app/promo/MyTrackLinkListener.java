package app.promo;

import android.net.Uri;
import android.view.View;

import com.zihua.android.libcommonsv7.AllAppsFragment;

/**
 * Opens the promoted app's page: a direct package download when directDownload is set, otherwise a
 * store listing.
 */
public class MyTrackLinkListener implements View.OnClickListener {
    public final AllAppsFragment fragment;

    public MyTrackLinkListener(AllAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each click overwrites the data of the fragment's shared downloadIntent.
        if (fragment.directDownload) {
            fragment.downloadIntent.setData(Uri.parse("https://dl.downloads.example/MyTrackBD.apk"));
            fragment.startActivity(fragment.downloadIntent);
        } else {
            fragment.downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sample.android.mytracks"));
            fragment.startActivity(fragment.downloadIntent);
        }
    }
}
