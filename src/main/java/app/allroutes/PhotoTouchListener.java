/*
 * Follows horizontal scrolling of the thumbnail strip and moves the map marker to the photo that
 * is now at the scroll start.
 */
package app.allroutes;

import android.view.MotionEvent;
import android.view.View;

import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;

public final class PhotoTouchListener implements View.OnTouchListener
{
	public final RoutePhotoActivity32 activity;

	public PhotoTouchListener(RoutePhotoActivity32 act)
	{
		activity = act;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Dividing the scroll offset by the thumbnail stride gives the photo index; for
			// example, scrollX 250 with a stride of 120 gives index 2. The marker is moved only
			// when that index changes.
			if(activity.currentPhotoIndex != view.getScrollX() / activity.thumbStride)
			{
				activity.currentPhotoIndex = view.getScrollX() / activity.thumbStride;
				activity.moveMarkerToPhoto();
			}
		}

		// Returning false leaves the event unconsumed, so the view still scrolls.
		return false;
	}
}
