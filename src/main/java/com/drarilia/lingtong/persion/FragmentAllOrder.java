/*
 * Shows the signed-in user's orders in a paged list with pull-to-refresh and load-more, loading
 * page one only once the view exists and the fragment is visible. Each request goes through
 * RequestData with this fragment's handler, and the message code picks the path: 0 replaces the
 * list, 1 appends a page, 2 carries a tapped OrderInfo, and 3 is the reply to completing an order.
 * A successful completion is broadcast and caught by this fragment's own receiver, which marks the
 * matching entry as type "4" and redraws. The list, page and countPage are shared by the loading,
 * paging and broadcast paths.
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
import com.drarilia.lingtong.homepage.PayActivity;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.GroupActionInfo;
import com.drarilia.lingtong.model.OrderInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAllOrder extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener  {
	private Context context;
	/**
	 * Both flags must be true for lazyLoad to fetch; it resets both afterwards, so the first load
	 * happens once per created view.
	 */
	private boolean isViewCreated;// 标识fragment视图已经初始化完毕
	private boolean isUIVisible;// 标识fragment是否已经对用户可见
	private SharedPreferencesHelper system;
	private XListView mListView;
	private OrderAdapter mAdapter;
	private LinearLayout progressbarLayout, tipLayout;
	private View view;
	/**
	 * One-based page number. Load-more raises it before the request, and parseResult lowers it
	 * again if that page added nothing.
	 */
	private int page = 1;
	private TextView tip;
	/**
	 * Total page count, read from the first order in the list; while page is below it, load-more
	 * stays enabled.
	 */
	private int countPage = 1;
	/**
	 * Set from the last tapped order in case 2, so the case 3 reply knows which id to broadcast
	 * and which action to use.
	 */
	private String orderId = "", orderType = "";
	/**
	 * Holds every loaded page in order; the adapter is given this same list on each redraw.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
	private String strUid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_all_order, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The view must exist before init can look up its children; lazyLoad then fetches only if
		// the visible hint has already arrived.
		isViewCreated = true;
		init();// 初始化控件
		lazyLoad();// 为控件加载数据
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visible hint can arrive before or after onViewCreated. Whichever of the two comes
		// second makes lazyLoad fetch.
		if (isVisibleToUser) {
			isUIVisible = true;

			lazyLoad();// 为控件加载数据

		} else {
			isUIVisible = false;
		}
	}

	/**
	 * 加载数据的方法，
	 * 利用isViewCreated，isUIVisible标识位，保证该方法被调用时Fragment页面已经完全初始化好了
	 */
	private void lazyLoad() {
		// Example: hint true first sets isUIVisible, but isViewCreated is false, so nothing
		// happens. onViewCreated then sets isViewCreated and fetches page 1. Both flags are
		// cleared, so later visible hints do not reload until the view is created again.
		if (isViewCreated && isUIVisible) {
			// The list is emptied and page set to 1 so the what=0 reply fills an empty list as
			// page one.
			list.clear();
			page = 1;
			getData(0);
			isViewCreated = false;
			isUIVisible = false;
		}
	}

	private void init() {
		context = getActivity();
		system = new SharedPreferencesHelper(context, "system");
		strUid = system.getStringValue("uid");
		tip = (TextView) view.findViewById(R.id.tipText);
		mListView = (XListView) view.findViewById(R.id.xListView);
		progressbarLayout = (LinearLayout) view
				.findViewById(R.id.progressbarLayout);
		tipLayout = (LinearLayout) view
				.findViewById(R.id.tipLayout);
		tip.setText("您还没有订单信息");
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("sureOrder");
		filter.addAction("userOrder");
		// Only senders holding Constant.BROADCAST_PERMISSION reach this receiver. It is registered
		// here once per created view and unregistered in onDestroyView.
		context.registerReceiver(OrderBroadcastReceiver, filter, Constant.BROADCAST_PERMISSION, null);
	}
	@Override
	public void onDestroyView() {
		 // Pairs with the registration in init, which runs from onViewCreated.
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
	 * Both actions are handled the same way: a missing or empty id is ignored; otherwise the first
	 * order whose id matches is set to type "4" and the adapter is redrawn.
	 */
	protected BroadcastReceiver OrderBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("sureOrder")) {
				String strId = intent.getStringExtra("orderId");
				if (strId == null || strId.equals("")) {
					return;
				}
				for (int i = 0; i < list.size(); i++) {
					String  str = list.get(i).id;
					// The "" + str form turns a null id into the text "null", so the comparison
					// does not throw.
					if (strId.equals(""+str)) {
						list.get(i).type = "4";
						mAdapter.setNoticeList(list);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals("userOrder")) {
				String strId = intent.getStringExtra("orderId");
				if (strId == null || strId.equals("")) {
					return;
				}
				for (int i = 0; i < list.size(); i++) {
					String  str = list.get(i).id;
					if (strId.equals(""+str)) {
						list.get(i).type = "4";
						mAdapter.setNoticeList(list);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	private void updateOrderStatus(){
		int size = list.size();
		for(int i=0;i<size;i++){
			String strId = list.get(i).id;
			if(orderId.equals(strId)){
				list.get(i).type = "4";
				break;
			}
		}
		mAdapter.setNoticeList(list);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Message codes match the flag passed to RequestData: 0 and 1 from getData, 3 from
	 * completeOrder.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 加载数据成功之后的回调
				String str = (String) msg.obj;
				parseResult(str, 0);
				break;
			case 1:
				// 加载更多之后的回调
				String str1 = (String) msg.obj;
				parseResult(str1, 1);
				break;
			case 2:
				// 点击某个list之后的回调
				OrderInfo orderInfo = (OrderInfo) msg.obj;
				orderId = orderInfo.id;
				orderType = orderInfo.type;
				// Type "1" opens PayActivity with a GroupActionInfo built from the order. Types
				// "2" and "3" post a completion request. Any other type does nothing.
				if(orderInfo.type.equals("1")){
					GroupActionInfo groupActionInfo = new GroupActionInfo();
					groupActionInfo.orderId = orderInfo.orderId;
					groupActionInfo.shopName = orderInfo.name;
					groupActionInfo.sMoney = orderInfo.smoney;
					groupActionInfo.id = orderInfo.actionId;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("groupOrderInfo", groupActionInfo);
					intent.putExtras(bundle);
					intent.setClass(context, PayActivity.class);
					startActivity(intent);
				}else if(orderInfo.type.equals("2")){
					completeOrder(orderInfo);
				}else if(orderInfo.type.equals("3")){
					completeOrder(orderInfo);
				}
				break;
			case 3:
				// 完成订单
				String itemValue = (String) msg.obj;
				// A null or empty reply shows the failure toast, and return leaves handleMessage.
				if (itemValue == null || itemValue.equals("")) {
					MyToast.toast(context, "操作失败，请重试！");
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(itemValue);
					// A reply without a "msg" key shows no toast at all.
					if (!jsonObject.isNull("msg")) {
						if (jsonObject.getString("msg").equals("success")) {
							MyToast.toast(context, "订单操作成功！");
							// The order type saved in case 2 picks the action: "2" sends sureOrder
							// and "3" sends userOrder.
							if(orderType.equals("2")){
								Intent intent = new Intent();  
								intent.setAction("sureOrder");  
								intent.putExtra("orderId", ""+orderId);
								context.sendBroadcast(intent);
							}else if(orderType.equals("3")){
								Intent intent = new Intent();  
								intent.setAction("userOrder");  
								intent.putExtra("orderId", ""+orderId);
								context.sendBroadcast(intent);
							}
						} else {
							MyToast.toast(context, "操作失败，请重试！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.toast(context, "操作失败，请重试！");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts only the order id; the reply comes back to the handler as what=3.
	 */
	private void completeOrder(OrderInfo orderInfo) {
		RequestParams params = new RequestParams();
		params.add("id", orderInfo.id);
		RequestData request = new RequestData(context, params, handler,
				"http://orders.example:81/menjin.php/hdhtapi/hexiao", 3);
		request.postData();
	}

	/**
	 * Stops the refresh and load-more animations, hides the progress bar, then appends the parsed
	 * orders. Example: a load-more raised page from 2 to 3 but added no orders, so page goes back
	 * to 2; with countPage 3, 2 < 3 keeps load-more enabled.
	 */
	private void parseResult(String result, int tag) {
		onLoad();
		progressbarLayout.setVisibility(View.GONE);
		int oldSize = list.size();
		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			list.addAll(parse.parseOrderListResult(result));
			// The empty-state tip is shown only for a fresh load, not for an empty extra page.
			if (list.isEmpty() || list.size() < 1) {
				if (tag == 0) {
					tipLayout.setVisibility(View.VISIBLE);
				}
			} else {
				countPage = list.get(0).countPage;
				tipLayout.setVisibility(View.GONE);
			}

		}
		// A null or empty reply also counts as an unchanged size, so the same page is asked for
		// again next time.
		if (tag > 0 && list.size() == oldSize) {
			page--;
		}
		if (page < countPage) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		// The adapter is built on the first parse, or when the list view has none; after that the
		// same list is handed back and redrawn.
		if (mAdapter == null || mListView.getAdapter() == null) {
			mAdapter = new OrderAdapter(context, list, handler);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The flag becomes the reply's message code: 0 for a fresh load, which callers start by
	 * clearing the list, and 1 for an appended page.
	 */
	private void getData(int flag) {
		RequestParams params = new RequestParams();
		params.add("appuid", strUid);
		params.add("page", "" + page);
		params.add("zt", "");
		RequestData get = new RequestData(context, params, handler,
				"http://orders.example:81/menjin.php/hdhtapi/userorderlist", flag);
		get.getData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's actionTitle view must carry an OrderInfo as its tag, or the cast fails.
		View txtItme = view.findViewById(R.id.actionTitle);
		OrderInfo order = (OrderInfo) txtItme.getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderInfo", order);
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
		// After 2 seconds, empties the list and reloads page 1 with code 0.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!list.isEmpty() && list.size() > 0) {
					list.clear();
				}
				page = 1;
				getData(0);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// When offline, only the animations stop and page is left unchanged.
				if (countPage > 0) {
					if (CheckNetwork.checkNetwork(context)) {
						page++;
						getData(1);
					} else {
						onLoad();
					}

				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}, 2000);
	}
}
