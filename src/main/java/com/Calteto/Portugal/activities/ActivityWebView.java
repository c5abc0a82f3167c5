/*
 * Shows one web page: when the activity is created it loads the address from the launching
 * intent's "url" extra into the layout's WebView. Nothing is kept in savedInstanceState, so a
 * recreated activity loads the page again from that extra.
 */
package com.Calteto.Portugal.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.Calteto.Portugal.R;

public class ActivityWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webView);
        // a plain WebViewClient keeps the links inside this WebView
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
