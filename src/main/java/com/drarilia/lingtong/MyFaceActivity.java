/*
 * Shows the signed-in user's face images in a grid and lets the user add, modify or delete them.
 * onCreate reads uid, room id and village id from the "system" preferences and requests the face
 * list. Each network response arrives at the single handler, keyed by the code passed to
 * RequestData: 0 is the list, 2 is a delete and 9000 is the room user info. Codes 1 and 9002 carry
 * a grid position in arg1, and the handler is also given to FaceGridAdapter. An "addFace"
 * broadcast reloads the list, and the receiver registered in onCreate must stay paired with the
 * unregister in onDestroy.
 */
package com.drarilia.lingtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.adapter.AlertExitAdapter;
import com.drarilia.lingtong.adapter.FaceGridAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.custom.MyGridView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.face.ModifyFaceActivity;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.FaceInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *************************************
 * 
 * 函数功能：APP人脸图片信息
 **************************************
 */

public class MyFaceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton;   // 返回按钮
	private TextView title;   // 标题
	private TextView tipText;  // 提示语


	private Context context; //上下文对象
	private SharedPreferencesHelper system; //系统参数共享插件
	
	/**
	 * Replaced rather than refilled when a non-empty response is parsed, so the adapter built in
	 * parseFaceImg always wraps the current instance.
	 */
	private List<FaceInfo> list = new ArrayList<>();  // 人脸图片信息集合
	private FaceGridAdapter gridAdapter;
	// gridview 自定义布局插件
	private MyGridView noScrollgridview;
	private LinearLayout progressbarLayout, tipLayout;
	private Button registerBtn;
	private String villiageId, roomId, uid;
	/**
	 * Set from msg.arg1 by messages 1 and 9002; a successful delete removes this index from list.
	 */
	private int item = 0; // GridView 被选择的position
	private FrameLayout fLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_face);
		
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		// The three ids are read once per activity instance; later changes in preferences are not
		// seen until the activity is recreated.
		uid = system.getStringValue("uid");
		roomId = system.getStringValue("room_id");
		villiageId = system.getStringValue("village_id");
		backButton = (Button) findViewById(R.id.backButton);
		registerBtn = (Button) findViewById(R.id.registerButton);
		title = (TextView) this.findViewById(R.id.topTitle);
		tipText = (TextView) this.findViewById(R.id.tipText);
		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
		tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
		fLayout = (FrameLayout) findViewById(R.id.fLayout); //识别方式布局
		fLayout.setVisibility(View.GONE); //识别方式布局默认隐藏

		title.setText("我的人脸");
		tipText.setText("暂无人脸信息，去添加吧~");
		registerBtn.setText("添加人脸");
		
		// 点击事件初始化
		backButton.setOnClickListener(this);
		registerBtn.setOnClickListener(this);		
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setOnItemClickListener(this);
		// The first load has no loading dialog; progressbarLayout stays visible until parseFaceImg
		// hides it.
		getFaceImgs();

        // 监听添加人脸广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("addFace");
	    Log.e("测试1","appuid=" + uid + "fwid = " + roomId);
        // Registered with Constant.BROADCAST_PERMISSION, so only senders holding that permission
        // reach the receiver.
        registerReceiver(AddFaceReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
	}
	
	// 返回键 关闭界面
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.registerButton: // 注册人脸
			// The stop flag is checked before either registration path; a stored "1" blocks adding
			// faces with a toast.
			if (system.getStringValue("is_stop_open_door").equals("1")) {
				MyToast.toast(context, "物业已停止你的开门权限，请联系物业！");
			} else {
				// Only village id "34" gets the two-option chooser; every other village first asks
				// the server for the user type, and the handler's 9000 case turns the reply into a
				// ModifyFaceActivity launch.
				if (system.getStringValue("village_id").equals("34")) {
					alertSelectDialog(); // 小区34显示注册方式选择
			} else 
				getRoomUserInfo(); // 其他小区查询用户类型后注册
			}
			break;
		}
	}

    // 获取房屋用户信息
    private void getRoomUserInfo() {
        RequestParams params = new RequestParams();
        params.add("uid","" + uid);
        params.add("xqid", "" + villiageId);     // 小区id
        params.add("fwid", "" + roomId);       // 房屋id
        // The loading dialog goes to RequestData with code 9000, so the reply reaches the
        // handler's 9000 case.
        Dialog progressDialog = new LoadingDialog(this)
                .AlertLoadingDialog("请求中...");
        new RequestData(this, params,progressDialog, handler,
                "http://door.service.example:81/menjin.php/fwapi/fwinginfo", 9000).getData();
    }

    // 弹出注册选择
    private void alertSelectDialog() {
        List<String> plist = new ArrayList<String>();
        plist.add("手机验证添加人脸");
        plist.add("手机注册人脸");
        // create() builds the dialog before the listener is set, so the listener can dismiss it
        // before starting the chosen screen.
        final AlertDialog builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.alert_select, null);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        AlertExitAdapter adapter = new AlertExitAdapter(context,plist, false);
        listview.setAdapter(adapter);
        builder.setView(view);
        builder.show();
        // 选择列表点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                builder.dismiss();
                // Position 0 is the first label added to plist, so the order of plist and these
                // branches must stay in step.
                if (position==0){ // 手机验证添加人脸
                    Intent intent=new Intent(context,RegisterFaceKeyActivity.class);
                    intent.putExtra("tag","addFace");
                    startActivity(intent);
                } else { // 手机注册人脸
                    Intent intent=new Intent(context, ASRegisterFaceActivity.class);
                    // An empty FaceIntentBean is sent; this intent carries no uid or room data.
                    intent.putExtra("faceIntentBean", new com.drarilia.lingtong.face.FaceIntentBean());
                    startActivity(intent);
                }
            }
        });
    }

	/**
	 * Grid item clicks do nothing here; the shown paths that act on one face are handler messages
	 * 1 and 9002.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	// 获取人脸图片信息
	private void getFaceImgs() {
		RequestParams params = new RequestParams();
		params.add("appuid", "" + uid);
		params.add("xqid", "" + villiageId);
		params.add("fwid", "" + roomId);
	    Log.e("测试","appuid=" + uid + "fwid = " + roomId);
		// Code 0 sends the response to parseFaceImg; unlike delete and user info, no dialog is
		// passed.
		new RequestData(this, params, handler,
				"http://door.service.example:81/menjin.php/renlianapi/myfacealllist", 0).getData();
	}

	// 处理人脸图片信息
	private void parseFaceImg(String result) {
		progressbarLayout.setVisibility(View.GONE);
		// Clearing first means a null or empty response leaves no faces and shows the tip layout.
		if (!list.isEmpty() && list.size() > 0)
			list.clear();
		if (result != null && !result.equals("")) {
			ParseData parse = new ParseData();
			list = parse.parseFaceImgListResult(result);
		}
		// fLayout is hidden on every parse and shown again only by the loop below, so a reload
		// where every facetz_code is 1 keeps it hidden.
		fLayout.setVisibility(View.GONE);
		if (!list.isEmpty()) {
			tipLayout.setVisibility(View.GONE);
			for (FaceInfo faceinfo : list){
				if (faceinfo.facetz_code != 1){ // 识别方式选择框默认隐藏，如有图片不识别，显示选择框
					fLayout.setVisibility(View.VISIBLE);
					break;
				}
			}

			noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// A new adapter is built on each load and receives the handler along with the list.
			gridAdapter = new FaceGridAdapter(handler, context, list);
			noScrollgridview.setAdapter(gridAdapter);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}
	}
    // 弹出删除提示框
	private void alertDeleteFace(final String faceId) {
		String strContent = "您确定要删除当前人脸图片吗?";
		// faceId is final so the positive button can pass it to deleteFaceImg; the negative button
		// sends nothing.
		MyDialog tipDialog = new MyDialog(context, strContent,"确定", "取消");
		tipDialog.setOnButtonClick(new MyDialog.onButtonClick() {
			public void OnPositive() {
				deleteFaceImg(faceId);
			}

			public void OnNegative() {
			}
		});
	}

	// 删除人脸图片提交信息
	private void deleteFaceImg(String faceId) {
		
		Dialog progressDialog = new LoadingDialog(this).AlertLoadingDialog("正在删除人脸图片中...");  
		RequestParams params = new RequestParams();
		params.add("faceid", "" + faceId);
		params.add("xqid", "" + villiageId);
		// Only faceid and xqid are sent; code 2 brings the server reply to the handler's delete
		// case.
		new RequestData(this, params,progressDialog, handler,
				"http://door.service.example:81/menjin.php/renlianapi/facedel", 2).getData();
	}
	// 网络请求返回信息处理句柄
	 Handler handler = new Handler() {
		// The handler is built with the no-argument constructor while the activity is constructed,
		// so messages run on the main thread and can touch views directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				parseFaceImg(result);
				break;
			case 1: 
				item = msg.arg1;
				String faceId = (String) msg.obj;
				alertDeleteFace(faceId);
				break;
			case 2: // 删除人脸图片响应
				String result2 = (String) msg.obj;
				// A null or empty reply shows nothing, and a reply with no "msg" field shows
				// nothing either. Only msg "success" removes the face locally, without reloading
				// from the server.
				if (result2 != null && !result2.equals("")) {
					try {
						JSONObject jObject = new JSONObject(result2);
						if (!jObject.isNull("msg")) { // 状态
							String msg2 = jObject.getString("msg");
							if (msg2.equals("success")){
								MyToast.toast(context,"人脸图片删除成功！");
								// remove(int) drops the face at the saved position; for example,
								// item 2 removes the third face. The grid then redraws from the
								// same list.
								list.remove(item);
								gridAdapter.notifyDataSetChanged();
								if (list.size() <= 0)
									tipLayout.setVisibility(View.VISIBLE);
							}
							else
								MyToast.toast(context,"人脸图片删除失败，请稍后重试！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.toast(context,"人脸图片删除失败，请稍后重试！");
					}
				}
				break;

			case 9000: // 房间用户信息查询
				String str = (String) msg.obj;
				try {
					JSONObject jObject = new JSONObject(str);
					// getJSONArray throws when "data" is missing or not an array, which lands in
					// the catch and shows the same failure toast.
					JSONArray jsonArray = jObject.getJSONArray("data");
					if (jsonArray!=null && jsonArray.length()>0){
						JSONObject resObj = (JSONObject) jsonArray.opt(0);
						if (!resObj.isNull("usertype")) {
							String usertype = resObj.getString("usertype");
							if(!TextUtils.isEmpty(usertype)){
								// 跳转人脸注册界面
                                Intent intent=new Intent(context, ModifyFaceActivity.class);
                                intent.putExtra("usertype",usertype);
                                startActivity(intent);
                                // This break leaves the switch and skips the failure toast below;
                                // any path that falls out of the nested ifs reaches that toast.
                                break;
							}
						}
					}
                    MyToast.toast(MyFaceActivity.this,"获取数据失败");
				} catch (JSONException e) {
                    MyToast.toast(MyFaceActivity.this,"获取数据失败");
				}
				break;

            case 9002:  // 修改人脸
                item = msg.arg1;
                FaceInfo faceInfo = (FaceInfo) msg.obj;
                // putExtra needs FaceInfo to be Serializable or Parcelable for this call to
                // compile.
                Intent intent=new Intent(MyFaceActivity.this,ModifyFaceActivity.class);
                intent.putExtra("faceInfo", faceInfo);
                startActivity(intent);
                break;
            default:
            	break;
			}
		}
	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
		// Unregistering here matches the registration in onCreate; without it the receiver would
		// outlive the activity.
		unregisterReceiver(AddFaceReceiver);
    }

	// 收到添加人脸广播后，刷新列表
	protected BroadcastReceiver AddFaceReceiver = new BroadcastReceiver() {
		public void onReceive(Context content, Intent intent) {
			// The action is compared with "addFace", the only action in the filter, before the
			// list reloads.
			if (intent.getAction().equals("addFace")) {
				getFaceImgs();
			}
		}
	};

}
