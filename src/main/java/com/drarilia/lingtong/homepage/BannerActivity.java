/*
 * Shows a web page full screen, with a back button and the page's title in the top bar. onCreate
 * loads the address given by getUrl, which subclasses override to point elsewhere. The back key
 * steps back through the page history before it closes the screen.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;

/**
 * 首页海报的链接页
 */
public class BannerActivity extends Activity implements View.OnClickListener {

    protected WebView webView;
    protected TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        Button backBtn = (Button) findViewById(R.id.backButton);
        title = (TextView) findViewById(R.id.topTitle);
        webView = (WebView) findViewById(R.id.myWebView);
        backBtn.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // The top bar follows the title of whichever page is currently loaded.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String strTitle) {
                title.setText(strTitle);
            }
        });
        webView.loadUrl(getUrl());
    }

    /**
     * Reads the "url" extra; ShopActivity replaces this to build its own address.
     */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    /**
     * The on-screen back button closes the screen at once, unlike the back key, which walks the
     * page history first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
