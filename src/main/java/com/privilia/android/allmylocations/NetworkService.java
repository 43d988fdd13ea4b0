/*
 * Sends the app's HTTP calls to its backend through one shared OkHttp client and reports the
 * results back as Android Handler messages. Each public method builds a GET or JSON POST and
 * enqueues it asynchronously. In the callback, which runs on an OkHttp worker thread, the method
 * either parses the body into a ResponseBean and posts it under a fixed what-code, or posts the
 * raw body string under a caller-supplied msgId. Most failure paths post 199 for a transport error
 * and 198 for a body fastjson could not parse. Group, route, review, pay-check and broadcast
 * results go to the handler given to setHandler, while the price, QR code, MD5 and sign calls take
 * their own handler; downloadQiniuToken stores a token that getQiniuToken later returns.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.privilia.android.allmylocations.bean.GroupBean;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.privilia.qiniu.QiniuConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A service of network using okhttp
 */
@SuppressWarnings("All")
public class NetworkService {

	/**
	 * Base path shared by the group, route, review, payment and broadcast endpoints; each getUrlOf
	 * helper appends a script name to it.
	 */
	private static final String urlPath = "https://www.app-server.example/z3/jsp2/aml/";
	/**
	 * Static, so every NetworkService instance shares one client and its connection pool and
	 * dispatcher.
	 */
	private static final OkHttpClient okHttpClient = new OkHttpClient();
	/**
	 * Media type for every JSON POST body built here; it declares UTF-8 as the charset of the
	 * serialized string.
	 */
	private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Used to read string resources for query values, so it must stay valid for as long as
	 * requests are being built.
	 */
	private final Context mContext;
	/**
	 * Read inside each callback when the response arrives rather than when the call is enqueued,
	 * so a handler set after a request starts still receives its result; while it is null, results
	 * are dropped silently.
	 */
	private Handler mHandler;

	/**
	 * Written on an OkHttp worker thread by downloadQiniuToken and read through getQiniuToken; it
	 * stays null until a token response has been parsed.
	 */
	private  String uploadToken;

	/**
	 * The context is only stored here; no request starts until a public method is called.
	 */
	public NetworkService(Context context) {
		mContext = context;
	}

	public void setHandler(Handler handler) {
		// Replaces the target for all later mHandler-based results, including those of calls
		// already in flight.
		mHandler = handler;
	}

	/**
	 * To get price of app
	 * @param msgId
	 */
	public void getPrice(final int msgId, final Handler handler){
		// GET with no body; the app's English name from resources is the only query value.
		String url = getUrlOfGetPrice();
		Request request = new Request.Builder()
				.url(url)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to request url--- ");
				// The caller's handler is used rather than mHandler, so this result does not
				// depend on setHandler.
				if(handler != null) {
					handler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				// The body can be consumed only once, so the string is captured here and passed on
				// as is, unparsed.
				String jsonStr = response.body().string();
				if(handler != null) {
					// The raw JSON text becomes Message.obj under the caller's msgId; parsing it
					// is left to the receiver.
					Message message = handler.obtainMessage(msgId, jsonStr);
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * To verify paying status
	 */
	public void checkPay(final int msgId) {
		// Builds the query from the stored id with an "AI" prefix, e.g. stored id "ab12" gives
		// "ai=AIAB12", followed by the app name and version from resources.
		String url = getUrlOfCheckPay() + "?ai=AI"+ AppUtils.getPrefAid(mContext).toUpperCase()
				+"&an="+ mContext.getString(R.string.app_name_en) +"&af="+ mContext.getString(R.string.app_version);
		// A null body makes request() send a GET, and its result arrives on mHandler under msgId.
		request(url, null, msgId);
	}

	/**
	 * Shared helper: a null obj sends a GET, otherwise obj is serialized with fastjson and POSTed
	 * as JSON; the parsed ResponseBean goes to mHandler under msgId.
	 */
	private void request(final String url, Object obj, final int msgId) {
		// URLs that are null or shorter than 10 characters are skipped with no request and no
		// handler message at all.
		if(url != null && url.length() >= 10) {
			Request request;
			if(obj == null){
				request = new Request.Builder()
						.url(url)
						.build();
			}else {
				// fastjson serializes the object's bean properties into the JSON body.
				String json = JSON.toJSONString(obj);
				RequestBody requestBody = RequestBody.create(json, jsonMediaType);
				request = new Request.Builder()
						.url(url)
						.post(requestBody)
						.build();
			}
			okHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("AllMyLocations", "Failed to request for "+ url);
					// A transport failure carries no payload, so only the what-code 199 is sent.
					if(mHandler != null) {
						mHandler.sendEmptyMessage(199);
					}
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (!response.isSuccessful()) {
						throw new IOException("Unexpected code " + response);
					}
					String responseStr = response.body().string();
					// bean stays null when parsing throws, which routes the reply to the 198
					// branch below instead of the msgId branch.
					ResponseBean bean = null;
					try {
						bean = JSON.parseObject(responseStr, ResponseBean.class);
					}catch (JSONException e) {
						Log.e("AllMyLocations", "JSONException", e);
					}

					if(mHandler != null) {
						if (bean != null) {
							Message message = mHandler.obtainMessage(msgId,
									bean);
							mHandler.sendMessage(message);
						} else {
							// A body that did not parse into a ResponseBean is reported as 198, so
							// receivers can tell it apart from the 199 network failure.
							mHandler.sendEmptyMessage(198);
						}
					}
				}
			});
		}
	}

	/**
	 * Method: post <br>
	 * To build a new group
	 * @param group
	 */
	public void uploadGroupBuilding(GroupBean group) {
		// A null group returns at once with no request and no message.
		if(group == null) {
			return;
		}

		String json = JSON.toJSONString(group);
		RequestBody requestBody = RequestBody.create(json, jsonMediaType);
		Request request = new Request.Builder()
				.url(getUrlOfGroupBuilding())
				.post(requestBody)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to upload a new group  ------");
				if(mHandler != null) {
					mHandler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					// Closes the unread body so the connection is released before the failure is
					// reported.
					response.close();
					// Calling onFailure directly makes a non-success status look to the handler
					// the same as a network error, code 199.
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				String responseStr = response.body().string();
				ResponseBean bean = null;
				try {
					bean = JSON.parseObject(responseStr, ResponseBean.class);
				}catch (JSONException e) {
					Log.e("AllMyLocations", "JSONException", e);
				}
				if(mHandler != null) {
					if (bean != null) {
						// A successful group-building reply is always posted as what-code 110,
						// whatever msgId scheme other calls use.
						Message message = mHandler.obtainMessage(110,
								bean);
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(198);
					}
				}
			}
		});
	}

	/**
	 * Method: post <br>
	 * To upload joining a group request
	 * @param group
	 */
	public void uploadGroupJoining(GroupBean group) {
		// Same flow as uploadGroupBuilding: null is ignored, the group is posted as JSON, and a
		// bad status is reported as 199.
		if(group == null) {
			return;
		}

		String json = JSON.toJSONString(group);
		RequestBody requestBody = RequestBody.create(json, jsonMediaType);
		Request request = new Request.Builder()
				.url(getUrlOfGroupJoining())
				.post(requestBody)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to upload joining a group  ------");
				if(mHandler != null) {
					mHandler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				String responseStr = response.body().string();
				ResponseBean bean = null;
				try {
					bean = JSON.parseObject(responseStr, ResponseBean.class);
				}catch (JSONException e) {
					Log.e("AllMyLocations", "JSONException", e);
				}
				if(mHandler != null) {
					if (bean != null) {
						// A joining reply is posted as what-code 111.
						Message message = mHandler.obtainMessage(111,
								bean);
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(198);
					}
				}
			}
		});
	}

	/**
	 * Method: post <br>
	 * To leave a group (Upload leaving action to server)
	 * @param group
	 */
	@Deprecated
	public void leaveGroup(GroupBean group) {
		// Same flow as uploadGroupBuilding, against the leave-group script.
		if(group == null) {
			return;
		}

		String json = JSON.toJSONString(group);
		RequestBody requestBody = RequestBody.create(json, jsonMediaType);
		Request request = new Request.Builder()
				.url(getUrlOfLeaveGroup())
				.post(requestBody)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to leave a group  ------");
				if(mHandler != null) {
					mHandler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				String responseStr = response.body().string();
				ResponseBean bean = null;
				try {
					bean = JSON.parseObject(responseStr, ResponseBean.class);
				}catch (JSONException e) {
					Log.e("AllMyLocations", "JSONException", e);
				}
				if(mHandler != null) {
					if (bean != null) {
						// A leaving reply is posted as what-code 112.
						Message message = mHandler.obtainMessage(112,
								bean);
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(198);
					}
				}
			}
		});
	}

	/**
	 * Method: get <br>
	 * To download shared group routes
	 * @param groupId
	 * @param localRouteId
	 */
	public void downloadGroupRoutes(long groupId, long localRouteId) {

		// GET with the group id and the local route id as gi and st, e.g. groupId 5 and
		// localRouteId 20 give "?gi=5&st=20".
		Request request = new Request.Builder()
				.url(getUrlOfSharedGroupRoutes() + "?gi="+ groupId + "&st="+localRouteId)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to download shared group routes  ------");
				if(mHandler != null) {
					mHandler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				String responseStr = response.body().string();
				ResponseBean bean = null;
				try {
					bean = JSON.parseObject(responseStr, ResponseBean.class);
				}catch (JSONException e) {
					Log.e("AllMyLocations", "JSONException", e);
				}
				if(mHandler != null) {
					if (bean != null) {
						// A route-list reply is posted as what-code 113.
						Message message = mHandler.obtainMessage(113,
								bean);
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(198);
					}
				}
			}
		});
	}

	/**
	 * Method: get <br>
	 * To download shared stars reviews
	 * @param groupId
	 */
	public void downloadStarsReviews(long groupId) {

		// GET keyed only by the group id, passed as gi.
		Request request = new Request.Builder()
				.url(getUrlOfStarsReviews() + "?gi="+ groupId)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to download stars reviews  ------");
				if(mHandler != null) {
					mHandler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				String responseStr = response.body().string();
				ResponseBean bean = null;
				try {
					bean = JSON.parseObject(responseStr, ResponseBean.class);
				}catch (JSONException e) {
					Log.e("AllMyLocations", "JSONException", e);
				}
				if(mHandler != null) {
					if (bean != null) {
						// A reviews reply is posted as what-code 114.
						Message message = mHandler.obtainMessage(114,
								bean);
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(198);
					}
				}
			}
		});
	}

	/**
	 * Method: get <br>
	 * To download SharedRouteDetail
	 * @param routeIndex
	 *        index(id) number of a route
	 */
	public void downloadGroupRouteDetail(long routeIndex) {
		// An index of 0 returns without a request, so the handler gets no message for it.
		if(routeIndex == 0){
			return;
		}

		Request request = new Request.Builder()
				.url(getUrlOfSharedRouteDetail() + "?ri=" + routeIndex)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to download SharedRouteDetail  ------");
				if(mHandler != null) {
					mHandler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				String responseStr = response.body().string();
				ResponseBean bean = null;
				try {
					bean = JSON.parseObject(responseStr, ResponseBean.class);
				}catch (JSONException e) {
					Log.e("AllMyLocations", "JSONException", e);
				}
				if(mHandler != null) {
					if (bean != null) {
						// A route-detail reply is posted as what-code 115.
						Message message = mHandler.obtainMessage(115,
								bean);
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(198);
					}
				}
			}
		});
	}

	public void uploadPayment(String aid, String appName, String version, String sku, float price) {
		// All five values go straight into the query string; the float is printed by Java string
		// conversion, so a price of 1.5f appears as "p=1.5".
		final Request requestUploadPayment = new Request.Builder()
				.url(getUrlOfUploadPayment() + "?ai=" + aid + "&nm="+ appName+"&vsn="+version+"&sku="+sku+"&p="+price)
				.build();
		okHttpClient.newCall(requestUploadPayment).enqueue(new Callback() { //异步,callback运行在非UI线程
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to upload payment ---");
				if(mHandler != null) {
					mHandler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				// The body is read and thrown away; a successful upload sends no handler message,
				// and only onFailure reports anything.
				response.body().string();
			}
		});
	}

	public void doLiveBroadcast(final int action, String jsonStr){
		Log.d("AllMyLocations", "Now start/end live broadcast---");
		final Request requestLiveBroadcastData = new Request.Builder()
				.url(getUrlOfDoLiveBroadcast() + "?do="+ action + "&d="+ Uri.encode(jsonStr))
				.build();
		okHttpClient.newCall(requestLiveBroadcastData).enqueue(new Callback() { //异步,callback运行在非UI线程
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to doLiveBroadcast");
				if(mHandler != null) {
					mHandler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				String responseStr = response.body().string();
				ResponseBean bean = null;
				try {
					bean = JSON.parseObject(responseStr, ResponseBean.class);
				}catch (JSONException e){
					Log.e("AllMyLocations", "JSONException", e);
				}
				if(mHandler != null) {
					if (bean != null) {
						// A broadcast reply is posted as what-code 98.
						Message message = mHandler.obtainMessage(98,
								bean);
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(198);
					}
				}
			}
		});
	}

	private static final String URL_GET_QRCODE = "https://payjs.cn/api/native";

	public void requestQrcode(Map map, final int msgId, final Handler handler) {
		// Builds a fresh serializer config with snake-case property naming for this one
		// conversion, leaving fastjson's global settings untouched.
		SerializeConfig config = new SerializeConfig();
		config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
		String json = JSONObject.toJSONString(map,config);
		RequestBody requestBody = RequestBody.create(json, jsonMediaType);
		Request request = new Request.Builder()
				.addHeader("Content-Type","application/json")
				.url(URL_GET_QRCODE)
				.post(requestBody)
				.build();
		// Unlike the backend calls, this one reports only to the caller's handler and passes on
		// the raw response text.
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to request url--- ");
				if(handler != null) {
					handler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					// On a bad status the body is read here only for the log, so it cannot be read
					// again afterwards.
					Log.d("AllMyLocations", "Response:" + response.body().string());
					throw new IOException("Unexpected code: " + response);
				}
				String jsonStr = response.body().string();
				if(handler != null) {
					Message message = handler.obtainMessage(msgId, jsonStr);
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Converts the map to JSON with the same snake-case config as requestQrcode, then hands the
	 * string to the String overload.
	 */
	public void getMD5(Map map, final int msgId, final Handler handler){
		SerializeConfig config = new SerializeConfig();
		config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
		String json = JSONObject.toJSONString(map,config);
		getMD5(json, msgId, handler);
	}

	/**
	 * POSTs already-serialized JSON as is, and the caller's handler receives the raw reply text
	 * under msgId.
	 */
	public void getMD5(String json, final int msgId, final Handler handler){
		RequestBody requestBody = RequestBody.create(json, jsonMediaType);
		Request request = new Request.Builder()
				.url(getUrlOfGetMD5())
				.post(requestBody)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to request url--- ");
				if(handler != null) {
					handler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					Log.d("AllMyLocations", "Response:" + response.body().string());
					throw new IOException("Unexpected code: " + response);
				}
				String jsonStr = response.body().string();
				if(handler != null) {
					Message message = handler.obtainMessage(msgId, jsonStr);
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Same request and reply flow as getMD5(String, ...), but against the sign-verification
	 * script.
	 */
	public void verifySign(String json, final int msgId, final Handler handler){
		RequestBody requestBody = RequestBody.create(json, jsonMediaType);
		Request request = new Request.Builder()
				.url(getUrlOfVerifySign())
				.post(requestBody)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("AllMyLocations", "Failed to request url--- ");
				if(handler != null) {
					handler.sendEmptyMessage(199);
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					Log.e("AllMyLocations", "Response:" + response.body().string());
					throw new IOException("Unexpected code: " + response);
				}
				String jsonStr = response.body().string();
				if(handler != null) {
					Message message = handler.obtainMessage(msgId, jsonStr);
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Returns null until a downloadQiniuToken reply has been parsed; a caller can wait for
	 * what-code 117 before reading it.
	 */
	public String getQiniuToken(){
		return uploadToken;
	}

	public void downloadQiniuToken() {
		// QiniuConfig builds the token URL from the host and the script path.
		String urlQiniu = QiniuConfig.getUrl("https://cr.app-server.example", "/cr/jspp/qiniu/GetQiniuToken.jsp");
		Request request = new Request.Builder()
				.url(urlQiniu)
				.method("GET", null)
				.build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Unlike the other calls, a failure here is only logged and no handler message is
				// sent.
				Log.e("AllMyLocations", "Failed to get token! ", e);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					try {
						// Uses org.json instead of fastjson, and reading the body consumes it.
						org.json.JSONObject jsonObject = new org.json.JSONObject(response.body().string());
						// getString throws org.json.JSONException when "tk" is missing, which
						// skips the 117 message below and leaves any earlier token in place.
						uploadToken = jsonObject.getString("tk");
						if(mHandler != null) {
							// Sent only after uploadToken has been assigned, so a receiver of 117
							// can read the token through getQiniuToken.
							mHandler.sendEmptyMessage(117);
						}
					}catch (org.json.JSONException e){
						Log.e("AllMyLocations", "Exception of getting token:", e);
					}
				}else {
					Log.e("AllMyLocations","Error of get token : "+ response.body().string());
					throw new IOException("Unexpected code:" + response);
				}
			}
		});
	}

	/**
	 * Unlike the other helpers this URL does not use urlPath, and it builds the query from the
	 * app's English name in resources.
	 */
	private String getUrlOfGetPrice(){
		return "https://www.app-server.example/z3/jsp2/payjs/getPrice.jsp?an="
				+ mContext.getString(R.string.app_name_en);
	}

	/**
	 * Base URL only; checkPay appends its own query string.
	 */
	private String getUrlOfCheckPay() {
		return urlPath + "checkPay.jsp";
	}

	private String getUrlOfDoLiveBroadcast() {
		return urlPath + "doLiveBroadcast.jsp";
	}

	private String getUrlOfGetMD5(){
		return "https://www.app-server.example/z3/jsp2/payjs/getMD5.jsp";
	}

	/**
	 * Endpoint for the JSON POST in uploadGroupBuilding.
	 */
	private String getUrlOfGroupBuilding() {
		return urlPath + "uploadGroupBuilding.jsp";
	}

	private String getUrlOfGroupJoining() {
		return urlPath + "uploadGroupJoining.jsp";
	}

	private String getUrlOfLeaveGroup() {
		return urlPath + "leaveGroup.jsp";
	}

	/**
	 * Endpoint for downloadGroupRoutes, which adds the gi and st query values.
	 */
	private String getUrlOfSharedGroupRoutes() {
		return urlPath +"getSharedRoutes2.jsp";
	}

	private String getUrlOfSharedRouteDetail() {
		return urlPath + "getSharedRouteDetail.jsp";
	}

	private String getUrlOfStarsReviews() {
		return urlPath + "getStarsReviews.jsp";
	}

	private String getUrlOfUploadLivePosition() {
		return urlPath + "uploadLivePosition.jsp";
	}

	private String getUrlOfUploadPayment(){
		return urlPath + "uploadPayment.jsp";
	}

	/**
	 * Payment-related URLs such as this one sit outside urlPath, under a separate path on the same
	 * host.
	 */
	private String getUrlOfVerifySign() {
		return "https://www.app-server.example/z3/jsp2/payjs/verifySign.jsp";
	}
}
