/*
 * Opens the vouchers screen and the circle screen directly and reads the URL each web view last
 * loaded. Each URL is checked against the expected address, built from the user id or the stored
 * h5 token. served then requests the same path and query from the test backend, ignoring host and
 * port, and the test checks that the page carries the expected text.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.drarilia.lingtong.h5.CircleH5WebViewActivity;
import com.drarilia.lingtong.persion.MyCardActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The vouchers page and the circle page (registered screens that nothing starts) load the pages the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static String served(String url) throws Exception {
        URL u = new URL(url);
        // Only path and query are kept; for example, the voucher URL becomes
        // "/api/android/wallet/hdquan.php?uid=10001".
        return AppRun.get(u.getPath() + "?" + u.getQuery());
    }

    @Test
    public void vouchersAndCirclePagesLoad() throws Exception {
        // The logged-in user's id 10001 is the uid the voucher URL must carry.
        OpenDoorTest.loggedIn();
        MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        String url = shadowOf((WebView) card.findViewById(R.id.myWebView)).getLastLoadedUrl();
        assertEquals("http://www.wallet.example/api/android/wallet/hdquan.php?uid=10001", url);
        assertTrue(served(url).contains("邻里健步走 纪念品兑换券"));

        CircleH5WebViewActivity circle = Robolectric.buildActivity(CircleH5WebViewActivity.class).setup().get();
        url = shadowOf((WebView) circle.findViewById(R.id.webView)).getLastLoadedUrl();
        // The token is read from the same "system" preferences the screen uses, so the check does
        // not depend on its value.
        assertEquals("http://shop-server.example/h5/index.html?token="
                + new SharedPreferencesHelper(circle, "system").getStringValue("h5_token"), url);
        assertTrue(served(url).contains("商圈"));
    }
}
