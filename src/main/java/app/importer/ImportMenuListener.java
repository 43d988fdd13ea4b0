/*
 * Handles a choice from the file-type popup menu. Each of the GPX, KML and KMZ items logs its own
 * analytics event and then passes the activity's selected URI to the matching import method. KML
 * and KMZ share one import method and differ only by the type string passed to it.
 */
package app.importer;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.io.ImportActivity;
import com.umeng.analytics.MobclickAgent;

public final class ImportMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ImportActivity importActivity;

    public ImportMenuListener(ImportActivity activity) {
        importActivity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ImportActivity activity = importActivity;
        switch (menuItem.getItemId()) {
            case R.id.miGpx:
                MobclickAgent.onEvent(activity.context, "ImportSelectedGpx");
                activity.importGpx(activity.selectedUri);
                break;
            case R.id.miKml:
                MobclickAgent.onEvent(activity.context, "ImportSelectedKml");
                activity.importKmzOrKml(activity.selectedUri, "kml");
                break;
            case R.id.miKmz:
                MobclickAgent.onEvent(activity.context, "ImportSelectedKmz");
                activity.importKmzOrKml(activity.selectedUri, "kmz");
                break;
        }
        // Returns true for every item id, including unmatched ones, so the click is always
        // reported as handled.
        return true;
    }
}
