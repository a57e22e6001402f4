/*
 * Lists the users who liked an item identified by the "tid" extra. One of three endpoints is
 * chosen by the "flag" extra: "news", "driver", or anything else for a forum thread. onCreate
 * fetches page 1 behind a loading dialog. Later pages come from the list's load-more footer. Each
 * reply is appended to friendsList and shown through one FriendsAdapter. Load-more stays enabled
 * only while the current page is below the total page count read from the reply.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.FriendsAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.FriendsInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞人员
 * 
 */
public class PraisePersionActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	
	private Context context;
	private final String URL_PRAISE_PERSIONS = "http://forum.example:81/api/menjin/forum_thread_zan_uids.php";//帖子点赞人
	private final String URL_NEWS_PRAISE_PERSIONS = "http://forum.example:81/api/menjin/news_content_zan_uids.php";//获取新闻点赞人
	private final String URL_DRIVER_PRAISE_PERSIONS = "http://www.school.example/api/android/jiaxiao/jiaxiao_content_zan_uids.php";//获取驾校点赞人
	private Button backBtn;
	private ImageButton topBtn;
	
	private FriendsAdapter adapter = null;
	private XListView listview;
	/**
	 * Total page count, copied from the first entry of friendsList after each reply; it stays 0
	 * until a non-empty reply arrives.
	 */
	int countPage = 0;
	private List<FriendsInfo> friendsList = new ArrayList<FriendsInfo>();
	
	/**
	 * One-based page to request next; onLoadMore increments it just before each further fetch.
	 */
	int page = 1;
	private String tid = "";
	private String flag = "";//判断帖子或者新闻标识
	private String strUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise_persion);
		
		context = this;
		tid = getIntent().getStringExtra("tid");
		flag = getIntent().getStringExtra("flag");
		// flag is dereferenced here, so the launching Intent must supply it.
		if(flag.equals("news")){
			strUrl = URL_NEWS_PRAISE_PERSIONS;
		}else if(flag.equals("driver")){
			strUrl = URL_DRIVER_PRAISE_PERSIONS;
		}else{
			strUrl = URL_PRAISE_PERSIONS;
		}
		
		backBtn = (Button) findViewById(R.id.backButton);
		topBtn = (ImageButton) findViewById(R.id.setupButton);
		listview = (XListView) findViewById(R.id.listview);
		
		backBtn.setText("");
		topBtn.setVisibility(View.GONE);
		
		backBtn.setOnClickListener(this);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		
		getPersions(0);
	}

	/**
	 * Code 0 is the first page and code 1 any later page; both go through the same parsing and
	 * appending.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				praseResult(result);
				break;
			case 1:
				String resultMore = (String) msg.obj;
				praseResult(resultMore);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * onLoad runs first, so the list's refresh and load-more indicators stop even for an empty
	 * reply. The parser is called with type code 3. For example, if countPage is 3, load-more
	 * stays enabled after pages 1 and 2 and is disabled after page 3.
	 */
	private void praseResult(String result) {
		onLoad();
		if (result != null && !result.equals("")) {
			ParseData parseData = new ParseData();
			List<FriendsInfo> getList = parseData.parseResult(result, 3);
			friendsList.addAll(getList);
			
			if(!friendsList.isEmpty() && friendsList.size()>0){
				FriendsInfo info = friendsList.get(0);
				countPage = info.countPage;
			}
			if (page < countPage) {
				listview.setPullLoadEnable(true);
			} else {
				listview.setPullLoadEnable(false);
			}
			// The adapter is created once. Later replies hand it the same growing list and trigger
			// a redraw.
			if (adapter == null) {
				adapter = new FriendsAdapter(context, friendsList, 0);
				listview.setAdapter(adapter);
			} else{
				adapter.setNoticeList(friendsList);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void getPersions(int navgation) {
		LoadingDialog lDialog = new LoadingDialog(context);
		Dialog mDialog = lDialog.AlertLoadingDialog("正在获取数据...");
		
		RequestParams params = new RequestParams();
		// News and driving-school items send their id as "cid"; forum threads send it as "tid".
		if(flag.equals("news") || flag.equals("driver")){
			params.add("cid", "" + tid);
		}else{
			params.add("tid", "" + tid);
		}
		params.add("page", "" + page);
		RequestData reqData = null;
		// navgation doubles as the reply's message code. Code 0 also passes the loading dialog to
		// RequestData; later pages are requested without it.
		if (navgation > 0) {
			reqData = new RequestData(context, params, handler, strUrl,
					navgation);
		} else {
			reqData = new RequestData(context, params, mDialog, handler, strUrl,
					navgation);
		}

		reqData.getData();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// After a one-second delay, fetches the next page if one remains. Otherwise it only stops
		// the footer's loading state.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(page < countPage){
					page ++;
					getPersions(1);
				}else{
					onLoad();
				}
				
			}
		}, 1000);
		
	}
	
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

}
