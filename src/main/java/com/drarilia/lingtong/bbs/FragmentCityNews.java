/*
 * Shows a paged, pull-to-refresh list of city news, and loads the first page only once the view
 * exists and the page is visible to the user. Each request passes the handler and a tag (0 first
 * page, 1 next page, 2 newer items), and the handler's cases 0, 1 and 2 route results to
 * parseResult or parseNewResult. Both methods edit the shared list and push it into a NewsAdapter
 * that is created on the first data. A broadcast receiver, registered in init and unregistered in
 * onDestroy, inserts pushed news and patches view and share counts in that same list.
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
import com.drarilia.lingtong.adapter.NewsAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市资讯
 *
 */
public class FragmentCityNews extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Bundle key under which the clicked NewsInfo is handed to DetailNewsActivity.
	 */
	public static final String NEWS_INFO = "newsinfo";

	/**
	 * Set when a delayed refresh starts and cleared by both parse methods, so a second pull cannot
	 * start another refresh until a result arrives.
	 */
	private boolean isRefresh = false;
	private XListView mListView;
	private NewsAdapter mAdapter;
	/**
	 * The one backing list: the adapter is built on it and handed it again via setNoticeList, and
	 * the receiver and parse methods mutate it in place.
	 */
	private List<NewsInfo> list = new ArrayList<NewsInfo>();
	private LinearLayout progressbarLayout, refreshLayout;
	private Button refreshBtn;
	private TextView tip;
	private View view;
	private Context context;
	private SharedPreferencesHelper system;
	/**
	 * page is the last page requested; countPage is the page count reported by the first item.
	 * Load-more stays enabled only while page < countPage.
	 */
	private int page = 1, countPage = 1;
	private String strCity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because init finds every child view through it.
		view = inflater.inflate(R.layout.fragment_city_news, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Mark the view ready before lazyLoad so a page that is already visible loads now.
		isViewCreated = true;
		init();
		lazyLoad();
	}

	private boolean isViewCreated;
	private boolean isUIVisible;

	/**
	 * This can run before the view exists; lazyLoad then does nothing and onViewCreated tries
	 * again.
	 */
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

	private void lazyLoad() {
		if (isViewCreated && isUIVisible) {
			getData(0);
			// Clearing both flags makes the first-page load happen once; later visibility changes
			// do not reload.
			isViewCreated = false;
			isUIVisible = false;
		}

	}

	private void init() {
		context = getActivity();
		system = new SharedPreferencesHelper(context, "system");
		mListView = (XListView) view.findViewById(R.id.xListView);
		// A retained adapter is reattached when the view is recreated, so the list shows old data
		// without a new request.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		progressbarLayout = (LinearLayout) view
				.findViewById(R.id.progressbarLayout);
		refreshLayout = (LinearLayout) view.findViewById(R.id.refreshLayout);
		tip = (TextView) view.findViewById(R.id.tip);
		refreshBtn = (Button) view.findViewById(R.id.refreshBtn);
		tip.setText("(⊙o⊙)，没有取到信息!");
		refreshBtn.setText("刷新");
		strCity = system.getStringValue("city");

		refreshBtn.setOnClickListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		// 设置筛选
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("newsNotice");
		intentFilter.addAction("newsViews");
		intentFilter.addAction("shareNumber");
		// Only broadcasts from senders holding Constant.BROADCAST_PERMISSION reach the receiver.
		context.registerReceiver(NewsBroadcastReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(NewsBroadcastReceiver);
		super.onDestroy();
	}

	// 接收广播 用于插入新资讯、更新浏览数和分享数
	protected BroadcastReceiver NewsBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// newsNotice carries a NewsInfo that is added only if no item with the same id is
			// already listed.
			if (action.equals("newsNotice")) {
				NewsInfo info = (NewsInfo) intent
						.getSerializableExtra("newsInfo");
				tip.setVisibility(View.GONE);
				if (mAdapter != null && list != null) {
					boolean isNew = true;
					if (!list.isEmpty() && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).id.equals(info.id)) {
								isNew = false;
								break;
							}
						}
					}

					if (isNew) {
						// 插入到第一条recommend为"0"的资讯之前
						int pos = 0;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).recommend.equals("0")) {
								pos = i;
								break;
							}
						}

						list.add(pos, info);
						mAdapter.setNoticeList(list);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// With no adapter yet, the item is appended and the adapter is created around
					// the list.
					list.add(info);
					mAdapter = new NewsAdapter(handler, context, list, 0);
					mListView.setAdapter(mAdapter);
				}
			} else if (action.equals("newsViews")) {
				// The tid is matched against each id as a string; views is written only when it is
				// non-empty.
				String tid = intent.getStringExtra("tid");
				if (tid != null && !tid.equals("")) {
					String views = intent.getStringExtra("views");
					for (int i = 0; i < list.size(); i++) {
						if (tid.equals("" + list.get(i).id)) {
							if (views != null && !views.equals("")) {
								list.get(i).views = views;
								mAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			} else if (action.equals("shareNumber")) {
				String tid = intent.getStringExtra("tid");
				if (tid != null && !tid.equals("")) {
					for (int i = 0; i < list.size(); i++) {
						if (tid.equals("" + list.get(i).id)) {
							// shareNumber copies payShareNum into payhaveShareNum for the matching
							// item.
							list.get(i).payhaveShareNum = list.get(i).payShareNum;
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result0 = (String) msg.obj;
				parseResult(result0, msg.what);
				break;
			case 1:
				String result1 = (String) msg.obj;
				parseResult(result1, msg.what);
				break;

			case 2:
				String result = (String) msg.obj;
				parseNewResult(result);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Merges newer items onto the top. Old entries sharing an id with a new one are removed first.
	 * For example, old [A,B,C] and new [D,B] give [D,B,A,C].
	 */
	private void parseNewResult(String result) {
		// The refresh flag and spinners are reset even when the result is empty.
		isRefresh = false;
		onLoad();
		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			List<NewsInfo> tempList = new ArrayList<NewsInfo>();

			tempList = parse.parseCityNewsResult(result, true);

			if (!tempList.isEmpty() && tempList.size() > 0) {

				if (!list.isEmpty() && list.size() > 0) {
					for (int i = 0; i < tempList.size(); i++) {
						String newId = tempList.get(i).id;

						for (int j = 0; j < list.size(); j++) {
							String oldId = list.get(j).id;

							if (newId.equals(oldId)) {
								list.remove(j);
							}
						}
					}

					List<NewsInfo> tempList2 = new ArrayList<NewsInfo>();
					tempList2.addAll(list);
					list.clear();
					list.addAll(tempList);
					list.addAll(tempList2);
				} else {
					list.addAll(tempList);
				}

				if (mAdapter == null) {
					mAdapter = new NewsAdapter(handler, context, list, 0);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setNoticeList(list);
					mAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * tag 0 is a first-page load and tag 1 a next-page load; only tag 0 asks the parser for
	 * first-page parsing.
	 */
	private void parseResult(String result, int tag) {
		boolean isFirst = true;
		if (tag > 0) {
			isFirst = false;
		}

		progressbarLayout.setVisibility(View.GONE);
		isRefresh = false;
		// oldSize lets a next-page load detect that it added nothing.
		int oldSize = list.size();

		if (result != null && !result.equals("")) {

			ParseData parse = new ParseData();
			list.addAll(parse.parseCityNewsResult(result, isFirst));
			if (!list.isEmpty()) {
				if (list.size() > 0) {
					tip.setVisibility(View.GONE);
					// countPage is only raised from the first item, and only when it reports more
					// than one page.
					if (1 < list.get(0).countPage) {
						countPage = list.get(0).countPage;
					}
				} else {
					if (tag == 0) {
						tip.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// An empty first-page result shows the retry layout. A null or empty response
				// skips all the tip and retry handling.
				if (tag == 0) {
					refreshLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// A next page that added no items rolls page back, so the next load-more asks for the same
		// page again, for example 3 back to 2.
		if (tag > 0 && list.size() == oldSize) {
			page--;
		}

		onLoad();
		// With page 2 of countPage 2, load-more is switched off.
		if (page >= countPage) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		if (mAdapter == null) {
			mAdapter = new NewsAdapter(handler, context, list, 0);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Sends time "0" unless some item has recommend "1"; in that case it sends the dateline of the
	 * item at index 0.
	 */
	private void getNewData() {
		RequestParams params = new RequestParams();
		String time = "0";
		if (!list.isEmpty() && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).recommend.equals("1")) {
					time = list.get(0).dateline;
					break;
				}
			}
		}

		params.add("time", time);
		params.add("city", strCity);

		RequestData request = new RequestData(context, params, handler,
				"http://api.example:81/api/menjin/news_listnew.php", 2);
		request.getData();
	}

	/**
	 * tag 0 clears the list and restarts paging at page 1. Any other tag requests the current page
	 * and is answered as tag 1.
	 */
	private void getData(int tag) {

		if (tag == 0) {
			if (!list.isEmpty() && list.size() > 0) {
				list.clear();
			}
			page = 1;
			countPage = 1;
		}

		RequestParams params = new RequestParams();
		params.add("city", strCity);
		params.add("page", page + "");

		RequestData request;
		if (tag > 0) {
			request = new RequestData(context, params, handler,
					"http://api.example:81/api/menjin/news_list.php", 1);
		} else {
			request = new RequestData(context, params, handler,
					"http://api.example:81/api/menjin/news_list.php", 0);
		}
		request.getData();
	}

	/**
	 * Both spinners stop, whichever request finished.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The NewsInfo is read from the tag on the row's subject view, not from the list by
		// position.
		NewsInfo info = (NewsInfo) view.findViewById(R.id.subject).getTag();
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putSerializable(NEWS_INFO, info);
		intent.putExtras(data);
		intent.setClass(getActivity(), DetailNewsActivity.class);
		startActivity(intent);

	}

	@Override
	public void onRefresh() {
		// After 2000 ms, a non-empty list fetches only newer items; an empty list reloads page 1.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isRefresh) {
					isRefresh = true;

					if (!list.isEmpty() && list.size() > 0) {
						getNewData();
					} else {
						getData(0);
					}

				}
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request; parseResult rolls it back if nothing new
		// arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (page < countPage) {
					page++;
					getData(1);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refreshBtn:
			// The retry button hides the retry layout, shows the progress bar and reloads page 1.
			refreshLayout.setVisibility(View.GONE);
			progressbarLayout.setVisibility(View.VISIBLE);
			getData(0);
			break;

		default:
			break;
		}

	}

}
