/*
 * Shows the community's gate doors and unit doors in two single-row grids and sends remote open or
 * elevator-control commands to them. The door list comes from an HTTP request whose reply reaches
 * the shared handler as what 1 and is split into listG and listU. A tap stores the door's mac,
 * position, type and room in fields, then asks the server whether that mac is online (what 2);
 * parseOnlineResult reads those fields to confirm and send a RongIM private message addressed to
 * the mac. Broadcasts report door results or trigger a reload, and showing the fragment again
 * re-checks the user's own connection (what 4).
 */
package com.drarilia.lingtong;

import android.app.AlertDialog;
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
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.adapter.DoorGridAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.crash.MyApplication;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.DoorInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ImgUtil;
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

public class MailListFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private View view;
	private Context context;
	private SharedPreferencesHelper system;
	private ImageView topBg;
	private GridView gridviewG,gridviewU;
	private DoorGridAdapter gridAdapterG = null,gridAdapterU = null;
	private List<DoorInfo> listG = new ArrayList<DoorInfo>();
	private List<DoorInfo> listU = new ArrayList<DoorInfo>();
	/**
	 * doorPosition, currentMac, doorType and room carry the tapped door from onItemClick across
	 * the asynchronous online check to parseOnlineResult and showTipDialog; doorType starts as
	 * "W".
	 */
	private String uid,doorPosition="",currentMac,doorType="W";
	private String room = "";//梯控的房号，往服务端传过去
	public MailListFragment() {
		// Required empty public constructor
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_mail_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context and uid must be set before getDevinces runs, because its request uses both.
		context = getActivity();
		system = new SharedPreferencesHelper(context, "system");
		TextView topText = (TextView)view.findViewById(R.id.topTitle);
		topText.setText("远程开门");
		uid = system.getStringValue("uid");
		topBg = (ImageView)view.findViewById(R.id.top_bg);
		gridviewG = (GridView)view.findViewById(R.id.gridviewG);
		gridviewU = (GridView)view.findViewById(R.id.gridviewU);
		TextView gateText = (TextView)view.findViewById(R.id.gateText);
		TextView unitText = (TextView)view.findViewById(R.id.unitText);
		gateText.setText("小区大门");
		unitText.setText("小区单元门");
		gridviewG.setOnItemClickListener(this);
		gridviewU.setOnItemClickListener(this);
		//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("dooropen");
		filter.addAction("doorclose");
		filter.addAction("change");
		filter.addAction("laddercontrol"); //梯控指令发送成功广播
		filter.addAction("laddercontrolerror"); //梯控指令发送失败广播
		// Only broadcasters holding Constant.BROADCAST_PERMISSION can reach this receiver; it
		// stays registered until onDestroy unregisters it.
		getActivity().registerReceiver(Receiver, filter, Constant.BROADCAST_PERMISSION, null);
		getDevinces();
	}
	
	private void alertDialogSelect(String strToast) {
		// Builds the success popup with a custom view; the window is resized to 200 by 242 dp
		// through ImgUtil.DipToPixels only after show().
		final AlertDialog builder = new AlertDialog.Builder(context, R.style.AlertOpenDialog).create();
		View toastView = LayoutInflater.from(context).inflate(R.layout.door_open_toast, null);
		TextView toastContent = (TextView)toastView.findViewById(R.id.content);
		TextView tip = (TextView)toastView.findViewById(R.id.tip);
		tip.setText("请随手关门，谨防尾随");
		toastContent.setText(strToast);
		builder.setView(toastView);
		builder.show();
		builder.getWindow().setLayout(ImgUtil.DipToPixels(context, 200), ImgUtil.DipToPixels(context, 242));
		// A new Handler per popup dismisses that popup 2000 ms after it appears.
		Handler handler = new Handler();  
		handler.postDelayed(new Runnable() {  
		    @Override  
		    public void run() { 
		    	builder.dismiss();
		    }  
		}, 2000); //延时2s关闭
		
	}
	
	/**
	 * Maps door broadcasts to user feedback: "dooropen" shows the timed popup, three others show
	 * toasts, and "change" reloads the door list.
	 */
	private BroadcastReceiver Receiver = new BroadcastReceiver() {
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("dooropen")){
				alertDialogSelect("^_^ 门已开");
			}else if(action.equals("doorclose")){
				MyToast.toast(context, "无法开门，请联系物业！");
			}else if(action.equals("laddercontrol")){
				MyToast.toast(context, "您的指令已送达梯控！");
			}else if(action.equals("laddercontrolerror")){
				MyToast.toast(context, "您的指令发送发生错误！");
			}else if(action.equals("change")){
				// Both lists are emptied before refetching; parseResult then replaces them with
				// freshly parsed lists.
				if(!listG.isEmpty() && listG.size()>0){
					listG.clear();
				}
				if(!listU.isEmpty() && listU.size()>0){
					listU.clear();
				}
				getDevinces(); //重新刷新列表
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(Receiver);
	}
	
	/*
	 * 当前fragment重新显示时检查自己是否在线
	 */
    @Override
    public void onHiddenChanged(boolean hidden) {
    	// Runs only when the fragment is hidden or shown through a transaction; on becoming
    	// visible it checks the user's own online state.
    	super.onHiddenChanged(hidden);
    	if(hidden){
    		
    	}else{
    		checkMyUserOnline();
    	}
    }
	
	/**
	 * Sends the logged-in uid; handler case 4 reconnects RongIM when the reply's status is not
	 * "1".
	 */
	private void checkMyUserOnline(){
		RequestParams params = new RequestParams();
		params.add("uid", uid + "");
		new RequestData(context, params, handler, "http://door.example:81/rongyun/useronline.php", 4).getData();
	}
	
	/**
	 * 设置小区大门gridview的横向布局
	 */
	public void horizontal_layoutG(){
		int size = listG.size();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);   
		float density = dm.density;
		int spacing = (int) (15 * density);
		// Gives each door a 110 dp slot plus 15 dp gaps between slots; at density 2 with 3 doors,
		// spacing is 30 px and width is 3*110*2 + 2*30 = 720 px.
		int gridviewWidth = (int) (size * 110 * density + (size - 1) * spacing);
        int itemWidth = (int) (108 * density);
        LinearLayout.LayoutParams paramsss = new LinearLayout.LayoutParams(gridviewWidth,LinearLayout.LayoutParams.MATCH_PARENT);
        gridviewG.setLayoutParams(paramsss); 
        gridviewG.setColumnWidth(itemWidth); 
        gridviewG.setHorizontalSpacing(spacing); 
        gridviewG.setStretchMode(GridView.NO_STRETCH);
        // Setting the column count to the list size puts every door in one row.
        gridviewG.setNumColumns(size); 
	}
	
	/**
	 * 设置单元门gridview的横向布局
	 */
	public void horizontal_layoutU(){
		int size = listU.size();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);   
		float density = dm.density;
		int spacing = (int) (15 * density);
		// Same formula as the gate grid, applied to listU.
		int gridviewWidth = (int) (size * 110 * density + (size - 1) * spacing);
        int itemWidth = (int) (108 * density);
        LinearLayout.LayoutParams paramsss = new LinearLayout.LayoutParams(gridviewWidth,LinearLayout.LayoutParams.MATCH_PARENT);
        gridviewU.setLayoutParams(paramsss); 
        gridviewU.setColumnWidth(itemWidth); 
        gridviewU.setHorizontalSpacing(spacing); 
        gridviewU.setStretchMode(GridView.NO_STRETCH);
        gridviewU.setNumColumns(size); 
	}
	
	/**
	 * Asks for the doors bound to this uid; the reply arrives as what 1 and goes to parseResult.
	 */
	private void getDevinces(){
		RequestParams params = new RequestParams();
		params.add("uid", uid + "");
		new RequestData(context, params, handler, "http://door.example:81/menjin.php/menjinapi/usermaclist", 1).getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	
	private void parseResult(String result){
		// The reply can arrive after the fragment detaches; the layout methods call getActivity(),
		// so nothing is built without an activity.
		if(result != null && !result.equals("") && getActivity() != null){
			ParseData parse = new ParseData();
			//获取小区大门的数据
			listG = parse.parseDoorListResultGU(result, 0);
			horizontal_layoutG(); //设置gridview的大小
			gridviewG.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Each grid gets a new adapter, which also receives this handler.
			gridAdapterG = new DoorGridAdapter(handler, context, listG);
			gridviewG.setAdapter(gridAdapterG);
			
			//获取单元大门的数据
			listU = parse.parseDoorListResultGU(result, 1);
			
			horizontal_layoutU(); //设置gridview的大小
			gridviewU.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridAdapterU = new DoorGridAdapter(handler, context, listU);
			gridviewU.setAdapter(gridAdapterU);
		}
	}
	
	/**
	 * 
	 * @param result
	 * 展示门状态的信息
	 */
	
	private void parseOnlineResult(String result){
		Log.e("MainMinDualActivity", result);
		if(result != null && !result.equals("")){
			try { 
				JSONObject json = new JSONObject(result);
				// A "code" of "200" is required; status "1" means the door's device account is
				// online.
				if(!json.isNull("code") && json.getString("code").equals("200")){
					if(json.getString("status").equals("1")){
						// Gate doors ("G") always get a confirmation dialog whatever their type;
						// other doors of type "W" get a dialog whose wording depends on whether
						// the position is "C".
						if(doorPosition.equals("G")){
							String tip = "为了安全，请不要随意开小区大门，你确定要开门吗？";
							showTipDialog(tip);
						}else if(doorType.equals("W")){
							String tip = "";
							if(doorPosition.equals("C")){
								tip = "为了安全，请不要随意开小区单元门，你确定要开门吗？";
							}else{
								tip = "为了安全，请不要随意开小区门，你确定要开门吗？";
							}
							showTipDialog(tip);
						}else if(doorType.equals("K")){
							// Elevator controllers (type "K") get their command at once, with no
							// confirmation; other types do nothing.
							sendLadderControlMessage(currentMac); //发送梯控指令
						}
					}else{
						// Offline replies toast a message that names the elevator controller for
						// type "K" and the door otherwise.
						String strToast = "该门禁没有在线，请联系物业！";
						if(doorType.equals("K")){
							strToast = "该梯控没有在线，请联系物业！";
						}
						MyToast.toast(context, strToast);
					}
				}
        	} catch (JSONException e) {   
		        e.printStackTrace();
		    }
		}
	}

	private void showTipDialog(String tip){
		MyDialog tipDialog = new MyDialog(context, tip, "确定", "取消");
		tipDialog.setOnButtonClick(new MyDialog.onButtonClick() {
			
			@Override
			public void OnPositive() {
				// currentMac is read when the button is pressed, not when the dialog was opened.
				sendOpenDoorMessage(currentMac);
			}
			
			@Override
			public void OnNegative() {
				
			}
		});
	}
	
	
	/**
	 * Routes HTTP replies by request code: 1 door list, 2 door online check, 3 open-record log, 4
	 * own online check; 0 carries an open-permission reply.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			JSONObject json;
			switch (msg.what) {
			case 0: //是否可以开门
				String checkResult = (String) msg.obj;
				if(checkResult != null && !checkResult.equals("")){
					try {
						json = new JSONObject(checkResult);
						// A toast appears only when "msg" is present and differs from "ok"; a
						// missing "msg" is silent.
						if(!json.isNull("msg") && !json.getString("msg").equals("ok")){
							MyToast.toast(context, "开门请求失败！"); //提示开门请求失败
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1: //小区列表
				String result = (String) msg.obj;
				parseResult(result);
				break;
			case 2:    //检查用户在线
				String onlineResult = (String) msg.obj;
				Log.e("hb====", "开门信息"+onlineResult);
				parseOnlineResult(onlineResult);
				break;
			case 3: //开门成功，记录一次开门记录
				String logResult = (String) msg.obj;
				if(logResult != null && !logResult.equals("")){
					try {
						json = new JSONObject(logResult);
						// A "success" log reply is read but triggers no action.
						if(!json.isNull("msg") && json.getString("msg").equals("success")){
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				String onlineResult1 = (String) msg.obj;
				if(onlineResult1 != null && !onlineResult1.equals("") && getActivity() != null){
					try {
						json = new JSONObject(onlineResult1);
						if(!json.isNull("code") && json.getString("code").equals("200")){
							// If the own account is not online, the client disconnects and
							// reconnects with the stored "ry_token".
							if(!json.getString("status").equals("1")){
								RongIM.getInstance().disconnect();
								String token = system.getStringValue("ry_token");
								connect(token);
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
	
	/**
	 * 发送开梯控指令
	 * @param mac
	 */
	private void sendLadderControlMessage(String mac){
		// The text body stays empty; the extra marks the command, and the content becomes JSON
		// holding the room number.
		TextMessage myTextMessage = TextMessage.obtain("");
		myTextMessage.setExtra("ladderControlCmd");
		JSONObject json = new JSONObject();
		try {
			// Concatenation turns a null room into the string "null" rather than failing.
			json.put("room", ""+room);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myTextMessage.setContent(json.toString());
		// The door's mac serves as the private conversation's target id.
		io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(mac, Conversation.ConversationType.PRIVATE, myTextMessage);
		RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback(){
			@Override
			public void onAttached(io.rong.imlib.model.Message message) {
				
			}

			@Override
			public void onSuccess(io.rong.imlib.model.Message message) {
				// The sent command is deleted from local history on success and on error alike.
				deleteMessage(message);
			}
						
			@Override
			public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
				Log.e("error", "error"+errorCode);
				deleteMessage(message);
			}
		});
	}
	
	
	/**
	 * 发送开门指令
	 * @param mac
	 */
	private void sendOpenDoorMessage(String mac){
		TextMessage myTextMessage = TextMessage.obtain("");
		myTextMessage.setExtra("opendoor");
		// The "opendoor" extra alone carries the command; content stays empty.
		io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(mac, Conversation.ConversationType.PRIVATE, myTextMessage);
		RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback(){
			@Override
			public void onAttached(io.rong.imlib.model.Message message) {
				Log.e("hb====", "开门信息onAttached");
			}

			@Override
			public void onSuccess(io.rong.imlib.model.Message message) {
				Log.e("hb====", "开门信息onSuccess");
				deleteMessage(message);
				// After a successful send the open is logged on the server, using the message's
				// target id as the mac.
				openDoorRecord(message.getTargetId());
			}
						
			@Override
			public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
				
				Log.e("hb====", "error" + errorCode.getMessage());
				
				Log.e("hb====", "error"+errorCode);
				Log.e("hb====", "开门信息error" + message.getTargetId());
				MyToast.toast(context, "开门请求失败！");
				deleteMessage(message);
			}
		});
	}
	
	/**
	 * 记录一次开门
	 * @param mac
	 */
	private void openDoorRecord(String mac){
		// An empty mac skips logging; the reply comes back as what 3.
		if(mac.length() > 0){
			RequestParams params = new RequestParams();
			params.add("userid", uid + "");
			params.add("mac", mac + "");
			new RequestData(context, params, handler, "http://door.example:81/menjin.php/menjinapi/openmobile", 3).getData();
		}
	}
	
	/**
	 * 删除会话消息
	 * @param message
	 */
	private void deleteMessage(io.rong.imlib.model.Message message){
		// Deletes the single message by id; both callbacks ignore the outcome.
		int[] messageIds = new int[1];
		messageIds[0] = message.getMessageId();
		RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>(){
			@Override
			public void onSuccess(Boolean result) {
				
			}
			
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				
			}
		});
	}
	
	/**
	 * 物业停止用户开门权限
	 */
	private void showStopTipDialog(){
		// Shown when a non-gate door's status is "stop"; its single button does nothing beyond
		// closing.
		String tip = "物业已停止你的开门权限，请联系物业！";
		MyDialog tipDialog = new MyDialog(context, tip, "知道了");
		tipDialog.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
			@Override
			public void OnPositive() {
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		// The click sound plays before any check, even for blocked doors.
		OnSpeak(); //按键声音
		TextView mText = (TextView)view.findViewById(R.id.myText);
		// The DoorInfo comes from the tag of the cell's myText view, not from the list by
		// position.
		DoorInfo door = (DoorInfo) mText.getTag();
		// A "stop" status blocks only non-gate doors; a stopped gate ("G") still goes through the
		// online check.
		if(door.status.equals("stop") && !(door.positon.equals("G"))){
			//物业停止此业主开门权限
			showStopTipDialog();
		}else{
			//开门
			currentMac = door.mac;
			Log.e("hb======","info.positon："+door.positon);
			doorPosition = door.positon; //门的位置给全局变量
			doorType = door.type;  // 获取门的类型
			room = door.room; //赋值梯控的房号
			// The fields set above must be in place before this request, since its reply handler
			// reads them.
			checkUserOnline(); //检测mac号是否在线
		}
	}

	/**
	 * 检测用户在线
	 */
	private void checkUserOnline(){
		RequestParams params = new RequestParams();
		// Sends the door's mac as the "uid" parameter, so the server checks the device's account;
		// the reply arrives as what 2.
		params.add("uid", currentMac + "");
		new RequestData(context, params, handler, "http://door.example:81/rongyun/useronline.php", 2).getData();
	}
	
	
	public void OnSpeak(){
		// A new player is created per tap and released when playback completes; create returning
		// null skips playback.
		MediaPlayer mp = MediaPlayer.create(context, R.raw.women_cn_tip03);
		if(mp != null){
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
	}
	
	
	private void connect(String token) {
		// Connects only when running in the app's main process, whose name equals the package
		// name.
		if (getActivity().getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getActivity().getApplicationContext()))) {

			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {

				}

				/**
				 * 连接融云成功
				 *
				 * @param userid 当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userid) {
					Log.e("hb====", "连接融云成功" + userid);
				}

				/**
				 * 连接融云失败
				 *
				 * @param errorCode 错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

				}
			});
		}
	}


}
