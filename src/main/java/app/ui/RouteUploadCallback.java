/*
 * Handles the reply to a route upload. A successful body parsed into `ResponseBean` goes to the
 * host's handler as message 82, and a body fastjson cannot parse sends 198. Transport failures and
 * non-success statuses send 199. The flow matches the location query callback, but with a fixed
 * message code.
 */
package app.ui;

import android.os.Message;
import android.util.Log;

import com.privilia.android.allmylocations.bean.ResponseBean;

import java.io.IOException;

public class RouteUploadCallback implements okhttp3.Callback {

	public final RemoteApiClient host;

	public RouteUploadCallback(RemoteApiClient host) {
		this.host = host;
	}

	@Override
	public void onFailure(okhttp3.Call call, IOException e) {
		Log.e("AllMyLocations", "Failed to upload route ------");
		if (host.handler != null) {
			host.handler.sendEmptyMessage(199);
		}
	}

	@Override
	public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
		if (response.isSuccessful()) {
			// `string()` reads the entire body into memory in one call.
			String result = response.body().string();
			Log.d("AllMyLocations", "Succeed to upload route:" + result);
			Message message;
			ResponseBean bean = null;
			try {
				bean = com.alibaba.fastjson.JSON.parseObject(result, ResponseBean.class);
			} catch (com.alibaba.fastjson.JSONException e) {
				Log.e("AllMyLocations", "JSONException", e);
			}
			if (host.handler != null) {
				if (bean != null) {
					message = host.handler.obtainMessage(82, bean);
					host.handler.sendMessage(message);
				} else {
					host.handler.sendEmptyMessage(198);
				}
			}
		} else {
			// A non-success response is reported like a failed upload.
			onFailure(call, new IOException("Unexpected code " + response));
		}
	}
}
