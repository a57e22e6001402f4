// Stand-in for ShareSDK (cn.sharesdk.*): not the real SDK. show() offers the platforms the app names
// ("SinaWeibo", "QQ") in a dialog; once one is picked, the app's customize callback gets the share
// params, the title, text and link go out through the device's own share sheet (ACTION_SEND), and the
// listener hears of it (onComplete; onError when nothing can share; onCancel when the dialog is left).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

    private static final String[] PLATFORMS = {"SinaWeibo", "QQ"};

    private String title, titleUrl, text, url;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    /** No sign-in happens here, so there is none to skip. */
    public void disableSSOWhenAuthorize() {
    }

    /** There is no edit page: sharing is always silent. */
    public void setSilent(boolean silent) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The share sheet carries text only. */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(PLATFORMS, (dialog, which) -> share(context, new Platform(PLATFORMS[which])))
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onCancel(null, Platform.SHARE);
                    }
                })
                .show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url != null ? url : titleUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                .putExtra(Intent.EXTRA_TEXT, params.getUrl() == null || String.valueOf(params.getText()).contains(params.getUrl())
                        ? params.getText() : params.getText() + "\n" + params.getUrl());
        try {
            context.startActivity(Intent.createChooser(send, platform.getName()));
            if (callback != null) {
                callback.onComplete(platform, Platform.SHARE, new HashMap<String, Object>());
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(platform, Platform.SHARE, e);
            }
        }
    }
}
