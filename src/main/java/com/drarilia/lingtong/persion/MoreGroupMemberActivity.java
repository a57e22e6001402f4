/*
 * Shows the members of one group in a grid that loads more when pulled up, fetching one page at a
 * time for the group id taken from the launching intent. onCreate requests page 1 with tag 0. Each
 * pull-up increments page and, while page does not exceed countPage, requests again with tag 1.
 * handler sends tag 0 replies to parseGroupMember, which replaces list and builds the adapter, and
 * tag 1 replies to parseMoreGroupMember, which appends to list. Tapping a cell opens the profile
 * screen for that member.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.GroupGridAdapter;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.toast.MyToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

//群成员
public class MoreGroupMemberActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Button backButton;
	private TextView titleText;
	private Context context; 
	private PullToRefreshGridView gridView;
	private String groupId;
	/**
	 * Shared by both parse methods: the first load replaces it, later loads append to it, and it
	 * is handed to the adapter.
	 */
	private List<FriendsInfo> list = new ArrayList<FriendsInfo>();
	/**
	 * Page to request next; each pull-up raises it, and it steps back when a later load adds
	 * nothing.
	 */
	private int page = 1;
	/**
	 * Total page count, read from the first item of the first reply; pages beyond it are not
	 * requested.
	 */
	private int countPage = 1;
	private GroupGridAdapter gridAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_group_member);
		
		context = this;
		Intent intent = getIntent();
		groupId = intent.getStringExtra("qid"); 
		
		backButton = (Button)findViewById(R.id.backButton);
		titleText = (TextView)findViewById(R.id.titleText);
		backButton.setOnClickListener(this);

		gridView = (PullToRefreshGridView)findViewById(R.id.Grid);
		gridView.setOnItemClickListener(this);
		GridView gridView1 = gridView.getRefreshableView();
		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));	
		
		// Only the bottom edge triggers loading; the top-edge callback below merely ends the
		// refresh state.
		gridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载中...");// 刷新时
		endLabels.setReleaseLabel("加载完成");// 下啦达到一定距离时，
		// 显示的提示

		// 下拉刷新和下拎刷新监茎器
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				gridView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Example: with countPage 3, pulls request pages 2 and 3; a third pull makes page
				// 4 and only shows the toast.
				page++;
				if (page <= countPage) {
					getGroupMember(1);
				} else {
					gridView.onRefreshComplete();
					MyToast.toast(context, "没有更多数据啦！");
				}
			}
		});
		
		// The initial load uses tag 0, so the reply builds the grid rather than appending to it.
		getGroupMember(0);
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
	
 	private void getGroupMember(int tag){
		RequestParams params = new RequestParams();
		params.add("xqid", groupId);
		params.add("page", "" + page);
		
		// The handler below dispatches on msg.what 0 or 1, the same values this method receives as
		// tag.
		RequestData request = new RequestData(context, params, handler,"http://api.community.example:81/api/menjin/qunmember.php", tag);
		request.getData();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int tag = msg.what;
			switch (tag) {
			case 0:{
				String result = (String)msg.obj;
				parseGroupMember(result);
				break;
			}
			case 1:{
				String result = (String) msg.obj;
				parseMoreGroupMember(result);
				break;
			}
			default:
				break;
			}
		}
	};
	
	private void parseGroupMember(String result){
		// The pull indicator is ended first, so it clears even when the reply is empty.
		gridView.onRefreshComplete();
		
		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			// Assigns a new list rather than appending, so the first page is never added twice.
			list = parse.parseGroupMemberResult(result);
			int size = list.size();
			
			if (size > 0) {
				// The page total and the member count are taken only from the first item.
				countPage = list.get(0).countPage;
				titleText.setText("群成员(" + list.get(0).totalNum + ")");
				gridAdapter = new GroupGridAdapter(handler, context, list, 0);
				gridView.setAdapter(gridAdapter);
			} else {
				// An empty parse sets a plain title and leaves the grid without an adapter.
				titleText.setText("群成员");
			}
		}
	}
	
	private void parseMoreGroupMember(String result){
		gridView.onRefreshComplete();
		// The size before appending lets the method tell whether this page added anything.
		int oldSize = list.size();
		
		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
				list.addAll(parse.parseGroupMemberResult(result));
			// Uses the adapter that parseGroupMember built.
			gridAdapter.setNoticeList(list);
			gridAdapter.notifyDataSetChanged();
		}
		// If nothing was added, page steps back so the next pull asks for the same page again.
		if (list.size() == oldSize) {
			page--;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, final View view, final int position,
			long arg3) {
			// The member comes from the tag on the cell's textView child; only its uid is copied,
			// and the nickname is taken from the visible name text.
			FriendsInfo info = (FriendsInfo)view.findViewById(R.id.textView).getTag();
			TextView nameTextView = (TextView)view.findViewById(R.id.name);
			FriendsInfo infor = new FriendsInfo();
			infor.nickName = "" + nameTextView.getText();
			infor.uid = info.uid;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("friend_info", infor);
			intent.putExtras(bundle);
			intent.setClass(context, FriendInfoActivity.class);
			startActivity(intent);
	}
}
