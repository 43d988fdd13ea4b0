/*
 * OkHttp callback for fetching a group route's reviews that reports the result as a message on the
 * RemoteApiClient's handler: 87 carrying the parsed ResponseBean, 198 when parsing throws or
 * yields null, and 199 on a connection failure or a non-success HTTP status. The callback runs on
 * an OkHttp thread, so results reach the app only through that handler, and nothing at all is sent
 * while the handler is null.
 */
package app.ui;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.allmylocations.bean.ResponseBean;

import java.io.IOException;

public class GroupRouteReviewsFetchCallback implements okhttp3.Callback {

    @Override
    public void onFailure(okhttp3.Call call, IOException ioe) {
        Log.e("AllMyLocations", "Failed to get group route's reviews ---");
        if (null != host.handler) {
            host.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // A non-success response is reported like a connection failure.
        if (!response.isSuccessful()) {
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        // The body can be read only once, and string() consumes it.
        final String body = response.body().string();
        ResponseBean parsedResp = null;
        try {
            parsedResp = JSON.parseObject(body, ResponseBean.class);
        } catch (JSONException errParsing) {
            Log.e("AllMyLocations", "JSONException", errParsing);
        }
        if (null != host.handler) {
            if (null != parsedResp) {
                final Message msg = host.handler
                        .obtainMessage(87, parsedResp);
                host.handler.sendMessage(msg);
            } else {
                host.handler.sendEmptyMessage(198);
            }
        }
    }

    public GroupRouteReviewsFetchCallback(final RemoteApiClient host) {
        this.host = host;
    }

    public final RemoteApiClient host;

}
