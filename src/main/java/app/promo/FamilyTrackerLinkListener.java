/*
 * Click handler for one promoted app. When the fragment's directDownload flag is true it sends the
 * shared download intent to a direct APK file, otherwise to the app's Play store page. In both
 * cases the fragment starts the intent right after the URI is set.
 */
package app.promo;

import android.net.Uri;
import android.view.View;

import com.zihua.android.libcommonsv7.AllAppsFragment;

public class FamilyTrackerLinkListener implements View.OnClickListener {
    public final AllAppsFragment fragment;

    public FamilyTrackerLinkListener(AllAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.directDownload) {
            fragment.downloadIntent.setData(Uri.parse("https://dl.downloads.example/FamilyTrackerBD.apk"));
            fragment.startActivity(fragment.downloadIntent);
        } else {
            fragment.downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sample.android.familytrackergg"));
            fragment.startActivity(fragment.downloadIntent);
        }
    }
}
