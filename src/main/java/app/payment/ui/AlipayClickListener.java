/*
 * Click handler that hides the pay panel, opens AlipayActivity for a result with the chosen
 * payTitle as an extra, and logs an analytics event.
 */
package app.payment.ui;

import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.pay.AlipayActivity;
import com.privilia.android.allmylocations.pay.MyPayjsActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Listener for starting Alipay payment.
 */
public final class AlipayClickListener implements View.OnClickListener {
    public final MyPayjsActivity activity;

    public AlipayClickListener(MyPayjsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Hiding llPay first keeps the payment choices off screen while AlipayActivity is open.
        activity.findViewById(R.id.llPay).setVisibility(View.GONE);
        Intent intent = new Intent(activity.context, AlipayActivity.class);
        intent.putExtra("com.example.android.allmylocations.app_function", activity.payTitle);
        // The result comes back to the activity's onActivityResult under request code 123.
        activity.startActivityForResult(intent, 123);
        MobclickAgent.onEvent(activity.context, "Request_Alipay");
    }
}
