/*
 * Lets the user add a delivery address. The user picks a province, city and district from a wheel
 * picker that opens on the province and city held in LocationService, then types the street
 * detail. The detail, the three region names and the stored uid are POSTed, and the reply comes
 * back to the handler as message 0. On "success" the screen broadcasts an action and closes; on
 * "limit" or any other value it shows a toast and stays open. The three region fields are shared
 * state: the picker callback writes them and postAddress reads them.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.server.LocationService;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

// 添加收货地址
public class AddReceiveAddress extends Activity implements View.OnClickListener {
	//================================控件================================//
	private Button backBtn, addBtn;
	private TextView topTitle, addressText;
	private EditText editText;
	private RelativeLayout addressLayout;
	
	//================================全局变量================================//
	private Context context;
	private SharedPreferencesHelper system;
	private String uid;
	/**
	 * These start empty, so postAddress refuses to submit until the picker has returned a
	 * selection.
	 */
	private String strProvince = "", strCity = "", strDistrict = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_receive_address);
		
		context = this;
		// The uid is read only once, here, and is sent with every submission from this screen.
		system = new SharedPreferencesHelper(this, "system");			// 取出保存在本地的数据
		uid = system.getStringValue("uid");
		
		backBtn = (Button) findViewById(R.id.backButton);
		addBtn = (Button) findViewById(R.id.addButton);
		topTitle = (TextView) findViewById(R.id.topTitle);
		addressText = (TextView) findViewById(R.id.addressText);
		editText = (EditText) findViewById(R.id.addressEdit);
		addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
		
		topTitle.setText("添加收货地址");
		addressText.setText("选择所在地区");
		editText.setHint("详细地址：如道路、门牌号、小区、楼栋号、单元、室等");
		addBtn.setText("完成");
		
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		InputMethodManager manager;
		
		switch (view.getId()) {
		case R.id.backButton:	// 返回按钮
			finish();
			break;
			
		case R.id.addButton:	// 添加按钮
			postAddress();
			break;
			
		case R.id.addressLayout:
			// Hides any soft keyboard opened by the detail field before the picker is shown.
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager.isActive()) {
				manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			selectAddress();
			break;

		default:
			break;
		}
	}
	
	// 选择地址
	private void selectAddress() {
		// 设置城市
		CityPicker cityPicker = new CityPicker.Builder(this).textSize(16)
				.title("选择地址")
				.titleBackgroundColor("#FFFFFF").confirTextColor("#696969")
				.cancelTextColor("#696969")
				.province(""+LocationService.province)
				.city(""+LocationService.city)
				.district("")
				.textColor(Color.parseColor("#000000"))
				.provinceCyclic(true).cityCyclic(false).districtCyclic(false)
				.visibleItemsCount(7).itemPadding(10)
				.onlyShowProvinceAndCity(false)
				.build();
		// The listener is set right after show; the fields change only when the user confirms a
		// choice.
		cityPicker.show();
		
		//监听选择点击事件及返回结果
		cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
			@Override
			public void onSelected(String... citySelected) {
				// This expects at least three values, and district is included because
				// onlyShowProvinceAndCity is false. Picking province A, city B and district C
				// shows "ABC" with no separator.
				strProvince = citySelected[0];		// 省份
				strCity = citySelected[1];			// 城市
				strDistrict = citySelected[2];		// 区县
				addressText.setText(strProvince+strCity+strDistrict);
			}
		});
	}
	
	// 添加收货地址
	private void postAddress() {
		String strAddress = editText.getText().toString().trim();
		// Only the detail and the province are checked, since city and district come from the same
		// picker choice. A detail of "   " trims to length 0 and gets the toast.
		if (strAddress.length()>0 && strProvince!=null && !strProvince.equals("")) {
			Dialog alertLoadingDialog = new LoadingDialog(this).AlertLoadingDialog("正在提交数据中...");
			RequestParams params = new RequestParams();
			// If no uid was stored, string concatenation turns null into the text "null", which is
			// what gets sent.
			params.add("appuid", ""+uid);
			params.add("s", ""+strProvince);
			params.add("c", ""+strCity);
			params.add("q", ""+strDistrict);
			params.add("dizhi", ""+strAddress);
			
			// The handler reacts only to what 0, the same value passed here as the last argument.
			RequestData requestData = new RequestData(context, params, alertLoadingDialog,
					handler, "http://menjin.example:81/menjin.php/hdhtapi/usershdzadd", 0);
			requestData.postData();
		}else {
			MyToast.toast(context, "请填写收货地址！");
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * toasts and finish run on that thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0:
				String result = (String) msg.obj;
				// An empty or null body is dropped without telling the user.
				if (result == null || result.equals("")) {
					return;
				}
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// If "msg" is absent or JSON null, nothing is shown and the screen stays open.
					if (!jsonObject.isNull("msg")) {
						String strMsg = jsonObject.getString("msg");
						if (strMsg.equals("success")) {
							MyToast.toast(context, "收货地址添加成功！");
							
							Intent intent = new Intent();
							// Receivers that refresh their address lists must register this exact
							// action string.
							intent.setAction("addReceviceAddress");
							sendBroadcast(intent);
							
							finish();
						}else if (strMsg.equals("limit")) {
							MyToast.toast(context, "您添加的收货地址已达上限！");
						}else {
							MyToast.toast(context, "收货地址添加失败，请重试！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON gets the same failure toast as an unknown msg
					// value.
					MyToast.toast(context, "收货地址添加失败，请重试！");
				}
				
				break;
			}
		};
	};
}
