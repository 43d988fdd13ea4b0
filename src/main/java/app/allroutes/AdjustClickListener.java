/*
 * Switches the long-press route dialog into adjust mode when the adjust option is clicked. It logs
 * an analytics event, highlights the adjust tab, hides the other option panels and fills the
 * adjust controls from the app's current route. It sets pendingAction to "adjust", which
 * ConfirmClickListener reads to build the result when the confirm button is pressed.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;
import com.umeng.analytics.MobclickAgent;

public final class AdjustClickListener implements View.OnClickListener {
    public final LongPressRouteListActivity activity;

    @Override
    public final void onClick(View view) {
        final LongPressRouteListActivity theActivity = activity;
        MobclickAgent.onEvent(theActivity.context, "AdjustRoute");
        theActivity.findViewById(R.id.lineAdjust).setBackgroundResource(R.color.dialog_title_color);
        theActivity.adjustText.setTextColor(theActivity.getResources().getColor(R.color.dialog_title_color));
        theActivity.editLayout.setVisibility(View.GONE);
        theActivity.deleteLayout.setVisibility(View.GONE);
        theActivity.navigateLayout.setVisibility(View.GONE);
        theActivity.navigationModeLayout.setVisibility(View.GONE);
        theActivity.shareLayout.setVisibility(View.GONE);
        theActivity.followLayout.setVisibility(View.GONE);
        theActivity.speedChartLayout.setVisibility(View.GONE);
        theActivity.outputLayout.setVisibility(View.GONE);
        theActivity.contentLayout.setVisibility(View.VISIBLE);
        theActivity.hintText.setVisibility(View.GONE);
        theActivity.nameEdit.setVisibility(View.GONE);
        theActivity.findViewById(R.id.tlAdjust2).setVisibility(View.VISIBLE);
        // The panels are switched before this check, so with no current route the activity simply
        // finishes, and this code sets no result.
        if (MyApp.currentRoute == null) {
            theActivity.finish();
            return;
        }
        // Index 3 is the fallback when the route's mark duration matches none of the array values.
        // Otherwise the first matching position wins, so a duration equal to the array's first
        // value selects index 0.
        int frequencyIndex = 3;
        final int markDuration = MyApp.currentRoute.getMarkDuration();
        final int[] i = theActivity.getResources().getIntArray(R.array.arrow_display_frequency2_arrays);
        for (int j = 0; j < i.length; j++) {
            if (markDuration == i[j]) {
                frequencyIndex = j;
                break;
            }
        }
        theActivity.arrowFrequencySpinner.setSelection(frequencyIndex);

        final int markStop = MyApp.currentRoute.getMarkStop();
        // Both flags are stored as ints, and only the value 1 ticks the box; 0 or any other value
        // leaves it unticked.
        theActivity.autoMarkStopCheckBox.setChecked(markStop == 1);

        final int markDistance = MyApp.currentRoute.getMarkDistance();
        theActivity.mark1kmCheckBox.setChecked(markDistance == 1);
        theActivity.confirmButton.setText(R.string.confirm);
        theActivity.pendingAction = "adjust";
    }

    public AdjustClickListener(final LongPressRouteListActivity activity) {
        this.activity = activity;
    }
}
