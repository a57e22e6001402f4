/*
 * Shows a paged list of comments for one activity, whose id comes from the "actionId" intent
 * extra. onCreate sends the first request with tag 0. The handler forwards message codes 0 and 1
 * to pareseResult, which appends each page to the shared list. Code 0 builds the adapter; code 1
 * only refreshes it, so a load-more result must follow the first one. The fields page and
 * countPage, checked in onLoadMore and pareseResult, decide whether the pull-to-load footer stays
 * enabled.
 */
package com.drarilia.lingtong.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.ActionCommentAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.CommentyInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: MoreCommentActivity.java
 * @Description: 更多活动评论
 */
public class MoreCommentActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private XListView mListView;

	private ActionCommentAdapter adapter;

	/**
	 * Page number sent with each request; it starts at 1, onLoadMore raises it and pareseResult
	 * rolls it back when a load-more adds nothing.
	 */
	private int page = 1;
	/**
	 * Total page count, read from the first comment of the list; while it stays 1, loading more is
	 * disabled after the first page.
	 */
	private int countPage = 1;

	private LinearLayout tipLayout;
	private LinearLayout progressbarLayout;

	private String actionId;

	private Context context;

	/**
	 * Holds every page loaded so far; the adapter is given this same list, so appended items show
	 * after notifyDataSetChanged.
	 */
	private List<CommentyInfo> list = new ArrayList<CommentyInfo>();
	// Http返回处理类
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				String str = (String) msg.obj;

				// The message code is passed on as the tag, so pareseResult can tell a first load
				// from a load-more.
				pareseResult(what, str);
				break;
			case 1:
				String str1 = (String) msg.obj;
				pareseResult(what, str1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_comment);
		context = this;
		actionId = getIntent().getStringExtra("actionId");
		Button backBtn = (Button) findViewById(R.id.backButton);
		TextView title = (TextView) findViewById(R.id.topTitle);
		TextView tip = (TextView) findViewById(R.id.tipText);
		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
		tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
		mListView = (XListView) findViewById(R.id.xListView);

		// 监听
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);

		title.setText("活动评论");
		tip.setText("没有更多评论哦");

		backBtn.setOnClickListener(this);

		getCommenty(0);
	}

	/**
	 * @Title: getCommenty
	 * @Description: 获取评论列表
	 */
	private void getCommenty(int tag) {

		RequestParams params = new RequestParams();
		params.add("id", "" + actionId);
		params.add("page", "" + page);

		RequestData request = new RequestData(context, params, handler,
				"http://door.example:81/menjin.php/hdhtapi/hdpllist", tag);
		request.getData();
	}

	/**
	 * @Title: pareseResult
	 * @Description: 解析结果
	 */
	private void pareseResult(int tag, final String result) {
		// Stops the list's loading footer whatever the response, including an empty one.
		onLoad();
		progressbarLayout.setVisibility(View.GONE);
		int oldSize = list.size();

		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			list.addAll(parse.parseActionCommentsResult(result, 0));
		}
		// A load-more that adds nothing undoes the page increase: if page 2 was requested and the
		// list stays at 10 items, page returns to 1, so the next pull asks for page 2 again.
		if (tag > 0 && list.size() == oldSize) {
			page--;
		}

		if (!list.isEmpty() && list.size() > 0) {
			countPage = list.get(0).countpage;
		}

		if (!list.isEmpty() && list.size() > 0) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}

		// With page 3 of countPage 3, the footer is disabled; with page 1 of 3, it stays enabled.
		if (page >= countPage) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}

		// Tag 1 reuses the adapter that the tag 0 response created.
		if (tag > 0) {
			adapter.setNoticeList(list);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ActionCommentAdapter(handler, context, list, 1);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Waits two seconds, then asks for the next page only while pages remain; otherwise it
		// turns the footer off.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (page < countPage) {
					page++;
					getCommenty(1);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}, 2000);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
