// Stand-in for ShareSDK (cn.sharesdk.*): not the real SDK; see cn/sharesdk/onekeyshare/OnekeyShare.java.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Lets the app change what is shared once the user has picked the platform. */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
