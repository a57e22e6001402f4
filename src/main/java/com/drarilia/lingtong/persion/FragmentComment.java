/*
 * Lists the user's forum posts with load-more paging through RequestData and this fragment's
 * handler. Page one is requested with message code 0 and later pages with 1, and both replies go
 * to parseResult, which appends to a shared list and hands it to the adapter. Whether more pages
 * can load depends on isNext, read from the last parsed item. Pull-to-refresh ends up disabled, so
 * after the first load new items come only from load-more.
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
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentComment extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private Context context;
	private SharedPreferencesHelper system;
	private XListView mListView;
	private MyNoteAdapter mAdapter;
	private LinearLayout progressbarLayout;
	private View view;
	/**
	 * page is one-based. isNext copies countPage from the last loaded item, and any value above 0
	 * enables load-more.
	 */
	private int page = 1, isNext = 0;
	private TextView tip;
	private List<ThemeInfo> list = new ArrayList<ThemeInfo>();
	private String strUid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_note, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		system = new SharedPreferencesHelper(context, "system");
		strUid = system.getStringValue("uid");
		tip = (TextView) view.findViewById(R.id.tip);
		mListView = (XListView) view.findViewById(R.id.xListView);
		progressbarLayout = (LinearLayout) view
				.findViewById(R.id.progressbarLayout);
		tip.setText("您还没有发布帖子!");
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		// This later call overrides the one above, so pull-to-refresh stays off.
		mListView.setPullRefreshEnable(false);
		// The view already exists here because onCreateView runs first, so the lookups above find
		// their children.
		getData(0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = (String) msg.obj;
				parseResult(str, 0);
				break;
			case 1:
				String str1 = (String) msg.obj;
				parseResult(str1, 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unlike the order list, the load animations are stopped only for tag > 0, since the first
	 * load starts none.
	 */
	private void parseResult(String result, int tag) {
		progressbarLayout.setVisibility(View.GONE);
		int oldSize = list.size();
		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			list.addAll(parse.parseMyNoteResult(result));
			if (list.isEmpty()) {
				if (tag == 0) {
					tip.setVisibility(View.VISIBLE);
				}
			} else {
				if (list.size() > 0) {
					// Example: if the last item has countPage 1, isNext is 1 and load-more is
					// enabled; if it is 0, load-more is disabled. An empty reply keeps the
					// previous isNext.
					isNext = list.get(list.size() - 1).countPage;
				} else {
					if (tag == 0) {
						tip.setVisibility(View.VISIBLE);
					}
				}
			}

		}
		// Example: page 2 returns nothing, so page goes back to 1 and the next load-more asks for
		// page 2 again.
		if (tag > 0 && list.size() == oldSize) {
			page--;
		}
		if (isNext > 0) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		if (tag > 0) {
			onLoad();
		}
		if (mAdapter == null) {
			mAdapter = new MyNoteAdapter(handler, 0, context, list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tag 0 resets page to 1 but does not clear the list. The tag also picks the reply's message
	 * code, 0 or 1.
	 */
	private void getData(int tag) {
		if (tag == 0) {
			page = 1;
		}
		RequestParams params = new RequestParams();
		params.add("uid", strUid);
		params.add("type", "postcomment");
		params.add("page", "" + page);
		RequestData get;
		if (tag > 0) {
			get = new RequestData(context, params, handler,
					"http://forum.example:81/api/menjin/mythread.php", 1);
		} else {
			get = new RequestData(context, params, handler,
					"http://forum.example:81/api/menjin/mythread.php", 0);
		}
		get.getData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the ThemeInfo stored as the tag on the row's subject view and passes tag 0 to the
		// detail screen.
		View txtItme = view.findViewById(R.id.subject);
		ThemeInfo theme = (ThemeInfo) txtItme.getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("themeinfo", theme);
		intent.putExtras(bundle);
		intent.putExtra("tag", 0);
		intent.setClass(context, MyDetailMessageActivity.class);
		startActivity(intent);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// When offline, only the animations stop and page stays where it was.
				if (isNext > 0) {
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
