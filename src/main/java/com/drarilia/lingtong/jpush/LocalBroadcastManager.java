/*
 * Wraps the support library's in-app broadcast manager under the same simple name, and every
 * method forwards to it. getInstance builds a new wrapper on each call. All wrappers still share
 * the support library's single instance per application.
 */
package com.drarilia.lingtong.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用内广播（推送消息交给界面），用支持库的 LocalBroadcastManager
 */
public final class LocalBroadcastManager {

    /**
     * Fully qualified because this class has the same simple name.
     */
    private final android.support.v4.content.LocalBroadcastManager mManager;

    private LocalBroadcastManager(Context context) {
        mManager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mManager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return mManager.sendBroadcast(intent);
    }
}
