/*
 * OkHttp callback for uploading a group route star that reports only failures, as message 199 on
 * the RemoteApiClient's handler when one is set. A successful response is neither read nor
 * forwarded, and a non-success status is treated like a connection failure.
 */
package app.ui;

import android.util.Log;

import java.io.IOException;

public class GroupRouteStarUploadCallback implements okhttp3.Callback {

    @Override
    public void onFailure(okhttp3.Call call, IOException ioe) {
        Log.e("AllMyLocations", "Failed to upload group route star " + " ------");
        if (null != host.handler) {
            host.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        if (!response.isSuccessful()) {
            onFailure(call, new IOException("Unexpected code " + response));
        }
    }

    public GroupRouteStarUploadCallback(final RemoteApiClient host) {
        this.host = host;
    }

    public final RemoteApiClient host;

}
