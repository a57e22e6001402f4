/*
 * Shows the user's voucher page in an embedded WebView, loading a fixed web address with the uid
 * from the "system" preferences appended. The hardware back key and the on-screen back button both
 * step back through the page history first, and they leave the screen only when there is no
 * history. The WebView follows the activity's pause, resume and destroy calls, and a chrome client
 * drives the progress bar as pages load.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

public class MyCardActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Button backBtn;
	private TextView title;
	private WebView myWebView;
	private ProgressBar progressbar;
	//我的卡卷URL
	private  final String CARD_URL = "http://www.wallet.example/api/android/wallet/hdquan.php?uid=";
	//本地存取用户信息
	private SharedPreferencesHelper system;
	/**
	 * Stays null until onCreate reads it, then is appended directly to CARD_URL.
	 */
	private String userId = null;
	private String strTitle = "我的奖券";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);

		context = this;
		
		system = new SharedPreferencesHelper(this, "system");
		userId = system.getStringValue("uid");
		
		backBtn = (Button) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.topTitle);
		myWebView = (WebView) findViewById(R.id.myWebView);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		backBtn.setText("");
		backBtn.setOnClickListener(this);
		
		title.setText(strTitle);
		
		// 隐藏垂直滚动条
		myWebView.setVerticalScrollBarEnabled(false);
		
		// 设置WebView属性，能够执行Javascript脚本
		myWebView.getSettings().setSaveFormData(false);
		myWebView.requestFocus();
		myWebView.getSettings().setJavaScriptEnabled(true);
		
		myWebView.getSettings().setSupportZoom(false);
		myWebView.getSettings().setBuiltInZoomControls(false);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		// With caching off, every load goes to the network.
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to an
		// external browser.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
		// 加载需要显示的网页
		myWebView.loadUrl(CARD_URL+userId);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While history exists, both key-down and key-up are consumed but only key-up navigates,
		// so one press goes back exactly one page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& myWebView.canGoBack()) { // 表示按返回键时的操作
			if (event.getAction() == KeyEvent.ACTION_UP) {
				myWebView.goBack(); // 后退
			}
			return true; // 已处理
		}
		return super.dispatchKeyEvent(event);
	}
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is released here, so nothing may use myWebView after this.
		myWebView.destroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the WebView along with the activity stops its work while the screen is hidden;
		// onResume restores it.
		myWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myWebView.onResume();
	}
	
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Activity和WebView根据加载程度决定进度条的进度大小
			// 当加载到100%的时候 进度条自动消失
			progressbar.setProgress(newProgress);

			// Once hidden at 100, the bar stays hidden for later navigations, because nothing here
			// makes it visible again.
			if (100 == newProgress) {
				progressbar.setVisibility(View.GONE);
			}

			super.onProgressChanged(view, newProgress);
		}
	}

	// 按钮的点击事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backButton:
			// Mirrors dispatchKeyEvent so the on-screen button behaves like the hardware back key.
			if (myWebView.canGoBack()) { // 表示按返回键时的操作
				myWebView.goBack(); // 后退
			} else {
				this.finish();
			}
			break;
		default:
			break;
		}
	}

}
