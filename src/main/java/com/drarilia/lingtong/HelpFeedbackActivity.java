/*
 * Shows a help page in a WebView with a progress bar, a service entry that lists two fixed phone
 * numbers in a dialog, and a feedback entry. Picking a number stores it in callPhoneNumber and
 * asks for CALL_PHONE. The call is placed at once if the permission is already granted, or from
 * onRequestPermissionsResult once it is granted. Both the Back key and the back button step
 * through the WebView's history before the screen closes.
 */
package com.drarilia.lingtong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilia.lingtong.adapter.AlertPhoneAdapter;
import com.drarilia.lingtong.model.PhoneInfo;
import com.drarilia.lingtong.persion.FeedbackActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedbackActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Button backBtn;
	private TextView title;
	private String strTitle="帮助与反馈";
	private WebView myWebView;
	private ProgressBar progressbar;
	private SharedPreferencesHelper system;
	private LinearLayout serviceLayout,feedbackLayout;
	/**
	 * Matched in onRequestPermissionsResult to recognise the call-permission request.
	 */
	private int REQUEST_CODE_CALL = 1;
	private List<PhoneInfo> plist=new ArrayList<PhoneInfo>();
	/**
	 * Kept in a field because the permission result arrives in a separate callback that must still
	 * know which number to dial.
	 */
	private String callPhoneNumber="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		backBtn = (Button)findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.topTitle);
		myWebView = (WebView)findViewById(R.id.myWebView);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		serviceLayout = (LinearLayout) findViewById(R.id.serviceLayout);
		feedbackLayout = (LinearLayout) findViewById(R.id.feedback);
		backBtn.setText("");
		backBtn.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		title.setText(strTitle);
		myWebView.setVerticalScrollBarEnabled(false);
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
		// The help page is fetched from the network each time rather than from cache.
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
		myWebView.loadUrl("http://door.example:81/menjin.php/helpapi/index/bb/3");
		// Builds two entries, giving the first number to index 0 and the second to index 1.
		for(int i=0;i<2;i++){
			PhoneInfo info=new PhoneInfo();
			info.title="联系电话";
			if(i==0){
				info.tel="0000-1234567";
			}else{
				info.tel="10000000000";
			}
			
			plist.add(info);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 是否触发按键为back按键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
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
		myWebView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myWebView.onResume();
	}
	
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.backButton:
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.serviceLayout:
			alertDialogSelect();
			break;
		case R.id.feedback:
			intent=new Intent(context,FeedbackActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressbar.setProgress(newProgress);
			// At 100 the bar is hidden, and nothing shows it again for later page loads.
			if (100 == newProgress) {
				progressbar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	
	private void alertDialogSelect(){
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		LayoutInflater	inflater = LayoutInflater.from(context);
		View	v = inflater.inflate(R.layout.alert_select, null);
		ListView listview=(ListView) v.findViewById(R.id.listview);
		AlertPhoneAdapter adapter=new AlertPhoneAdapter(context, plist,0);
		listview.setAdapter(adapter);
		builder.setView(v);
		builder.show();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				builder.dismiss();
				View layout=null;
				// The PhoneInfo is read from the tag of the row's `R.id.empty` child rather than
				// from `plist` by position.
				layout=v.findViewById(R.id.empty);

				PhoneInfo info=(PhoneInfo) layout.getTag();

				String tel = info.tel;
				
				callPhoneNumber = info.tel;
				// An empty or null number skips the permission request, so nothing happens.
				if(tel != null && !tel.equals("")){
					requestPermission(Manifest.permission.CALL_PHONE, REQUEST_CODE_CALL);
				}
			}
		});
	}
	
	private void callProperty(){
		if(callPhoneNumber != null && !callPhoneNumber.equals("")){
			// ACTION_CALL dials at once without a confirm screen, which is why the CALL_PHONE
			// permission is needed first.
			Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhoneNumber));
			startActivity(it);
		}else{
			MyToast.toast(context, "无效电话号码！");
		}
		
	}
	
	public boolean isGranted(String permission) {
		// Below API 23 permissions are granted at install, so only newer devices are checked at
		// runtime.
		return  !isMarshmallow() || isGranted_(permission);
	}

	private boolean isGranted_(String permission){
		int result = ContextCompat.checkSelfPermission(context, permission);
		return result == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * 六点零或者以上
	 */
	private boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	
	/**
	 * If the permission is already granted the call goes ahead now; otherwise it waits for
	 * onRequestPermissionsResult.
	 */
	private void requestPermission(String permission, int requestCode){
		if (!isGranted(permission)) {
			ActivityCompat.shouldShowRequestPermissionRationale(HelpFeedbackActivity.this, permission);
			ActivityCompat.requestPermissions(HelpFeedbackActivity.this, new String[]{permission}, requestCode);
		}else{
			
			callProperty();
		}
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_CALL) {
			// grantResults is empty when the request is interrupted, which is treated like a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callProperty();
			} else {
				// Permission Denied
				MyToast.toastBottom(context, "拨号权限未开启，请到设置-应用-邻通开启拨号权限");
			}
		}
		
		
	}
}
