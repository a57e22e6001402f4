/*
 * Shows the signed-in user's orders in a paged pull-to-refresh list and lets an order be completed
 * from its row. Requests go out through RequestData with the handler. Handler cases 0 and 1 feed
 * parseResult for first and later pages, case 2 starts completeOrder, and case 3 reads its reply.
 * A successful completion broadcasts sureOrder with the order id; the receiver registered in init
 * catches it, and updateOrderStatus drops that order from the shared list. init must run before
 * any request, because it sets context, the uid and the views that the replies use.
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
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReceiveOrder extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private View view;
	private Context context;
	private SharedPreferencesHelper system;
	private String strUid;
	private XListView mListView;
	private LinearLayout progressbarLayout,tipLayout;
	private OrderAdapter mAdapter;
	/**
	 * page is the last page requested; countPage is the total page count read from the first item
	 * of each parsed result, and it decides whether load-more stays on.
	 */
	private int page=1,countPage=1;
	private TextView tip;
	/**
	 * Holds the id of the order being completed, written by handler case 2 and by the receiver,
	 * and read by case 3 and updateOrderStatus.
	 */
	private String orderId = "";
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_receive_order, null);
		return view;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before lazyLoad so that the request and its reply find context, uid and views
        // ready.
        isViewCreated = true;
        init();
        lazyLoad();
    }
 
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility may be reported before or after onViewCreated; whichever of the two comes
        // second is the one whose lazyLoad call passes the check.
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
    private void lazyLoad() {
        // A load starts from an empty list at page 1, and getData(0) makes the reply arrive as a
        // first page.
        if(isViewCreated && isUIVisible) {
        	list.clear();
        	page = 1;
        	getData(0);
            //恢复标记,防止重复加载
            isViewCreated = false;
            isUIVisible = false;
        }
    }
 
	private void init(){
		//查找ID
		context = getActivity();
		system=new SharedPreferencesHelper(context, "system");
		strUid=system.getStringValue("uid");
		
		tip=(TextView)view.findViewById(R.id.tipText);
		mListView=(XListView)view.findViewById(R.id.xListView);
		progressbarLayout=(LinearLayout)view.findViewById(R.id.progressbarLayout);
		tipLayout=(LinearLayout)view.findViewById(R.id.tipLayout);
		tip.setText("您还没有订单信息");
		//设置ListView属性
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		//注册广播
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("sureOrder");
		// This receiver stays registered until onDestroyView unregisters it from the same context.
		context.registerReceiver(OrderBroadcastReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
	}
	
	protected BroadcastReceiver OrderBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("sureOrder")){
				String strId = intent.getStringExtra("orderId");
				// The extra is copied into the field because updateOrderStatus compares rows
				// against orderId, not against the intent.
				if(strId != null && !strId.equals("")){
					orderId = strId;
					updateOrderStatus();
				}
			}
		}
	};
	
	@Override
	public void onDestroyView() {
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
	
	/**
	 * Only the first match from the end is removed. On an empty list size is -1 and the loop is
	 * skipped. If the list becomes empty, the tip layout is shown and the adapter told.
	 */
	private void updateOrderStatus(){
		String strId;
		int size = list.size() - 1;
		for(int i = size; i>= 0; i--){
			strId = list.get(i).id;
			if(orderId.equals(strId)){
				list.remove(i);
				break;
			}
		}
		
		if(list.size() > 0){
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();
		}else{
			tipLayout.setVisibility(View.VISIBLE);
			if(mAdapter != null){
				mAdapter.setNoticeList(list);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * @category 完成订单
	 */
	private void completeOrder(OrderInfo orderInfo){
		RequestParams params = new RequestParams();
		// Only the order id is posted, and the reply comes back through handler case 3, the code
		// passed to RequestData.
		params.add("id",orderInfo.id);
		
		String url = "http://door.example:81/menjin.php/hdhtapi/hexiao";
		new RequestData(context, params, handler, url, 3).postData();
	}
	
	/**
	 * @category 显示数据
	 */
	private void parseResult(String data,int isRefresh){
		// Both list spinners are stopped for every reply, including an empty or null one.
		onLoad();
		progressbarLayout.setVisibility(View.GONE);
		int oldSize=list.size();
		if (data != null&&!data.equals("")) {
			ParseData parse=new ParseData();
			List<OrderInfo> listbbs=parse.parseOrderListResult(data);
			// Rows are appended whatever isRefresh is; callers of first-page loads clear list
			// beforehand, so a page-1 reply effectively replaces the old rows.
			list.addAll(listbbs);
			if(!list.isEmpty()){
				if(list.size()>0){
					countPage=list.get(0).countPage;
					tipLayout.setVisibility(View.GONE);
				}
			}else{
				if(isRefresh==0){
					tipLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// A load-more reply that adds nothing rolls page back: after asking for page 3 and getting
		// no new rows, page returns to 2, so the next pull asks for page 3 again.
		if(isRefresh>0&&list.size()==oldSize){
			page--;
		}
		
		// With countPage 3, load-more stays on at page 1 or 2 and turns off at page 3.
		if(page<countPage){
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
		}
		
		// A new adapter, given the handler so rows can post case 2, is made when the list view has
		// none; otherwise the same list is handed over again and redrawn.
		if(mAdapter == null || mListView.getAdapter() == null){
			mAdapter=new OrderAdapter(context, list,handler);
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
		RequestParams params = new RequestParams();
		params.add("appuid", strUid);
		params.add("page", "" + page);
		params.add("zt","2");
					
		String url = "http://door.example:81/menjin.php/hdhtapi/userorderlist";
		// isRefresh doubles as the reply code, so 0 comes back through handler case 0 and 1
		// through case 1.
		new RequestData(context, params, handler, url, isRefresh).getData();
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
			case 2:
				// Case 2 carries an OrderInfo; its id is kept for the later broadcast, and only
				// type "2" leads to completeOrder.
				OrderInfo orderInfo = (OrderInfo) msg.obj;
				orderId = orderInfo.id;
				if(orderInfo.type.equals("2")){
					completeOrder(orderInfo);
				}
				break;
			case 3:
				String result3 = (String) msg.obj;
				if(result3 != null && !result3.equals("")){
					try {
						JSONObject json = new JSONObject(result3);
						if (!json.isNull("msg")) {
							String strMsg = json.getString("msg");
							// Only a msg of "success" counts; a reply without msg shows nothing,
							// while another msg, bad JSON or an empty reply shows the failure
							// toast.
							if(strMsg.equals("success")){
								MyToast.toast(context, "订单确认收货成功！");
								Intent intent = new Intent();  
								intent.setAction("sureOrder");
								// This broadcast reaches the receiver registered in init, which
								// removes the completed order from the list.
								intent.putExtra("orderId", orderId + "");
								context.sendBroadcast(intent);
							}else{
								MyToast.toast(context, "操作失败，请重试！");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.toast(context, "操作失败，请重试！");
					}
				}else{
					MyToast.toast(context, "操作失败，请重试！");
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		 // The clicked row's actionTitle view carries its OrderInfo as its tag, which is passed to
		 // the detail screen as a Serializable extra named orderInfo.
		 OrderInfo orderInfo= (OrderInfo)view.findViewById(R.id.actionTitle).getTag();
		 Intent intent=new Intent();
		 Bundle b=new Bundle();
		 b.putSerializable("orderInfo", orderInfo);
		 intent.putExtras(b);
		 intent.setClass(context, OrderDetailActivity.class);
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
		// After a 2000 ms delay, the list is emptied and page 1 is fetched as a first-page load,
		// so its reply replaces the rows.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!list.isEmpty()){
					if(list.size()>0){
						list.clear();
					}
				}
				page=1;
				getData(0);
			}
		}, 2000);
	}
	
	/**
	 * @category 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page advances only when the network check passes; when offline, onLoad just
				// stops the spinners and page stays unchanged.
				if(countPage>0){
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
