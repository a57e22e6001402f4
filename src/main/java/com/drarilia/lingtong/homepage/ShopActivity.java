/*
 * Opens the shop page through BannerActivity, with a token in the address taken from the "token"
 * extra or else the saved "h5_token" preference.
 */
package com.drarilia.lingtong.homepage;

import android.net.Uri;

import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

/**
 * 商圈（测试中的功能）：商城的 H5 页面，凭 authToken 登录
 */
public class ShopActivity extends BannerActivity {

    @Override
    protected String getUrl() {
        String token = getIntent().getStringExtra("token");
        if (token == null) {
            token = new SharedPreferencesHelper(this, "system").getStringValue("h5_token");
        }
        // Uri.encode escapes the token so characters such as & or = cannot break the query.
        return "http://shop-server.example/h5/index.html?token=" + Uri.encode(token);
    }
}
