/*
 * Hosts a chat screen opened through a URI. The URI's last path segment names the conversation
 * type and its query supplies `title` and `targetId`. The top bar shows the title, and the info
 * area opens group details for group chats or friend details for private ones. For private chats
 * that area is hidden when the target id starts with "00" or is not numeric. Each time the screen
 * resumes it installs its own conversation click listener with the chat library. A static field
 * records whose listener is installed, so onDestroy clears it only if it is still this screen's
 * own.
 */
package com.drarilia.lingtong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.persion.FriendInfoActivity;
import com.drarilia.lingtong.persion.GroupInfoActivity;
import com.drarilia.lingtong.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

public class ConversationActivity extends FragmentActivity implements View.OnClickListener {

	private String strTargetId;
	private String strTitle;
	private boolean bgroup=false;
	private LinearLayout inforLayout;
	private Context context;
	/**
	 * Static, so it is shared by every instance and records which screen's listener the library
	 * currently holds.
	 */
	private static RongIM.ConversationClickListener sInstalledListener;
	private RongIM.ConversationClickListener mClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		context=this;
		Intent intent = getIntent();
	    strTitle = intent.getData().getQueryParameter("title");
	    strTargetId=intent.getData().getQueryParameter("targetId");
	    Log.e("测试", "获取到的strTargetId="+strTargetId);
		Button backBtn=(Button) findViewById(R.id.backButton);
		inforLayout =(LinearLayout) findViewById(R.id.inforLayout);
		TextView topTitle=(TextView) findViewById(R.id.topTitle);
		backBtn.setOnClickListener(this);
		inforLayout.setOnClickListener(this);
		topTitle.setText(""+strTitle);
		Conversation.ConversationType mConversationType=
				Conversation.ConversationType.valueOf(intent.getData()
				.getLastPathSegment().toUpperCase(Locale.getDefault()));
		if(mConversationType == Conversation.ConversationType.PRIVATE){
			bgroup = false;	
			// Only ids longer than two characters are checked, so "00123" hides the area while
			// "00" alone is left to the numeric check below.
			if(2 < strTargetId.length()){
				String str=strTargetId.substring(0,2);
				if(str.equals("00")){
					inforLayout.setVisibility(View.GONE);
				}
			}
			// Either check on its own hides the info area.
			if(!StringUtil.isNumeric(strTargetId)){
				inforLayout.setVisibility(View.GONE);
			}
		}else{
			// Every conversation type other than PRIVATE is treated as a group.
			bgroup = true;
			StringUtil.isNumeric(strTitle);
		}
		RongIM.getInstance();
		mClickListener = new MyConversationClickListener();

	}
	@Override
	protected void onDestroy() {
		// If another conversation screen resumed after this one, the static field points at that
		// screen's listener, which is then left installed.
		if (sInstalledListener == mClickListener) {
			RongIM.setConversationClickListener(null);
			sInstalledListener = null;
		}
		super.onDestroy();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume of this screen, so the listener of the conversation screen in front
		// is the one installed.
		sInstalledListener = mClickListener;
		RongIM.setConversationClickListener(mClickListener);
	}

	@Override
	public void onClick(View view) {
	
		switch(view.getId()){
		
		case R.id.backButton:
			finish();
			break;
		case R.id.inforLayout:
			if(bgroup){
				Intent intent = new Intent();
				intent.putExtra("qid", strTargetId);
				intent.putExtra("name", strTitle);
				intent.setClass(context, GroupInfoActivity.class);
				startActivity(intent);
			}else{
				FriendsInfo infor=new FriendsInfo();
				infor.nickName=strTitle;
				infor.uid=strTargetId;
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("friend_info",infor);
				intent.putExtras(bundle);
				intent.setClass(context, FriendInfoActivity.class);
				startActivity(intent);
			}
		// The private branch falls through into default, which only breaks.
		default:
			break;
		}
	}
	
	/**
	 * Every callback returns false; the only one that acts is a portrait click in a group chat.
	 */
	private class MyConversationClickListener implements RongIM.ConversationClickListener{

		@Override
		public boolean onMessageClick(Context context, View view, Message message) {
			
			return false;
		}

		@Override
		public boolean onMessageLinkClick(Context context, String link, Message message) {
			
			return false;
		}

		@Override
		public boolean onMessageLongClick(Context context, View view, Message message) {
			
			return false;
		}

		@Override
		public boolean onUserPortraitClick(Context context,
				Conversation.ConversationType conversationType, UserInfo userInfo,
				String targetId) {
			
			// A portrait tapped in a group chat opens that member's friend details, built from the
			// library's UserInfo.
			if(conversationType==Conversation.ConversationType.GROUP){
				FriendsInfo infor=new FriendsInfo();
				infor.nickName=userInfo.getName();
				infor.uid=userInfo.getUserId();
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("friend_info",infor);
				intent.putExtras(bundle);
				intent.setClass(ConversationActivity.this, FriendInfoActivity.class);
				startActivity(intent);
			}
			return false;
		}

		@Override
		public boolean onUserPortraitLongClick(Context context,
				Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
			
			return false;
		}
		
	}

}
