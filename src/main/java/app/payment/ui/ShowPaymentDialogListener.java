/*
 * Click handler that shows the chosen fee and asks for confirmation. It formats the selected row's
 * feeTitle into message_choose as HTML and puts it in feeText, then opens a dialog. The negative
 * button only dismisses it, and the positive button runs PaymentConfirmListener.
 */
package app.payment.ui;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.pay.MyPayjsActivity;

/**
 * Listener for showing payment confirmation dialog.
 */
public final class ShowPaymentDialogListener implements View.OnClickListener {
    public final MyPayjsActivity activity;
    public final TextView feeText;

    public ShowPaymentDialogListener(MyPayjsActivity activity, TextView feeText) {
        this.activity = activity;
        this.feeText = feeText;
    }

    @Override
    public final void onClick(View view) {
        Spanned feeMessage;
        // From API 24 the fromHtml overload with a flag is used; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            feeMessage =  Html.fromHtml(activity.getString(R.string.message_choose,
                    (String) activity.prices.get(activity.feeIndex).get("feeTitle")), Html.FROM_HTML_MODE_COMPACT);
        } else {
            feeMessage = Html.fromHtml(activity.getString(R.string.message_choose,
                    (String) activity.prices.get(activity.feeIndex).get("feeTitle")));
        }
        feeText.setText(feeMessage);
        AlertDialog payjsFeeConfirmDialog = new AlertDialog.Builder(activity.context)
                .setTitle(R.string.title_payment).setMessage(R.string.message_payment)
                .setCancelable(false).setNegativeButton(R.string.cancel, DismissDialogListener.INSTANCE)
                .setPositiveButton(R.string.button_pay, new PaymentConfirmListener(activity))
                .create();
        payjsFeeConfirmDialog.show();
    }
}
