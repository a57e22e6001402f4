/*
 * Runs the second registration screen, opened with a uid and phone number, where the user sets a
 * nickname plus a province and city. The address starts from LocationService when it has a
 * province, and the city picker can replace it. Submitting sends the uid, name and address by GET
 * under handler code 2. A reply with flag 1 starts a login through Login, using the phone number
 * and the password stored in the "system" preferences and sharing the same handler. That handler's
 * case 0 dismisses the dialog and opens MainActivity. The chosen province and city live in static
 * fields so that getCity can read them without an instance.
 */
package com.drarilia.lingtong.loginregister;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.server.LocationService;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterThreeActivity extends Activity implements View.OnClickListener{
	private Context context;
	private Button nextButton, backButton;
	private TextView addressText, title;
	private EditText nickName;											//昵称
	/**
	 * These are static, so the last chosen province and city outlive this activity and are shared
	 * with getCity. onCreate only overwrites them when LocationService has a province.
	 */
	private static String strProvince = null, strCity = null;
	/**
	 * Gate for both broadcasts: the screen closes on "finish" or "logout" only while this is true.
	 */
	private boolean bool = true;
	private SharedPreferencesHelper system;
	private String	strUid, phone;
	/**
	 * onKeyDown sends the user to LoginActivity only when this is above zero. At 0, keys get the
	 * default handling.
	 */
	private int action = 0;
	
	protected BroadcastReceiver Receiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();  
	        if (action.equals("finish")) {  
	            if(bool)
	        	finish();
	        }else if (action.equals("logout")) {  
	            if(bool){
	        		finish();
	        	}
	        } 
	    }  
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		strUid = intent.getStringExtra("uid");
		phone = intent.getStringExtra("phone");
		
		setContentView(R.layout.activity_register_three);
		context = this;
		
		system = new SharedPreferencesHelper(this, "system");
		//IntentFilter 设置广播过滤器
		// 设置广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		filter.addAction("logout");
		// Only senders holding Constant.BROADCAST_PERMISSION reach Receiver. This registration is
		// paired with unregisterReceiver in onDestroy.
		registerReceiver(Receiver, filter, Constant.BROADCAST_PERMISSION, null);
		
		nextButton = (Button) findViewById(R.id.nextButton);
		backButton = (Button) findViewById(R.id.backButton);
		addressText = (TextView) findViewById(R.id.addressText);
		title = (TextView)findViewById(R.id.title);
		nickName = (EditText)findViewById(R.id.nickname);
		nickName.setHint("请输入您的昵称");
		nextButton.setText("完成");
		
		title.setText("填写信息");
		
		//判断当前是否有地址信息
		if(LocationService.province == null || LocationService.province.equals("")){
			// With no located province, the label asks for a choice, and strProvince and strCity
			// keep whatever values they already hold.
			addressText.setText("请选择地址");
		}else{
			strProvince = LocationService.province;
			strCity = LocationService.city;
			addressText.setText(strProvince + strCity);
		}

		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addressText.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy(){  
		super.onDestroy();
	   unregisterReceiver(Receiver); 
	}
	
	//按键监听
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // After LoginActivity opens and this screen finishes, returning false reports the key
	        // as not consumed.
	        if (action > 0) {
	        	Intent intent = new Intent(RegisterThreeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
	            return false;
	        } else {
	            return super.onKeyDown(keyCode, event);
	        }
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextButton:
			// A fast repeated tap on the finish button shows a toast instead of submitting again.
			if(!ButtonUtils.isFastDoubleClick(R.id.nextButton)){
				submitRegisterData();
			}else{
				MyToast.toast(this, "您提交太频繁，请稍后再试！");
			}
			
			break;
		case R.id.backButton://返回按钮
			finish();
			break;
		case R.id.addressText:
			// 取消输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			 
			// The keyboard is closed while the picker dialog is shown.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(nickName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			selectAddress();
			break;
		}
	}
	
	//Handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {//修改界面显示数据
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// In case 0, msg.obj must be the loading Dialog, not a string. It is dismissed
				// before MainActivity opens.
				Dialog progressDialog = (Dialog) msg.obj;
				progressDialog.dismiss();
				gotoMainActivity();
				break;
			case 1:
				Intent intent = new Intent(RegisterThreeActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case 2://数据提交处理
				// Case 2 is the reply to submitRegisterData and carries the raw response text.
				String result = (String) msg.obj;
				parseSubmitResult(result);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 函数说明
	 * 进入系统主窗口：
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK starts MainActivity in a new task, and the finish call that
		// follows removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 函数说明
	 * 注册数据处理:
	 */
	private void parseSubmitResult(String result) {
		// A null or empty reply, or a flag other than 1, shows a retry toast. A non-empty reply
		// without "flag" is dropped.
		if (result != null && !result.equals("")) {
			if (result.contains("flag")) {
				JSONTokener jsonParser = new JSONTokener(result);
				// 此时还未读取任何json文本，直接读取就是一个JSONObject（包括JSONArray对象）对象。
				JSONObject jsonResult;
				try { // 使用一个万级 JSONObject对象来读取文本，使用JSONTokener对象创建一个JSONObject对象
					jsonResult = (JSONObject) jsonParser.nextValue();
					int flag = jsonResult.getInt("flag");
					if (1 == flag) {		//已提交成功，自动登录；
						logining();
					} else {			//提交失败
						MyToast.toast(getApplicationContext(), "数据提交失败请重试！");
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
	 *  参数：uid 用户编号
     	name 昵称
     	resideprovince 居住省 
     	residecity 居住市 
	 */
	private void submitRegisterData() {
		// Province and city come from the static fields, set either from location or from the
		// picker. The 2 tags the reply for handler's case 2, and the request is sent with getData
		// rather than postData.
		Dialog progressDialog = new LoadingDialog(this).AlertLoadingDialog("正在提交数据...");
		RequestParams params = new RequestParams();
		params.add("uid", strUid);
		params.add("name", "" + nickName.getText().toString());
		params.add("resideprovince", strProvince);
		params.add("residecity", strCity);
		String url = "http://register.example:81/api/menjin/home.php?step=2";
		new RequestData(context, params ,progressDialog, handler, url,
				2).getData();
	}
	
	private void logining() {
		LoadingDialog dialog = new LoadingDialog(this);
		Dialog progressDialog = dialog.AlertLoadingDialog(getString(R.string.logining_text));
		// Logs in with the phone number received from RegisterOneActivity and the password it
		// stored in preferences. The same handler receives Login's messages.
		String password = system.getStringValue("password");
		RequestParams params = new RequestParams();
		params.add("userlogin", phone);
		params.add("password", password);
	    Login login = new Login(handler, system, password, params, RegisterThreeActivity.this, progressDialog);
		login.logining(false);
	}
	
	/**
	 * 函数说明
	 * 显示城市对话框:
	 */
	private void selectAddress() {
		// The picker opens preset to LocationService's province and city and shows only those two
		// levels.
		CityPicker cityPicker = new CityPicker.Builder(this)
				.textSize(16)
				.title("选择地址")
				.titleBackgroundColor("#FFFFFF")//设置标题背景
				.confirTextColor("#696969")//设置标题确定文字颜色
				.cancelTextColor("#696969")//设置标题取消文字颜色
				.province(""+LocationService.province)
				.city(""+ LocationService.city)
				.district("")
				.textColor(Color.parseColor("#000000"))
				.provinceCyclic(true)//省份滚轮是否循环滚动
				.cityCyclic(false)//城市滚轮是否循环滚动
				.districtCyclic(false)//区滚轮是否循环滚动
				.visibleItemsCount(7)//滚轮显示的item个数
				.itemPadding(10)//选项的间距
				.onlyShowProvinceAndCity(true)// 只显示省份和城市
				.build();
		
		cityPicker.show();
	 
		//监听确定选择按钮
		cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
			@Override
			public void onSelected(String... citySelected) {
				// A confirmed choice arrives with the province at index 0 and the city at index 1.
				// It replaces both static fields, so later getCity calls and submissions use it.
				strProvince = citySelected[0];
	            strCity = citySelected[1];
	            addressText.setText(strProvince + strCity);
			}
		});
	}
	/** 
     *  得到省市名称
    */
	   public static String getCity(){
		     // Each part falls back to LocationService when its static field is null, and null
		     // parts are skipped. For example, province "X" set with both city sources null gives
		     // "X", and everything null gives an empty string.
		     String province, city;
		     if(strProvince != null)
		    	 province = strProvince;
		     else
		    	 province = LocationService.province;
		     if(strCity != null)
		    	 city = strCity;
		     else
		    	 city = LocationService.city;
		     
		     StringBuffer buffer = new StringBuffer();
		     if(province != null)
		    	 buffer.append(province);

				if(city != null)
					buffer.append(city);
				
				return buffer.toString();
		}
}
