/*
 * OkHttp callback for a shared route detail download that binds the body to a ResponseBean and
 * posts it to the client's handler as message 80. A non-success status is routed to onFailure, so
 * it posts 199 like a network error. An unparsable body posts 198.
 */
package app.ui;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.allmylocations.bean.ResponseBean;

import java.io.IOException;

public class RouteDetailCallback implements okhttp3.Callback {
    public final RemoteApiClient api;

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        Log.e("AllMyLocations", "Failed to download SharedRouteDetail  ------");
        if (this.api.handler != null) {
            this.api.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
        String content;
        if (!response.isSuccessful()) {
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        ResponseBean respData;
        // Reading the body can throw IOException, which leaves the handler without a message.
        content = response.body().string();
        respData = null;
        try {
            // A JSONException is logged; it and a null parse result both end in message 198.
            respData = JSON.parseObject(content, ResponseBean.class);
        } catch (JSONException ex) {
            Log.e("AllMyLocations", "JSONException", ex);
        }

        if (this.api.handler != null) {
            if (respData != null) {
                Message msg = this.api.handler.obtainMessage(80, respData);
                this.api.handler.sendMessage(msg);
            } else {
                this.api.handler.sendEmptyMessage(198);
            }
        }
    }

    /**
     *
     * @param api The object to operate this task
     */
    public RouteDetailCallback(RemoteApiClient api) {

        this.api = api;
    }

}
