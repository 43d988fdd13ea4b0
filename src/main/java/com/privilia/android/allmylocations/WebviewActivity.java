/*
 * Shows a web page in a WebView, with the title and URL taken from intent extras. JavaScript and
 * zoom are enabled, and links are loaded in the same view.
 */
package com.privilia.android.allmylocations;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebviewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_privacy);

        Intent intent = getIntent();
        String title = intent.getStringExtra("com.example.android.allmylocations.title");
        String url = intent.getStringExtra("com.example.android.allmylocations.weburl");
        setTitle(title);

        WebView webview = (WebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (null != url) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webview.loadUrl(url);
    }
}
