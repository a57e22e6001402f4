/*
 * Lists the posts the user has saved, fetched one page at a time for the uid in the "system"
 * preferences, and lets the user open a post or remove it from the list. getData sends tag 0 for
 * the first page and tag 1 for later pages. handler routes both to parseResult, which appends to
 * list, updates countPage and the load-more footer, and creates or refreshes the adapter. A long
 * press opens a dialog whose first option calls cancelCollect. cancelCollect stores the favid and
 * sends tag 2, so parseCancelResult can drop the matching item when the server answers success.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.MyCollectAdapter;
import com.drarilia.lingtong.adapter.OccupationAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.CollectInfo;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	private Context context;
	private Button backBtn, topBtn;
	private TextView tip, title;
	// 本地存取用户信息
	private SharedPreferencesHelper system;
	private LinearLayout progressbarLayout;
	private String strUid;
	/**
	 * The favid of the removal in flight; parseCancelResult uses it to find the row, so it must be
	 * set before the request is sent.
	 */
	private String strfavid;
	private XListView mListView;
	private MyCollectAdapter mAdapter;
	/**
	 * Current page; load-more is offered only while it is below countPage.
	 */
	private int page = 1;
	private int countPage = 1;

	private List<CollectInfo> list = new ArrayList<CollectInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);

		context = this;

		backBtn = (Button) findViewById(R.id.backButton);
		topBtn = (Button) findViewById(R.id.topButton);
		system = new SharedPreferencesHelper(context, "system");
		strUid = system.getStringValue("uid");
		tip = (TextView) findViewById(R.id.tip);
		title = (TextView) findViewById(R.id.topTitle);
		mListView = (XListView) findViewById(R.id.xListView);
		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);

		tip.setText("您还没有收藏");
		title.setText("收藏帖子");
		topBtn.setVisibility(View.GONE);

		backBtn.setText("");
		backBtn.setOnClickListener(this);

		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		// This overrides the enable call above, so pull-down refresh is off and onRefresh does
		// nothing.
		mListView.setPullRefreshEnable(false);

		// The initial load: type 0 resets page to 1 and uses tag 0, which lets parseResult show
		// the empty tip.
		getData(0);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = null;
			switch (msg.what) {
			case 0:
				result = (String) msg.obj;
				parseResult(result, 0);
				break;
			case 1:
				result = (String) msg.obj;
				parseResult(result, 1);
				break;
			case 2:
				result = (String) msg.obj;
				parseCancelResult(result);
				break;
			default:
				break;
			}

		}

	};

	private void parseCancelResult(String result) {
		// The reply must contain a msg field; any other reply is ignored with no toast.
		if (result != null && !result.equals("") && result.contains("msg")) {
			String msg = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				msg = jsonObject.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (msg != null && !msg.equals("")) {
				if (msg.equals("success")) {
					boolean removed = false;
					int count = list.size();
					// Scans from the end and removes only the first match found, so a duplicate
					// favid leaves one copy.
					for (int i = count - 1; i >= 0; i--) {
						String myStr = list.get(i).favid + "";
						// favid is compared as text because strfavid was built by string
						// concatenation in cancelCollect.
						if (strfavid.equals(myStr)) {
							list.remove(i);
							removed = true;
							break;
						}
					}
					
					// The adapter is refreshed only when a row was actually removed.
					if (removed) {
						mAdapter.setNoticeList(list);
						mAdapter.notifyDataSetChanged();
					}

				} else {
					MyToast.toast(context, "取消收藏失败");
				}
			}
		}
	}

	private void parseResult(String result, int tag) {

		progressbarLayout.setVisibility(View.GONE);
		// list is never cleared here; each reply is appended, and the size before appending shows
		// whether the reply added anything.
		int oldSize = list.size();
		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			list.addAll(parse.parseMyCollectResult(result));
			if (!list.isEmpty()) {
				if (list.size() > 0) {
					// countPage comes from the first item in list, which belongs to the earliest
					// page loaded, not necessarily to this reply.
					countPage = list.get(0).countPage;
				} else {
					if (tag == 0)
						tip.setVisibility(View.VISIBLE);
				}
			} else {
				// The empty tip shows only for the first load, and only when it parsed nothing.
				if (tag == 0){
					tip.setVisibility(View.VISIBLE);
				}
			}
		}
		// A later page that added nothing steps page back, so the next load-more asks for it
		// again; for example, page 3 with an empty reply returns to 2.
		if (tag > 0 && list.size() == oldSize) {
			page--;
		}

		// Example: page 2 of countPage 2 hides the load-more footer, while page 1 of 3 keeps it.
		if (page >= countPage) {
			mListView.setPullLoadEnable(false);

		} else {
			mListView.setPullLoadEnable(true);
		}

		// Only later loads stop the list's indicators; the first load relies on hiding
		// progressbarLayout above.
		if (tag > 0)
			onLoad();

		// The adapter is built once and reused; later replies only pass in the same list and
		// notify.
		if (mAdapter == null) {
			mAdapter = new MyCollectAdapter(handler, context, list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backButton:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void getData(int type) {
		if (type == 0)
			page = 1;

		RequestParams params = new RequestParams();
		params.add("uid", strUid);
		params.add("page", "" + page);

		RequestData request;
		// A type above 0 means load-more and gets tag 1; otherwise tag 0 is used, matching the
		// cases in handler.
		if (type > 0)
			request = new RequestData(context, params, handler,
					"http://api.community.example:81/api/menjin/favoritethreadlist.php", 1);
		else
			request = new RequestData(context, params, handler,
					"http://api.community.example:81/api/menjin/favoritethreadlist.php", 0);

		request.getData();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2,
			long arg3) {
		View textView = view.findViewById(R.id.title);
		// The CollectInfo is read from the tag on the row's title view.
		CollectInfo info = (CollectInfo) textView.getTag();
		alertDialogDelete(info);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		View textView = view.findViewById(R.id.title);
		CollectInfo tempInfo = (CollectInfo) textView.getTag();

		// Only tid, title and dateline are copied into a ThemeInfo for the detail screen, and tag
		// 0 goes along as an extra.
		ThemeInfo info = new ThemeInfo();
		info.tid = tempInfo.tid;
		info.subject = tempInfo.title;
		info.dateline = tempInfo.dateline;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("themeinfo", info);
		intent.putExtras(bundle);
		intent.putExtra("tag", 0);

		intent.setClass(context, MyDetailMessageActivity.class);
		startActivity(intent);
	}

	// 取消收藏
	private void cancelCollect(CollectInfo info) {
		Dialog progressDialog = new LoadingDialog(context)
				.AlertLoadingDialog("正在取消收藏...");
		strfavid = "" + info.favid;
		RequestParams params = new RequestParams();
		params.add("uid", strUid);
		params.add("favid", "" + info.favid);

		// The loading dialog is passed with the handler, and tag 2 routes the answer to
		// parseCancelResult.
		RequestData request = new RequestData(context, params, progressDialog,
				handler, "http://api.community.example:81/api/menjin/favoritethreaddel.php", 2);
		request.getData();

	}

	private void alertDialogDelete(final CollectInfo info) {

		// Options by position: 0 removes the saved post and 1 just closes; this local list shadows
		// the field of the same name.
		List<String> list = new ArrayList<String>();
		list.add("取消收藏");
		list.add("关闭");

		final AlertDialog builder = new AlertDialog.Builder(context).create();

		View view = LayoutInflater.from(this)
				.inflate(R.layout.alert_select, null);
		ListView alertList = (ListView) view.findViewById(R.id.listview);

		OccupationAdapter adapter = new OccupationAdapter(0, context, list);
		alertList.setAdapter(adapter);

		alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The dialog is dismissed first for every option, so the close option needs no
				// case of its own.
				builder.dismiss();
				switch (position) {
				case 0:
					cancelCollect(info);
					break;
				default:
					break;
				}
			}
		});
		builder.setView(view);
		builder.show();
	}

	/* 停止 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Load-more runs two seconds later on the handler's thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (page < countPage) {
					// Without a network, only the footer indicator stops and page stays unchanged,
					// so a later try requests the same page.
					if (CheckNetwork.checkNetwork(context)) {
						page++;
						getData(1);
					} else {
						onLoad();
					}
				} else {
					// When every page has been loaded, the footer is turned off instead of sending
					// a request.
					mListView.setPullLoadEnable(false);
				}
			}
		}, 2000);

	}

}
