/*
 * Posts a call notification that opens a given activity when tapped. getInstance keeps one shared
 * instance tied to the application context, so it holds no activity. Each sendNotification call
 * builds the channel, the pending intent and the notification afresh.
 */
package com.drarilia.lingtong;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 锁屏时来电的通知，点击回到应用
 */
public class NotificationTools {

    private static final String CHANNEL_ID = "call";
    private static NotificationTools instance;
    private final Context context;

    private NotificationTools(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls at the same moment still create only one instance.
     */
    public static synchronized NotificationTools getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationTools(context.getApplicationContext());
        }
        return instance;
    }

    public void sendNotification(Class<?> cls) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, cls);
        // NEW_TASK allows the start from a non-activity context. SINGLE_TOP reuses the target
        // activity when it is already on top instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel. Creating one with an id that already exists
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "来电", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("门禁来电，请接听")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id 1 means each new call replaces the previous call notification rather than
        // adding another.
        manager.notify(1, builder.build());
    }
}
