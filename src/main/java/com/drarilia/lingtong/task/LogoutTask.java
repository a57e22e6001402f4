/*
 * Signs the user out in two steps. doInBackground clears the image cache off the main thread.
 * onPostExecute, back on the main thread, blanks the saved login values, logs out of the chat
 * library, opens the login screen and finishes the given activity.
 */
package com.drarilia.lingtong.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.drarilia.lingtong.loginregister.LoginActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.FileUtil;

import io.rong.imkit.RongIM;

/**
 * 退出登录：清空图片缓存和本次登录的密码、uid、token，断开聊天，回到登录界面（登录界面会发出 "logout" 广播关闭主界面）
 */
public class LogoutTask extends AsyncTask<String, Integer, String> {
	private FileUtil fileUtil;
	private SharedPreferencesHelper system;
	private Activity activity;

	public LogoutTask(FileUtil fileUtil, SharedPreferencesHelper system, Activity activity) {
		this.fileUtil = fileUtil;
		this.system = system;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		fileUtil.deleteLastFromFloder();
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Values are overwritten with empty strings rather than removed, so later reads return ""
		// rather than null; "username" is left as it was.
		system.putStringValue("password", "");
		system.putStringValue("uid", "");
		system.putStringValue("h5_token", "");
		system.putStringValue("ry_token", "");
		RongIM.getInstance().logout();
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}
}
