// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): not the real SDK, and no push server. The push
// service hands a message to each receiver of the app's manifest that extends this class, in a broadcast
// that onReceive turns into the matching callback; deliver() does that (a test or a run stands in for the
// server).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String PASS_THROUGH = "pass_through", NOTIFICATION_ARRIVED = "notification_arrived",
            NOTIFICATION_CLICKED = "notification_clicked", MESSAGE = "message", REGISTER = "register", COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        Serializable m = intent.getSerializableExtra("message");
        if (PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, (MiPushMessage) m);
        } else if (NOTIFICATION_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) m);
        } else if (NOTIFICATION_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) m);
        } else if (MESSAGE.equals(kind)) {
            onReceiveMessage(context, (MiPushMessage) m);
        } else if (REGISTER.equals(kind)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) m);
        } else if (COMMAND.equals(kind)) {
            onCommandResult(context, (MiPushCommandMessage) m);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * Stands in for the push service: hands a message (a MiPushMessage, or a MiPushCommandMessage for
     * REGISTER and COMMAND) of the given kind to each of the app's receivers. Returns how many got it.
     */
    public static int deliver(Context context, String kind, Serializable message) {
        int count = 0;
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (ActivityInfo r : receivers == null ? new ActivityInfo[0] : receivers) {
                Class<?> c = Class.forName(r.name);
                if (PushMessageReceiver.class.isAssignableFrom(c)) {
                    Intent intent = new Intent().setClassName(context, r.name).putExtra("kind", kind).putExtra("message", message);
                    ((BroadcastReceiver) c.getDeclaredConstructor().newInstance()).onReceive(context, intent);
                    count++;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("push receiver", e);
        }
        return count;
    }
}
