/*
 * Fills the screen with a WebView created in code and loads the url extra into it, with the title
 * extra as the window title.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a web page (the agreements): the intent's "url", under its "title".
 */
public class SPWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
