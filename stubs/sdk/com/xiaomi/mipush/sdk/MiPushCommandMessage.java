// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): not the real SDK; see com/xiaomi/mipush/sdk/PushMessageReceiver.java.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** The result of a push command ("register", "set-alias", ...): 0 is success. */
public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final long resultCode;

    public MiPushCommandMessage(String command, long resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}
