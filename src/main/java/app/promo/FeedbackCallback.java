/*
 * OkHttp callback for a feedback submission. A connection failure or a non-2xx response shows a
 * failure toast and re-enables the submit button. A successful reply is cut down to its first
 * {...} block, and the integer "total" is read from it and handed to FeedbackResultDialog. Both
 * paths post their UI work to the activity's UI thread.
 */
package app.promo;

import android.util.Log;
import android.widget.Toast;

import com.privilia.android.allmylocations.R;
import com.zihua.android.libcommonsv7.FeedbackFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCallback implements Callback {
    public final FeedbackFragment fragment;

    public FeedbackCallback(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("libSampleCommonsv7", "Error of internet connection ---");
        // OkHttp runs callbacks off the main thread, so the toast and button change are posted to
        // the UI thread.
        fragment.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fragment.activity, R.string.feedbackFail, Toast.LENGTH_SHORT).show();
                // Re-enabling the button lets the user submit again.
                fragment.submitButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // An unsuccessful response is reported like a connection error so the user can retry.
            onFailure(call, new IOException("Unexpected code " + response));
        } else {
            // string() reads the whole body and closes it, so it can be called only once.
            String replyStr = response.body().string();
            Log.d("libSampleCommonsv7", "Feedback reply:" + replyStr);
            int success;
            try {
                // Takes from the first '{' to the first '}' inclusive, so reply ok{"total":1}
                // gives {"total":1}; a missing brace makes substring throw
                // IndexOutOfBoundsException.
                String json = replyStr.substring(replyStr.indexOf("{"), replyStr.indexOf("}") + 1);
                JSONObject reply = new JSONObject(json);
                success = (Integer) reply.get("total");
            } catch (IndexOutOfBoundsException e) {
                Log.e("libSampleCommonsv7", "IndexOutOfBoundsException", e);
                // -1 marks an unreadable reply, and the dialog treats it as failure.
                success = -1;
            } catch (JSONException e1) {
                Log.e("libSampleCommonsv7", "JSONException", e1);
                success = -1;
            }
            fragment.activity.runOnUiThread(new FeedbackResultDialog(fragment, success));
        }
    }
}
