/*
 * Starts a QR-code payment. It hides the pay panel, sets payMode to 6, fills a new signParams map
 * on the activity from the selected prices row, and posts that map as JSON to the signing
 * endpoint. The call runs asynchronously on the shared RemoteApiClient.httpClient, and the reply
 * goes to a HandlerTextCallbackAlt built from the activity's payClient and handler with code 104.
 */
package app.payment.ui;

import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.pay.MyPayjsActivity;
import com.umeng.analytics.MobclickAgent;

import app.ui.HandlerTextCallbackAlt;
import app.ui.RemoteApiClient;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener for requesting a Payjs QR code.
 */
public final class PayjsRequestListener implements View.OnClickListener {
    public final MyPayjsActivity activity;

    public PayjsRequestListener(MyPayjsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.findViewById(R.id.llPay).setVisibility(View.GONE);
        activity.payMode = 6;
        // The selected row supplies fee and af, so feeIndex must already point into prices.
        Map priceRow = activity.prices.get(activity.feeIndex);
        activity.signParams = new HashMap<>();
        activity.signParams.put("mchid", "YOUR_PAYJS_MCHID");
        activity.signParams.put("total_fee", String.valueOf(priceRow.get("fee")));
        // The trade number is the first 16 characters of the user id, a dash, then the current
        // time in milliseconds, e.g. prefix + "-1700000000000". Clicks produce different numbers
        // unless they land in the same millisecond.
        activity.signParams.put("out_trade_no", MyApp.userId.substring(0, 16) + "-" + System.currentTimeMillis());
        activity.signParams.put("body", activity.appCode + "-" + activity.prices.get(activity.feeIndex).get("af"));
        // attach joins user id, appCode, af and fee with dashes, e.g. "user-app-af-600".
        activity.signParams.put("attach", MyApp.userId + "-" + activity.appCode + "-" + priceRow.get("af") + "-" + priceRow.get("fee"));
        activity.signParams.put("notify_url", "https://www.shop.example/z3/jsp2/payjs/payjsNotify.jsp");
        RemoteApiClient payClient = activity.payClient;
        Handler handler = activity.handler;
        // Post the parameters with snake_case keys to get them signed
        SerializeConfig config = new SerializeConfig();
        config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
        RequestBody body = RequestBody.create(JSON.toJSONString(activity.signParams, config, new SerializerFeature[0]),
                RemoteApiClient.jsonMediaType);
        Request request = new Request.Builder()
                .url("https://www.shop.example/z3/jsp2/payjs/getMD5.jsp")
                .post(body)
                .build();
        Call call = RemoteApiClient.httpClient.newCall(request);
        // enqueue returns at once. The callback runs later on an OkHttp worker thread and gets the
        // activity's handler to pass the reply on.
        call.enqueue(new HandlerTextCallbackAlt(payClient, handler, 104));
        MobclickAgent.onEvent(activity.context, "Request_Cashier");
    }
}
