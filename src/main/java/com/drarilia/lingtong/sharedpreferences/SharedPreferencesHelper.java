/*
 * Wraps one app-private SharedPreferences file for reading and writing string values.
 */
package com.drarilia.lingtong.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以字符串保存的设置（文件名由调用者给出，多为 "system"）
 */
public class SharedPreferencesHelper {
	private final SharedPreferences sp;

	public SharedPreferencesHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 没有保存过时返回 null */
	public String getStringValue(String key) {
		return sp.getString(key, null);
	}

	public void putStringValue(String key, String value) {
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// ignored.
		sp.edit().putString(key, value).commit();
	}
}
