/*
 * Shows a saved receiving address read-only and lets the user switch whether it is the default
 * one. The ReceiveAddressInfo passed in the intent fills the region label, the locked detail field
 * and the toggle's first state, and its id goes with every request. Each toggle flip posts the new
 * state through setUpAddressStatus. The handler then either broadcasts "addReceviceAddress" and
 * closes, or flips the toggle back through revertToggle, and the reverting flag keeps that flip
 * from posting again.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.ReceiveAddressInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	private SharedPreferencesHelper system;
	
	private String uid;
	private String strProvince = "";
	private String strCity = "";
	private String strDistrict = "";
	/**
	 * Holds the default flag sent as zt, "1" when on and "0" when off; it starts from info.ismoren
	 * and follows every toggle change, including reverts.
	 */
	private String type = "0";
	
	private ToggleButton toggleButton;
	private EditText editText;
	private TextView topTitle;
	private TextView addressText;
	private Button backBtn;
	
	private RelativeLayout addressLayout;
	private ReceiveAddressInfo info;
	/**
	 * True only while revertToggle runs, so the listener updates type without posting.
	 */
	private boolean reverting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		context = this;
		info = (ReceiveAddressInfo) getIntent().getSerializableExtra("receiveAddressInfo");
		
		system = new SharedPreferencesHelper(context, "system");
		strProvince = info.province;
		strCity = info.city;
		strDistrict = info.district;
		
		uid = system.getStringValue("uid");
		
		backBtn = (Button) findViewById(R.id.backButton);
		topTitle = (TextView) findViewById(R.id.topTitle);
		addressText = (TextView) findViewById(R.id.addressText);
		editText = (EditText) findViewById(R.id.addressEdit);
		addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
		toggleButton = (ToggleButton) findViewById(R.id.ntoggleBtn);
		
		topTitle.setText("编辑收货地址");
		addressText.setText(strProvince+strCity+strDistrict);
		editText.setHint("详细地址：如道路、门牌号、小区、楼栋号、单元、室等");
		editText.setText(""+info.address);
		
		backBtn.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		
		// The detail text is locked three ways, so it can be neither edited nor focused; only the
		// default flag is changeable on this screen.
		editText.setEnabled(false);
		editText.setFocusable(false);
		editText.setKeyListener(null);
		
		type = info.ismoren;
		// The toggle is set before its listener is attached below, so opening an address that is
		// already the default posts nothing.
		if( info.ismoren.equals("1") ){
			toggleButton.setChecked(true);
		}
		
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					type = "1";
				} else {
					type = "0";
				}
				// Every user flip posts at once. Turning the toggle off sends zt "0".
				if (!reverting) {
					setUpAddressStatus();
				}
			}
		});
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:{
				String result = (String) msg.obj;
				// A null or empty reply does nothing: no toast, and the toggle keeps its new
				// state.
				if( result != null && !result.equals("") ){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A reply without "msg" is likewise ignored; any "msg" other than
						// "success" shows the failure toast and reverts.
						if( !jsonObject.isNull("msg") ){
							String strMsg = jsonObject.getString("msg");
							if( strMsg.equals("success") ){
								MyToast.toast(context, "收货地址设置成功！");
								Intent intent = new Intent();
								intent.setAction("addReceviceAddress");
								sendBroadcast(intent);
								finish();
							}else{
								MyToast.toast(context, "设置收货地址失败，请重试！");
								revertToggle();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						revertToggle();
					}
				}
				break;
			}
			}
		}
	};
	
	private void revertToggle() {
		reverting = true;
		// setChecked calls the listener at once, while reverting is still true, so type is reset
		// to match the restored state. For example, a failed switch to on turns the toggle off
		// again and sets type back to "0" with no second post.
		toggleButton.setChecked(!toggleButton.isChecked());
		reverting = false;
	}
	
	private void setUpAddressStatus() {
		LoadingDialog loading = new LoadingDialog(EditAddressActivity.this);
		Dialog progressDialog = loading.AlertLoadingDialog("正在提交设置数据中...");
		RequestParams params = new RequestParams();
		params.add("appuid", ""+uid);
		params.add("id", ""+info.id);
		params.add("zt", ""+type);
		
		// what 0 routes the reply to case 0 of handler; the progress dialog is handed to
		// RequestData with it.
		RequestData requestData = new RequestData(context, params, progressDialog, handler, "http://api.example:81/menjin.php/hdhtapi/setmoren", 0);
		requestData.postData();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		
		}
	}

}
