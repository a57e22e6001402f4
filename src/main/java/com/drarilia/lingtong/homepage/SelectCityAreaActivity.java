/*
 * Collects a house address in three steps (city, village, then building, unit and room) by opening
 * picker screens and taking their picks back as broadcasts. Taps on the three rows start
 * SearchCityAreaActivity or SelectRoomActivity, and each tap is refused until the earlier steps
 * are filled. SelectHouseReceiver merges every returned HouseInfo into the shared houseInfo and
 * rewrites that row's text. The confirm button hands the assembled record to AddHouseActivity. The
 * receiver registered in onCreate stays live until onDestroy, so picks made on screens above this
 * one still reach it.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.model.HouseInfo;
import com.drarilia.lingtong.toast.MyToast;

public class SelectCityAreaActivity extends Activity implements View.OnClickListener {
	private Context context;
	private Button backBtn;
	private Button sureBtn;
	private TextView title;
	private TextView cityContent;
	private TextView areaContent;
	private TextView buildContent;
	private RelativeLayout cityLayout;
	private RelativeLayout areaLayout;
	private RelativeLayout buildLayout;
	/**
	 * Single record of the user's choices: only the receiver writes it, and onClick reads it to
	 * gate each step and to build the confirm intent.
	 */
	private HouseInfo houseInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city_area);
		context=this;
		// A new record per screen instance, so picks from an earlier visit never carry over.
		houseInfo = new HouseInfo();
		backBtn=(Button)findViewById(R.id.backButton);
		sureBtn = (Button)findViewById(R.id.sureButton);
		title=(TextView)findViewById(R.id.topTitle);
		TextView cityTitle = (TextView)findViewById(R.id.cityTitle);
		cityContent = (TextView)findViewById(R.id.cityContent);
		TextView areaTitle = (TextView)findViewById(R.id.areaTitle);
		areaContent = (TextView)findViewById(R.id.areaContent);
		TextView buildTitle = (TextView)findViewById(R.id.buildTitle);
		buildContent = (TextView)findViewById(R.id.buildContent);
		cityLayout = (RelativeLayout)findViewById(R.id.cityLayout);
		areaLayout = (RelativeLayout)findViewById(R.id.areaLayout);
		buildLayout = (RelativeLayout)findViewById(R.id.buildLayout);
		
		cityTitle.setText("城市");
		areaTitle.setText("小区");
		buildTitle.setText("楼栋房号");
		cityContent.setText("请选择城市");
		areaContent.setText("请选择小区");
		buildContent.setText("请选择楼栋房号");
		title.setText("添加房屋");		
		sureBtn.setText("确定");
		backBtn.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		buildLayout.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		// All four actions go to the same receiver, which tells them apart by action string.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("addHouse");
		intentFilter.addAction("selectCity");
		intentFilter.addAction("selectArea");
		intentFilter.addAction("selectRoom");
		
		// From API 33 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app, such as the one
		// SelectRoomActivity sends; below API 33 the app's own broadcast permission does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(SelectHouseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(SelectHouseReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
		}

	}
	
    /**
     * Each select action copies its own fields into houseInfo; a different city or village clears
     * the choices made below it. "addHouse" closes this screen.
     */
    protected BroadcastReceiver SelectHouseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter only admits the four listed actions, so action is never null here.
			if (action.equals("addHouse")){
				finish();
			} else if (action.equals("selectCity")){
				HouseInfo house = (HouseInfo) intent.getSerializableExtra("houseInfo");
				// Re-picking the same city keeps the lower choices. A different id clears village
				// and room names and restores their prompts, so the village and building rows are
				// refused again until a village is picked for the new city.
				if (house.cityId != houseInfo.cityId){
					houseInfo.villageName = null;
					houseInfo.buildName = null;
					houseInfo.unitName = null;
					houseInfo.roomName = null;
					areaContent.setText("请选择小区");
					buildContent.setText("请选择楼栋房号");
				}
				houseInfo.cityId = house.cityId;
				houseInfo.cityName = house.cityName;
				cityContent.setText(""+houseInfo.cityName);
			} else if (action.equals("selectArea")) {
				HouseInfo house = (HouseInfo) intent.getSerializableExtra("houseInfo");
				// Same rule one level down: a different village clears only the building, unit and
				// room choices.
				if (house.villageId != houseInfo.villageId){
					houseInfo.buildName = null;
					houseInfo.unitName = null;
					houseInfo.roomName = null;
					buildContent.setText("请选择楼栋房号");
				}
				houseInfo.villageName = house.villageName;
				houseInfo.villageId = house.villageId;
				areaContent.setText(""+houseInfo.villageName);
			} else if (action.equals("selectRoom")){
				HouseInfo house = (HouseInfo) intent.getSerializableExtra("houseInfo");
				// All six fields are copied with no comparison, so a room picked directly under a
				// building also replaces any earlier unit with whatever the new record holds.
				houseInfo.buildId = house.buildId;
				houseInfo.buildName = house.buildName;
				houseInfo.unitId = house.unitId;
				houseInfo.unitName = house.unitName;
				houseInfo.roomId = house.roomId;
				houseInfo.roomName = house.roomName;
				// Joins the non-empty parts with no separator: building "B3", no unit and room
				// "101" display as "B3101".
				StringBuffer sb = new StringBuffer();
				if ( null!=houseInfo.buildName && !houseInfo.buildName.equals("")){
					sb.append(houseInfo.buildName);
				}
				if (null !=houseInfo.unitName && !houseInfo.unitName.equals("")){
					sb.append(houseInfo.unitName);
				}
				if ( null!=houseInfo.roomName && !houseInfo.roomName.equals("")){
					sb.append(houseInfo.roomName);
				}
				buildContent.setText(""+sb.toString());
			}
		}
	};
	
	   @Override
		protected void onDestroy() {
			super.onDestroy();
			// Pairs with the registration in onCreate; until then the receiver keeps working while
			// this screen sits under a picker.
			unregisterReceiver(SelectHouseReceiver);
		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.backButton:
				finish();
				break;
			case R.id.cityLayout:
				Intent cityIntent = new Intent(this,SearchCityAreaActivity.class);
				// The picker is told which list to show through the "flag" extra; "2" also carries
				// the chosen city id.
				cityIntent.putExtra("flag", "1");
				startActivity(cityIntent);
				break;
			case R.id.areaLayout:
				// A village list needs a city, so this checks the stored city name.
				if (null !=houseInfo.cityName && !houseInfo.cityName.equals("")){
					Intent areaIntent = new Intent(this,SearchCityAreaActivity.class);
					areaIntent.putExtra("flag", "2");
					areaIntent.putExtra("cityId", "" + houseInfo.cityId);
					startActivity(areaIntent);
				} else {
					MyToast.toast(context, "请先选择城市");
				}
				break;
			case R.id.buildLayout:
				if (null != houseInfo.cityName && !houseInfo.cityName.equals("") &&
						null != houseInfo.villageName && !houseInfo.villageName.equals("")){
					Intent buildIntent = new Intent(this,SelectRoomActivity.class);
					// The key is spelled "villiageId" because SelectRoomActivity reads it under
					// that exact key.
					buildIntent.putExtra("villiageId", ""+houseInfo.villageId);
					buildIntent.putExtra("cityId", ""+houseInfo.cityId);
					startActivity(buildIntent);
				} else {
					MyToast.toast(context, "请先选择城市或小区");
				}
				break;
			case R.id.sureButton:
				// unitName is not required, since SelectRoomActivity can return a room that sits
				// directly under a building.
				if (null != houseInfo.cityName && !houseInfo.cityName.equals("") &&
						null != houseInfo.villageName && !houseInfo.villageName.equals("")
						&& null != houseInfo.buildName && !houseInfo.buildName.equals("") &&
						null != houseInfo.roomName && !houseInfo.roomName.equals("")
				){
					Intent intent = new Intent();
		    		Bundle bundle=new Bundle();
		    		bundle.putSerializable("houseInfo", houseInfo);
		    		intent.putExtras(bundle);
					intent.setClass(this, AddHouseActivity.class);
					startActivity(intent);
				} else {
					MyToast.toast(context, "请先选择房屋信息");
				}
				break;
			default:
				break;
		}
	}

}
