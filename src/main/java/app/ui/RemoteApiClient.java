/*
 * Sends requests to the app's server with OkHttp and passes each outcome to an Android Handler as
 * numbered messages. Every request goes through the one shared client, whose interceptor rewrites
 * the URL with toServer before sending it. The download and share calls parse the JSON reply into
 * a ResponseBean and post it to the handler field, which must be set before replies arrive.
 * checkPay hands its reply to a LocationQueryCallback, and verifySign posts the raw reply text to
 * the handler passed to it.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.ResponseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemoteApiClient {
    public final Context context;
    public Handler handler;
    public String pendingUrl;
    /**
     * Built once and shared by every instance; the interceptor rebuilds each request with its URL
     * passed through toServer, so the server property is read again on every call.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(toServer(chain.request().url().toString())).build())).build();
    public static final MediaType jsonMediaType =  MediaType.parse("application/json; charset=utf-8");


    /**
     * The one setting for the server: the system property "allmylocations.server" (a base URL such
     * as http://127.0.0.1:8080) sends every address the app names to that server, path and query
     * kept. Unset, the addresses stay as the code names them.
     */
    public static String toServer(String url) {
        String server = System.getProperty("allmylocations.server");
        return server == null ? url : server + url.replaceFirst("^[a-z]+://[^/?]*", "");
    }

    public RemoteApiClient(Context c) {
        this.context = c;
    }

    // Check the payment state on the server
    public void checkPay(int wt) {
        // MyApp.userId must be non-null here, since its length is read for the log line.
        Log.d("AllMyLocations","uuid length:"+ MyApp.userId.length());
        String requestUrl = "https://cr.service.example/cr/jspp/checkPay.jsp?ai=" + MyApp.userId +  "&an="+ context.getString(R.string.app_name_en) +"&af=" + context.getString(R.string.app_version);
        if (requestUrl != null && requestUrl.length()>=10) {
            Request request = new Request.Builder().url(requestUrl).build();
            Log.d("AllMyLocations", "request:"+requestUrl);
            Call call = httpClient.newCall(request);
            // The reply is handled by LocationQueryCallback, which gets this client, the request
            // URL and wt.
            call.enqueue(new LocationQueryCallback(this, requestUrl, wt));
        }
    }

    public void downloadSharedGroupRoutes(long gid, long st) {
        Log.d("AllMyLocations", "begin to download shared group routes---:");
        Request request = new Request.Builder()
                .url("https://cr.service.example/cr/jspp/getSharedRoutes2.jsp?ap=aml&gi=" + gid + "&st=" + st)
                .build();
        Call call = httpClient.newCall(request);
        // Runs on an OkHttp worker thread; results reach the UI only as messages to handler, which
        // is read when the reply arrives, not when the call is made.
        Callback callback = new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.e("AllMyLocations", "Failed to download shared group routes  ------" );
                if (handler != null) {
                    // A network failure, or a non-2xx status routed here from onResponse, is
                    // reported as message 199 with no object.
                    handler.sendEmptyMessage(199);
                }
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and is reported like a failed call.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // string reads the whole body and closes it.
                String returnValue = response.body().string();
                ResponseBean responseBean = null;
                try {
                    responseBean = JSON.parseObject(returnValue, ResponseBean.class);
                }
                catch (JSONException e) {
                        Log.e("AllMyLocations", "JSONException", e);
                }
                if (handler != null) {
                    if (responseBean != null) {
                        // A parsed reply goes out as message 78 carrying the ResponseBean; a body
                        // that fails to parse leaves it null and sends 198 instead.
                        Message message = handler.obtainMessage(78, responseBean);
                        handler.sendMessage(message);
                    }
                    else {
                        handler.sendEmptyMessage(198);
                    }
                }
            }
        };
        call.enqueue(callback);
    }

    /**
     * Same flow as downloadSharedGroupRoutes for group id gid, with success reported as message
     * 79.
     */
    public void downloadStarsReviews(long gid) {
        Request request = new Request.Builder()
                .url("https://cr.service.example/cr/jspp/getStarsReviews.jsp?gi=" + gid)
                .build();
        Call call = httpClient.newCall(request);
        Callback callback = new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.e("AllMyLocations", "Failed to download stars reviews  ------" );
                if (handler != null) {
                    handler.sendEmptyMessage(199);
                }
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String returnValue = response.body().string();
                ResponseBean responseBean = null;
                try {
                    responseBean = JSON.parseObject(returnValue, ResponseBean.class);
                }
                catch (JSONException e) {
                    Log.e("AllMyLocations", "JSONException", e);
                }
                if (handler != null) {
                    if (responseBean != null) {
                        Message message = handler.obtainMessage(79, responseBean);
                        handler.sendMessage(message);
                    }
                    else {
                        handler.sendEmptyMessage(198);
                    }
                }
            }
        };
        call.enqueue(callback);
    }

    /**
     * Same flow again, with the route id and group id in the query; success is message 116,
     * failure 199 and an unparsable body 198.
     */
    public void shareRouteWithGroup(long sid, long gid) {
        Request request = new Request.Builder()
                .url("https://cr.service.example/cr/jspp/shareRouteWithGroup.jsp?ri=" + sid + "&gi=" + gid)
                .build();
        Call call = httpClient.newCall(request);
        Callback callback = new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.e("AllMyLocations", "Failed to share route to group ---" );
                if (handler != null) {
                    handler.sendEmptyMessage(199);
                }
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String returnValue = response.body().string();
                ResponseBean responseBean = null;
                try {
                    responseBean = JSON.parseObject(returnValue, ResponseBean.class);
                }catch (JSONException e) {
                    Log.e("AllMyLocations", "JSONException", e);
                }
                if (handler != null) {
                    if (responseBean != null) {
                        Message message = handler.obtainMessage(116, responseBean);
                        handler.sendMessage(message);
                    }
                    else {
                        handler.sendEmptyMessage(198);
                    }
                }
            }
        };

        call.enqueue(callback);
    }

    // Post the signed data for verification and pass the reply to the handler.
    public void verifySign(String jsonSignData, int successMessageId, Handler h4Message) {
        // Held in final locals that the anonymous callback captures.
        final Handler messageHandler = h4Message;
        final int messageId1 = successMessageId;
        RequestBody body = RequestBody.create(jsonSignData, jsonMediaType);
        Request request = new Request.Builder()
                .url("https://www.service.example/z3/jsp2/payjs/verifySign.jsp")
                .post(body)
                .build();
        Call call = httpClient.newCall(request);
        Callback callback = new Callback() {
            @Override public void onFailure(Call callMsg, IOException e) {
                Log.e("AllMyLocations", "Failed to request url--- ");
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(199);
                }
            }

            @Override public void onResponse(Call callResp, Response response) throws IOException {
                // Unlike the other calls, a non-2xx status is not passed to onFailure: the body is
                // logged and an IOException is thrown out of the callback, so the handler gets no
                // message.
                if (!response.isSuccessful()) {
                    Log.e("AllMyLocations", "Response:"+response.body().string());
                    throw new IOException("Unexpected code: " + response);
                }
                String returnValue = response.body().string();
                if (messageHandler != null) {
                    Message msg = messageHandler.obtainMessage(messageId1, returnValue);
                    messageHandler.sendMessage(msg);
                }
            }
        };

        call.enqueue(callback);
    }
}
