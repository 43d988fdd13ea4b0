package app.ui;

import android.util.Log;

import java.io.IOException;

/**
 * A successful upload is not read further and sends no message. Only a network failure reports
 * 199.
 */
public class GroupRouteStarUploadCallback implements h.g_2 {

    @Override
    public void onFailure(h.f_2 fg_2, IOException ioe) {
        Log.e("AllMyLocations", "Failed to upload group route star " + " ------");
        if (null != host.handler) {
            host.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public void onResponse(h.f_2 fg_2, h.h0 response) throws IOException {
        if (!response.e()) {
            throw new IOException("Unexpected code " + response);
        }
    }

    public GroupRouteStarUploadCallback(final RemoteApiClient host) {
        this.host = host;
    }

    public final RemoteApiClient host;

}
