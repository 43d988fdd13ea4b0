/*
 * Opens the photo frame at the tapped list position, moves the pager there and refreshes the shown
 * details through PhotoPanel.updateInfo.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public class PagerItemClickListener implements AdapterView.OnItemClickListener {
    public final PhotoPanel panel;

    public PagerItemClickListener(PhotoPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        panel.photoFrame.setVisibility(View.VISIBLE);
        // currentIndex is set before updateInfo runs, so the details refer to the tapped photo.
        panel.currentIndex = position;
        panel.photoPager.setCurrentItem(position);
        PhotoPanel.updateInfo(panel);
    }
}
