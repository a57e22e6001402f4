// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): not the real SDK; see com/xiaomi/mipush/sdk/PushMessageReceiver.java.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A pushed message; a pass-through message's content is the app's own JSON. */
public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
