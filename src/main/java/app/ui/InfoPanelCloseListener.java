/*
 * Click handler that closes a photo panel by hiding its frame with GONE, so the frame also takes
 * no layout space.
 */
package app.ui;

import android.view.View;

public final class InfoPanelCloseListener implements View.OnClickListener {
    public final PhotoPanel panel;

    public InfoPanelCloseListener(PhotoPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.photoFrame.setVisibility(View.GONE);
    }
}
