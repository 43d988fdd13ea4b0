/*
 * Toggles the settings panel on a click, using state kept in SettingsPanel. When settingsOpen is
 * set, it restores the compass and calls showSettings. Otherwise it hides the compass, pins the
 * panel to the start edge, makes the overlay visible and slides the panel in.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public final class SlidePanelListener implements View.OnClickListener {
    public final SettingsPanel panel;
    @Override
    public final void onClick(View view) {
        SettingsPanel panel = this.panel;
        panel.counter = panel.settingsView.getMeasuredWidth();
        if (panel.settingsOpen){
            panel.compassView.clearAnimation();
            panel.compassView.setVisibility(View.VISIBLE);
            panel.showSettings();
        }
        else{
            panel.compassView.clearAnimation();
            panel.compassView.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.settingsView.getLayoutParams();
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(lp.width, lp.height, Gravity.START);
            panel.settingsView.setLayoutParams(rlp);
            panel.settingsView.setVisibility(View.VISIBLE);
            // Starts one full panel width to the left and moves to 0 over 300 ms; with a measured
            // width of 600 px the panel travels from -600 to 0.
            TranslateAnimation ta = new TranslateAnimation(-panel.counter, 0, 0, 0);
            ta.setDuration(300);
            panel.settingsView.setAnimation(ta);
            panel.settingsOpen = true;
            panel.overlayView.setVisibility(View.VISIBLE);
            ta.startNow();
        }
    }

    public SlidePanelListener(SettingsPanel panel) {
        this.panel = panel;
    }
}
