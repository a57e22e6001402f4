/*
 * Runs the first registration screen, where the user enters a phone number, a password and an SMS
 * code. Requesting a code starts a 60-second countdown on the code button. The code request and
 * the registration submit both post form parameters through RequestData with the shared handler,
 * which dispatches on msg.what: getCode passes 0 and submitRegisterData passes 1. When
 * registration succeeds, the returned uid and the password are stored in the "system" preferences
 * and RegisterThreeActivity opens with the uid and the phone number saved just before submitting.
 * A "finish" broadcast closes the screen.
 */
package com.drarilia.lingtong.loginregister;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.server.LocationService;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.drarilia.lingtong.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterOneActivity extends Activity implements View.OnClickListener {
	private Button backButton,  registerButton,  getCodeBtn;				//操作按钮，返回、注册、获取验证码；
	private EditText phoneNumber, passwd, code;								//文本输入框，用户名、密码、验证码；
	private LinearLayout hiddenLayout;										//隐藏、显示密码按钮的外围布局；
	private ImageView hiddenImg, shownImg;									//隐藏、显示密码图标
	private RelativeLayout registerLayout;									//注册窗口最外层的布局
	/**
	 * strPasswd is a field, not a local, because submitRegisterData sets it and
	 * parseRegisterResult reads it only when the reply arrives. strUid holds the uid from a
	 * successful reply.
	 */
	private String strPasswd, strUid, strCode = null;
	private Context context;
	private TimeCount time;
	private SharedPreferencesHelper system;
	/**
	 * Countdown length and tick interval in milliseconds. onTick divides by ONE_SECOND, so the
	 * button counts down from about 60.
	 */
	private int  SUM_TIME  = 60*1000;							//总时间60s
	private int  ONE_SECOND  = 1000;							//每一次间隔1s
	/**
	 * Counts every getCode call made with a non-empty phone field, whether or not the number is
	 * valid.
	 */
	private int  sum = 0;
	private Vibrator vibrator;
	
	/**
	 * Closes this screen when a "finish" broadcast arrives.
	 */
	protected BroadcastReceiver Receiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();  
	        if (action.equals("finish")) {  
	            finish();
	        }  
	    }  
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);
		
		//IntentFilter 设置广播过滤器
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		// Because the receiver is registered with Constant.BROADCAST_PERMISSION, only senders
		// holding that permission reach Receiver. This registration is paired with
		// unregisterReceiver in onDestroy.
		registerReceiver(Receiver, filter, Constant.BROADCAST_PERMISSION, null);  
		
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		// Created once here and started by getCode each time a valid number is entered.
		time = new TimeCount(SUM_TIME, ONE_SECOND);					// 验证码倒计时类
		backButton = (Button) findViewById(R.id.backButton);
		registerButton = (Button) findViewById(R.id.registerButton);
		getCodeBtn = (Button)findViewById(R.id.getCodeButton);
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		passwd = (EditText) findViewById(R.id.password);
		code = (EditText)findViewById(R.id.codeEditText);
		hiddenLayout = (LinearLayout) findViewById(R.id.hiddenLayout);
		hiddenImg = (ImageView) findViewById(R.id.hiddenImg);
		shownImg = (ImageView) findViewById(R.id.shownImg);
		registerLayout = (RelativeLayout) findViewById(R.id.registerLayout);
		
		//setOnClickListener
		getCodeBtn.setOnClickListener(this);
		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		hiddenLayout.setOnClickListener(this);
		registerLayout.setOnClickListener(this);
		
		registerButton.setText("下一步");
	    phoneNumber.setHint("请输入手机号");
	    code.setHint("请输入验证码");
	    //获取系统服务 震动
	  	vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
	}
	
	@Override
	protected void onDestroy(){  
		super.onDestroy();
		// Cancelling the timer stops further onTick and onFinish calls, which would otherwise keep
		// changing getCodeBtn after the screen is destroyed.
		time.cancel();
	    unregisterReceiver(Receiver); 
	}
	
	// Button、隐藏、显示密码按钮监听事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.registerButton:
			// A fast repeated tap on the register button shows a toast instead of submitting
			// again.
			if(!ButtonUtils.isFastDoubleClick(R.id.registerButton)){
				submitRegisterData();								//提交注册数据
			}else{
				MyToast.toast(context, "您提交太频繁，请稍后再试！");
			}
				
			break;
		case R.id.getCodeButton:										//点击获取验证码按钮
			getCode();
			break;
			
		case R.id.hiddenLayout:											//隐藏密码按钮
			// The toggle only runs when the password field has text. With an empty field, the
			// input type and icons stay as they are.
			if (passwd.getText().length() > 0) {
				// The current input type decides the direction. Visible-password switches to
				// masked and shows hiddenImg; any other type switches to visible and shows
				// shownImg.
				if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == passwd.getInputType()) {
					passwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					shownImg.setVisibility(View.GONE);
					hiddenImg.setVisibility(View.VISIBLE);
				} else {
					passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					shownImg.setVisibility(View.VISIBLE);
					hiddenImg.setVisibility(View.GONE);
				}
				// After the type change, the cursor is put back at the end of the text so typing
				// continues after the last character.
				passwd.setSelection(passwd.getText().length());
			}
			break;
	
		case R.id.registerLayout:
			// 关闭软件盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any view's window token identifies the window. phoneNumber's token is used here to
			// close the keyboard when the background is tapped.
			imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);
			break;
		}
	}
	
	
	/**
	 * 函数说明
	 * 获取验证码：
	 */
	private void getCode() {
		// An empty field, or a number rejected by Util.isPhoneNumber, shows a tip on the phone
		// field and sends nothing. Only a valid number starts the countdown and is posted.
		String strPhone = phoneNumber.getText().toString().trim();
		boolean valid = true;  
		String errorText;
		if (null != strPhone && !strPhone.equals("")) {
			sum++;
			if (!Util.isPhoneNumber(strPhone)) {//判断是否为正确的手机号
				valid = false;
				errorText = "请输入有效的手机号码!";
				EditTextTip.toast(phoneNumber, errorText);
			}else
				time.start();
		} else {
			valid = false;
			errorText = "请输入手机号码!";
			EditTextTip.toast(phoneNumber, errorText);
		}
		if(valid){
			RequestParams params = new RequestParams();
			params.add("mobile", strPhone);
	 
			// The trailing 0 is the value that handler's case 0 handles; there, a non-empty reply
			// is shown as a toast.
			new RequestData(context, params , handler, Constant.URL_REGISTER_GET_CODE,
					0).postData();
		}
	}
	
	/* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer { 
        public TimeCount(long millisInFuture, long countDownInterval) { 
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔 
        } 
        @Override 
        public void onFinish() {//计时完毕时触发 
            // When the countdown ends, the button becomes tappable again with a retry label.
            getCodeBtn.setText("重新获取"); 
            getCodeBtn.setClickable(true); 
        } 
        @Override 
        public void onTick(long millisUntilFinished){//计时过程显示 
        	// Each tick keeps the button disabled and shows the whole seconds left. For example,
        	// 42300 ms left shows as 42秒 because of integer division.
        	getCodeBtn.setClickable(false); 
        	getCodeBtn.setText(millisUntilFinished /ONE_SECOND + "秒"); 
        } 
    } 
	 
	//消息与更新界面
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// For both cases, msg.obj is read as the raw response text.
			String result = (String) msg.obj;
			switch (msg.what) {
			case 0:
				//获取验证码数据
				if (result != null && !result.equals("")) {
					MyToast.toast(context, "" + result);
				}
				break;
			case 1:
				//注册数据
				parseRegisterResult(result);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 函数说明
	 * 注册数据处理:
	 */
	private void parseRegisterResult(String result) {
		Log.e("hb============", "" + result);
		// Only replies containing "flag" are parsed. A non-empty reply without it is ignored,
		// while a null or empty reply shows a retry toast.
		if (result != null && !result.equals("")) {
			if (result.contains("flag")) {
				JSONTokener jsonParser = new JSONTokener(result);
				// 此时还未读取任何json文本，直接读取就是一个JSONObject（包括JSONArray对象）对象。
				JSONObject jsonResult;
				try { // 使用一个万级 JSONObject对象来读取文本，使用JSONTokener对象创建一个JSONObject对象
					jsonResult = (JSONObject) jsonParser.nextValue();
					// A flag of 1 means success, and msg then holds the new numeric uid. Any other
					// flag reads msg as an error code instead.
					int flag = jsonResult.getInt("flag");
					if (1 == flag) {		//注册成功
						int uid = jsonResult.getInt("msg");
						// The uid is stored as username alongside the password captured in
						// submitRegisterData. RegisterThreeActivity later reads this password back
						// to log in.
						system.putStringValue("username", "" + uid);// 保存用户名
						system.putStringValue("password", strPasswd);// 保存密码

						strUid = "" + uid;
						Intent intent = new Intent(RegisterOneActivity.this,
								RegisterThreeActivity.class);
						intent.putExtra("uid", ""+strUid);
						// The phone number was written to preferences in submitRegisterData before
						// the request went out, so it is available here.
						intent.putExtra("phone", "" + system.getStringValue("phone"));
						startActivity(intent);
					} else {
						// 注册失败
						if (!jsonResult.isNull("msg")) {
							String msg = jsonResult.getString("msg");
							// Only these two error codes produce a message; any other msg value
							// shows nothing.
							if (msg.equals("profile_mobile_duplicate")) {
								MyToast.toast(getApplicationContext(), "您的手机已被注册！");
							} else if (msg.equals("code_error")) {
								MyToast.toast(getApplicationContext(), "验证码输入有误！");
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} else
			MyToast.toast(getApplicationContext(), "数据提交失败请重试！");
	}
	
	/**
	 * 函数说明
	 * 注册数据提交:
	 *  参数：mobile 手机号
     	password 注册密码 
     	code 验证码
     	jd、wd 当前位置
	 */
	private void submitRegisterData() {
		String strPhone = phoneNumber.getText().toString().trim();
		boolean bphone = false;	
		// This assigns the field rather than a local, so parseRegisterResult can save the password
		// once the reply comes back.
		strPasswd = passwd.getText().toString().trim();
		boolean bpasswd = false;  
		String strCode = code.getText().toString().trim();
		boolean bcode = false; 
		// All three checks run regardless of earlier failures, so each bad field gets its own tip
		// in one tap, followed by the summary toast.
		String errorText ;
		// 检查手机号输入是否正确
		if (null != strPhone && !strPhone.equals("")) {
			if (!Util.isPhoneNumber(strPhone)) {//判断是否为正确的手机号
				errorText = "请输入有效的手机号码!";
				EditTextTip.toast(phoneNumber, errorText);
			}else
				bphone = true;
		} else {
			errorText = "请输入手机号码!";
			EditTextTip.toast(phoneNumber, errorText);
		}

		// 检查密码输入是否正确
		if (null != strPasswd && !strPasswd.equals("")) {
			// A password must be longer than 6 characters. For example, "abc123" (6) is rejected
			// and "abc1234" (7) is accepted.
			if (6 >= strPasswd.length()) {
				errorText = "密码设置太短啦!";
				EditTextTip.toast(passwd, errorText);
			}else
				bpasswd = true;
		} else {
			errorText = "请输入密码!";
			EditTextTip.toast(passwd, errorText);
		}
		
		//验证码判断
		if (null != strCode && !strCode.equals("")) {
			bcode = true;
		} else {
			errorText = "请输入验证码!";
			EditTextTip.toast(code, errorText);
		}

		if (bphone && bpasswd && bcode) {
			// The phone number is saved before posting because parseRegisterResult reads it back
			// to pass to the next screen.
			system.putStringValue("phone", strPhone);// 保存手机号
			Dialog progressDialog = new LoadingDialog(this).AlertLoadingDialog("正在提交数据...");
			RequestParams params = new RequestParams();
			params.add("mobile", strPhone);
			params.add("password", strPasswd);
			params.add("code", strCode);
			// jd and wd carry the longitude and latitude currently held by LocationService.
			params.add("jd", "" + LocationService.lng);
			params.add("wd", "" + LocationService.lat);
	 
			// The trailing 1 is the value handler routes to parseRegisterResult. The loading
			// dialog is handed to RequestData along with the request.
			new RequestData(context, params ,progressDialog, handler, Constant.URL_REGISTER_ONE_STEP,
					1).postData();
		} else
			MyToast.toast(context, "信息输入不完整,请检查");
	}
	 

}
