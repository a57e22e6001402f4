/*
 * Application subclass that keeps itself in a static field, loads the ten bottom-tab drawables
 * once and starts the image loader in onCreate. initSDK starts RongIM and JPush. It turns door and
 * elevator result messages into global broadcasts. It also registers a receiver that passes each
 * JPush custom message on as a local broadcast and, by its leixing type, as a typed global
 * broadcast. getCurProcessName finds this process's name by pid.
 */
package com.drarilia.lingtong.crash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.jpush.LocalBroadcastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	/** 商圈入口（测试中的功能） */
	public static boolean isTestShop = false;

	/**
	 * Shared tab icons. They are null until onCreate has run.
	 */
	public static Drawable tab_home_page_pre, tab_home_page_nor, tab_message_pre, tab_message_nor,
			tab_contacts, tab_contacts_hover, tab_bbs_pre, tab_bbs_nor, tab_persion_pre, tab_persion_nor;

	private static MyApplication instance;

	/**
	 * Returns the instance stored in onCreate, so it is null before that.
	 */
	public static MyApplication the() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		tab_home_page_pre = getResources().getDrawable(R.drawable.tab_home_page_pre);
		tab_home_page_nor = getResources().getDrawable(R.drawable.tab_home_page_nor);
		tab_message_pre = getResources().getDrawable(R.drawable.tab_message_pre);
		tab_message_nor = getResources().getDrawable(R.drawable.tab_message_nor);
		tab_contacts = getResources().getDrawable(R.drawable.tab_contacts);
		tab_contacts_hover = getResources().getDrawable(R.drawable.tab_contacts_hover);
		tab_bbs_pre = getResources().getDrawable(R.drawable.tab_bbs_pre);
		tab_bbs_nor = getResources().getDrawable(R.drawable.tab_bbs_nor);
		tab_persion_pre = getResources().getDrawable(R.drawable.tab_persion_pre);
		tab_persion_nor = getResources().getDrawable(R.drawable.tab_persion_nor);
		// 图片加载器（ListGridAdapter 用）
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** 用户同意隐私政策后，初始化各第三方服务 */
	public void initSDK() {
		RongIM.init(this);
		JPushInterface.init(this);
		// 门禁、梯控回复的消息（extra 为结果）转成广播
		RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public boolean onReceived(Message message, int left) {
				// Only TextMessage content carries an extra. Any other content type gives null and
				// is ignored.
				String extra = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getExtra() : null;
				// matches tests the whole string, so the extra must equal one of the four words
				// exactly. That word then becomes the action of a broadcast that carries no data.
				if (extra != null && extra.matches("dooropen|doorclose|laddercontrol|laddercontrolerror")) {
					sendBroadcast(new Intent(extra));
				}
				// The result is false for every message, whatever its extra.
				return false;
			}
		});
		// 推送的自定义消息交给主界面弹框，并按类型（extras 的 leixing）通知各界面
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
				// Every message goes out as a local broadcast with title, message and extras
				// before extras is checked. So the main screen sees it even when extras is null or
				// not JSON.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.drarilia.lingtong.MESSAGE_RECEIVED_ACTION")
						.putExtra("title", intent.getStringExtra(JPushInterface.EXTRA_TITLE))
						.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE))
						.putExtra("extras", extras));
				if (extras == null) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(extras);
					String type = obj.optString("leixing");
					// optString gives an empty string for a missing leixing. An absent or unknown
					// type matches no branch, and nothing more is sent.
					if (type.equals("wuye")) {
						sendBroadcast(new Intent("newNotice").putExtra("villiageId", obj.optString("xqid")));
					} else if (type.equals("news")) {
						// The single extras object is wrapped as the only element of a newdata
						// array so the city-news parser can read it. The first parsed item is
						// sent.
						sendBroadcast(new Intent("newsNotice").putExtra("newsInfo",
								new ParseData().parseRecommendCityNewsResult("{\"newdata\":[" + extras + "]}").get(0)));
					} else if (type.equals("authen")) {
						sendBroadcast(new Intent("authen"));
					}
				} catch (JSONException e) {
					// On bad JSON only the typed broadcast is lost. The local one has already gone
					// out.
					e.printStackTrace();
				}
			}
		}, new IntentFilter(JPushInterface.ACTION_MESSAGE_RECEIVED), Constant.BROADCAST_PERMISSION, null);
	}

	/**
	 * Scans the running processes for the entry whose pid equals this process's. It returns null
	 * when the service or list is unavailable, or when no entry matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
