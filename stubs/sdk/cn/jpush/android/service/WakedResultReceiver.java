// Stand-in for the JPush SDK (cn.jpush.android.*): not the real SDK; see cn/jpush/android/api/JPushInterface.java.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Told when the push service woke the app; the broadcast's "type" extra says how. */
public class WakedResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onWake(intent.getIntExtra("type", 0));
    }

    public void onWake(int type) {
    }
}
