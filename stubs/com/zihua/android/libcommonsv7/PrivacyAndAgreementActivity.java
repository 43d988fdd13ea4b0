// Stand-in for libcommonsv7 (PrivacyAndAgreementActivity): shows the privacy or agreement page named in its extras in a WebView.
package com.zihua.android.libcommonsv7;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class PrivacyAndAgreementActivity extends Activity {
    private static final String EXTRA = "com.zihua.android.libcommonsv7.intentExtraName_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String privacyUrl = getIntent().getStringExtra(EXTRA + "url_privacy");
        String agreementUrl = getIntent().getStringExtra(EXTRA + "url_agreement");
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pageButton("Privacy", webView, privacyUrl));
        layout.addView(pageButton("Agreement", webView, agreementUrl));
        layout.addView(webView, new LinearLayout.LayoutParams(-1, -1));
        setContentView(layout);
        boolean agreement = "AGREEMENT".equals(getIntent().getStringExtra(EXTRA + "privacy_agreement"));
        webView.loadUrl(agreement ? agreementUrl : privacyUrl);
    }

    private Button pageButton(String label, WebView webView, String url) {
        Button button = new Button(this);
        button.setText(label);
        button.setEnabled(url != null);
        button.setOnClickListener(v -> webView.loadUrl(url));
        return button;
    }
}
