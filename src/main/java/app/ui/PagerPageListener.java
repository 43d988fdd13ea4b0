/*
 * Keeps PhotoPanel.currentIndex in step with the page selected in the pager and refreshes the
 * details through PhotoPanel.updateInfo. Scroll progress and scroll state changes are ignored.
 */
package app.ui;

import androidx.viewpager.widget.ViewPager;

public class PagerPageListener implements ViewPager.OnPageChangeListener {
    public final PhotoPanel panel;

    public PagerPageListener(PhotoPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onPageScrolled(int itemPosition, float itemOffset, int offsetPixel) {

    }

    @Override
    public void onPageSelected(int itemPosition) {
        panel.currentIndex = itemPosition;
        PhotoPanel.updateInfo(panel);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
