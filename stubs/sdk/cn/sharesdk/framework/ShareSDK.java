// Stand-in for ShareSDK (cn.sharesdk.*): not the real SDK; see cn/sharesdk/onekeyshare/OnekeyShare.java.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** The stand-in needs no set-up: each platform shares through the device's own share sheet. */
    public static void initSDK(Context context) {
    }
}
