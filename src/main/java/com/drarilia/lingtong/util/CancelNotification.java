/*
 * Removes this app's status-bar notifications through the system NotificationManager, either the
 * one posted with id 0 or all of them at once.
 */
package com.drarilia.lingtong.util;

import android.app.NotificationManager;
import android.content.Context;

public class CancelNotification {
	public enum Notification {
		CALL
	}
	public static void cancelNotification(Context context)
	{
		NotificationManager nt = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nt.cancel(0);
	}
	
	public static void cancelAllNotification(Context context)
	{
		NotificationManager nt = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nt.cancelAll();
	}

}
