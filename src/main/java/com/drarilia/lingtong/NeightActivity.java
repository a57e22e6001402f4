/*
 * Lists the user's neighbours in a paged load-more list and opens a private RongIM chat with the
 * tapped neighbour. Adding the header view starts the first load, and the header's search row
 * opens SearchNeightActivity. Each request passes its action (0 to replace, 1 to load more) as the
 * RequestData code, so the reply reaches the handler with msg.what equal to that action. page and
 * countPage decide whether loading more stays enabled.
 */
package com.drarilia.lingtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.adapter.NeighborAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class NeightActivity extends Activity implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * page is the last page requested, starting at 1; countPage comes from the first parsed item
	 * and stays 0 until a response parses.
	 */
	private int page = 1, countPage = 0;
	private Button backBtn; // 返回按钮
	private Context context;
	private XListView listView; //自定义下拉刷新列表
	private NeighborAdapter adapter;
	private TextView tipText; // 提示语
	private LinearLayout progressbarLayout;
	private SharedPreferencesHelper system;
	private RelativeLayout searchLayout;
	private String strUid = "";
    // 列表内容
    private List<FriendsInfo> neighborList = new ArrayList<FriendsInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_neight);
		backBtn = (Button) findViewById(R.id.backButton);
		TextView tv = (TextView) findViewById(R.id.topTitle);
		tv.setText("邻居");
		backBtn.setOnClickListener(this);
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
		tipText = (TextView) findViewById(R.id.tipText);
		listView = (XListView) findViewById(R.id.xListView);
		tipText.setText("^_^ 暂无数据");
		strUid = system.getStringValue("uid");
		// Pull-to-refresh is off, so only load-more gestures reach the listener after the first
		// load.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this); //item 点击事件
		addHeadView();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		}
	}

	private void addHeadView() {
		View headerView = getLayoutInflater().inflate(R.layout.top_neighbor, null);
		searchLayout = (RelativeLayout) headerView.findViewById(R.id.searchLayout);
		listView.addHeaderView(headerView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// 点击事件初始化
		searchLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// 搜索我的邻居页面
				Intent intent=new Intent(NeightActivity.this,SearchNeightActivity.class);
				startActivity(intent);
			}
		} );
		// The first load runs only after the header is attached, with action 0, which replaces the
		// list.
		getNeighborList(0);
	}
	// 获取邻居列表
	private void getNeighborList(int action) {
		// Stops any running refresh or load-more indicator; onLoad runs again when the reply is
		// parsed.
		onLoad();
		RequestParams params=new RequestParams();
	    params.add("page", "" + page);
	    params.add("uid", "" + strUid);
	    if (action>0)
	    	new RequestData(context, params, handler, "http://community.service.example:81/api/menjin/neighbor.php", action).getData();
	    else 
	    	new RequestData(context, params, handler, "http://community.service.example:81/api/menjin/neighbor.php", action).getData();
	}
	
	 // 处理数据路响应结果
	private void parseNeighborListResult(String result, int action) {
		progressbarLayout.setVisibility(View.GONE);
		onLoad();
		// 加载更多
		if (action > 0) {
			if (result != null && !result.equals("")) {
				ParseData parse = new ParseData();
				// Load-more appends the parsed items, and countPage is then read from the first
				// item of the combined list.
				neighborList.addAll(parse.parseResult(result, 3));
			    if (neighborList.isEmpty()==false && neighborList.size() > 0)
			    	countPage = neighborList.get(0).countPage;
			}
		} else {
			if (result != null && !result.equals("")) {
				if (neighborList.isEmpty()==false) neighborList.clear();
				ParseData parse = new ParseData();
				// A fresh load replaces the list with the one ParseData returns; a null or empty
				// reply keeps the old list.
				neighborList = parse.parseResult(result, 3);
			    if (neighborList.isEmpty()==false && neighborList.size() > 0)
			    	countPage = neighborList.get(0).countPage;
			}
		}
		// With page 1 and countPage 3 loading stays enabled; once page reaches 3 it is switched
		// off. Before any parse, countPage is 0, so loading is off.
		if (page >= countPage)
			listView.setPullLoadEnable(false);
		else listView.setPullLoadEnable(true);
		
		// The adapter is created once; later loads hand it the list again because a fresh load
		// swaps in a new list object.
		if (adapter == null) {
			adapter = new NeighborAdapter(context, neighborList, 1); // 1 邻居风格
			listView.setAdapter(adapter);
		} else {
			adapter.setNoticeList(neighborList);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		View nameView = view.findViewById(R.id.nickName);
		// 列表头、尾没有邻居信息
		if (nameView == null || !(nameView.getTag() instanceof FriendsInfo))
			return;
		// The FriendsInfo is read from the nickName view's tag rather than by position, which the
		// header row would shift.
		FriendsInfo fInfo = (FriendsInfo) nameView.getTag();
		String targetId = fInfo.uid;
		String nickName = fInfo.nickName;
		// 调起单聊页面  融云SDK 参数（上下文，会话类型，用户ID，用户昵称）
		RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, targetId, nickName);
	}

	private void onLoad() { //刷新控件
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void onRefresh() { // 下拉刷新
		// After two seconds the list reloads only if it is still empty.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (neighborList.isEmpty())
					getNeighborList(0);
			}
		}, 2000);
	}

	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			public void run() {
			    // page advances only while it is below countPage; for example, page 2 of 3 becomes
			    // 3 and requests action 1. Otherwise load-more is switched off.
			    if (page < countPage) {
			    	page = page + 1;
					getNeighborList(1);
			    } else listView.setPullLoadEnable(false);
			}
		}, 2000); // 2000毫秒之后执行run方法
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what is passed on as the action, so parseNeighborListResult appends for 1 and
			// replaces for 0; other codes are ignored.
			int action = msg.what;
			switch (msg.what) {
			case 0: //刷新
				String result = (String) msg.obj;
				parseNeighborListResult(result, action);
				break;
			case 1: // 加载更多
				String result2 = (String) msg.obj;
				parseNeighborListResult(result2, action);
				break;
			}
		}
	};

}
