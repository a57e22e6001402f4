/*
 * Shows the doors a user may open as a single row of grid items and sends an open command to the
 * chosen door. The user's door list is fetched by uid and filled into the grid. A tap plays a
 * sound, checks the door's status, then asks the server whether that door's device is online. If
 * it is, an "opendoor" message is sent to the device through RongIM, and a successful send is
 * logged back to the server. Each request passes handler and a number, and handler's cases for
 * those numbers parse the replies; currentMac and doorPosition carry the tapped door across that
 * round trip.
 */
package com.drarilia.lingtong.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.DoorGridAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.crash.MyApplication;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.DoorInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenDoorActivity extends Activity implements View.OnTouchListener ,View.OnClickListener,AdapterView.OnItemClickListener{
	private Context context;
	private SharedPreferencesHelper system;
	private String uid;
	private GridView gridview;
	private ImageView topBg;
	/**
	 * Replaced wholesale by parseResult, so it always holds the latest server list; onItemClick
	 * reads rows through the views' tags rather than by index into this list.
	 */
	private List<DoorInfo> list=new ArrayList<DoorInfo>();
	private DoorGridAdapter gridAdapter;
	
	/**
	 * The tapped door's MAC with colons removed; it is both the uid for the device online check
	 * and the RongIM target id of the open message.
	 */
	private String currentMac;
	private String doorPosition="";
	
	/**
	 * Shows the result of an open attempt when a "dooropen" or "doorclose" broadcast arrives;
	 * other actions are ignored.
	 */
	private BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mcontext, Intent intent) {
			String action = intent.getAction();		
			if (action.equals("dooropen")) {
				MyToast.toast(mcontext,"^_^ 门已开");
			} else if (action.equals("doorclose")) {
				MyToast.toast(mcontext,"无法开门，请联系物业！");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_door);
		context=this;
		system = new SharedPreferencesHelper(context, "system");
		uid=system.getStringValue("uid");
		topBg=(ImageView) findViewById(R.id.top_bg);
		gridview = (GridView) findViewById(R.id.gridview);
		topBg.setOnTouchListener(this);
		
		gridview.setOnItemClickListener(this);
		
		getDevinces();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("dooropen");
		filter.addAction("doorclose");
		// Requiring Constant.BROADCAST_PERMISSION means only senders holding that permission reach
		// the receiver; it is unregistered in onDestroy to match.
		this.registerReceiver(Receiver, filter, Constant.BROADCAST_PERMISSION, null);
	}
	
	/**
	 * Checks this user's own IM online status; the reply is handled by case 4, which reconnects if
	 * the user is offline.
	 */
	private void checkMyUserOnline() {
		RequestParams params = new RequestParams();
		params.add("uid", "" + uid);
		RequestData request = new RequestData(this, params, handler, "http://door-api.example:81/rongyun/useronline.php",4);
		request.getData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(Receiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just on first create, so a dropped IM session is restored
		// whenever the screen returns.
		checkMyUserOnline();
	}
	
	/**
	 * Sizes the grid to lay every door in one row. For example, 3 doors at density 2.0 give a
	 * width of 110*3*2 = 660 px, 200 px columns and 3 columns. The 10 px spacing is in raw pixels,
	 * not scaled by density.
	 */
	public void horizontal_layout() {
		int size = list.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int allWidth = (int) (110 * size * density);
		int itemWidth = (int) (100 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridview.setLayoutParams(params); 
		gridview.setColumnWidth(itemWidth);
		gridview.setHorizontalSpacing(10); 
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(size);
	}
	
	/**
	 * Asks for the doors bound to uid; the reply goes to case 1 and then parseResult.
	 */
	private void getDevinces() {
		RequestParams params = new RequestParams();
		params.add("uid", "" + uid);
		RequestData request = new RequestData(this, params, handler, "http://door-api.example:81/menjin.php/menjinapi/usermaclist",1);
		request.getData();
	}
	
	/**
	 * Any touch on the top background closes the screen; returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()) {
		case R.id.top_bg:
			finish();
			break;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 0 reports a failure only when "msg" is present and is not "ok". Empty replies
			// and malformed JSON are ignored apart from the stack trace.
			switch (msg.what) {
			case 0:
				String strResult0=(String)msg.obj;
				if(strResult0!=null&&!strResult0.equals("")){
					JSONObject result0;
					try {
						result0 = new JSONObject(strResult0);
						if(!result0.isNull("msg")){
							if(!result0.getString("msg").equals("ok")){
								MyToast.toast(context,"开门请求失败！");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				String strResult1=(String)msg.obj;
				parseResult(strResult1);
				break;
			case 2:
				String strResult2=(String)msg.obj;
				parseOnlineResult(strResult2);
				break;
			case 3:
				String strResult3=(String)msg.obj;
				if(strResult3!=null&&!strResult3.equals("")){
					JSONObject result3;
					try {
						result3 = new JSONObject(strResult3);
						if(!result3.isNull("msg")){
							if(result3.getString("msg").equals("success")){
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				String strResult4=(String)msg.obj;
				if(strResult4!=null&&!strResult4.equals("")){
					JSONObject result;
					try {
						result = new JSONObject(strResult4);
						if(!result.isNull("code")){
							if(result.getString("code").equals("200")){
								// A status other than "1" means this user is offline in IM, so the
								// session is dropped and rebuilt with the token saved in
								// preferences.
								if(!result.getString("status").equals("1")){
									RongIM.getInstance().disconnect();
									String token=system.getStringValue("ry_token");
									connect(token);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * On an empty reply or an empty list, the old adapter and layout stay as they were.
	 */
	private void parseResult(String strResult){
		if(strResult!=null&&!strResult.equals("")){
			ParseData parse=new ParseData();
			list = parse.parseDoorListResult(strResult);
			if (!list.isEmpty()) {
				horizontal_layout();
				gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// The adapter receives the same handler, so it can post messages into the switch
				// above.
				gridAdapter = new DoorGridAdapter(handler,context, list);
				gridview.setAdapter(gridAdapter);
			}
		}
	}
	
	/**
	 * Handles the device online check started by checkUserOnline. Status "1" means the door device
	 * is online; the gate, position "G", goes through a confirmation step first.
	 */
	private void parseOnlineResult(String strResult) {
		if (strResult != null && !strResult.equals("")) {
			JSONObject result;
			try {
				result = new JSONObject(strResult);
				if (!result.isNull("code")) {
					if (result.getString("code").equals("200")) {
						if(result.getString("status").equals("1")){
							//发出开门指令
							//如果是大门
							if(doorPosition.equals("G")){
								showTipDialog();
							}else{
								sendOpenDoorMessage(currentMac);
							}
						}else{
							MyToast.toast(context, "该门禁没有在线，请联系物业！");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only the positive button sends the command to currentMac; the negative one does nothing.
	 */
	private void showTipDialog() {
		String strContent="为了安全，请不要随意开小区大门，你确定要开门吗？";
		MyDialog tipDialog=new MyDialog(context, strContent, "确定", "取消");
		tipDialog.setOnButtonClick(new MyDialog.onButtonClick() {
			@Override
			public void OnPositive() {
				sendOpenDoorMessage(currentMac);
			}
			@Override
			public void OnNegative() {
				
			}
		});
	}
	
	//发送开门指令
	private void sendOpenDoorMessage(final String mac) {
		TextMessage myTextMessage = TextMessage.obtain("");
		myTextMessage.setExtra("opendoor");
		io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(mac, Conversation.ConversationType.PRIVATE, myTextMessage);

		RongIM.getInstance().sendMessage(myMessage, null, null,
				new IRongCallback.ISendMessageCallback() {
					@Override
					public void onAttached(io.rong.imlib.model.Message message) {
						Log.e("hb======", "onAttached");
					}
					@Override
					public void onSuccess(io.rong.imlib.model.Message message) {
						Log.e("hb======", "onSuccess");
						//删除消息
						deleteMessage(message);
						//向后台记录开门记录
						openDoorRecord(message.getTargetId());
					}
					@Override
					public void onError(io.rong.imlib.model.Message message,RongIMClient.ErrorCode errorCode) {
						Log.e("error", "error"+errorCode);
						Log.e("hb======", "errorCode" + errorCode);
						MyToast.toast(context,"开门请求失败！");
					}
				});
	}
	
	//向后台提交开门记录
	private void openDoorRecord(String mac){
		if(mac.length()>0){
			String regex="(.{2})";
			String newMac=mac.replaceAll(regex, "$1:");
			String myMac=newMac.substring(0,newMac.length()-1);
			RequestParams params = new RequestParams();
			params.add("userid", "" + uid);
			params.add("mac", "" + myMac);
			RequestData request = new RequestData(this, params, handler, "http://door-api.example:81/menjin.php/menjinapi/openmobile",3);
			request.getData();
		}
	}
	
	//删除聊天内容
    private void  deleteMessage(io.rong.imlib.model.Message message){
        final int messageId =message.getMessageId();
        int[] messageIds={messageId};
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }
	
	private void showStopTipDialog() {
		MyDialog tipDialog=new MyDialog(context, "物业已停止你的开门权限，请联系物业！", "知道了");
		tipDialog.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
			@Override
			public void OnPositive() {
				
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OnSpeak();
		DoorInfo info=(DoorInfo) view.findViewById(R.id.myText).getTag();
		if (info.status.equals("stop")&&!info.positon.equals("G")) {
			showStopTipDialog();
		} else{
			currentMac = info.mac.replace(":", "");
			doorPosition = info.positon;//记录该大门的位置
			//查询用户在线状态
			checkUserOnline();
		}
	}
	
	private void checkUserOnline(){
		RequestParams params = new RequestParams();
		params.add("uid", "" + currentMac);
		RequestData request = new RequestData(this, params, handler, "http://door-api.example:81/rongyun/useronline.php",2);
		request.getData();
	}
	
	/**
	 * Builds a new player for each tap and releases it on completion. create returns null if the
	 * sound cannot be loaded, and then nothing plays.
	 */
	public void OnSpeak(){
		MediaPlayer mplayer = MediaPlayer.create(this, R.raw.women_cn_tip03);
		if (mplayer != null) {
			mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mplayer.start();
		}
	}
	
	/**
	 * Connects only when running in the app's main process, that is, when the package name matches
	 * the current process name; every callback result is ignored.
	 */
	private void connect(String token) {
		if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					
				}
				@Override
				public void onSuccess(String userid) {
				}
				@Override
				public void onError(RongIMClient.ErrorCode e) {
	
				}
			});
		}
	}
	
}
