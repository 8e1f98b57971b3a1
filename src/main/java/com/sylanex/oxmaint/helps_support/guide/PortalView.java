package com.sylanex.oxmaint.helps_support.guide;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylanex.oxmaint.util.BaseActivity;

/**
 * The web portal's login page (the page CurrentPlan also opens) in a WebView.
 */
public class PortalView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://portal.example/portal/login.html");
    }
}
