/*
 * Ignores repeat taps on the same button, using one static record shared by every screen.
 */
package com.drarilia.lingtong.util;

import android.os.SystemClock;

/**
 * 防止按钮连点：同一个按钮在 DIFF 毫秒内再次点击算作连点。
 */
public class ButtonUtils {
	private static final long DIFF = 1000;
	private static long lastClickTime = 0;
	private static int lastButtonId = -1;

	public static boolean isFastDoubleClick(int buttonId) {
		long time = SystemClock.elapsedRealtime();
		// The window starts at the last accepted tap: taps at 5000, 5600 and 6100 ms give false,
		// true, false. A different id always passes and becomes the new record.
		if (lastButtonId == buttonId && lastClickTime > 0 && time - lastClickTime < DIFF) {
			return true;
		}
		lastClickTime = time;
		lastButtonId = buttonId;
		return false;
	}
}
