/*
 * Shows the current user's visitor door passwords, and lets the user cancel or share each one. The
 * list is fetched once in onCreate through RequestData. Every network reply and every adapter
 * action comes back as a Message to one Handler, which switches on msg.what. The activity's own
 * list field is the data the adapter displays, so additions and removals change it in place and
 * then notify the adapter. New visitors arrive only through the "addVisitor" broadcast, which
 * stays registered from onCreate until onDestroy.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.VisitorAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.VisitorInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener{
	private Button backBtn;  // 返回按钮  
	private Button addBtn;	
	private TextView topTitle;  // 标题
	private TextView tipTitle;
	private TextView tipText;
	private LinearLayout progressbarLayout;  // 数据加载
	private LinearLayout tipLayout;
    private XListView mListView;
    private VisitorAdapter mAdapter;
    /**
     * Backs the adapter. parseResult swaps in a freshly parsed list, while the receiver and the
     * delete reply change it in place.
     */
    private List<VisitorInfo> list = new ArrayList<VisitorInfo>();	
    /**
     * Id of the password chosen for cancelling. deleteVisitor sets it, and both the request and
     * the code-3 reply read it, so only the most recently chosen id is matched.
     */
    private String passwdId;

	private SharedPreferencesHelper system;
	private String roomId;
	private String uid;
	private String buildId;
	private String villageId;
	private String unitId;   
	/**
	 * These three share strings are kept in fields because the share customize callback reads them
	 * after showShare has returned.
	 */
	private String strTitle;
	private String strContent;
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor);
        // The ids that identify the user's room, village, building and unit all come from the
        // "system" preferences and are sent with the list request.
        system = new SharedPreferencesHelper(this, "system");
		uid = system.getStringValue("uid");
		roomId = system.getStringValue("room_id");
		villageId = system.getStringValue("village_id");
		buildId = system.getStringValue("build_id");	
		unitId = system.getStringValue("unit_id");
		
		backBtn = (Button) findViewById(R.id.backButton);
		addBtn = (Button) findViewById(R.id.topButton);
		topTitle = (TextView) findViewById(R.id.topTitle);
		tipTitle = (TextView) findViewById(R.id.tipTitle);
		tipText = (TextView) findViewById(R.id.tipText);
		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
		tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
		mListView = (XListView) findViewById(R.id.xListView);
		
		topTitle.setText("访客授权");	
		tipText.setText("暂无授权访客");	
		tipTitle.setText("选择访客密码，点击分享给访客");	
		
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		
        // Both pull gestures are disabled, which is why onRefresh and onLoadMore can stay empty.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("addVisitor");		
		// Registered with Constant.BROADCAST_PERMISSION, so only senders holding that permission
		// reach AddVisitorReceiver. The matching unregister is in onDestroy.
		registerReceiver(AddVisitorReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		getVisitorList();
	}

	// 访客数据
	private void getVisitorList() {
		RequestParams params = new RequestParams();
		// Prefixing an empty string makes every value a String. An unset preference value is sent
		// as the text "null".
		params.add("uid", ""+uid);
		params.add("fwid", ""+roomId);	
		params.add("xqid", ""+villageId);				
		params.add("louid", ""+buildId);
		params.add("dyid", ""+unitId);
		
		// Tag 2 routes the reply to parseResult. No dialog is passed, because progressbarLayout
		// serves as the loading indicator here.
		RequestData requestData = new RequestData(this, params, handler, "http://service.example:81/menjin.php/fkapi/fklist", 2);
        requestData.getData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(AddVisitorReceiver);
	}
	
	// 添加访客广播
	protected BroadcastReceiver AddVisitorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("addVisitor")) {
				VisitorInfo visitorInfo = (VisitorInfo) intent.getSerializableExtra("visitorInfo");			
		        // A non-empty list means an adapter already exists, since every path that first
		        // fills the list also creates one. Example: the first visitor on an empty screen
		        // takes the else branch, which hides the empty tip and builds the adapter.
		        if(list.size()>0){
		        	// Inserting at index 0 puts the newest visitor at the top.
		        	list.add(0, visitorInfo);
		        	mAdapter.notifyDataSetChanged();
		        } else {
		        	tipLayout.setVisibility(View.GONE);
		    		tipTitle.setVisibility(View.VISIBLE);
		    		list.add(visitorInfo);
		    		mAdapter = new VisitorAdapter(handler, VisitorActivity.this, list);
			        mListView.setAdapter(mAdapter);	   	
		        }				
			} 
		}
	};
			
	/**
	 * Codes 0 and 1 carry a VisitorInfo and come from the adapter, which is given this handler.
	 * Codes 2 and 3 carry the response text from RequestData, which is "" on failure or when
	 * offline.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:            	
		    	 // 删除访客密码
            	VisitorInfo deleteInfo = (VisitorInfo) msg.obj;
            	deleteVisitor(deleteInfo);
                break;
                
            case 1:
		    	 // 分享访客密码
            	VisitorInfo shareInfo = (VisitorInfo) msg.obj;
            	showShare(shareInfo);
                break;
                
            case 2:
		    	 // 解析访客列表数据
                String strList = (String) msg.obj;
		        parseResult(strList);
                break;
                
            case 3:    // 取消访客密码的返回值
				String strDelete = (String) msg.obj;
				// An empty reply, such as a failure or no network, leaves the list unchanged and
				// shows no message.
				if (strDelete != null && !strDelete.equals("")) { 			
					try {
						JSONObject jasonObject = new JSONObject(strDelete);
						if (!jasonObject.isNull("msg")) { 			
							if(jasonObject.getString("msg").equals("success")){
								MyToast.toast(VisitorActivity.this, "密码取消成功！");
								// The loop walks backwards, so a removal never shifts entries that
								// are still to be checked. Example: ids [a, b, a] with passwdId a
								// leave [b].
								for(int i=list.size()-1;i>=0;i--){
									String strId = list.get(i).id;
							        if(passwdId.equals(strId)){
							        	list.remove(i);
							        	mAdapter.notifyDataSetChanged();
							        }
							    }
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
                break;
                
            default:
                break;
            }
        } 
	};	
	
	// 解析访客列表
	private void parseResult(String strList){
		// The loading layout is hidden on every outcome, including an empty reply.
		progressbarLayout.setVisibility(View.GONE);
		// An empty reply keeps the current list. On first load that list is empty, so the tip is
		// shown.
		if (strList != null && !strList.equals("")) { 			
			ParseData parseData = new ParseData();
			list = parseData.parseVisitorListResult(strList);
		}
		
		if(!list.isEmpty()){	
			mAdapter = new VisitorAdapter(handler, VisitorActivity.this, list);
	        mListView.setAdapter(mAdapter);	        
		} else {
			tipTitle.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
		}
	}	

	// 删除访客密码
	private void deleteVisitor(VisitorInfo deleteInfo) {
		 // The id is stored before the dialog appears, so OnPositive and the later reply can use
		 // it.
		 passwdId = deleteInfo.id;	
		 String strTip = "你确定要取消该访客密码？";
		 // Nothing is sent unless the positive button is pressed. The negative button only closes
		 // the dialog.
		 MyDialog tipDialog = new MyDialog(VisitorActivity.this, strTip, "确定", "取消");
		 tipDialog.setOnButtonClick(new MyDialog.onButtonClick() {
			 public void OnPositive() {
				deleteVisitorPasswd();
			 }
			 
			 public void OnNegative() {
			 }
		});
	}	
	
	// 提交删除访客密码
	private void deleteVisitorPasswd(){
		Dialog progressDialog = new LoadingDialog(VisitorActivity.this)
				.AlertLoadingDialog("正在取消访客密码...");
		RequestParams params = new RequestParams();
		params.add("id", ""+passwdId);	

		// RequestData shows and dismisses this dialog. Tag 3 routes the reply to the removal code
		// in the handler.
		RequestData requestData = new RequestData(this, params, progressDialog, handler, "http://service.example:81/menjin.php/fkapi/upzt", 3);
		requestData.getData();
	}
			
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:   // 返回
			finish();
			break;
			
		case R.id.topButton:   // 添加访客
			// This screen does not reload on return. New entries appear only through the
			// "addVisitor" broadcast.
			Intent intent = new Intent(this, AddVisitorActivity.class);
			startActivity(intent);
			break;			
		}	
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {	
	}	
	
	
	// 分享访客密码
	private void showShare(VisitorInfo shareInfo) {	
		// The share link carries the visitor id as its fkid query value. The text shows the
		// password.
		strTitle = "开门密码";
		strContent = "访客开门密码："+shareInfo.passwd;
		shareUrl = "http://service.example:81/menjin.php/fkapi/mima?fkid="+shareInfo.id;

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true); // 设置为true（设置为true时）表示屏蔽掉编辑页直接分享

		oks.setTitle(strTitle);   // 分享标题
		oks.setTitleUrl(shareUrl); // 标题的超链接
		oks.setText(strContent);  
		oks.setImageUrl("http://static.example:81/1x1.jpg");
		oks.setUrl(shareUrl);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.show(this);  // 启动分享
		
		// 动态修改分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// For SinaWeibo, the link is appended to the text.
				if("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText(strContent + shareUrl);
				} else if ("QQ".equals(platform.getName())) {
					// For QQ, a title over 30 characters is cut to its first 29, and text over 40
					// characters is cut to its first 39. Example: a 45-character text becomes 39
					// characters.
					if (30 < strTitle.length()) {
						paramsToShare.setTitle(strTitle.substring(0, 29));
					}
					if (40 < strContent.length()) {
						paramsToShare.setText(strContent.substring(0, 39));
					}
				}
			}
		});

		// 分享结果回调
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {

			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
	}

}
