/*
 * Receives Xiaomi push callbacks. A pass-through message's content is parsed as JSON, and its
 * "action" value is read when the field is present. Command results are branched by command name
 * and have their result code read. The other callbacks have empty bodies. getSimpleDate is a
 * standalone helper that formats the current time.
 */
package com.drarilia.lingtong.push;

import android.app.NotificationManager;
import android.content.Context;

import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MiMessageReceiver extends PushMessageReceiver {
	/**
	 * This counter is static, so every receiver instance in the process shares it. It starts at 1.
	 */
	private static int NoticeID = 1;
	private SharedPreferencesHelper system = null;
	private NotificationManager notificationManager = null;
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		String customContent = message.getContent();
		// Null or empty content is skipped without parsing.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(customContent);
				// isNull is true both for a missing key and for a JSON null, so getString is
				// reached only when a value exists.
				if (!jsonObject.isNull("action")) {
					String strAction = jsonObject.getString("action");
				}
			} catch (JSONException e) {
				// Malformed JSON is caught here and only printed, so the callback still returns
				// normally.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		if ("register".equals(command)) {
			message.getResultCode();
		}
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// The command is compared by exact string equality; a name that matches no branch falls
		// through with nothing done.
		String command = message.getCommand();
		if ("register".equals(command)) {
			message.getResultCode();
		} else if ("set-alias".equals(command)) {
			message.getResultCode();
		} else if ("unset-alias".equals(command)) {
			message.getResultCode();
		} else if ("set-account".equals(command)) {
			message.getResultCode();
		} else if ("unset-account".equals(command)) {
			message.getResultCode();
		} else if ("subscribe-topic".equals(command)) {
			message.getResultCode();
		} else if ("unsubscibe-topic".equals(command)) {
			message.getResultCode();
		} else if ("accept-time".equals(command)) {
			message.getResultCode();
		}
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	@Override
	public void onNotificationMessageArrived(Context context,MiPushMessage message) {
	}
	
	public static String getSimpleDate() {
		// A new formatter is built on each call. The pattern gives month-day, then hours on a
		// 12-hour clock with no AM/PM marker, using the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd hh:mm:ss");
		return dateFormat.format(new Date());
	}
}
