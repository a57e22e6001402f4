/*
 * Lets the user change the purpose recorded on a pass, named by the "passid" extra, between the
 * buy and work choices, and pick a company when the purpose is work. onCreate registers a receiver
 * for "selectCompany" broadcasts, whose HouseInfo replaces the company choice, and then loads the
 * pass's current values with a GET whose reply arrives as what 1. Submitting posts the pass id,
 * the type and, for work, the company id. On success it broadcasts "modifyTrip" and closes. The
 * receiver is unregistered in onDestroy.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.HouseInfo;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyTripActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	private String passId = null;
	/**
	 * "1" stands for buyBtn's choice and "2" for workBtn's; it starts at "1" and may be replaced
	 * by whatever the server returns.
	 */
	private String type = "1";
	
	private TextView companyContent;
	private RadioButton buyBtn;
	private RadioButton workBtn;
	
	private Button backBtn;
	private Button submitBtn;
	private RelativeLayout nameLayout;
	/**
	 * Stays null until the server reply or a selectCompany broadcast sets it; the work purpose
	 * cannot be submitted while it is null or empty.
	 */
	private String companyId = null;
	private String companyName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_trip);
		context = this;
		passId = getIntent().getStringExtra("passid");
		backBtn = (Button) findViewById(R.id.backButton);
		submitBtn = (Button) findViewById(R.id.submitButton);
		TextView title = (TextView) findViewById(R.id.topTitle);
		TextView tipText = (TextView) findViewById(R.id.tipText);
		TextView tripTitle = (TextView) findViewById(R.id.tripTitle);
		buyBtn = (RadioButton) findViewById(R.id.buyBtn);
		workBtn = (RadioButton) findViewById(R.id.workBtn);
		TextView companyTitle = (TextView) findViewById(R.id.companyTitle);
		companyContent = (TextView) findViewById(R.id.companyContent);
		nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
		
		companyTitle.setText("公司名称");
		companyContent.setHint("请选择所在公司名称");
		buyBtn.setText("采购");
		workBtn.setText("上班");
		tripTitle.setText("出行目的");
		submitBtn.setText("提交审核");
		title.setText("修改出行目的");
		tipText.setText("请选择您要出行的目的");
		
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		workBtn.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("selectCompany");
		// Registered with Constant.BROADCAST_PERMISSION, so only senders holding that permission
		// reach it; it stays registered until onDestroy.
		registerReceiver(SelectCompanyReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		
		getModifyTripInfo();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:{
				String result = msg.obj.toString();
				if( result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if( !jsonObject.isNull("msg") ){
							String strMsg = jsonObject.getString("msg");
							if( strMsg.equals("success") ){
								if( !jsonObject.isNull("data") ){
									String strData = jsonObject.getString("data");
									JSONObject jsonData = new JSONObject(strData);
									// Only "2" switches the radio buttons and shows the company
									// row; any other type is stored but leaves the buttons as the
									// layout set them.
									if ( !jsonData.isNull("type") ) {
										type = jsonData.getString("type");
										if ( type.equals("2") ) {
											workBtn.setChecked(true);
											buyBtn.setChecked(false);
											nameLayout.setVisibility(View.VISIBLE);
										}
									}
									// The company id and name are kept even when type is not "2",
									// so switching to work later reuses this company.
									if ( !jsonData.isNull("qyid") ) {
										companyId = jsonData.getString("qyid");
									}
									if ( !jsonData.isNull("company") ) {
										companyName = jsonData.getString("company");
										companyContent.setText(""+companyName);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 0:{
				String result = msg.obj.toString();
				if( result != null && !result.equals("") ){
					try {
						JSONObject jsonObject = new JSONObject(result);
						if( !jsonObject.isNull("msg") ){
							String strMsg = jsonObject.getString("msg");
							if( strMsg.equals("success") ){
								Intent intent = new Intent();
								intent.setAction("modifyTrip");
								sendBroadcast(intent);
								MyToast.toast(context, "出行目的编辑成功，等待审核!");
								finish();
							}else{
								MyToast.toast(context, "出行目的编辑失败，请重试！");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.toast(context, "出行目的编辑失败，请重试！");
					}
				}else{
					MyToast.toast(context, "出行目的编辑失败，请重试！");
				}
				break;
			}
			}
		}
	};
	
	private void getModifyTripInfo() {
		RequestParams params = new RequestParams();
		params.add("txzid", ""+passId);
		RequestData requestData = new RequestData(context, params, handler, 
				"http://api.example:81/menjin.php/fangkongapi/edittxz", 1);
		requestData.getData();
	}
	
	protected BroadcastReceiver SelectCompanyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contexts, Intent intent) {
			if ( intent.getAction().equals("selectCompany") ) {
				// The HouseInfo's companyId and companyName replace the current choice, and the
				// visible name updates at once.
				HouseInfo info = (HouseInfo) intent.getSerializableExtra("houseInfo");
				companyId = info.companyId;
				companyName = info.companyName;
				companyContent.setText("" + companyName);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(SelectCompanyReceiver);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.buyBtn:
			type = "1";
			// Hiding the company row does not clear companyId; the id is simply not sent for type
			// "1".
			nameLayout.setVisibility(View.GONE);
			break;
		case R.id.workBtn:
			type = "2";
			nameLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.submitButton:
			// Only type "2" needs a company; "1" and any other value, such as an unexpected type
			// from the server, submit straight away.
			if ( type.equals("1") ) {
				modifyTrip();
			} else if ( type.equals("2") ) {
				if ( companyId == null || companyId.equals("") ) {
					MyToast.toast(context, "请选择自己所在的公司！");
				} else {
					modifyTrip();
				}
			} else {
				modifyTrip();
			}
			break;
		case R.id.nameLayout:
			// The search screen is started without asking for a result; its choice comes back
			// through the "selectCompany" broadcast.
			Intent intent = new Intent(context, SearchCompanyActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void modifyTrip() {
		LoadingDialog loading = new LoadingDialog(ModifyTripActivity.this);
		Dialog progressDialog = loading.AlertLoadingDialog("正在修改出行目的,请稍后...");
		RequestParams params = new RequestParams();
		params.add("txzid", ""+ passId);
		params.add("type", ""+ type);
		// qyid is sent only for the work purpose, so a leftover company id never goes with type
		// "1".
		if ( type.equals("2") ) {
			params.add("qyid", ""+ companyId);
		}
		RequestData requestData = new RequestData(context, params, progressDialog, handler, 
				"http://api.example:81/menjin.php/fangkongapi/doedittxz", 0);
		requestData.postData();
	}

}
