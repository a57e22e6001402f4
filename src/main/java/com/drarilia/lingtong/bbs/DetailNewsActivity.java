/*
 * Shows one news item in a WebView and keeps the list screen's counts in step by broadcast.
 * onCreate reads the NewsInfo extra, loads its page and asks for the view count. The share sheet's
 * completion may send a reward request. Both replies come back to the Handler, whose cases 0 and 1
 * match the request numbers passed to RequestData. Changes go out as the newsViews and shareNumber
 * broadcasts, keyed by tid.
 */
package com.drarilia.lingtong.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快讯详情：网页显示一条快讯，浏览数和分享有礼通知列表页
 */
public class DetailNewsActivity extends Activity implements View.OnClickListener {
	/**
	 * The extra key under which the caller must put a Serializable NewsInfo.
	 */
	public final String NEWS_INFO = "newsinfo";
	private final String HTTP_URL = "http://forum.example:81/api/menjin/news_content.php?id=";
	private final String URL_GET_VIEWS = "http://forum.example:81/api/menjin/news_views.php";
	private final String URL_SHARE = "http://forum.example:81/api/menjin/news_share.php";

	private NewsInfo info;
	private WebView webview;
	private SharedPreferencesHelper system;

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * can touch views and send toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				parseViews((String) msg.obj);
				break;
			case 1:
				parseShare((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_news);
		system = new SharedPreferencesHelper(this, "system");
		// The page URL, the requests and the share link all use this item's id.
		info = (NewsInfo) getIntent().getSerializableExtra(NEWS_INFO);

		Button backButton = (Button) findViewById(R.id.backButton);
		ImageButton shareBtn = (ImageButton) findViewById(R.id.setupButton);
		TextView title = (TextView) findViewById(R.id.topTitle);
		webview = (WebView) findViewById(R.id.webview);
		title.setText("快讯");
		backButton.setOnClickListener(this);
		shareBtn.setOnClickListener(this);

		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// A plain WebViewClient keeps links opening inside this WebView instead of an outside
		// browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(HTTP_URL + info.id);
		getNewViews();
	}

	/**
	 * 浏览数
	 */
	private void getNewViews() {
		RequestParams params = new RequestParams();
		params.add("id", info.id);
		new RequestData(this, params, handler, URL_GET_VIEWS, 0).getData();
	}

	private void parseViews(String result) {
		// Replies without the views key are ignored, and a JSON error is only printed.
		if (result != null && result.contains("views")) {
			try {
				String views = new JSONObject(result).getString("views");
				// The count is broadcast only when it changed. Storing it in info means a repeat
				// reply with the same number sends nothing.
				if (!views.equals(info.views)) {
					info.views = views;
					Intent intent = new Intent("newsViews");
					intent.putExtra("tid", info.id);
					intent.putExtra("views", views);
					sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void parseShare(String result) {
		if (result != null && result.contains("msg")) {
			try {
				if ("success".equals(new JSONObject(result).getString("msg"))) {
					info.payhaveShareNum = info.payShareNum;
					MyToast.toast(this, "分享成功，奖励已发放");
					Intent intent = new Intent("shareNumber");
					intent.putExtra("tid", info.id);
					sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showShare() {
		String shareUrl = HTTP_URL + info.id;
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// Silent mode shares without the edit screen.
		oks.setSilent(true);
		// Without a subject, the page's title is used.
		oks.setTitle(info.subject != null ? info.subject : webview.getTitle());
		oks.setTitleUrl(shareUrl);
		oks.setText(info.subject != null ? info.subject : "快讯");
		oks.setUrl(shareUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// 分享有礼：奖励未领完时告诉服务器
				if (info.payMoney > 0 && info.payhaveShareNum < info.payShareNum) {
					RequestParams params = new RequestParams();
					params.add("id", info.id);
					params.add("uid", system.getStringValue("uid"));
					// The user id comes from the system preferences under uid.
					new RequestData(DetailNewsActivity.this, params, handler, URL_SHARE, 1).getData();
				}
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.setupButton:
			showShare();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the WebView frees its resources when the screen closes.
		webview.destroy();
	}
}
