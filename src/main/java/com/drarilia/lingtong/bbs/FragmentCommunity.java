/*
 * Shows a paged list of forum threads for the forum id stored under "bbs_village_id" in the
 * "system" preferences, and loads the first page only once the view exists and the tab is visible.
 * Requests are built with RequestData, and the handler dispatches on msg.what: 0 replaces the
 * list, 1 appends a page, 2 puts newer threads on top, and 3 opens a thread by index. A pull to
 * refresh fetches only newer threads when the list has items, and otherwise reloads page one. A
 * receiver registered in onActivityCreated and unregistered in onDestroy updates posts, reply
 * counts and view counts from broadcasts.
 */
package com.drarilia.lingtong.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.ThemeAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentCommunity extends Fragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private XListView mListView;
	private View view;
	private TextView tip;
	private Button addBtn;
	private LinearLayout progressbarLayout;
	private Context context;
	/**
	 * Key under which the selected ThemeInfo is serialized into the detail screen's intent.
	 */
	public final String THEME_INFO = "themeinfo";
	private List<ThemeInfo> list = new ArrayList<ThemeInfo>();
	private ThemeAdapter mAdapter;
	/**
	 * page counts from 1; countPage is reset to 1 on every refresh and raised only when the first
	 * parsed item reports more than one page.
	 */
	private int page = 1;
	private int countPage = 0;//总页数
	/**
	 * Both flags must be true before lazyLoad fetches, because they are set by different callbacks
	 * whose order varies.
	 */
	private boolean isUIVisible;// 当前UI是否可见
	private boolean isViewCreated;// 当前View是否已创建
	private SharedPreferencesHelper system;//系统配置
	private String bbsFid = null;
	/**
	 * Blocks overlapping pull-refresh requests until a result is parsed.
	 */
	private boolean isRefresh = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_community, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isViewCreated = true;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isUIVisible = true;
			lazyLoad();
		} else {
			isUIVisible = false;
		}
	}
	
	/**
	 * Called from both setUserVisibleHint and onActivityCreated, so whichever runs second does the
	 * fetch. Clearing both flags stops a later visibility change from reloading unless
	 * onViewCreated runs again.
	 */
	private void lazyLoad() {
		if (isViewCreated && isUIVisible) {
			getData(0);
			// 数据加载完毕,恢复标记,防止重复加载
			isViewCreated = false;
			isUIVisible = false;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		context = getActivity();
		system = new SharedPreferencesHelper(getActivity(), "system");
		mListView = (XListView) view.findViewById(R.id.xListView);
		// The adapter outlives the view, so a recreated list view gets the existing data back.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		progressbarLayout = (LinearLayout) view.findViewById(R.id.progressbarLayout);
		addBtn = (Button)view.findViewById(R.id.addBtn);
		tip = (TextView) view.findViewById(R.id.tip);
		tip.setText("没有论坛信息，点击添加吧!");
		
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("network");
		intentFilter.addAction("postMessage");
		intentFilter.addAction("communityViews");
		intentFilter.addAction("communityComment");
		intentFilter.addAction("refreshMessage");
		// Only senders holding Constant.BROADCAST_PERMISSION reach the receiver, and the same
		// context is used to unregister it in onDestroy.
		context.registerReceiver(NetworkStatus, intentFilter, Constant.BROADCAST_PERMISSION, null);
		
		// This may be null if nothing is stored yet; onResume reads it again while it stays null.
		bbsFid = system.getStringValue("bbs_village_id");
		
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		tip.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		lazyLoad();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(bbsFid == null){
			bbsFid = system.getStringValue("bbs_village_id");
		}
	}
	/**
	 * Puts newer threads ahead of the current ones, for example [C,B] plus new [E,D] gives
	 * [E,D,C,B]. It never changes tip, page or countPage, and an empty result leaves the list as
	 * it is but still stops the indicators.
	 */
	private void parseNewResult(String result) {
		isRefresh = false;
		onLoad();
		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			List<ThemeInfo> tempList = new ArrayList<ThemeInfo>();
			tempList = parse.parseNewCommunityResult(result);
			if(!tempList.isEmpty() && tempList.size() > 0){
				if(!list.isEmpty() && list.size() > 0){
					List<ThemeInfo> tempList2 = new ArrayList<ThemeInfo>();
					tempList2.addAll(list);
					list.clear();
					list.addAll(tempList);
					list.addAll(tempList2);
				}else{
					list.addAll(tempList);
				}
				if (mAdapter == null) {
					mAdapter = new ThemeAdapter(handler, context, list);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setNoticeList(list);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 解析返回消息
	 * @param result 消息
	 * @param tag 类型  0:刷新 1:加载更多
	 */
	private void parseResult(String result, int tag){
		// Handles both first-page and next-page results; when result is null or empty the list is
		// kept, and the load-more state and adapter are still updated.
		progressbarLayout.setVisibility(View.GONE);
		isRefresh = false;
		if (result != null && !result.equals("")) {
			//清除缓存
			if(tag == 0 && !list.isEmpty()){
				list.clear();
			}
			ParseData parse = new ParseData();
			list.addAll(parse.parseCommunityResult(result));
			//刷新
			if (!list.isEmpty()) {
				if (list.size() > 0) {
					tip.setVisibility(View.GONE);
					// Only the first item carries the page total. For example, countPage 3 at page
					// 1 enables load-more, and reaching page 3 disables it.
					if(1 < list.get(0).countPage){
						countPage = list.get(0).countPage;
					}
				}else{
					if(tag == 0){
						tip.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if(tag == 0){
					tip.setVisibility(View.VISIBLE);
				}
			}
		}
		if(page >= countPage){//不允许加载更多
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);//允许加载更多
		}

		onLoad();//停止刷新
		// The adapter is created on the first result even when it is empty, so the list always
		// gets one.
		if (mAdapter == null) {
			mAdapter = new ThemeAdapter(handler, context, list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();//刷新列表
		}
	}
	
	/**
	 * Asks for threads newer than the dateline of the top item, or "0" when the list is empty; the
	 * reply arrives as message 2.
	 */
	private void getNewData(){
		RequestParams rp = new RequestParams();
		rp.add("fid", bbsFid);
		String time = "0";
		if(!list.isEmpty() && list.size() > 0){
			time = list.get(0).dateline;
		}
		rp.add("time", time);
		RequestData request = new RequestData(context, rp, handler,
				"http://bbs.example:81/api/menjin/forum_forumdisplaynew.php", 2);
		request.getData();
	}
	
	/**
	 * 获取数据
	 * @param tag 类型  0:刷新 1:加载更多
	 */
	private void getData(int tag){
		// A refresh restarts at page 1, and countPage stays 1 until a result says otherwise.
		if(tag == 0){//刷新
			page = 1;
			countPage = 1;
		}
		RequestParams rp = new RequestParams();
		rp.add("fid", bbsFid);
		rp.add("page", "" + page);
		RequestData request;
		// Both branches use the same URL; only the message code differs, so parseResult knows
		// whether to replace or append.
		if(tag > 0){//加载更多
			request = new RequestData(context, rp, handler,
					"http://bbs.example:81/api/menjin/forum_forumdisplay.php", 1);
		}else{//刷新
			request = new RequestData(context, rp, handler,
					"http://bbs.example:81/api/menjin/forum_forumdisplay.php", 0);
		}
		request.getData();
	}
	
	@Override
	public void onDestroy() {
		context.unregisterReceiver(NetworkStatus);
		super.onDestroy();
	}
	
    /**
     * Created on the thread that constructs the fragment, so the parse methods touch views on that
     * thread's looper.
     */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			int tag = msg.what;
			switch (tag) {
			case 0://刷新
				result = (String) msg.obj;
				parseResult(result, tag);
				break;
			case 1://加载更多
				result = (String) msg.obj;
				parseResult(result, tag);
				break;
			case 2://新数据
				result = (String) msg.obj;
				parseNewResult(result);
				break;
			case 3:
				// arg1 is an index into list, as used by jumpDetail.
				int item = msg.arg1;
				jumpDetail(item);
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Takes the ThemeInfo stored as the tag of the row's subject view instead of indexing list
		// by position.
		ThemeInfo mItem = (ThemeInfo) view.findViewById(R.id.subject).getTag();
		Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(THEME_INFO, mItem);
        intent.putExtras(mBundle);
        // The detail screen receives tag 1 here and in jumpDetail.
        intent.putExtra("tag", 1);
		intent.setClass(getActivity(), DetailMessageActivity.class);
		startActivity(intent);
	}
	
	private void jumpDetail(int position){
		Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        ThemeInfo mItem = list.get(position);
        mBundle.putSerializable(THEME_INFO, mItem);
        intent.putExtras(mBundle);
        intent.putExtra("tag", 1);
		intent.setClass(getActivity(), DetailMessageActivity.class);
		startActivity(intent);
	}
	
	 private void onLoad() {
		 mListView.stopRefresh();
		 mListView.stopLoadMore();
	 }
	
	@Override
	public void onRefresh() {
		// The check runs after the two-second delay, so pulls made while a request is pending do
		// nothing until a result clears isRefresh.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isRefresh){
					isRefresh = true;
					if(!list.isEmpty() && list.size() > 0){
						getNewData();
					}else{
						getData(0);	
					}
				}
			}
		}, 2000);//延迟两秒执行
	}
	
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Going past countPage only turns load-more off, with no request made.
				if(page < countPage){
					page = page + 1;
					getData(1);
				}else{
					mListView.setPullLoadEnable(false);
				}
			}
		}, 2000);//延迟两秒执行
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.addBtn://发表新帖
			intent = new Intent(context,PostMessageActivity.class);
			intent.putExtra("tag", 2);
			startActivity(intent);
			break;
        case R.id.tip://发表新帖
            intent = new Intent(context,PostMessageActivity.class);
            intent.putExtra("tag", 2);
            startActivity(intent);
            break;
		}
	}
	
  protected BroadcastReceiver NetworkStatus = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A post whose tid matches the current top item is ignored. Any other post goes to the
			// top, or is appended when no adapter exists yet.
			if(action.equals("postMessage")){//新帖
				ThemeInfo item = (ThemeInfo)intent.getSerializableExtra("themeInfo");
				tip.setVisibility(View.GONE);
				if (mAdapter == null) {
					list.add(item);
					mAdapter = new ThemeAdapter(handler, context, list);
					mListView.setAdapter(mAdapter);
				} else {
					boolean isNew = true;
					if(!list.isEmpty() && list.size() > 0){
						int tid = list.get(0).tid;
						if(tid == item.tid){
							isNew = false;
						}
					}
					if(isNew){
						list.add(0, item);
						mAdapter.setNoticeList(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals("communityComment")){//评论数
				String tid = intent.getStringExtra("tid");
				if(tid != null && !tid.equals("")){
					String sumView = intent.getStringExtra("replies");
					for(int i=0;i<list.size();i++){
						if(tid.equals(""+list.get(i).tid)){
							if(sumView != null && !sumView.equals("")){
								// Reply counts only ever grow here, while view counts below are
								// overwritten. Integer.parseInt throws NumberFormatException on
								// non-numeric text.
								int sum = Integer.parseInt(sumView);
								if(list.get(i).replies < sum){
									list.get(i).replies = sum;
									mAdapter.notifyDataSetChanged();
								}
							}
							// Stops at the first item with a matching tid.
							break;
						}
					}
				}
			}else if(action.equals("communityViews")){//浏览数
				String tid = intent.getStringExtra("tid");
				if(tid != null && !tid.equals("")){
					String sumView = intent.getStringExtra("views");
					for(int i=0;i<list.size();i++){
						if(tid.equals(""+list.get(i).tid)){
							if(sumView != null && !sumView.equals("")){
								list.get(i).views = Integer.parseInt(sumView);
								mAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}else if(action.equals("refreshMessage")){//刷新新消息
				// This path skips the isRefresh check that onRefresh uses.
				getNewData();
			}
		}
	};
}
