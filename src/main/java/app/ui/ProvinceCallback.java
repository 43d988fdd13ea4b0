/*
 * OkHttp callback for a province request that parses the body as a JSON object and posts it to the
 * client's handler as message 90. A non-success status closes the response and goes through
 * onFailure, which posts 199. A body that doesn't parse posts 198.
 */
package app.ui;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Objects;

public class ProvinceCallback implements okhttp3.Callback {
    public final RemoteApiClient api;

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        Log.e("AllMyLocations", "Failed to get province ---");
        // The handler is read from the client when the callback runs, so a null handler drops
        // every outcome.
        if (this.api.handler != null) {
            this.api.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
        String content;
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }

        content = Objects.requireNonNull(response.body()).string();

        JSONObject respData;
        respData = null;
        // A JSONException is logged and leaves respData null; a null parse result has the same
        // effect and selects message 198.
        try {
            respData = JSON.parseObject(content);

        } catch (JSONException ex) {
            Log.e("AllMyLocations", "JSONException", ex);
        }

        if (this.api.handler != null) {
            if (respData != null) {
                Message msg = this.api.handler.obtainMessage(90, respData);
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

    public ProvinceCallback(RemoteApiClient api) {

        this.api = api;
    }


}
