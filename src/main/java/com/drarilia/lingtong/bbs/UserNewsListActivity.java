/*
 * Shows a paged list of news entries for the item passed in as "newsInfo", loading pages from one
 * of two endpoints chosen by the "tag" extra. getData sends requests through RequestData with this
 * activity's handler, and the handler passes each reply to parseResult. parseResult appends the
 * parsed items to list, tracks countPage and turns load-more on or off. Pull-to-refresh is
 * disabled; onLoadMore fetches the next page after a delay, and tapping a row opens
 * DetailNewsActivity with that row's NewsInfo.
 */
package com.drarilia.lingtong.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.NewsAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class UserNewsListActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private Button backBtn,topBtn;
	private TextView title;
	private XListView mListView;
	private ProgressBar myProgressBar;
	
	private Context context;
	private final String USER_NEWS_URL = "http://bbs-server.example:81/api/menjin/news_cid_list.php";
	private final String DRIVER_NEWS_URL = "http://www.driving-school.example/api/android/jiaxiao/jiaxiao_cid_list.php";
	private NewsAdapter mAdapter;
	private NewsInfo info;
	private final String NEWS_INFO = "newsinfo";
	/**
	 * Any value above 0 selects the driver endpoint, the "jid" parameter and the driver parser; 0,
	 * the default, selects the user endpoint with "nid".
	 */
	private int nTag = 0;
	
	private List<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * page is the last page requested. countPage is the total page count taken from the first
	 * parsed item, and it stays 1 until a reply reports more.
	 */
	private int page = 1, countPage = 1;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_news_list);
		
		context = UserNewsListActivity.this;
		nTag = getIntent().getIntExtra("tag", 0);
		backBtn = (Button) findViewById(R.id.backButton);
		topBtn = (Button) findViewById(R.id.topButton);
		title = (TextView) findViewById(R.id.topTitle);
		mListView = (XListView) findViewById(R.id.xListView);		
		myProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		info = (NewsInfo) getIntent().getSerializableExtra("newsInfo");

		backBtn.setText("");
		topBtn.setVisibility(View.GONE);
		
		title.setText("" + info.authorname);
				
		backBtn.setOnClickListener(this);
		mListView.setPullRefreshEnable(false);
		
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
		getData(0);
	}
	
	private void getData(int tag){
		RequestParams params = new RequestParams();
		params.add("page", page + "");
		String newsUrl = null;
		if(nTag > 0){
			params.add("jid", info.pid + "");
			
			newsUrl = DRIVER_NEWS_URL;
		}else{
			params.add("nid", info.pid + "");
			
			newsUrl = USER_NEWS_URL;
		}
		
		RequestData requestData;
		// Load-more requests pass 1 and the first load passes 0. The handler forwards msg.what, 0
		// or 1, to parseResult as dataTag.
		if(tag > 0){
			requestData = new RequestData(context, params, handler, newsUrl, 1);
		}else{
			requestData = new RequestData(context, params, handler, newsUrl, 0);
		}
		requestData.getData();
	}
	
	private void parseResult(String strResult, int dataTag){
		myProgressBar.setVisibility(View.GONE);
		// Kept to detect a load-more reply that added no items.
		int oldSize = list.size();
		
		if(null != strResult && !"".equals(strResult)){
			ParseData parseData = new ParseData();
			if(nTag > 0){
				list.addAll(parseData.parseDriverNewsResult(strResult));
			}else{
				list.addAll(parseData.parseCityNewsResult(strResult, false));
			}
			
			if (null != list && !list.isEmpty() && list.size() > 0) {
				// countPage changes only when the first item reports more than one page, so a
				// reply without that value keeps the earlier total.
				if (1 < list.get(0).countPage) {
					countPage = list.get(0).countPage;
				}
			}
		}
		// A load-more that added nothing rolls page back, so the next attempt asks for the same
		// page again. For example, requesting page 3 and getting no items sets page back to 2.
		if(dataTag > 0 && list.size() == oldSize){
			page--;
		}
		
		// For example, page 2 of 5 keeps load-more enabled, while page 5 of 5 turns it off.
		if (page >= countPage) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		if(dataTag > 0){
			onLoad();
		}
			
		// The adapter is created on the first reply even when it is empty. Later replies hand it
		// the same growing list.
		if (mAdapter == null) {
			mAdapter = new NewsAdapter(handler, context, list, nTag);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setNoticeList(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		int nId = v.getId();
		switch (nId) {
		case R.id.backButton:
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's NewsInfo is read from the tag on its subject view rather than looked up by
		// position.
		NewsInfo info = (NewsInfo) view.findViewById(R.id.subject).getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(NEWS_INFO, info);
		intent.putExtras(bundle);
		intent.setClass(context, DetailNewsActivity.class);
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
		// Runs the next-page request 2000 ms after the pull. Without a network page is not
		// incremented and the load indicator simply stops.
		handler.postDelayed(new Runnable() {
			/**
			 * 在这里执行加载更多方法（上拉触动查询数据的方法）
			*/																
			@Override
			public void run() {
				if (page < countPage) {
					if(CheckNetwork.checkNetwork(context)){
						page++;
						getData(1);    // 请求下一页数据
					}else{
						onLoad();
					}
				}
				else {
					mListView.setPullLoadEnable(false);   // 已是最后一页，关闭上拉加载
				}
			}
		}, 2000);
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages 0 and 1 are both replies and differ only in the dataTag they pass to
			// parseResult.
			switch (msg.what) {
			case 1:
				String strResult = (String) msg.obj;
				parseResult(strResult, msg.what);
				break;
			case 0:
				String result = (String) msg.obj;
				parseResult(result, msg.what);
				break;
			default:
				break;
			}
		}
	};
}
