/*
 * OkHttp callback that parses a JSON reply into `ResponseBean` and forwards it to the host
 * client's handler, under the message code given at construction. Transport failures and
 * non-success statuses send 199, and a body fastjson cannot parse sends 198. The handler is
 * checked for null each time, so without one nothing is delivered. Posting through the handler
 * moves the result off OkHttp's callback thread onto the handler's looper.
 */
package app.ui;

import android.os.Message;
import android.util.Log;

import com.privilia.android.allmylocations.bean.ResponseBean;

import java.io.IOException;
import java.util.Objects;

public class LocationQueryCallback implements okhttp3.Callback {

	public final RemoteApiClient host;
	public final String requestTag;
	public final int messageWhat;

	public LocationQueryCallback(RemoteApiClient host, String requestTag, int messageWhat) {
		this.host = host;
		this.requestTag = requestTag;
		this.messageWhat = messageWhat;
	}

	@Override
	public void onFailure(okhttp3.Call call, IOException e) {
		Log.e("AllMyLocations", "Failed to request for " + requestTag);
		if (host.handler != null) {
			host.handler.sendEmptyMessage(199);
		}
	}

	@Override
	public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
		// A non-success response is reported like a transport failure.
		if (response.isSuccessful()) {
			// `requireNonNull` throws if the response carries no body. `string()` reads the whole
			// body at once.
			String result = Objects.requireNonNull(response.body()).string();
			Log.d("AllMyLocations", "Succeed to receive response:" + result);
			Message message;
			ResponseBean bean = null;
			try {
				bean = com.alibaba.fastjson.JSON.parseObject(result, ResponseBean.class);
			} catch (com.alibaba.fastjson.JSONException e) {
				Log.e("AllMyLocations", "JSONException", e);
			}
			if (host.handler != null) {
				if (bean != null) {
					message = host.handler.obtainMessage(messageWhat, bean);
					host.handler.sendMessage(message);
				} else {
					host.handler.sendEmptyMessage(198);
				}
			}
		} else {
			onFailure(call, new IOException("Unexpected code " + response));
		}
	}
}
