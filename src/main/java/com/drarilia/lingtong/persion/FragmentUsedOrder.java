/*
 * Shows a paged list of the stored user's orders with status "3" and loads the first page lazily,
 * once the view exists and the page is visible. Pull-to-refresh reloads page 1 and load-more
 * requests the next page. Every network result and adapter action comes back through the shared
 * handler, keyed by what: 0 is the first page, 1 is a later page, 2 is an item action from the
 * adapter, and 3 is a redeem response. A successful redeem broadcasts "userOrder", which this
 * fragment's own receiver catches to drop that order from the shared list.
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

public class FragmentUsedOrder extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener 
{
	private View view;
	private TextView tip;
	private Context context;
	private XListView mListView;
	private OrderAdapter mAdapter;
	private LinearLayout progressbarLayout;
	private LinearLayout tipLayout;
	private SharedPreferencesHelper system;
	private String strUid;
	/**
	 * lazyLoad runs only when both flags are true, so whichever of view creation or visibility
	 * comes last triggers the load.
	 */
	private boolean isViewCreated;
    private boolean isUIVisible;
	/**
	 * page is the last page requested. countPage is the total page count taken from the parsed
	 * result, and page < countPage enables load-more.
	 */
	private int page = 1;
	private int countPage = 1;
	/**
	 * Holds the id of the order most recently acted on. It is set by handler case 2 and the
	 * receiver, and read by the case 3 broadcast and updateOrderStatus.
	 */
	private String orderId = "";
	/**
	 * Handed to OrderAdapter and appended to across pages, so every change here must be followed
	 * by an adapter notify.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.fragment_used_order, null);
        return view;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
        // Set before init and lazyLoad, because setUserVisibleHint may already have marked the
        // page visible.
        isViewCreated = true;  
        init();
        lazyLoad();
    }
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) 
	{  
        super.setUserVisibleHint(isVisibleToUser);  
        if (isVisibleToUser) 
        {  
            isUIVisible = true;  
            lazyLoad();  
        } else 
        {  
            isUIVisible = false;  
        }  
    }
	
	// Loads the first page once, when the view exists and the page is visible
	private void lazyLoad()
	{
        if(!isViewCreated || !isUIVisible) 
        {  
            return;  
        }  
        list.clear();
        page = 1;
        getData(0);
        // Clearing both flags stops later visibility changes from reloading; a recreated view sets
        // isViewCreated again.
        isViewCreated = false;
        isUIVisible = false;
	} 
	
	private void init()
	{
		context = getActivity();
		system = new SharedPreferencesHelper(context, "system");
		strUid = system.getStringValue("uid");
		
		tip = (TextView)view.findViewById(R.id.tipText);
		mListView = (XListView)view.findViewById(R.id.xListView);
		progressbarLayout = (LinearLayout)view.findViewById(R.id.progressbarLayout);
		tipLayout = (LinearLayout)view.findViewById(R.id.tipLayout);
		tip.setText("您还没有订单信息");
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("userOrder");
    	// Registered on every view creation and unregistered in onDestroyView, so the two calls
    	// stay paired.
    	context.registerReceiver(OrderBroadcastReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
	}
	
	public void onDestroyView()
	{
    	context.unregisterReceiver(OrderBroadcastReceiver);
    	super.onDestroyView();
    }

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onResume()
	{
		super.onResume();
	}

	// Removes an order from the list when it has been redeemed
	protected BroadcastReceiver OrderBroadcastReceiver = new BroadcastReceiver()
    {
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{
    		String action = intent.getAction();
    		if(action.equals("userOrder"))
    		{
    			String strId = intent.getStringExtra("orderId");
    			if(strId != null && !strId.equals(""))
    			{
    				orderId = strId;
    				updateOrderStatus();
    			}
    		}
    	}
    };
    
    private void updateOrderStatus()
    {
    	// Scans from the end and removes only the first matching entry found.
    	int sub = list.size()-1;
    	for(int i=sub;i>=0;i--)
    	{
    		String strId = list.get(i).id;
    		if(orderId.equals(strId))
    		{
    			list.remove(i);
    			break;
    		}
    	}
    	
    	// A non-empty list implies parseResult has run and created the adapter; the empty case can
    	// occur before that, hence the null check below.
    	if(list.size() > 0)
    	{
    		mAdapter.setNoticeList(list);
	        mAdapter.notifyDataSetChanged();
    	}else
		{
			if(mAdapter != null)
			{
				mAdapter.setNoticeList(list);
				mAdapter.notifyDataSetChanged();
			}
			tipLayout.setVisibility(View.VISIBLE);
		}
    }
    
  	Handler handler = new Handler()
  	{
  		public void handleMessage(Message msg) 
  		{
  			switch(msg.what)
  			{
  			case 0:
  				String result = (String)msg.obj;
  				parseResult(result,0);
  				break;
  			case 1:
  				String res = (String)msg.obj;
  				parseResult(res,1);
  				break;
  			case 2:
  				// orderId is updated for any item action, but only orders of type "3" are sent for
  				// redeeming.
  				OrderInfo orderInfo = (OrderInfo)msg.obj;
  				orderId = orderInfo.id;
  				if(orderInfo.type.equals("3"))
  				{
  					completeOrder(orderInfo);
  				}
  				break;
  			case 3:
  				String strData = (String)msg.obj;
  				if(strData != null && !strData.equals(""))
  				{
  					try 
  					{
						JSONObject json = new JSONObject(strData);
						if(!json.isNull("msg"))
						{
							String resultData = json.getString("msg");
							// Only a "msg" of "success" counts; a reply without "msg" shows no
							// toast at all.
							if(resultData.equals("success"))
							{
								MyToast.toast(context, "订单核销成功！");
								
								Intent intent = new Intent();
		                		intent.setAction("userOrder");
		                		// The broadcast is received by this fragment's receiver, which
		                		// removes the order and shows the tip if the list becomes empty.
		                		intent.putExtra("orderId",orderId+"");
		                		context.sendBroadcast(intent);
							}else
							{
								MyToast.toast(context, "操作失败，请重试！");
							}
						}
					} catch (JSONException e) 
  					{
						e.printStackTrace();
						MyToast.toast(context, "操作失败，请重试！");
					}
  				}else
				{
  					MyToast.toast(context, "操作失败，请重试！");
				}
  				break;
  			}
  		}
  	};
  	
  	private void completeOrder(OrderInfo orderInfo)
	{
		RequestParams params = new RequestParams();
		params.add("id",orderInfo.id);
		RequestData requestData = new RequestData(context,params,handler,"http://menjin.example:81/menjin.php/hdhtapi/hexiao",3);
		requestData.postData();
	}
  	
  	private void parseResult(String result,int flag)
	{
		onLoad();
		progressbarLayout.setVisibility(View.GONE);
		// Remembered so a load-more that adds nothing can be detected below.
		int oldSize = list.size();
		if(result != null && !result.equals(""))
		{
			ParseData parse = new ParseData();
			list.addAll(parse.parseOrderListResult(result));
			if(list.isEmpty() || list.size() <= 0)
			{
				// The empty tip is shown only for a first-page request; an empty later page leaves
				// existing rows visible.
				if(flag == 0)
				{
					tipLayout.setVisibility(View.VISIBLE);
				}
			}else
			{
				tipLayout.setVisibility(View.GONE);
				// The page total is read from the first item, so every parsed item is expected to
				// carry it.
				countPage = list.get(0).countPage;
			}
		}
		// For example, with page at 2 after load-more and no new rows (or a null result), page
		// drops back to 1, so the next load-more asks for page 2 again.
		if(flag > 0 && list.size() == oldSize)
		{
			page--;
		}
		
		// For example, countPage 3 with page 3 disables load-more, and page 2 keeps it enabled.
		if(page < countPage)
		{
			mListView.setPullLoadEnable(true);
		}else
		{
			mListView.setPullLoadEnable(false);
		}
		
		// The adapter is created once; later results only swap in the same list and notify.
		if(mAdapter == null || mListView.getAdapter() == null)
		{
			mAdapter = new OrderAdapter(context, list, handler);
	        mListView.setAdapter(mAdapter);
		}else
		{
			mAdapter.setNoticeList(list);
	        mAdapter.notifyDataSetChanged();
		}
	}
  	
	private void getData(int flag)
	{
		RequestParams params = new RequestParams();
		params.add("appuid",strUid);
		params.add("page",""+page);
		// The order status filter is fixed, so this list only ever shows orders of status "3".
		params.add("zt","3");
		RequestData requestData = new RequestData(context,params,handler,"http://menjin.example:81/menjin.php/hdhtapi/userorderlist",flag);
		requestData.getData();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// The order object is read from the tag on the row's actionTitle view, not from the list
		// by position.
		View titleView = view.findViewById(R.id.actionTitle);
		OrderInfo orderInfo = (OrderInfo)titleView.getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderInfo",orderInfo);
		intent.putExtras(bundle);
		intent.setClass(context, OrderDetailActivity.class);
		startActivity(intent);
	}

	private void onLoad() 
	{
		// Stops both indicators whichever one started, since refresh and load-more share
		// parseResult.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() 
	{
		// After a two-second delay, reloads from page 1 with flag 0, so an empty result shows the
		// tip.
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Cleared before the request so page 1 replaces the old rows instead of being
				// appended to them.
				if(!list.isEmpty() && list.size() > 0)
				{
					list.clear();
				}
				page = 1;
				getData(0);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() 
	{
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				// A non-positive page count means there is nothing more to load, so load-more is
				// switched off.
				if(countPage > 0)
				{
					boolean check = CheckNetwork.checkNetwork(context);
					if(check)
					{
						page += 1;
						getData(1);
					}else
					{
						// Without a network, page is left unchanged and only the loading indicator
						// is stopped.
						onLoad();
					}
				}else
				{
					mListView.setPullLoadEnable(false);
				}
			}
		}, 2000);
	}
}
