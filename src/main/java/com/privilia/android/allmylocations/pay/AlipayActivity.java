/*
 * Hosts a WebView that loads a payment page for the current user and app function, and reports the
 * outcome to the caller through the activity result. The page calls the JavaScript bridge method
 * confirm with a return code, and the bridge acts only while the last page started is on the pay
 * host. A code of "0" cancels and finishes at once, while "1" asks RemoteApiClient to check the
 * payment with request code 118. AlipayHandler holds the activity weakly and handles message 118
 * by storing any returned deadline in preferences and the database, setting the result, and then
 * scheduling message 197, which finishes the activity two seconds later.
 */
package com.privilia.android.allmylocations.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.google.android.material.snackbar.Snackbar;

import app.ui.AppUtils;
import app.ui.RemoteApiClient;

import java.lang.ref.WeakReference;

@Deprecated
public class AlipayActivity extends AppCompatActivity {

    /**
     * Every non-success path sets this value, so callers see RESULT_CANCELED.
     */
    public static final int resultCanceled = Activity.RESULT_CANCELED;

    /**
     * The only host whose pages may trigger confirm; isPayHostPage compares it ignoring case.
     */
    private static final String PAY_HOST = "www.payhost.example";

    /**
     * Written from WebView callbacks and read in the JavaScript bridge, which WebView calls on
     * another thread, hence volatile.
     */
    private volatile String currentPageUrl;

    public Context context;
    public RemoteApiClient payHelper;
    /**
     * Created with the activity so it already exists when it is handed to payHelper.
     */
    public final Handler handler = new AlipayHandler(this);

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alipay);

        // Setting the status bar colour needs API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Setting color of status bar
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        // Get our toolbar from the layout and use it as the activity's action bar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        payHelper = new RemoteApiClient(this);
        // Gives payHelper this handler before any page loads and before confirm can call checkPay.
        payHelper.handler = handler;

        WebView webView = (WebView) findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        //状态设置 -- 开启javaScript支持
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the page URL so confirm can check which host is calling; each redirect
                // or new page overwrites it.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        Object injectedObject = new Object() {
            @JavascriptInterface
            public void confirm(String retCode) {
                if (!isPayHostPage(currentPageUrl)) {
                    Log.w("AllMyLocations", "Unlock: confirm ignored from " + currentPageUrl);
                    return;
                }
                /* retCode：1表示支付成功0表示支付失败 */
                if ("0".equals(retCode)) {
                    // Any code other than "0" or "1", including null, does nothing.
                    showMessage(getString(R.string.hint_failed_pay));
                    setResult(resultCanceled);
                    finish();
                } else if ("1".equals(retCode)) {
                    showMessage(getString(R.string.hint_succeed_pay));
                    // The page's success code does not set RESULT_OK; that happens only in handler
                    // case 118 after the server check.
                    payHelper.checkPay(118);
                }
            }
        };
        // Page scripts reach the bridge under the name "injectedObject".
        webView.addJavascriptInterface(injectedObject, "injectedObject");

        final Intent intent = getIntent();
        // If the extra is missing, funcName is null and string concatenation adds "af=null" to the
        // URL.
        String funcName = intent.getStringExtra("com.example.android.allmylocations.app_function");
        // The query carries the user id, the English app name, the function name and the success
        // and failure pages; nm is sent empty.
        String webUrl = "https://www.payhost.example/z3/jsp2/AlipayWap.jsp?im=AI"
                + MyApp.userId + "&nm=" + "&an=" + getString(R.string.app_name_en)
                + "&af=" + funcName + "&cb=" + "www.payhost.example/pay/alipayWap6Success.html"
                + "&mc=" + "www.payhost.example/pay/alipayWap6Fail.html";
        webView.loadUrl(webUrl);

    }

    private static boolean isPayHostPage(String url) {
        // currentPageUrl is null until the first page starts.
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Accepts http and https; a URL with no host gives null from getHost, and
        // equalsIgnoreCase(null) is false.
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && PAY_HOST.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's home/up button cancels and leaves, just as a payment failure does.
            case android.R.id.home: // home stops and leaves this activity
                Log.d("AllMyLocations", "Unlock :home pressed---");
                setResult(resultCanceled);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a {@link Snackbar} using {@code message}.
     *
     * @param message The Snackbar message.
     */
    public void showMessage(String message) {
        Log.d("AllMyLocations", "Unlock:" + message);
        // Needs a view with id container in the current layout.
        Snackbar.make(findViewById(R.id.container), message, Snackbar.LENGTH_SHORT).show();
    }

    public static class AlipayHandler extends Handler {
        /**
         * Weak, so queued or delayed messages do not keep a destroyed activity alive; once it is
         * collected, messages are only logged.
         */
        public final WeakReference<AlipayActivity> activityRef;

        public AlipayHandler(AlipayActivity actv) {
            activityRef = new WeakReference<>(actv);
        }

        @Override
        public void handleMessage(Message msg) {
            final AlipayActivity activityInstance = activityRef.get();
            if (activityInstance == null) {
                Log.e("AllMyLocations", "APA: WeakReference is GCed===" + msg.what);
            } else {
                String strMsg;
                switch (msg.what) {
                    case 118:
                        // Assumes msg.obj is a ResponseBean whenever what is 118.
                        ResponseBean checkPayResponse = (ResponseBean) msg.obj;
                        // A non-zero error code shows the server's message and cancels.
                        if (checkPayResponse.getErrorCode() != 0) {
                            Log.e("AllMyLocations", "Unlock: Error of check:" + checkPayResponse.getMessage());
                            strMsg = checkPayResponse.getMessage();
                            activityInstance.showMessage(strMsg);
                            activityInstance.setResult(resultCanceled);
                        } else {
                            final long latest = checkPayResponse.getLatestTime();
                            // A latest time of zero is treated as no payment found.
                            if (latest != 0L) {
                                strMsg = activityInstance.getString(R.string.hint_deadline, AppUtils.formatTimestamp(latest, 10));
                                activityInstance.showMessage(strMsg);
                                // Stores the deadline under PREF_DEADLINE, then saves a pay record
                                // from AppUtils.dateToMillis(2000, 1, 1) up to that deadline.
                                AppUtils.putLongPref(activityInstance.context, "PREF_DEADLINE", latest);
                                MyApp.db.savePay(AppUtils.dateToMillis(2000, 1, 1), latest, "");
                                activityInstance.setResult(RESULT_OK);
                            } else {
                                strMsg = activityInstance.getString(R.string.hint_no_payment);
                                activityInstance.showMessage(strMsg);
                                activityInstance.setResult(resultCanceled);
                            }
                        }
                        // Every outcome of 118 ends here, finishing through case 197 after 2000 ms
                        // so the snackbar can show first.
                        activityInstance.handler.sendEmptyMessageDelayed(197, 2000L);
                        break;
                    // Cases 198 and 199 only show an error; the activity stays open.
                    case 198:
                        strMsg = activityInstance.getString(R.string.error_parsing_response);
                        activityInstance.showMessage(strMsg);
                        break;
                    case 199:
                        strMsg = activityInstance.getString(R.string.error_network);
                        activityInstance.showMessage(strMsg);
                        break;
                    case 197:
                        activityInstance.finish();
                        break;
                    default:
                        Log.d("AllMyLocations", "Unhandled message: " + msg.what);
                        break;
                }
            }
        }
    }
}
