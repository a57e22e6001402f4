/*
 * Lists the posts the signed-in user has replied to, fetched page by page from the server, and
 * opens one when it is tapped. onViewCreated and setUserVisibleHint each set a flag, and
 * onActivityCreated calls lazyLoad once context, uid and views are ready. The first request
 * therefore waits until the view exists and the page is visible. getData sends each request with a
 * reply code (0 for a first page, 1 for more), and that code comes back through the handler into
 * parseResult, which updates list, page and isNext. Loading more is the only paging gesture,
 * because pull-to-refresh is switched off.
 */
package com.drarilia.lingtong.persion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.MyNoteAdapter;
import com.drarilia.lingtong.bbs.DetailMessageActivity;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentReply extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private View view;
	private Context context;
	private SharedPreferencesHelper system;


	private String strUid;
	private XListView mListView;
	private LinearLayout progressbarLayout;
	private MyNoteAdapter mAdapter;
	/**
	 * isNext is the last parsed item's countPage; any value above zero keeps load-more on.
	 */
	private int page=1,isNext=0;
	private TextView tip;
	private List<ThemeInfo> list = new ArrayList<ThemeInfo>();
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_note, null);
		return view;
	}

	 @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        // This only marks the view as ready; the load itself waits for onActivityCreated,
	        // which sets the fields that getData and parseResult need.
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

	    private boolean isViewCreated;
	    private boolean isUIVisible;
	    /**
	     * Both flags are cleared after the first load, so the first page is requested only once per view.
	     */
	    private void lazyLoad() {
	        if(isViewCreated && isUIVisible) {
	            getData(0);
	            //恢复标记,防止重复加载
	            isViewCreated = false;
	            isUIVisible = false;
	        }
	    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		system=new SharedPreferencesHelper(context, "system");
		strUid=system.getStringValue("uid");
				
		//查找ID
		tip=(TextView)view.findViewById(R.id.tip);
		mListView=(XListView)view.findViewById(R.id.xListView);
		progressbarLayout=(LinearLayout)view.findViewById(R.id.progressbarLayout);
		tip.setText("您还没有回复过的帖子!");
		//设置ListView属性
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// The later false call wins, so pull-to-refresh stays off; onRefresh is empty anyway.
		mListView.setPullRefreshEnable(false);
		// An adapter kept from an earlier view is reattached so that the old rows show at once,
		// before the new request returns.
		if(mAdapter != null){
			mListView.setAdapter(mAdapter);
		}
		//初始化完成后再加载数据
		lazyLoad();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * @category 显示数据
	 */
	private void parseResult(String data,int isRefresh){
		progressbarLayout.setVisibility(View.GONE);
		int oldSize=list.size();
		if (data != null&&!data.equals("")) {
			ParseData parse=new ParseData();
			List<ThemeInfo> listbbs=parse.parseMyNoteResult(data);
			// A first-page reply replaces the rows, and a load-more reply is appended after them.
			if(isRefresh==0){
				list.clear();
			}
			list.addAll(listbbs);
			if(!list.isEmpty()){
				if(list.size()>0){
					// countPage on the last item holds the newest page's isnext flag.
					isNext=list.get(list.size()-1).countPage;
				}
			}else{
				if(isRefresh==0){
					tip.setVisibility(View.VISIBLE);
				}
			}
		}
		// A load-more reply that adds nothing rolls page back, so after an empty page 2 the next
		// pull asks for page 2 again.
		if(isRefresh>0&&list.size()==oldSize){
			page--;
		}
		if(isNext>0){
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
		}
		// Only load-more replies stop the footer spinner.
		if(isRefresh>0){
			onLoad();
		}
		if(mAdapter == null){
			mAdapter=new MyNoteAdapter(handler,1,context,list);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * @category 从网络获取数据
	 */
	private void getData(int isRefresh){
		// A first-page request resets page to 1; its results replace the list.
		if(isRefresh==0){
			page=1;
		}
		RequestParams params = new RequestParams();
		params.add("uid",strUid);
		params.add("type","reply");
		params.add("page","" + page);
		
		RequestData request=null;
		// Both branches use the same address; only the reply code differs, and it decides through
		// handler case 0 or 1 whether parseResult replaces the rows or appends to them.
		if(isRefresh>0){
			request=new RequestData(context, params, handler, "http://forum.example:81/api/menjin/mythread.php",1);
		}else{
			request=new RequestData(context, params, handler, "http://forum.example:81/api/menjin/mythread.php",0);
		}
		request.getData();
	}
	
	/**
	 * @category 拉取网络数据Handler
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://返回网络数据
				String strResult = (String) msg.obj;
				parseResult(strResult,0);
				break;
			case 1://返回网络数据
				String strResultRefresh = (String) msg.obj;
				parseResult(strResultRefresh,1);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		 // The clicked row's subject view carries its ThemeInfo as its tag, which is passed on as
		 // a Serializable extra named themeinfo.
		 ThemeInfo info= (ThemeInfo)view.findViewById(R.id.subject).getTag();
		 Intent intent=new Intent();
		 Bundle b=new Bundle();
		 b.putSerializable("themeinfo", info);
		 intent.putExtras(b);
		 intent.putExtra("tag", 0);
		 intent.setClass(context, DetailMessageActivity.class);
		 startActivity(intent);
	 }
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	 
	/**
	 * @category 下拉刷新
	 */
	@Override
	public void onRefresh() {
	}
	
	/**
	 * @category 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// More pages are requested only while the last reply flagged isNext; otherwise
				// load-more is turned off. When offline, page stays unchanged and the footer is
				// stopped.
				if(isNext>0){
					if(CheckNetwork.checkNetwork(context)){
						page++;
						getData(1);
					}else{
						onLoad();
					}
				}else{
					mListView.setPullLoadEnable(false);
				}
			}
		}, 2000);
	}
}
