/*
 * Shows a user's door-open records in a paged pull-to-load list, with a popup that filters them by
 * open type and date range. onCreate loads the first page, and each load-more loads the next one;
 * the list is fetched through getRecord, or through getSelectRecord once a filter has been
 * applied. RequestData posts each response to handler, which hands it to the matching parse
 * method. The parse methods append to the shared list and refresh the adapter. A registered
 * broadcast receiver writes dates picked in SelectDateActivity back into the popup's date fields.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.RecordAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.RecordInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.CheckNetwork;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OpenRecordActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener{
	
	private Button backBtn, selectBtn;
	private TextView title, tipText;
	private LinearLayout progressbarLayout;
	private TextView startTime,endTime;	
	private XListView listView;
	private Context context;
	private SharedPreferencesHelper system;
	private List<RecordInfo> list = new ArrayList<RecordInfo>();
	private RecordAdapter adapter = null;
	/**
	 * page is the last page requested; countPage is the total page count taken from the newest
	 * parsed result and bounds further load-more requests.
	 */
	private int page = 1, countPage = 1;
	/**
	 * strType is the open-type filter, empty until an option is tapped and emptied again by reset;
	 * the date strings are sent as starttime and endtime.
	 */
	private String strUid, strType = "", strStartTime = "", strEndTime = "";
	private RelativeLayout titleLayout;
	/**
	 * bselect picks which request onLoadMore sends: getRecord when false, getSelectRecord when
	 * true.
	 */
	private boolean bselect = false;
	private LinearLayout tipLayout;
	
	/**
	 * Takes a picked date under action "startTime" or "endTime", the same strings passed as the
	 * flag extra when SelectDateActivity is opened, and builds a year-month-day string from the
	 * three extras.
	 */
	private BroadcastReceiver DateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			String strYear = intent.getStringExtra("year");
			String strMonth = intent.getStringExtra("month");
			String strDay = intent.getStringExtra("day");
			
			// startTime and endTime are the popup's views, assigned each time
			// popSelectRecordWindow builds it.
			if(action.equals("startTime")){
				strStartTime = strYear + "-" + strMonth + "-" + strDay;
				startTime.setText(strStartTime);
			}else if(action.equals("endTime")){
				strEndTime = strYear + "-" + strMonth + "-" + strDay;
				endTime.setText(strEndTime);
			} 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_record);
		
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		strUid = system.getStringValue("uid");
		backBtn = (Button) findViewById(R.id.backButton);
		selectBtn = (Button) findViewById(R.id.selectButton);
		title = (TextView) findViewById(R.id.topTitle);
		tipText = (TextView) findViewById(R.id.tipText);
		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
		listView = (XListView) findViewById(R.id.xListView);
		// Only pulling up to load more is used; onRefresh is empty.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		title.setText("开门记录");
		tipText.setText("暂时还没有开门记录");
		backBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		
		// The first unfiltered page (page 1) is requested straight away, before any filter exists.
		getRecord();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("startTime");
		intentFilter.addAction("endTime");
		// Only broadcasts from senders holding Constant.BROADCAST_PERMISSION reach the receiver;
		// it is unregistered in onDestroy to match this registration.
		registerReceiver(DateReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(DateReceiver);
	}
	
	private void getRecord(){
		RequestParams params = new RequestParams();
		// Values are prefixed with "" so a null uid or date is sent as the text "null" rather than
		// passed as a null reference.
		params.add("appuid", "" + strUid);
		params.add("p", "" + page);
		// The final argument 0 is the message code that handler routes to parseResult.
		new RequestData(context, params, handler, "http://door.example:81/menjin.php/kmtjapi/kmjl", 0).getData();
	}
	
	private void getSelectRecord(){
		RequestParams params = new RequestParams();
		params.add("appuid", "" + strUid);
		params.add("p", "" + page);
		params.add("type", "" + strType);
		params.add("starttime", "" + strStartTime);
		params.add("endtime", "" + strEndTime);
		// Same endpoint as getRecord, plus the filter fields; code 1 routes the response to
		// parseSelectResult.
		new RequestData(context, params, handler, "http://door.example:81/menjin.php/kmtjapi/kmjl", 1).getData();
	}
	
	/**
	 * Appends the parsed page to list rather than replacing it, so successive load-more pages
	 * build up in one list. A null or empty result adds nothing but still stops the loading footer
	 * and updates the UI.
	 */
	private void parseResult(String result){
		onLoad();
		progressbarLayout.setVisibility(View.GONE);
		if(result != null && !result.equals("")){
			ParseData parse = new ParseData();
			list.addAll(parse.parseRecordResult(result));
		}
		if(!list.isEmpty() && list.size() > 0){
			tipLayout.setVisibility(View.GONE);
			// The page total is read from the first record. For example, with countPage 3 and page
			// 1, load-more stays enabled; once page reaches 3 it is turned off.
			countPage = list.get(0).countPage;
		}else{
			tipLayout.setVisibility(View.VISIBLE);
		}
		if(page >= countPage){
			listView.setPullLoadEnable(false);
		}else{
			listView.setPullLoadEnable(true);
		}
		// The adapter is created once around list; later calls pass the same list back in and
		// notify it of the change.
		if(adapter == null){
			adapter = new RecordAdapter(context, list);
			listView.setAdapter(adapter);
		}else{
			adapter.setNoticeList(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Follows the same steps as parseResult for the filtered request. The caller must clear list
	 * and reset page before the first filtered call, or old records stay at the top.
	 */
	private void parseSelectResult(String result){
		onLoad();
		progressbarLayout.setVisibility(View.GONE);
		if(result != null && !result.equals("")){
			ParseData parse = new ParseData();
			list.addAll(parse.parseRecordResult(result));
		}
		if(!list.isEmpty() && list.size() > 0){
			tipLayout.setVisibility(View.GONE);
			countPage = list.get(0).countPage;
		}else{
			tipLayout.setVisibility(View.VISIBLE);
		}
		if(page >= countPage){
			listView.setPullLoadEnable(false);
		}else{
			listView.setPullLoadEnable(true);
		}
		if(adapter == null){
			adapter = new RecordAdapter(context, list);
			listView.setAdapter(adapter);
		}else{
			adapter.setNoticeList(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.selectButton:
			popSelectRecordWindow();
			break;
		}
	}
	
	/**
	 * Ends both the refresh and the load-more indicators of the XListView, whichever is running.
	 */
	private void onLoad(){
		listView.stopRefresh();
        listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {	
	}

	@Override
	public void onLoadMore() {
        // The request runs after a 2000 ms delay on handler, so it executes on the UI thread. page
        // is only incremented when the network check passes, so a failed check leaves the same
        // page to retry next time.
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
            	if(page < countPage){
            		if(CheckNetwork.checkNetwork(context)){
            			page ++;
                    	if(!bselect){
                    		getRecord();
                    	}else{
                    		getSelectRecord();
                    	}
            		}else{
            			onLoad();
            		}
            	}else{
            		listView.setPullLoadEnable(false);
            	}
            }
        }, 2000);
	}
	
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity. It
	 * dispatches on the code given to RequestData.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			//获取记录
			case 0:
				String result = (String) msg.obj;
				Log.e("测试","result=" + result);
				parseResult(result);
				break;
			//选中记录
			case 1:
				String result2 = (String) msg.obj;
				parseSelectResult(result2);
				break;
			}
		}
	};
	
	public void popSelectRecordWindow(){
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_select_record, null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		int width = ImgUtil.DipToPixels(context, 150);
		int height = titleLayout.getHeight();
		// The popup height y fills the screen below the status bar and the title bar, since it
		// drops down from titleLayout.
		int x = MainActivity.screenWidth - (width + ImgUtil.DipToPixels(context, 5));
		int y = getResources().getDisplayMetrics().heightPixels - (MainActivity.statusBarHeight + height);
		final PopupWindow pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, y, false);
		// The popup is focusable so that the back key reaches contentView's key listener.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		pop.showAsDropDown(titleLayout);
		pop.update();
		
		Button resetBtn = (Button) contentView.findViewById(R.id.resetBtn);
		Button sureBtn = (Button) contentView.findViewById(R.id.sureBtn);
		final TextView faceOpen = (TextView) contentView.findViewById(R.id.faceOpenText);
		final TextView phoneOpen = (TextView) contentView.findViewById(R.id.phoneOpenText);
		final TextView visiterOpen = (TextView) contentView.findViewById(R.id.visiterOpenText);
		final TextView cardOpen = (TextView) contentView.findViewById(R.id.cardOpenText);
		LinearLayout startLayout = (LinearLayout) contentView.findViewById(R.id.startLayout);
		LinearLayout endLayout = (LinearLayout) contentView.findViewById(R.id.endLayout);
		RelativeLayout hiddenLayout = (RelativeLayout) contentView.findViewById(R.id.hiddenLayout);
		startTime = (TextView) contentView.findViewById(R.id.startTime);
		endTime = (TextView) contentView.findViewById(R.id.endTime);
				
		// The default range runs from six days (6 × 86400 seconds) before now to now, in seconds
		// since the epoch. For example, opening it on the 10th gives the 4th to the 10th. This
		// overwrites any dates picked earlier each time the popup opens.
		Calendar c = Calendar.getInstance();
		Long time2 = c.getTimeInMillis() / 1000;
		Long time1= time2 - 86400 * 6;
		strStartTime = DateUtil.dateOnly("" + time1);
		strEndTime = DateUtil.dateOnly("" + time2);
		startTime.setText(""+ strStartTime);
		endTime.setText("" + strEndTime);
		
		resetBtn.setText("重置");
		sureBtn.setText("确定");
		
		// Highlights the option matching the current strType so a reopened popup shows the active
		// filter; with an empty strType none is highlighted.
		if(strType.equals("6")){
			faceOpen.setBackgroundResource(R.drawable.bg_select_type_pre);
			phoneOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			visiterOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			cardOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
		}else if(strType.equals("1")){
			faceOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			phoneOpen.setBackgroundResource(R.drawable.bg_select_type_pre);
			visiterOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			cardOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
		}else if(strType.equals("3")){
			faceOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			phoneOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			visiterOpen.setBackgroundResource(R.drawable.bg_select_type_pre);
			cardOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
		}else if(strType.equals("5")){
			faceOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			phoneOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			visiterOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			cardOpen.setBackgroundResource(R.drawable.bg_select_type_pre);
		}
		
		// Clears the type highlight and filter and drops back to unfiltered load-more. It
		// redisplays the current strStartTime and strEndTime, which the date receiver may have
		// changed. It sends no request.
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				phoneOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				visiterOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				cardOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				bselect = false;
				strType = "";
				startTime.setText(""+ strStartTime);
				endTime.setText("" + strEndTime);
			}
		});
		
		// Applying the filter restarts paging at page 1 and clears list, so the filtered results
		// replace what was shown instead of being appended to it.
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				pop.dismiss();
				page = 1;
				countPage = 1;
				bselect = true;
				if(!list.isEmpty() && list.size() > 0){
					list.clear();
				}
				getSelectRecord();
			}
		});
		
		// Each type option stores its own code in strType and highlights only itself; the choice
		// is sent only when the sure button is tapped.
		faceOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = "6";
				faceOpen.setBackgroundResource(R.drawable.bg_select_type_pre);
				phoneOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				visiterOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				cardOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			}
		});
		
		phoneOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = "1";
				faceOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				phoneOpen.setBackgroundResource(R.drawable.bg_select_type_pre);
				visiterOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				cardOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			}
		});
		
		visiterOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = "3";
				visiterOpen.setBackgroundResource(R.drawable.bg_select_type_pre);
				phoneOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				faceOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				cardOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			}
		});
		
		cardOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = "5";
				cardOpen.setBackgroundResource(R.drawable.bg_select_type_pre);
				phoneOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				visiterOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
				faceOpen.setBackgroundResource(R.drawable.bg_select_type_nor);
			}
		});
		
		// Opens the date picker with a flag that matches one of the receiver's actions, so the
		// picked date comes back into startTime.
		startLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectDateActivity.class);
				intent.putExtra("flag", "startTime");
				startActivity(intent);
			}
		});
		
		endLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectDateActivity.class);
				intent.putExtra("flag", "endTime");
				startActivity(intent);
			}
		});

		// Back closes only the popup and consumes the key, so the activity stays open.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 if (keyCode == KeyEvent.KEYCODE_BACK) {
					 pop.dismiss();
		             return true;
		         }
		         return false;
			}
		});
		
		// Tapping the hidden layout area closes the popup without applying the filter.
		hiddenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
}
