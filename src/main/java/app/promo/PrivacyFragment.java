/*
 * Shows the page named by the "url" argument in a WebView with JavaScript and zoom enabled.
 * onCreate stores that argument, and onCreateView loads it. Links the user follows stay inside the
 * same WebView.
 */
package app.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.privilia.android.allmylocations.R;

public class PrivacyFragment extends Fragment {

    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("section_number");
            // url is set only when arguments exist; otherwise it stays null when onCreateView
            // loads it.
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_and_agreement, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    view.loadUrl(url);
                }
                // Returning true marks the navigation as handled here, so the page is reloaded in
                // this view; a null link is dropped and nothing loads.
                return true;
            }
        });
        webView.loadUrl(url);

        return rootView;

    }

}
