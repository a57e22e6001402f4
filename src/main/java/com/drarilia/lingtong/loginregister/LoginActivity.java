/*
 * Shows the login screen, checks the entered account and password, and hands a valid pair to
 * Login, whose result comes back through mHandler. onCreate binds the views and prefills the
 * account from the "system" preferences. It also registers a receiver so a "finish" broadcast can
 * close the screen. logining validates the input, saves the pair to preferences and starts the
 * request; mHandler opens MainActivity when message 0 arrives. The unregister in onDestroy pairs
 * with the registration in onCreate.
 */
package com.drarilia.lingtong.loginregister;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.drarilia.lingtong.util.CheckNetwork;
import com.drarilia.lingtong.util.Util;
import com.loopj.android.http.RequestParams;

public class LoginActivity extends Activity implements OnClickListener {
	private RelativeLayout loginLayout;
	private Button registerButton, findPasswdButton, loginButton;
	private CheckBox ck_box;
	private SharedPreferencesHelper system;
	private Context context;
	private Dialog progressDialog; // 添加登录、注册进度框
	private String nickName = null, gender = null;
	private EditText phoneNumber;
	private EditText passwd;

	private boolean bshown = false; // 密码明文暗文转换
	private LinearLayout shownLayout;
	private ImageView hiddenImg, shownImg;

	private TextView agreementText, secretText; // 使用协议，隐私条款

	/**
	 * Registered in onCreate with Constant.BROADCAST_PERMISSION, so only senders holding that
	 * permission can close this screen by sending the action "finish".
	 */
	protected BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("finish")) {
				LoginActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(this.Receiver, filter, Constant.BROADCAST_PERMISSION, null);

		this.context = this;
		{
			this.system = new SharedPreferencesHelper(this, "system");
			// 填充账户信息
			String phone = this.system.getStringValue("phone");
			this.loginLayout = (RelativeLayout) this.findViewById(R.id.loginLayout);
			// setAlpha takes 0 to 255, so 90 leaves the background about 35% opaque.
			this.loginLayout.getBackground().setAlpha(90);
			this.registerButton = (Button) this.findViewById(R.id.registerButton);
			this.findPasswdButton = (Button) this.findViewById(R.id.findpasswdButton);
			this.loginButton = (Button) this.findViewById(R.id.loginButton);
			this.phoneNumber = (EditText) this.findViewById(R.id.phoneNumber);
			this.passwd = (EditText) this.findViewById(R.id.password);
			this.ck_box = (CheckBox) this.findViewById(R.id.ck_box);
			// 明文转换
			this.shownLayout = (LinearLayout) this.findViewById(R.id.shownLayout);
			this.hiddenImg = (ImageView) this.findViewById(R.id.hiddenImg);
			this.shownImg = (ImageView) this.findViewById(R.id.shownImg);
			// 使用协议、隐私条款
			this.agreementText = (TextView) this.findViewById(R.id.agreementText);
			this.secretText = (TextView) this.findViewById(R.id.secretText);
			this.phoneNumber.setHint("请输入手机号/邻通号");
			this.passwd.setHint("请输入密码");

			// 账户密码自动填充模块
			if ((null != phone) && (!phone.equals(""))) {
				this.phoneNumber.setText(phone);

				// The saved password is filled in only when a saved phone exists; logining saves
				// both before each request.
				String password = this.system.getStringValue("password");
				if ((null != password) && (!password.equals(""))) {
					this.passwd.setText(password);
				}
			}
			this.registerButton.setOnClickListener(this);
			this.findPasswdButton.setOnClickListener(this);
			this.loginButton.setOnClickListener(this);
			this.shownLayout.setOnClickListener(this);
			this.loginLayout.setOnClickListener(this);
			this.agreementText.setOnClickListener(this);
			this.secretText.setOnClickListener(this);
			// 初始化dialog
			LoadingDialog loadingDialog = new LoadingDialog(this);
			this.progressDialog = loadingDialog.AlertLoadingDialog(this.getString(R.string.logining_text));

			// Both broadcasts go out each time the screen is created, before the user does
			// anything.
			Intent netIntent = new Intent();
			netIntent.setAction("area");
			this.sendBroadcast(netIntent);

			// 退出登录
			Intent nintent = new Intent();
			nintent.setAction("logout");
			this.sendBroadcast(nintent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.Receiver); // 解除注册
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerButton:
			Intent intentR = new Intent(this, RegisterOneActivity.class);
			this.startActivity(intentR);
			break;
		case R.id.findpasswdButton:
			Intent intentFind = new Intent(this, FindPasswdActivity.class);
			this.startActivity(intentFind);
			break;

		case R.id.loginButton:
			// The double-click check is keyed by the button id; a rapid second tap gets a toast
			// instead of starting a second request.
			if (!ButtonUtils.isFastDoubleClick(R.id.loginButton)) {
				this.logining();
			} else {
				MyToast.toast(this, "您提交太频繁，请稍后再试！");
			}
			break;
		case R.id.loginLayout:
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 关闭软键盘
			imm.hideSoftInputFromWindow(this.phoneNumber.getWindowToken(), 0);

			break;
		case R.id.shownLayout: // 明暗文转换
			if (this.passwd.getText().length() > 0) // 有内容时才转换
			{
				// The toggle compares the exact input type, so any other value is treated as
				// hidden and the tap makes the text visible.
				if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == this.passwd.getInputType()) {
					this.passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					this.shownImg.setVisibility(View.GONE);
					this.hiddenImg.setVisibility(View.VISIBLE);
				} else {
					this.passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					this.shownImg.setVisibility(View.VISIBLE);
					this.hiddenImg.setVisibility(View.GONE);
				}
				// Keeps the caret at the end of the text after the input type changes.
				this.passwd.setSelection(this.passwd.getText().length());
			}
			break;
		case R.id.agreementText:
			Intent intent0 = new Intent(this, AgreeMentActivity.class);
			// The same activity serves both links; the "flag" extra, "0" here and "1" for the
			// privacy link, tells them apart.
			intent0.putExtra("flag", "0");
			this.startActivity(intent0);
			break;
		case R.id.secretText:
			Intent intent1 = new Intent(this, AgreeMentActivity.class);
			intent1.putExtra("flag", "1");
			this.startActivity(intent1);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: an "exit" broadcast goes out and this screen finishes instead of
		// running the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 发送退出广播
			Intent netIntent = new Intent();
			netIntent.setAction("exit");
			this.sendBroadcast(netIntent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// handler 处理登录后界面跳转
	Handler mHandler = new Handler() {
		// Login posts what 0 with the dialog in obj after a successful parse; the dialog is
		// dismissed here, then MainActivity starts and this screen finishes. what 1 needs no work
		// because Login has already dismissed the dialog. Created in a field initializer, the
		// handler runs on the thread that built the activity.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Dialog dia = (Dialog) msg.obj;
				dia.dismiss();
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(LoginActivity.this, MainActivity.class);

				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
				break;
			case 1:
				break;
			}
		}
	};

	// 登陆
	private void logining() {
		// The agreement checkbox must be ticked before the fields are checked at all.
		if (!this.ck_box.isChecked()) {
			Toast.makeText(this.context, "请勾选同意协议", Toast.LENGTH_SHORT).show();
			return;
		}
		String account = this.phoneNumber.getText().toString().trim();
		String password = this.passwd.getText().toString().trim();

		// 过滤条件，手机号校验
		boolean btel = false;
		boolean bpassword = false;
		{
			String tip;
			if ((null != account) && (!account.equals(""))) {
				// An account is rejected only if Util.isPhoneNumber refuses it and it has fewer
				// than 5 characters. For example, "abcd" fails, while "abcde" passes even if it is
				// not a phone number.
				if ((!Util.isPhoneNumber(account)) && (5 > account.length())) {
					tip = "请输入正确的账号!";
					EditTextTip.toast(this.phoneNumber, tip);
				} else {
					btel = true;
				}
			} else {
				tip = "请输入正确的账号!";
				EditTextTip.toast(this.phoneNumber, tip);
			}

			if ((null != password) && (!password.equals(""))) {
				// After trimming, a password needs more than 6 characters: "123456" is too short,
				// "1234567" passes. Both fields are checked before any return, so both tips can
				// show at once.
				if (6 >= password.length()) {
					tip = "密码太短啦!";
					EditTextTip.toast(this.passwd, tip);
				} else {
					bpassword = true;
				}
			} else {
				tip = "请输入密码!";
				EditTextTip.toast(this.passwd, tip);
			}
		}
		if ((btel && bpassword)) {
			if (CheckNetwork.checkNetwork(this.context)) {
				// The pair is saved before the request is sent, so it is prefilled next time even
				// if the login fails.
				this.system.putStringValue("phone", account);
				this.system.putStringValue("password", password);

				// 初始化dialog
				LoadingDialog loadingDialog = new LoadingDialog(this);
				// A new dialog is built for each attempt and handed to Login, which shows it when
				// the request starts.
				Dialog progressDialog = loadingDialog.AlertLoadingDialog(this.getString(R.string.logining_text));

				RequestParams params = new RequestParams();
				params.add("userlogin", account);
				params.add("password", password);

				new Login(this.mHandler, this.system, password, params, this, progressDialog).logining(true);
			} else {
				// With no network, nothing is saved and nothing is sent.
				MyToast.toastTop(this.context);
			}
		}
	}

}
