/*
 * Keeps the activity's selected fee in step with the radio group: it maps the checked button to a
 * prices row, shows that row's feeDesc and stores its af value as payTitle.
 */
package app.payment.ui;

import android.util.Log;
import android.widget.RadioGroup;

import com.privilia.android.allmylocations.pay.MyPayjsActivity;

/**
 * Listener for fee radio button changes.
 */
public final class FeeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final MyPayjsActivity activity;

    public FeeCheckedListener(MyPayjsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button ids are expected to be 10000 plus the row index, so checking id 10002 selects
        // prices row 2.
        activity.feeIndex = checkedId - 10000;
        activity.feeText.setText((String) activity.prices.get(activity.feeIndex).get("feeDesc"));
        activity.payTitle = String.valueOf(activity.prices.get(activity.feeIndex).get("af"));
        Log.d("AllMyLocations", "payment desc:" + activity.prices.get(activity.feeIndex).get("feeDesc"));
    }
}
