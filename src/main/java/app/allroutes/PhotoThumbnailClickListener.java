/*
 * Opens the full photo view for a tapped thumbnail. It hides the route info and the thumbnail
 * strip, shows the photo panel, and moves the pager to the tapped position. It then updates the
 * index and time labels and moves the map marker to that photo.
 */
package app.allroutes;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;

import app.ui.AppUtils;

public class PhotoThumbnailClickListener implements AdapterView.OnItemClickListener
{
    public final RoutePhotoActivity32 activity;

    public PhotoThumbnailClickListener(RoutePhotoActivity32 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        Log.d("AllMyLocations", "photo:" + pos + " clicked---");

        activity.routeInfoLayout.setVisibility(View.GONE);
        activity.smallPhotoScroll.setVisibility(View.GONE);
        activity.photoPanel.setVisibility(View.VISIBLE);

        // currentPhotoIndex is set before moveMarkerToPhoto runs, because that method places the
        // marker for the current index.
        activity.currentPhotoIndex = pos;
        activity.photoPager.setCurrentItem(pos);

        // The label is one-based, so the first thumbnail (pos 0) shows as 1 of photoCount.
        activity.photoIndexText.setText(activity.getString(R.string.photo_index, pos + 1, activity.photoCount));
        activity.photoTimeText.setText(AppUtils.formatTimestamp(activity.photos.get(pos).getTakeTime(), 19));

        activity.moveMarkerToPhoto();
    }
}
