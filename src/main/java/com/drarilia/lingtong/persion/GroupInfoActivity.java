/*
 * Shows a group chat's members in a grid and opens a member's profile when a cell is tapped.
 * onCreate reads the group id and name from the intent, works out how many avatars fit in one row,
 * and requests the first member page. The handler passes the reply to parseGroupMember, which
 * replaces the member list, sets the title count and binds the adapter. A "more" row appears when
 * there are more than four rows of members and opens the full member list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.GroupGridAdapter;
import com.drarilia.lingtong.custom.MyGridView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.ImgUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GroupInfoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private Button backButton;
	private MyGridView noScrollgridview;
	private TextView groupInfo;
	private List<FriendsInfo> list=new ArrayList<FriendsInfo>();
	private TextView titleText;
	private GroupGridAdapter gridAdapter;
	private String groupId;
	private String groupName;
	private SharedPreferencesHelper system;
	private Context context;
	private RelativeLayout moreLayout;
	/**
	 * Avatars per row; the adapter is given it, and it sets the four-row threshold for the "more"
	 * entry.
	 */
	private int item=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_info);
		context=this;
		Intent intent=getIntent();
		groupId=intent.getStringExtra("qid");
		groupName=intent.getStringExtra("name");
		system=new SharedPreferencesHelper(context, "system");
		
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		groupInfo = (TextView) findViewById(R.id.groupInfo);
		moreLayout = (RelativeLayout) findViewById(R.id.moreLayout);
		// Hidden until parseGroupMember finds more members than fit in four rows.
		moreLayout.setVisibility(View.GONE);
		
		backButton.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		noScrollgridview.setOnItemClickListener(this);
		groupInfo.setText(""+groupName);
		
		int itemTempHead=ImgUtil.DipToPixels(context, 50);
		int itemTempSpec=ImgUtil.DipToPixels(context, 15);
		// 每行可容纳的成员头像数
		item=(MainActivity.screenWidth-itemTempSpec)/(itemTempHead+itemTempSpec);
		getGroupMember();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backButton:
			finish();
			break;
		case R.id.moreLayout:
			Intent intent=new Intent();
			intent.putExtra("qid", groupId);
			intent.putExtra("name", groupName);
			intent.setClass(context, MoreGroupMemberActivity.class);
			// The full list screen gets the same group id and name this screen was opened with.
			startActivity(intent);
			
			break;
		}
	}
	
    /**
     * 获取群聊人、成员信息
     */
    private void getGroupMember(){
    	RequestParams parmas=new RequestParams();
    	parmas.add("xqid", groupId);
    	// Only page 1 is requested here.
    	parmas.add("page", "1");
    	RequestData request=new RequestData(this,parmas,handler,
    			"http://app-server.example:81/api/menjin/qunmember.php",0);
    	request.getData();
    }
    
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled; it matches the code given to the request in getGroupMember.
			switch(msg.what){
			case 0:
				String strResult=(String) msg.obj;
				parseGroupMember(strResult);
				break;
			}
		}			
	};
    
	private void parseGroupMember(String strResult){
		if(strResult!=null&&!strResult.equals("")){
			ParseData parse=new ParseData();
			// The parsed result replaces the list, so the adapter binds to this new instance.
			list=parse.parseGroupMemberResult(strResult);
			int tempNum=list.size();
			if(tempNum>0){
				
				// With 5 per row, a 21st member shows the "more" entry; at exactly 20 it stays
				// hidden.
				if(item*4<list.size()){
					moreLayout.setVisibility(View.VISIBLE);
				}
				// The title count is taken from the first member's totalNum, not from the list
				// size.
				titleText.setText("聊天信息("+list.get(0).totalNum+")");
				//去掉系统背景
				noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridAdapter=new GroupGridAdapter(handler,context,list,item);
				noScrollgridview.setAdapter(gridAdapter);
			}else{
				// An empty but non-blank reply still updates the title, without the count; a null
				// or blank reply changes nothing.
				titleText.setText("聊天信息");
			}
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped member's data comes from the tag on the cell's textView child, not from the
		// list by position.
		FriendsInfo tempInfo=(FriendsInfo) view.findViewById(R.id.textView).getTag();
		TextView name=(TextView) view.findViewById(R.id.name);

		// The profile screen gets a new FriendsInfo holding only the nickname shown in the cell
		// and the uid.
		FriendsInfo infor=new FriendsInfo();
		infor.nickName=""+name.getText();
		infor.uid=tempInfo.uid;
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("friend_info", infor);
		intent.putExtras(bundle);
		intent.setClass(context, FriendInfoActivity.class);
		startActivity(intent);
	}

}
