/*
 * Resets a forgotten password in two steps through submitData: flag 0 asks the server to send a
 * code to the phone and starts a 60-second countdown on the code button, and flag 1 sends the
 * phone, code and new password. Both requests report to handler, where what 0 carries an error
 * text to toast and what 1 carries the reset reply to parseResult, which closes the activity on
 * success. The activity also toggles password visibility and hides the keyboard when the
 * background is tapped.
 */
package com.drarilia.lingtong.loginregister;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
@SuppressLint("HandlerLeak")
public class FindPasswdActivity extends Activity implements View.OnClickListener{

	private Button backButton;
	private Button setPasswdButton; // 设置密码
	private Button getCodeButton;  // 发送验证码
	
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText newPasswdEdit;
	
	private ImageView hiddenImg;
	private ImageView shownImg;
	private LinearLayout hiddenLayout;
	private RelativeLayout findLayout;
	
	/**
	 * 获取验证码60秒倒计时
	 */
	private TimeCount time;
	/**
	 * 60000 / 1000 gives 60 one-second ticks; ONE_SECOND also converts remaining milliseconds to
	 * seconds in onTick.
	 */
	private int SUM_TIME = 60000;
	private int ONE_SECOND = 1000; // 1秒
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_passwd);
		
		context = this;
		
		// One timer serves every code request and is cancelled in onDestroy.
		time = new TimeCount(SUM_TIME, ONE_SECOND);
		
	    backButton = (Button) findViewById(R.id.backButton);
	    setPasswdButton = (Button) findViewById(R.id.modityButton);
	    getCodeButton = (Button) findViewById(R.id.getCodeButton);
	    
	    phoneEdit = (EditText) findViewById(R.id.phoneNumber);
	    codeEdit = (EditText) findViewById(R.id.codeEditText);
	    newPasswdEdit = (EditText) findViewById(R.id.newPasswd);
	    
	    hiddenLayout = (LinearLayout) findViewById(R.id.hiddenLayout);
		hiddenImg = (ImageView) findViewById(R.id.hiddenImg);
		shownImg = (ImageView) findViewById(R.id.shownImg);
		findLayout = (RelativeLayout) findViewById(R.id.findLayout);
	    
	    backButton.setOnClickListener(this);
	    setPasswdButton.setOnClickListener(this);
	    getCodeButton.setOnClickListener(this);
	    hiddenLayout.setOnClickListener(this);
	    findLayout.setOnClickListener(this);
	    
	    phoneEdit.setHint("请输入手机号");
	    codeEdit.setHint("请输入验证码");
	    newPasswdEdit.setHint("请设置新密码");
	    
	}
	
	@Override
	protected void onDestroy() {
		// Cancelled before teardown so no tick or finish callback touches getCodeButton after the
		// activity is gone.
		time.cancel();
		super.onDestroy();
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// Error texts are shown only when non-empty.
			case 0:
				String error = (String) msg.obj;
				if(error != null && !error.equals("")){
					MyToast.toast(context, ""+error);
				}
				break;
				
			case 1:
				String result = (String) msg.obj;
				parseResult(result);
				break;
			}
		};
	};
	
	/**
	 * 解析找回密码的返回结果
	 * @param result json结果
	 */
	private void parseResult(String result){
		// An empty or null reply shows the retry toast, while a non-empty reply without "msg" is
		// ignored silently.
		if(result != null && !result.equals("")){
			if(result.contains("msg")){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("msg");
					// "success" closes the screen, "not_register" says the phone is unknown, and
					// any other msg is a generic failure.
					if(msg.equals("success")){
						MyToast.toast(context, "你设置的新密码已经生效啦!");
						finish();
					}else if(msg.equals("not_register")){
						MyToast.toast(context, "你的手机号还没有注册邻通!");
					}else{
						MyToast.toast(context, "设置密码失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}else{
			MyToast.toast(context, "设置密码失败，请重试！");
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
			
		case R.id.getCodeButton: // 发送验证码
			submitData(0);
			break;
			
		case R.id.modityButton: // 设置密码
			submitData(1);
			break;
			
		case R.id.hiddenLayout: // 点击小眼睛
			// The toggle does nothing while the field is empty; otherwise it switches between
			// visible and hidden password types and swaps the eye icons to match.
			if(newPasswdEdit.getText().length() > 0){
				if((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == newPasswdEdit.getInputType()){
					newPasswdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					shownImg.setVisibility(View.GONE);
					hiddenImg.setVisibility(View.VISIBLE);
				}else{
					newPasswdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					shownImg.setVisibility(View.VISIBLE);
					hiddenImg.setVisibility(View.GONE);

				}
				// Puts the cursor back at the end of the text after the input type changes.
				newPasswdEdit.setSelection(newPasswdEdit.getText().length());
			}
			break;
			
		case R.id.findLayout: // 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			// Any view's window token works here, since the soft keyboard is hidden for the whole
			// window.
			imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0) ;
			
			break;
		}
	}
	
	/**
	 * 提交重置的密码
	 * @param flag 0:获取验证码  1:提交新密码
	 */
	private void submitData(int flag){
		
		boolean isRight = true;
		String phoneNumber = phoneEdit.getText().toString().trim();
		String tip = "";
		// The countdown starts as soon as a valid phone is entered for a code request, before the
		// server answers.
		if(phoneNumber != null && !phoneNumber.equals("")){
			if(!Util.isPhoneNumber(phoneNumber)){
				isRight = false;
				tip = "请输入有效的手机号码!";
				EditTextTip.toast(phoneEdit, tip);
			} else if(flag <= 0){
				time.start();
			}
		} else {
			isRight = false;
			tip = "请输入手机号码!";
			EditTextTip.toast(phoneEdit, tip);
		}
		
		String code = null;
		String newPasswd = null;
		// In reset mode every failing field gets its own tip, and isRight stays false if any check
		// fails.
		if(1 == flag){
			code = codeEdit.getText().toString().trim();
			if(code == null || code.equals("")){
				isRight = false;
				tip = "请输入验证码!";
				EditTextTip.toast(codeEdit, tip);
			}
		
	        
	        newPasswd = newPasswdEdit.getText().toString().trim();
	        if(newPasswd != null && !newPasswd.equals("")){
	        	// Six characters or fewer are rejected, e.g. "123456" fails and "1234567" passes.
	        	if(6 >= newPasswd.length()){
	        		isRight = false;
	        		tip = "亲-密码设置太短啦!";
	        		EditTextTip.toast(newPasswdEdit, tip);
	        	}
	        } else {
	        	isRight = false;
	        	tip = "请输入新密码!";
	        	EditTextTip.toast(newPasswdEdit, tip);
	        }
		}
        
        // A request is sent only when every check passed.
        if(isRight){
        	RequestParams params = new RequestParams();
        	params.add("mobile", phoneNumber);
        	if(1 == flag){
        		params.add("vercode", code);
        		params.add("password", newPasswd);
	        	
	        	LoadingDialog loadingDialog = new LoadingDialog(context);
	        	Dialog dialog = loadingDialog.AlertLoadingDialog("正在提交中...");
	        	// Only the reset request shows a loading dialog; the code request uses the
	        	// constructor without one.
	        	RequestData request = new RequestData(context, params, dialog, handler,
	        			"http://service.example:81/api/menjin/codereply.php", flag);
				request.getData();
        	}else{ // 发送验证码
        		RequestData request = new RequestData(context, params, handler,
        				"http://service.example:81/api/menjin/codesend.php", flag);
        		request.getData();
        	}
        }
	}
	
	/**
	 * 获取验证码倒计时
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Ending the countdown re-enables the button so a new code can be requested.
			getCodeButton.setText("重新获取");
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			// Integer division floors, e.g. 59999 ms left shows "59秒".
			getCodeButton.setText(millisUntilFinished / ONE_SECOND + "秒");

		}
	}
}
