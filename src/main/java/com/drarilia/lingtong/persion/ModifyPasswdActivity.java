/*
 * Changes the logged-in user's password. On save, the three fields are checked for content and
 * length, the new and repeated passwords must match, and the uid is read from the "system"
 * preferences. Then the form is submitted with a loading dialog. The reply comes back through the
 * handler to parseResult, which reads the "data" value. On success it stores the new password in
 * preferences and closes the screen.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ModifyPasswdActivity extends Activity implements View.OnClickListener{

	/**
	 * 布局变量
	 */
	private Button backButton;
	private Button saveButton;
	private EditText oldPasswd;
	private EditText newPasswd;
	private EditText repeatPasswd;
	/**
	 * 数据变更
	 */
	private SharedPreferencesHelper system;
	/**
	 * Kept as a field so parseResult can save the submitted value to preferences after the server
	 * accepts it.
	 */
	private String strNewPasswd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_passwd);
		
		system=new SharedPreferencesHelper(this, "system");
		
		backButton=(Button) findViewById(R.id.backButton);
		saveButton=(Button) findViewById(R.id.saveButton);
		oldPasswd=(EditText) findViewById(R.id.oldPasswd);
		newPasswd=(EditText) findViewById(R.id.newPasswd);
		repeatPasswd=(EditText) findViewById(R.id.repeatPasswd);
		
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backButton:
			finish();
			break;
		case R.id.saveButton:
			modifyPasswd();
			break;
		}
	}
	
	private void modifyPasswd(){
		String strOldPasswd=oldPasswd.getText().toString().trim();
		strNewPasswd=newPasswd.getText().toString().trim();
		String strRepeatPasswd=repeatPasswd.getText().toString().trim();
		// All three fields are checked without stopping at the first failure, so each invalid
		// field shows its own error together with the others.
		boolean boldpwd=false;
		boolean bnewpwd=false;
		boolean brepeatpwd=false;
		
		if (strOldPasswd == null||strOldPasswd.equals("")) {
			Spanned error=Html.fromHtml("<font color=#ffffff>请输入旧密码!</font>");
			oldPasswd.setError(error);
			
		}else if(6 > strOldPasswd.length()){
			Spanned error=Html.fromHtml("<font color=#ffffff>密码设置太短啦!</font>");
			oldPasswd.setError(error);
		}else{
			boldpwd=true;
		}
		
		if(strNewPasswd==null||strNewPasswd.equals("")){
			Spanned error=Html.fromHtml("<font color=#ffffff>请输入新密码!</font>");
			newPasswd.setError(error);
		}else if(6 >= strNewPasswd.length()){
			Spanned error=Html.fromHtml("<font color=#ffffff>密码设置太短啦!</font>");
			newPasswd.setError(error);
		}else{
			bnewpwd=true;
		}
		if(strRepeatPasswd==null||strRepeatPasswd.equals("")){
			Spanned error=Html.fromHtml("<font color=#ffffff>请再次输入新密码!</font>");
			repeatPasswd.setError(error);
		}else if(6 >= strRepeatPasswd.length()){
			Spanned error=Html.fromHtml("<font color=#ffffff>新密码设置太短啦!</font>");
			repeatPasswd.setError(error);
		}else{
			brepeatpwd=true;
		}
		
		if(boldpwd&&bnewpwd&&brepeatpwd){
			// The match check runs only after all three fields pass their own checks; a mismatch
			// shows a toast instead of a field error.
			if(strRepeatPasswd.equals(strNewPasswd)){
				String uid=system.getStringValue("uid");
				// With no stored uid nothing is sent and no message is shown.
				if(uid!=null&&!uid.equals("")){
					RequestParams params=new RequestParams();
					params.add("uid", uid);
			    	params.add("oldpassword", strOldPasswd);
			    	params.add("newpassword", strNewPasswd);
		    		LoadingDialog loadingDialog=new LoadingDialog(this);
			    	Dialog dialog=loadingDialog.AlertLoadingDialog("正在提交数据...");
					// The loading dialog is handed to the request together with the handler that
					// receives the reply as what 0.
					RequestData request=new RequestData(this,params,dialog,handler,
			    			"http://app-server.example:81/api/menjin/member.php?mod=repass",0);
			    	request.getData();
				}
			}else{
				MyToast.toast(getApplicationContext(), "两次输入的密码不一致!");
			}
		}
		
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				String strResult=(String) msg.obj;
				parseResult(strResult);
				break;
			}
		}			
	};
	
	private void parseResult(String strResult){
		
		// A null or empty reply counts as failure.
		if(strResult==null||strResult.equals("")){
			MyToast.toast(getApplicationContext(), "修改密码失败！");
			return ;
		}
		// The reply must contain "data" somewhere in its text before it is parsed as JSON.
		if(strResult.contains("data")){
			JSONTokener jsonParser=new JSONTokener(strResult);
			JSONObject jsonResult;
	    	try {
	    		/**
	    		 * 请求结果键值为"data"
	    		 */
	    		jsonResult = (JSONObject)jsonParser.nextValue();
	    		// Throws JSONException if the object has no "data" key, even when "data" appeared
	    		// elsewhere in the text; that path only prints the stack trace.
	    		String result=jsonResult.getString("data");
	    		if(result!=null&&!result.equals("")){
	    			String strToast=null;
	    			if(result.equals("success")){
	    				strToast="修改密码成功!";
	    				// The new password replaces the stored one only after the server reports
	    				// success, then the screen closes.
	    				system.putStringValue("password", strNewPasswd);
	    				finish();
	    			}else if(result.equals("old_error")){
	    				strToast="旧密码输入错误!";
	    			}else if(result.equals("not_same")){
	    				strToast="旧密码和新密码不能相同!";
	    			}
	    			// A non-empty "data" value other than the three known ones shows no message.
	    			if(strToast!=null){
	    				MyToast.toast(getApplicationContext(), strToast);
	    			}
	    		}else{
	    			MyToast.toast(getApplicationContext(), "修改密码失败！");
	    		}
	    	} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			MyToast.toast(getApplicationContext(), "修改密码失败！");
		}
    		
	}

}
