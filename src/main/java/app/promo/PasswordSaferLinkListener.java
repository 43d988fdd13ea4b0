package app.promo;

import android.net.Uri;
import android.view.View;

import com.zihua.android.libcommonsv7.AllAppsFragment;

/**
 * Opens the promoted app's page: a direct package download when directDownload is set, otherwise a
 * store listing.
 */
public class PasswordSaferLinkListener implements View.OnClickListener {
    public final AllAppsFragment fragment;

    public PasswordSaferLinkListener(AllAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The shared downloadIntent is reused; each click overwrites its data before starting it.
        if (fragment.directDownload) {
            fragment.downloadIntent.setData(Uri.parse("https://dl.downloads.example/PasswordSafer.apk"));
            fragment.startActivity(fragment.downloadIntent);
        } else {
            fragment.downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sample.android.passwordSafer"));
            fragment.startActivity(fragment.downloadIntent);
        }
    }
}
