/*
 * Positive-button handler of the payment confirmation dialog. It hides the fee radio group and the
 * select button, reveals the llPay panel with the payment choices, and then closes the dialog.
 */
package app.payment.ui;

import android.content.DialogInterface;
import android.view.View;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.pay.MyPayjsActivity;

/**
 * Confirmation listener for starting payment
 */
public final class PaymentConfirmListener implements DialogInterface.OnClickListener {
    public final MyPayjsActivity activity;

    public PaymentConfirmListener(MyPayjsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.findViewById(R.id.rgFee).setVisibility(View.GONE);
        activity.findViewById(R.id.btnSelect).setVisibility(View.GONE);
        activity.findViewById(R.id.llPay).setVisibility(View.VISIBLE);
        dialog.dismiss();
    }
}
