/*
 * Lists the houses bound to the signed-in user and lets the user switch the current house.
 * onCreate reads "uid" from the "system" preferences, listens for "addHouse" broadcasts and
 * requests the list with tag 0. Tapping a certified row stores it in houseInfo and strVillage,
 * then sends a switch request with tag 1. On a "success" reply, the handler copies that house's
 * ids and names into the "system" preferences, broadcasts "change" with village and city, and
 * closes the screen. A received "addHouse" broadcast appends its house to the same list the
 * adapter shows.
 */
package com.drarilia.lingtong.homepage;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.MyHouseAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.HouseInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: MyHouseActivity.java
 * @Description: 已绑定房屋列表
 */
public class MyHouseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button backBtn;
	private TextView topTitle;
	private Button addBtn;
	private Button addHouseBtn;
	private TextView tipText;
	private XListView mListView;

	private MyHouseAdapter adapter;

	private LinearLayout progressbarLayout;

	private LinearLayout tipLayout;

	private List<HouseInfo> list = new ArrayList<HouseInfo>();
	/**
	 * The row chosen in onItemClick; the tag 1 handler reads it after the switch reply arrives.
	 */
	private HouseInfo houseInfo = null;
	private String uid;
	private SharedPreferencesHelper system;
	/**
	 * Village name of the chosen row, sent in the "change" broadcast.
	 */
	private String strVillage;

	// Http返回处理类
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				String str = (String) msg.obj;
				parseResult(str);
				break;
			case 1:
				String result = (String) msg.obj;
				// A null or empty switch reply does nothing: no toast, and the screen stays open.
				if (result != null && !result.equals("")) {
					try {
						JSONObject body = new JSONObject(result);
						// A reply without "msg" is ignored silently; any other "msg" than
						// "success" shows the retry toast.
						if (!body.isNull("msg")) {
							String strMsg = body.getString("msg");
							if ("success".equals(strMsg)) {
								// The "isstop" flag is stored as a string under
								// "is_stop_open_door" only when the reply contains it.
								if (!body.isNull("isstop")) {
									String strStop = body.getString("isstop");
									system.putStringValue("is_stop_open_door",
											"" + strStop);
								}
								if (houseInfo != null) {
									system.putStringValue("village_id",
											"" + houseInfo.villageId);
									system.putStringValue("village_name",
											houseInfo.villageName);
									system.putStringValue("room_id",
											"" + houseInfo.roomId);
									system.putStringValue("room_name",
											houseInfo.roomName);
									system.putStringValue("build_id",
											"" + houseInfo.buildId);
									system.putStringValue("build_name",
											houseInfo.buildName);
									system.putStringValue("unit_id",
											"" + houseInfo.unitId);
									system.putStringValue("unit_name",
											"" + houseInfo.unitName);
									system.putStringValue("city",
											"" + houseInfo.cityName);
								}
								// The broadcast goes out, and the screen finishes, only after the
								// preferences are written, so receivers of "change" can read the
								// new house from them.
								Intent intent = new Intent();
								intent.setAction("change");
								intent.putExtra("village", "" + strVillage);
								intent.putExtra("city",
										"" + houseInfo.cityName);
								sendBroadcast(intent);
								finish();
							} else {
								MyToast.toast(MyHouseActivity.this,
										"房屋切换出错，请重试！");
							}
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON gives the same retry toast as a failed
						// switch.
						e.printStackTrace();
						MyToast.toast(MyHouseActivity.this,
								"房屋切换出错，请重试！");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_house);
		system = new SharedPreferencesHelper(MyHouseActivity.this, "system");
		uid = system.getStringValue("uid");
		backBtn = (Button) findViewById(R.id.backButton);
		addBtn = (Button) findViewById(R.id.topButton);
		addHouseBtn = (Button) findViewById(R.id.addHouseButton);
		topTitle = (TextView) findViewById(R.id.topTitle);
		tipText = (TextView) findViewById(R.id.tipText);
		mListView = (XListView) findViewById(R.id.xListView);
		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
		tipLayout = (LinearLayout) findViewById(R.id.tipLayout);

		topTitle.setText("房屋管理");
		addHouseBtn.setText("添加房屋");
		tipText.setText("^_^ 您当前还未添加房屋！");

		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		addHouseBtn.setOnClickListener(this);
		// IntentFilter类用于存放一个IntentReceiver所要响应的一系列的Intent数据
		IntentFilter filter = new IntentFilter();
		filter.addAction("addHouse");
		// Only senders holding Constant.BROADCAST_PERMISSION can deliver "addHouse" here;
		// onDestroy unregisters the receiver.
		registerReceiver(AddHouseReceiver, filter, Constant.BROADCAST_PERMISSION, null);

		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(this);
		getMyRooms();
	}

	private void parseResult(String result) {
		progressbarLayout.setVisibility(View.GONE);

		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			// Replaces the list object rather than filling it, so the adapter below and the
			// receiver both work on the parsed list.
			list = parse.parseHouseResult(result);
		}

		// An empty result keeps the list without an adapter and shows the tip instead.
		if (!list.isEmpty()) {
			adapter = new MyHouseAdapter(MyHouseActivity.this, list);
			mListView.setAdapter(adapter);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Title: getMyRooms
	 * @Description: 获取房屋列表
	 */
	private void getMyRooms() {

		RequestParams params = new RequestParams();
		params.add("uid", "" + uid);

		RequestData request = new RequestData(MyHouseActivity.this, params,
				handler, "http://door.example:81/menjin.php/fwapi/mylist", 0);
		request.getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(AddHouseReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		// The top button and the add-house button both open SelectCityAreaActivity to add a house.
		case R.id.topButton:
			Intent intent = new Intent(MyHouseActivity.this,
					SelectCityAreaActivity.class);
			startActivity(intent);
			break;
		case R.id.addHouseButton:
			Intent intent2 = new Intent(MyHouseActivity.this,
					SelectCityAreaActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The house comes from the tag on the row's "villiage" child view, not from list by
		// position.
		View villiage = view.findViewById(R.id.villiage);

		houseInfo = (HouseInfo) villiage.getTag();
		String status = houseInfo.roomStatus;

		// Only houses whose roomStatus is "1" (certified) can be switched to; others get a toast.
		if ("1".equals(status)) {
			strVillage = houseInfo.villageName;
			changeRoom("" + houseInfo.roomId);
		} else {
			MyToast.toast(this, "通过认证的房屋才能切换");
		}
	}

	/**
	 * @Title: changeRoom
	 * @Description: 切换房屋
	 */
	private void changeRoom(String fwid) {
		// The loading dialog is handed to RequestData together with the handler.
		LoadingDialog ld = new LoadingDialog(this);
		Dialog progressDialog = ld.AlertLoadingDialog("正在切换房屋中...");

		RequestParams params = new RequestParams();
		params.add("uid", "" + uid);
		params.add("fwid", "" + fwid);

		RequestData request = new RequestData(MyHouseActivity.this, params,
				progressDialog, handler, "http://door.example:81/menjin.php/fwapi/qhfw", 1);
		request.getData();
	}

	// 添加房屋广播
	protected BroadcastReceiver AddHouseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("addHouse")) {
				HouseInfo info = (HouseInfo) intent
						.getSerializableExtra("houseInfo");

				// A non-empty list means parseResult has already built the adapter, so the new
				// house is appended and refreshed; otherwise the tip is hidden and an adapter is
				// created around the list.
				if (list.size() > 0) {
					list.add(info);
					adapter.notifyDataSetChanged();
				} else {
					tipLayout.setVisibility(View.GONE);
					list.add(info);

					adapter = new MyHouseAdapter(MyHouseActivity.this, list);
					mListView.setAdapter(adapter);
				}
			}
		}
	};
}
