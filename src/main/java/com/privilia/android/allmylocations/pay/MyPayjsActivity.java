/*
 * Runs a paid-unlock screen. It fetches a price list and shows it as radio buttons, obtains a
 * signed payment request, turns the server's answer into a QR code, and saves a screenshot of that
 * code to the device's images. Network replies and timed steps all meet in PayHandler, which runs
 * on the main looper and switches on integer codes: 101 fills prices, 118 records a paid deadline,
 * 104 attaches a signature and branches on payMode, 102 and 105 fetch and then verify a QR reply,
 * 103 captures the screen, and 106 finishes. The public fields are the state these steps share:
 * payResponse stored by 102 is read by 105, and signParams receives its signature in 104 before it
 * is sent. A stored deadline preference decides on each resume whether the screen closes at once
 * with result 1.
 */
package com.privilia.android.allmylocations.pay;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.HandlerTextCallbackB;
import app.ui.HandlerTextCallback;
import app.ui.RemoteApiClient;
import app.payment.ui.AlipayClickListener;
import app.payment.ui.FeeCheckedListener;
import app.payment.ui.PayjsRequestListener;
import app.payment.ui.QrCodeGenerator;
import app.payment.ui.ShowPaymentDialogListener;
import app.payment.ui.WechatJumpListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reports result 1 to its caller when a paid deadline lies in the future, and result 0 when the
 * user leaves with the home button.
 */
public class MyPayjsActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    // CheckPay=118, GetPriceDone=101, GetQrcodeDone=102, SignDone=104, VerifySign=105
    // Finish=106, CatchScreen=103
    public Context context;
    /**
     * Screen density factor read in onCreate, used to turn dp sizes into pixels; a 12 dp margin at
     * density 2.0 becomes 24 px.
     */
    public float density;
    /**
     * The PayHandler created in onCreate; asynchronous replies and the delayed steps (screenshot
     * 103, finish 106) pass through it, so their UI work runs on the main thread.
     */
    public Handler handler;
    public TextView feeText;
    public RadioGroup feeGroup;
    /**
     * Rebuilt from scratch by message 101. Each row maps af, month and fee (ints) and feeTitle and
     * feeDesc (strings), and its list index equals its radio button id minus 10000.
     */
    public ArrayList<Map<String, Object>> prices;
    /**
     * payMode picks the branch taken once message 104 brings a signature: 5 posts a native QR
     * request and 6 draws a cashier-page QR. The 0 set in onCreate matches neither, so no request
     * goes out while it stays 0.
     */
    public int feeIndex, payMode;

    public RemoteApiClient payClient;
    /**
     * Parsed reply of the QR request (message 102). Message 105 reads its qrcode field after
     * verification, so 105 relies on 102 having stored it first.
     */
    public JSONObject payResponse;
    /**
     * Receives the sign value in message 104 and is then serialized with a snake-case naming
     * config for either payment mode.
     */
    public Map<String, String> signParams;
    /**
     * Overwritten with the an field of a successful price reply.
     */
    public String appCode = "AMLC";
    public String payTitle;
    /**
     * Shows the locally drawn cashier QR in mode 6; hidden until that bitmap is set.
     */
    public ImageView qrcodeImage;
    /**
     * Shows the server's QR page in mode 5, loaded only after the signature check in 105 passes;
     * hidden until then.
     */
    public WebView qrcodeWebView;

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypayjs);
        // On Lollipop and later the status bar is made opaque and painted with the app colour;
        // translucency has to be cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        density = getResources().getDisplayMetrics().density;

        // Bound to the main looper and holding the activity only weakly. The client gets the same
        // handler, and checkPay and verifySign below are given the codes that PayHandler switches
        // on.
        handler = new PayHandler(getMainLooper(), this);
        payClient = new RemoteApiClient(this);
        payClient.handler = handler;

        payMode = 0;

        feeText = findViewById(R.id.tvFee);

        feeGroup = findViewById(R.id.rgFee);
        // Checking a button, including the automatic check of the last row in fillPrices, triggers
        // this listener.
        feeGroup.setOnCheckedChangeListener(new FeeCheckedListener(this));

        // Starting layout: only the select button is visible. The WeChat panel appears later, when
        // the QR page finishes loading or the cashier QR is drawn.
        findViewById(R.id.btnSelect).setVisibility(View.VISIBLE);
        findViewById(R.id.llPay).setVisibility(View.GONE);
        findViewById(R.id.llWechatPay).setVisibility(View.GONE);
        TextView payHint = findViewById(R.id.tvChoose);
        findViewById(R.id.btnSelect).setOnClickListener(new ShowPaymentDialogListener(this, payHint));

        // The AliPay button starts disabled.
        findViewById(R.id.btnAliPay).setEnabled(false);
        findViewById(R.id.btnAliPay).setOnClickListener(new AlipayClickListener(this));
        findViewById(R.id.btnWeChatPay).setOnClickListener(new PayjsRequestListener(this));
        findViewById(R.id.btnWechatScan).setOnClickListener(new WechatJumpListener(this));

        qrcodeImage = findViewById(R.id.ivQrcode);
        qrcodeImage.setVisibility(View.GONE);

        qrcodeWebView = findViewById(R.id.wvQrcode);
        qrcodeWebView.setVisibility(View.GONE);
        WebSettings settings = qrcodeWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        qrcodeWebView.setWebViewClient(new WebViewClient() {
            // Reveals the WeChat panel and schedules the screenshot 800 ms later, so the loaded
            // page has time to draw before the decor view is captured.
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("AllMyLocations", "Qrcode loaded---");
                Handler handler = MyPayjsActivity.this.handler;
                findViewById(R.id.llWechatPay).setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(103, 800L);
            }

            // Every navigation, redirects included, is loaded in this same view; returning true
            // tells WebView that the app handled it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Request the price list; the result arrives as message 101
        Request.Builder priceBuilder = new Request.Builder();
        // The English app name goes in the query. HandlerTextCallbackB delivers the reply to
        // message 101, which treats a null body as no response.
        priceBuilder.url("https://www.paysite.example/z3/jsp2/payjs/getPrice.jsp?an="
                + payClient.context.getString(R.string.app_name_en));
        Request priceRequest = priceBuilder.build();
        Call priceCall = RemoteApiClient.httpClient.newCall(priceRequest);
        priceCall.enqueue(new HandlerTextCallbackB(payClient, handler, 101));
    } // onCreate() end

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AllMyLocations", "MPA:onResume()---");
        // The deadline is in epoch milliseconds, stored by message 118. The default 0 always falls
        // through to the server check; a stored deadline one day ahead closes the screen at once
        // with result 1.
        long deadline = AppUtils.getLongPref(context, "PREF_DEADLINE", 0L);
        if (deadline > System.currentTimeMillis()) {
            setResult(1);
            finish();
        } else {
            // Asks the server whether the app is paid; the answer returns as message 118.
            payClient.checkPay(118);
        }
    }

    /**
     * Rebuilds the fee radio group from the parsed price rows and leaves the last row selected.
     * Only message 101 calls it, after replacing the prices list.
     */
    public final void fillPrices(ArrayList<Map<String, Object>> prices) {
        // An empty list only shows a snackbar and leaves the existing buttons untouched.
        if (prices.size() < 1) {
            showSnackBar("没有价格，请在应用内进行反馈。");
        } else {
            Log.d("AllMyLocations", "Now fill prices.");
            feeGroup.removeAllViews();
            final float scale = density;
            int tagColor = AppUtils.THEME_BLUE;
            // Spacing between rows in pixels: 12 dp times density, e.g. 36 px at density 3.0.
            int top = (int) (12 * scale);
            for (int i = 0; i < prices.size(); i++) {
                Map<String, Object> priceRow = prices.get(i);
                RadioButton cb = new RadioButton(this);
                cb.setText((String) priceRow.get("feeTitle"));
                cb.setTextColor(getResources().getColor(R.color.gray));
                // Offsetting ids by 10000 lets a button id map back to its price index; the third
                // price gets id 10002.
                cb.setId(i + 10000);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                // The first button gets no top margin, so the spacing only appears between rows.
                if (i == 0) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, top, 0, 0);
                }
                feeGroup.addView(cb, layoutParams);
                // The last row is preselected. With three prices, id 10002 is checked, which fires
                // the group's checked-change listener.
                if (i == prices.size() - 1) {
                    cb.setChecked(true);
                }
            }
            findViewById(R.id.btnSelect).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; only the home button is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d("AllMyLocations", "Unlock :home pressed----");
            // Result 0 tells the caller the user left without a confirmed payment.
            setResult(0);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("AllMyLocations", "MPA:onPause()---");
    }

    /**
     * Copies a file into a stream in 4 KB chunks and returns false only when opening, reading or
     * writing throws. The output stream is closed in every case, so callers must not use it
     * afterwards.
     */
    public final boolean copyFileToStream(File inputFile, OutputStream output) {
        boolean ret = true;
        try {
            InputStream input = new FileInputStream(inputFile);
            try {
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 at end of file, which ends the loop. An empty file writes
                // nothing and still returns true.
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
            } finally {
                // A failure to close the input is logged and does not change the result.
                try {
                    input.close();
                } catch (Exception ex) {
                    Log.e("AllMyLocations", "Write Exception1:", ex);
                }
            }
        } catch (Exception ex) {
            Log.e("AllMyLocations", "write Exception2:", ex);
            ret = false;
        } finally {
            try {
                // Closing the output also runs after a failed copy; a close failure is logged but
                // leaves ret as it was.
                output.close();
            } catch (Exception ex) {
                Log.e("AllMyLocations", "Write Exception3:", ex);
            }
        }
        return ret;
    }

    public void showSnackBar(String message) {
        Log.d("AllMyLocations", "SnackBar:" + message);
        Snackbar.make(findViewById(R.id.container), message, Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Message dispatcher for the whole payment flow. A weak reference keeps pending or delayed
     * messages from holding a finished activity in memory.
     */
    public static class PayHandler extends Handler {
        public final WeakReference<MyPayjsActivity> activityRef;

        public PayHandler(Looper looper, MyPayjsActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, the message is only logged and dropped.
            MyPayjsActivity activity = activityRef.get();
            if (activity != null) {
                int resId;
                int what = msg.what;
                switch (what) {
                    case 118: // check pay result
                        ResponseBean response = (ResponseBean) msg.obj;
                        // errorCode 0 means the check succeeded; any other code shows the server's
                        // message.
                        if (response.getErrorCode() == 0) {
                            long newDeadline = response.getLatestTime();
                            // Only a positive deadline is stored and recorded; 0 or a negative
                            // value skips storage and the snackbar.
                            if (newDeadline > 0) {
                                AppUtils.putLongPref(activity.context, "PREF_DEADLINE", newDeadline);
                                // 31536000000 ms is 365 days. The saved period therefore starts
                                // one year before the new deadline and is tagged "1y".
                                long oldDeadline = newDeadline - 31536000000L;
                                MyApp.db.savePay(oldDeadline, newDeadline, "1y");
                                activity.showSnackBar(activity.getString(R.string.hint_deadline, AppUtils.formatTimestamp(newDeadline, 10)));
                            }
                            // A deadline in the future sets result 1 and finishes through message
                            // 106 after 2.5 s, leaving the deadline snackbar visible until then.
                            if (newDeadline > System.currentTimeMillis()) {
                                activity.setResult(1);
                                activity.handler.sendEmptyMessageDelayed(106, 2500L);
                                MobclickAgent.onEvent(activity.context, "CheckPay_paid");
                            }
                        } else {
                            Log.e("AllMyLocations", "Error of check pay:" + response.getMessage());
                            activity.showSnackBar(response.getMessage());
                        }
                        break;
                    case 101: // Get prices success
                        // A null body means no reply came back; error1 is reported.
                        String priceResponse = (String) msg.obj;
                        if (priceResponse == null) {
                            Log.e("AllMyLocations", "No response of get price:");
                            activity.showSnackBar("查询价格出错-1，请连通网络后再试，或在应用内进行反馈。");
                            MobclickAgent.onEvent(activity.context, "GetPrice_error1");
                        } else {
                            try {
                                JSONObject priceResult = JSON.parseObject(priceResponse);
                                // A missing total makes the Integer unboxing throw, which lands in
                                // the catch as error3; a total below 1 is error2.
                                if (priceResult.getInteger("total") < 1) {
                                    Log.e("AllMyLocations", "Error of get price.");
                                    activity.showSnackBar("查询价格出错-2，请在应用内进行反馈。");
                                    MobclickAgent.onEvent(activity.context, "GetPrice_error2");
                                } else {
                                    // A fresh list replaces any earlier one, so repeated replies
                                    // never append duplicates.
                                    activity.prices = new ArrayList<>();
                                    activity.appCode = priceResult.getString("an");
                                    JSONArray prices = priceResult.getJSONArray("prices");
                                    for (Object priceItem : prices) {
                                        JSONObject priceObj = (JSONObject) priceItem;
                                        Map<String, Object> priceMap = new HashMap<>();
                                        // getIntValue gives 0 for a missing numeric field, while
                                        // getString gives null for a missing title or description.
                                        priceMap.put("af", priceObj.getIntValue("af"));
                                        priceMap.put("month", priceObj.getIntValue("month"));
                                        priceMap.put("feeTitle", priceObj.getString("feeTitle"));
                                        priceMap.put("feeDesc", priceObj.getString("feeDesc"));
                                        priceMap.put("fee", priceObj.getIntValue("fee"));
                                        activity.prices.add(priceMap);
                                    }
                                    activity.fillPrices(activity.prices);
                                    MobclickAgent.onEvent(activity.context, "GetPrice_success");
                                }
                            } catch (Exception ex) { // Fail to parse price json
                                Log.e("AllMyLocations", "Exception", ex);
                                activity.showSnackBar("查询价格有误-3，请在应用中进行反馈。");
                                MobclickAgent.onEvent(activity.context, "GetPrice_error3");
                            }
                        }
                        break;
                    case 103: // capture the screen with the QR code
                        // A millisecond timestamp in the name keeps each capture distinct; the
                        // file goes into the app's external cache directory.
                        String isoTimestamp = "ScreenCatch_" + System.currentTimeMillis() + ".png";
                        File picDir = activity.getExternalCacheDir();
                        File imageFile = new File(picDir, isoTimestamp);
                        boolean ok = false;
                        View rootView = activity.getWindow().getDecorView();
                        // Captures the whole window as currently drawn, including the QR image or
                        // page shown just before this message.
                        rootView.setDrawingCacheEnabled(true);
                        rootView.buildDrawingCache();
                        Bitmap bitmap = rootView.getDrawingCache();
                        try {
                            FileOutputStream stream = new FileOutputStream(imageFile);
                            // ok depends on compress succeeding; any exception while writing also
                            // leaves it false.
                            ok = bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream); // PNG is a lossless format, the compression factor (80) is ignored
                            stream.flush();
                            stream.close();
                        } catch (Exception ex) {
                            Log.e("AllMyLocations", "Exception:", ex);
                            ex.printStackTrace();
                            ok = false;
                        }
                        if (ok) {
                            // On Android Q and later the image is published through MediaStore.
                            // IS_PENDING keeps the row hidden while bytes are copied, and
                            // DATE_ADDED is in seconds, hence the division by 1000.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentValues values = new ContentValues();
                                ContentResolver resolver = activity.getContentResolver();
                                values.put(MediaStore.Images.Media.TITLE, isoTimestamp);
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, isoTimestamp);
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Images.Media.IS_PENDING, true);
                                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // ok is reset, so on Q and later success depends only on inserting
                                // the row and copying the file.
                                ok = false;
                                if (uri != null) {
                                    try {
                                        OutputStream output = resolver.openOutputStream(uri);
                                        boolean copied = activity.copyFileToStream(imageFile, output);
                                        if (copied) {
                                            // Clearing IS_PENDING after a full copy makes the
                                            // image visible in the gallery.
                                            values.put(MediaStore.Images.Media.IS_PENDING, false);
                                            resolver.update(uri, values, null, null);
                                        }
                                        ok = copied;
                                    } catch (Exception ex) {
                                        Log.e("AllMyLocations", "Uri update Exception:", ex);
                                        // If opening the stream throws, the half-made row is
                                        // removed.
                                        resolver.delete(uri, null, null);
                                    }
                                }
                            } else {
                                // Before Q, a media scanner broadcast announces the cached file,
                                // and ok keeps the result of compress.
                                Uri uri = Uri.fromFile(imageFile);
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                activity.sendBroadcast(scanIntent);
                            }
                        }
                        if (ok) {
                            Log.d("AllMyLocations", "Screen shot success---");
                            MobclickAgent.onEvent(activity.context, "Screenshot_success");
                            // On success the hint under the QR code tells the user it was saved;
                            // on failure both the hint and a snackbar ask for a manual screenshot.
                            TextView textView = activity.findViewById(R.id.tvScreenShot);
                            textView.setText(R.string.hint_qrcode);
                        } else {
                            Log.e("AllMyLocations", "Screen shot error---");
                            MobclickAgent.onEvent(activity.context, "Screenshot_error");
                            TextView textView = activity.findViewById(R.id.tvScreenShot);
                            textView.setText(R.string.hint_screenshot_by_hand);
                            activity.showSnackBar(activity.getString(R.string.hint_screenshot_by_hand));
                        }
                        break;
                    case 102: // QR code response
                        String qrcodeResponse = (String) msg.obj;
                        if (qrcodeResponse == null) {
                            Log.e("AllMyLocations", "No response of get Qrcode:");
                            activity.showSnackBar("申请二维码出错-1，请连通网络后再试。");
                            MobclickAgent.onEvent(activity.context, "GetQrcode_error1");
                        } else {
                            try {
                                activity.payResponse = JSON.parseObject(qrcodeResponse);
                                // A return_code of 1 sends the raw reply text for signature
                                // checking, with its answer coming back as 105. A missing code
                                // throws and is reported as error3.
                                if (activity.payResponse.getInteger("return_code") == 1) {
                                    activity.payClient.verifySign(qrcodeResponse, 105, activity.handler);
                                    MobclickAgent.onEvent(activity.context, "GetQrcode_success");
                                } else {
                                    Log.e("AllMyLocations", "Error of get Qrcode:" + activity.payResponse.getString("return_msg"));
                                    activity.showSnackBar("申请二维码出错-2，请在应用内进行反馈，谢谢！");
                                    MobclickAgent.onEvent(activity.context, "GetQrcode_error2");
                                }
                            } catch (Exception ex) {
                                Log.e("AllMyLocations", "Exception", ex);
                                activity.showSnackBar("申请二维码出错-3，请在应用内进行反馈，谢谢！");
                                MobclickAgent.onEvent(activity.context, "GetQrcode_error3");
                            }
                        }
                        break;
                    case 104: // sign response
                        String md5Response = (String) msg.obj;
                        // sign stays empty on any failure, which skips the whole sending block
                        // below.
                        String sign = "";
                        if (md5Response == null) {
                            Log.e("AllMyLocations", "No response of get MD5.");
                            activity.showSnackBar("申请摘要出错-1，请连通网络后再试。");
                            MobclickAgent.onEvent(activity.context, "GetMD5_error1");
                        } else {
                            try {
                                JSONObject payResult = JSON.parseObject(md5Response);
                                if (payResult.getInteger("return_code") == 1) {
                                    sign = payResult.getString("sign");
                                    MobclickAgent.onEvent(activity.context, "GetMD5_success");
                                } else {
                                    Log.e("AllMyLocations", "Error of get MD5======");
                                    activity.showSnackBar("申请摘要出错-2，请在应用内进行反馈，谢谢！");
                                    MobclickAgent.onEvent(activity.context, "GetMD5_error2");
                                }
                            } catch (Exception ex) {
                                Log.e("AllMyLocations", "Exception", ex);
                                activity.showSnackBar("申请摘要出错-3，请在应用内进行反馈，谢谢！");
                                MobclickAgent.onEvent(activity.context, "GetMD5_error3");
                            }
                        }
                        if (!sign.equals("")) {
                            activity.signParams.put("sign", sign);
                            // 5: native QR code request, 6: cashier page shown as QR code
                            if (activity.payMode == 5) {
                                SerializeConfig config = new SerializeConfig();
                                config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
                                RequestBody body = RequestBody.create(JSON.toJSONString(activity.signParams, config),
                                        RemoteApiClient.jsonMediaType);
                                Request.Builder builder = new Request.Builder();
                                builder.addHeader("Content-Type", "application/json");
                                builder.url("https://payjs.cn/api/native");
                                builder.post(body);
                                Request request = builder.build();
                                Call call = RemoteApiClient.httpClient.newCall(request);
                                call.enqueue(new HandlerTextCallback(activity.payClient, activity.handler, 102));
                            } else if (activity.payMode == 6) {
                                // Mode 6 turns the signed parameters into a query string and draws
                                // the cashier link as a QR code on the device, with no further
                                // request.
                                Map<String, String> params = activity.signParams;
                                SerializeConfig config = new SerializeConfig();
                                config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
                                JSONObject paramsJson = JSON.parseObject(JSON.toJSONString(params, config));
                                Set<String> keySet = paramsJson.keySet();
                                ArrayList<String> keys = new ArrayList<>(keySet);
                                StringBuilder query = new StringBuilder();
                                int count = 0;
                                for (String key : keys) {
                                    // The ampersand goes before every pair except the first; keys
                                    // a and b give a=1&b=2. Values are appended as they are.
                                    if (count++ > 0) {
                                        query.append("&");
                                    }
                                    query.append(key + "=" + paramsJson.get(key));
                                }
                                String cashierUrl = "https://payjs.cn/api/cashier?" + query.toString();
                                activity.qrcodeImage.setVisibility(View.VISIBLE);
                                try {
                                    final float scale = activity.density;
                                    int size = 256;
                                    // The QR size is 256 dp in pixels, e.g. 768 px at density 3.0.
                                    int bitmapSize = (int) (size * scale);
                                    QrCodeGenerator qcg = new QrCodeGenerator(bitmapSize);
                                    Bitmap qrcode = qcg.createQrBitmap(cashierUrl);
                                    activity.qrcodeImage.setImageBitmap(qrcode);
                                    MobclickAgent.onEvent(activity.context, "CashierQr_success");
                                } catch (Exception ex) {
                                    Log.e("AllMyLocations", "Qrcode error---");
                                    activity.showSnackBar("二维码出错，请在应用内进行反馈，谢谢！");
                                    MobclickAgent.onEvent(activity.context, "CashierQr_error");
                                    // Returning here skips revealing the panel and taking the
                                    // screenshot when the QR bitmap cannot be made.
                                    return;
                                }
                                activity.findViewById(R.id.llWechatPay).setVisibility(View.VISIBLE);
                                // The bitmap is already set, so the screenshot follows after only
                                // 300 ms, compared with 800 ms after a WebView page load.
                                activity.handler.sendEmptyMessageDelayed(103, 300L);
                            }
                        }
                        break;
                    // Codes 198 and 199 only show fixed string resources.
                    case 198: // parsing error
                        resId = R.string.error_parsing_response;
                        activity.showSnackBar(activity.getString(resId));
                        break;
                    case 199: // network error
                        resId = R.string.error_network;
                        activity.showSnackBar(activity.getString(resId));
                        break;
                    case 105: // verify sign response
                        String verifyResponse = (String) msg.obj;
                        if (verifyResponse == null) {
                            Log.e("AllMyLocations", "No response of verifySign:");
                            activity.showSnackBar("验签出错-1，请连通网络后再试。");
                            MobclickAgent.onEvent(activity.context, "VerifySign_error1");
                        } else {
                            try {
                                JSONObject verifyResult = JSON.parseObject(verifyResponse);
                                // return_code must be 1 and equals must be 1; either field missing
                                // makes the unboxing throw, which is reported as error4 with the
                                // exception text.
                                if (verifyResult.getInteger("return_code") != 1) {
                                    Log.e("AllMyLocations", "Error of get Qrcode:" + verifyResult.getString("return_msg"));
                                    activity.showSnackBar("验签出错-2，请连通网络后再试。");
                                    MobclickAgent.onEvent(activity.context, "VerifySign_error2");
                                } else {
                                    if (verifyResult.getInteger("equals") == 1) {
                                        // Uses the QR link saved from message 102, loading it into
                                        // the WebView whose onPageFinished then schedules the
                                        // screenshot.
                                        String qrcodeUrl = activity.payResponse.getString("qrcode");
                                        activity.qrcodeWebView.setVisibility(View.VISIBLE);
                                        activity.qrcodeWebView.loadUrl(qrcodeUrl);
                                        MobclickAgent.onEvent(activity.context, "VerifySign_success");
                                    } else {
                                        activity.showSnackBar("验签出错-3，服务器回复错误。");
                                        MobclickAgent.onEvent(activity.context, "VerifySign_error3");
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("AllMyLocations", "Exception", ex);
                                activity.showSnackBar("验签出错-4：" + ex.toString());
                                MobclickAgent.onEvent(activity.context, "VerifySign_error4");
                            }
                        }
                        break;
                    case 106:
                        // The result was already set by message 118 before this delayed message
                        // was sent.
                        activity.finish();
                        break;
                    default:
                        Log.v("AllMyLocations", "Unhandled message: " + msg.what);
                        break;
                }
            } else {
                // The activity was collected before this message ran, so nothing is updated.
                Log.e("AllMyLocations", "APA: WeakReference is GCed====" + msg.what);
            }
        }
    }

}
