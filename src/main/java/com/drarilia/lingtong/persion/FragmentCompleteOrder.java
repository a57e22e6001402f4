/*
 * Shows the signed-in user's orders, fetched for a fixed "zt" value of "4", in a pull-to-refresh,
 * paged XListView. The first page loads once the view exists and the fragment is visible, and
 * again whenever a "sureOrder" or "userOrder" broadcast arrives or the user pulls to refresh.
 * Requests go through RequestData with this fragment's handler, whose messages feed parseResult.
 * That method appends each page to the shared list and sets whether more pages can load. page,
 * countPage and list are shared by every path.
 */
package com.drarilia.lingtong.persion;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.OrderAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.OrderInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentCompleteOrder extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private Context context;
	private SharedPreferencesHelper system;
	private String strUid;
	
	private View view;
	private TextView tip;
	private XListView mListView;
	private OrderAdapter mAdapter;
	private LinearLayout progressbarLayout;
	private LinearLayout tipLayout;
	/**
	 * One-based number of the last page requested; load-more raises it before the request and
	 * parseResult lowers it again if nothing new came back.
	 */
	private int page = 1;
	/**
	 * Total page count, taken from the first parsed order; it starts at 1, so load-more stays off
	 * until a reply says otherwise.
	 */
	private int countPage=1;
	private List<OrderInfo> list=new ArrayList<OrderInfo>();
	private boolean isViewCreated; 
	private boolean isUIVisible;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_complete_order, null);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isViewCreated=true;
		init();
		lazyLoad();
	}
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //可见
        if (isVisibleToUser) {
            this.isUIVisible=true;
            lazyLoad();
        } else {
            //不可见
            this.isUIVisible=false;
        }
    }
	//首次响应
    private void lazyLoad(){
        // Both flags are needed because the visibility hint may arrive before or after the view
        // exists; whichever comes second starts the load. Clearing them afterwards limits this to
        // one load per view creation.
        if (isViewCreated&&isUIVisible) {
        	list.clear();
        	page=1;
        	getData(0);
            //恢复标记，防止重复加载
        	isViewCreated=false;
        	isUIVisible=false;
        }
    }
	private void init() {
		context=getActivity();
		system=new SharedPreferencesHelper(context, "system");
		strUid=system.getStringValue("uid");
		
		tip=(TextView)view.findViewById(R.id.tipText);
		mListView=(XListView)view.findViewById(R.id.xListView);
		progressbarLayout=(LinearLayout)view.findViewById(R.id.progressbarLayout);
		tipLayout=(LinearLayout)view.findViewById(R.id.tipLayout);
		tip.setText("您还没有订单信息");
		
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(true);
		
		//监听订单广播
	    IntentFilter mFilter=new IntentFilter();
	    mFilter.addAction("sureOrder");
		mFilter.addAction("userOrder");
	    // Registered with Constant.BROADCAST_PERMISSION, so only senders holding that permission
	    // reach the receiver; onDestroyView unregisters it.
	    context.registerReceiver(OrderBroadcastReceiver, mFilter, Constant.BROADCAST_PERMISSION, null);
	}
	
	 @Override
    public void onDestroyView() {
		 // Must pair with the registration in init, which runs once per view creation.
		 context.unregisterReceiver(OrderBroadcastReceiver);
         super.onDestroyView();
     }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	protected BroadcastReceiver OrderBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			String mAction=intent.getAction();
			// Both actions do the same thing: drop the current list and reload page 1 as a fresh
			// load.
			if(mAction.equals("sureOrder")){
				if(!list.isEmpty()&&list.size()>0){list.clear();}
				page=1;
				getData(0);
			}else if(mAction.equals("userOrder")){
				if(!list.isEmpty()&&list.size()>0){list.clear();}
				page=1;
				getData(0);
			}
		}
	};
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// msg.what is the flag that getData gave RequestData: 0 for a first-page load and 1
			// for an appended page.
			switch(msg.what){
				case 0:
					String result=(String)msg.obj;
					parseResult(result,0);
					break;
				case 1:
					String result2=(String)msg.obj;
					parseResult(result2,1);
					break;
			}
		};
	};
	private void parseResult(String result,int flag) {
		// Stops both pull spinners and hides the progress bar, even when the reply is null or
		// empty.
		onLoad();
		progressbarLayout.setVisibility(View.GONE);
		// Size before appending, so a load-more that adds nothing can be detected below.
		int oldSize=list.size();
		if(result!=null&&!result.equals("")){
			ParseData parse=new ParseData();
			list.addAll(parse.parseOrderListResult(result));
			if(!list.isEmpty()&&list.size()>0){
				OrderInfo mOrderInfo=list.get(0);
				countPage=mOrderInfo.countPage;
				tipLayout.setVisibility(View.GONE);
			}else{
				// The empty tip only appears on a fresh load; an empty extra page leaves the
				// existing rows shown. A null or empty reply leaves the tip as it was.
				if(flag==0){
					tipLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// Undoes the increment from onLoadMore when no rows arrived. For example, page 2 becomes
		// 3, the reply adds nothing, so page returns to 2.
		if(flag>0&&list.size()==oldSize){
			page--;
		}
		if(page<countPage){
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
		}
		// The adapter is built on first use and then reused with the same list object.
		if(mAdapter==null||mListView.getAdapter()==null){
			mAdapter=new OrderAdapter(context, list, handler);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	private void getData(int flag) {
		RequestParams params=new RequestParams();
		params.add("appuid", strUid);
		params.add("page", page+"");
		params.add("zt", "4");
		RequestData mRequestData=new RequestData(context, params, handler, "http://api.example:81/menjin.php/hdhtapi/userorderlist", flag);
		mRequestData.getData();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
		// The order is read from the tag on the row's actionTitle view, not from list by position.
		OrderInfo info=(OrderInfo)view.findViewById(R.id.actionTitle).getTag();
		Intent intent= new Intent();
        Bundle bundle=new Bundle();
        bundle.putSerializable("orderInfo", info);
        intent.putExtras(bundle);
        intent.setClass(context, OrderDetailActivity.class);
        startActivity(intent);
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		// Fresh loads from a pull wait 2000 ms on the handler's thread before clearing the list
		// and asking for page 1.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(!list.isEmpty()&&list.size()>0){list.clear();}
            	page=1;
				getData(0);
            }
        }, 2000);
	}
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Without a network, onLoad only stops the spinner and page stays unchanged.
            	if(countPage>0){
            		boolean isNetworkConnect=CheckNetwork.checkNetwork(context);
        			if(isNetworkConnect){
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
