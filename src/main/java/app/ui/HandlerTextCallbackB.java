/*
 * OkHttp callback that hands a successful response body, as a String, to a Handler under the what
 * code given at construction. A network failure sends message 199.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Objects;

public class HandlerTextCallbackB implements okhttp3.Callback {
    public final Handler handler;
    public final int what;

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // A non-success status throws without reading or logging the body, so the handler receives
        // nothing.
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
        // A null body makes requireNonNull throw NullPointerException before any message is sent.
        String respText = Objects.requireNonNull(response.body()).string();
        // With a null handler the text is read and discarded.
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage(what, respText);
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        Log.e("AllMyLocations", "Failed to request url--- ");
        if (this.handler != null) {
            this.handler.sendEmptyMessage(199);
        }
    }

    /**
     *
     * @param api The object to operate this task
     * @param handler The message sender
     * @param what What will be the succeed message
     */
    public HandlerTextCallbackB(RemoteApiClient api, Handler handler, int what) {
        this.handler = handler;
        this.what = what;

    }
}
