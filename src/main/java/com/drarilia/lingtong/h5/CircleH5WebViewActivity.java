/*
 * Opens the circleh5 web page in a full-screen WebView that has JavaScript turned on. It adds the
 * h5_token value, read from the "system" preferences, to the URL as the token query parameter. All
 * navigation stays inside the view.
 */
package com.drarilia.lingtong.h5;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

public class CircleH5WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_h5);
        // 商圈（circleh5）的 H5 页面，凭登录时得到的 token 打开
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load in this WebView rather than being handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        // Uri.encode escapes characters such as & or = in the stored token, so they cannot split
        // or change the query string.
        webView.loadUrl("http://shop-server.example/h5/index.html?token="
                + Uri.encode(new SharedPreferencesHelper(this, "system").getStringValue("h5_token")));
    }
}
