/*
 * OkHttp callback that takes the tk field from a JSON response, stores it in the client's
 * pendingUrl and then signals the client's handler with message 117.
 */
package app.ui;

import android.util.Log;

import app.util.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle the callback from requesting token (tk)
 */
public class TokenCallback implements okhttp3.Callback {
    public final RemoteApiClient api;

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

        // A non-success status logs the body and throws, so no message is sent.
        if (!response.isSuccessful()) {
            Log.e("AllMyLocations", StringUtils.newStringBuilder("Error of get token : ").append(response.body().string()).toString());
            throw new IOException("Unexpected code:" + response);
        }

        try {
            JSONObject responseData = new JSONObject(response.body().string());

            // getString throws JSONException when tk is missing; the exception is logged and
            // message 117 is skipped.
            this.api.pendingUrl = responseData.getString("tk");

            // Sent only after pendingUrl is assigned, so the receiver can read it.
            this.api.handler.sendEmptyMessage(117);

        } catch (JSONException e) {
            Log.e("AllMyLocations", "Exception of getting token:", e);
        }
    }

    /**
     * @param api The object to operate this task
     */
    public TokenCallback(RemoteApiClient api) {

        this.api = api;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        // Failure is only logged; the handler receives nothing.
        Log.e("AllMyLocations", "Failed to get token! ", e);
    }
}
