/*
 * Builds the personal tab: it shows the cached address label, account number and avatar, and
 * routes taps on each row to other screens. Profile values are read once from the "system"
 * preferences in onActivityCreated and kept in fields; initView then builds the UI from them, so
 * the reads must come first. Later changes arrive through a broadcast receiver, registered in
 * onActivityCreated and unregistered in onDestroy, or through onRefreshData when the tab is shown
 * again. The car row asks the server first and opens the manage or add screen depending on whether
 * any cars are returned.
 */
package com.drarilia.lingtong;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.face.AddCarActivity;
import com.drarilia.lingtong.face.CarManagerActivity;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.net.BeiJingApi;
import com.drarilia.lingtong.net.bean.CarListWrapBean;
import com.drarilia.lingtong.net.component.SingleNetManager;
import com.drarilia.lingtong.persion.MyInfoActivity;
import com.drarilia.lingtong.persion.MyOrderActivity;
import com.drarilia.lingtong.persion.OpenRecordActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.FileUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersionFragment extends Fragment implements View.OnClickListener{
	
	private Context context;
	private RelativeLayout faceLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout recordLayout;
	private RelativeLayout setupLayout;
	private RelativeLayout callLayout;
	private RelativeLayout cardLayout;
	private RelativeLayout orderLayout;
	private RelativeLayout carLayout;
	private Button backButton;
	private Button topButton;
	private TextView title;
	private TextView name;
	private TextView record;
	private TextView feedback;
	private TextView setup;
	private TextView faceText;
	private TextView appId;
	private TextView callSetUp;
	private TextView addCard;
	private TextView orderText;
	private TextView carSetUp;
	
	boolean resume = false;
	boolean restart = false;
	private String strAppId;

	private View view;
	private FileUtil file;
	private AsyncImageLoader imageLoader;

	/**
	 * Preferences file named "system", the one source of uid, account, address parts and the
	 * village id and door flags read on click.
	 */
	private SharedPreferencesHelper system;
	/**
	 * Stays null or empty when no user id is stored, and then no avatar request is made.
	 */
	private String strUid = null;
	private String villageName;
	private String buildName;
	private String unitName;
	private String roomName;
	private String nickname;

	private ImageView headImg;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept because initView looks up every child view through it; it is
		// not attached here, since the fragment manager attaches the returned view.
		view = inflater.inflate(R.layout.fragment_persion,container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored so later callbacks, the click handler, the receiver and the handler, have a
		// context without calling getActivity again.
		context = super.getActivity();
		file = new FileUtil(getActivity());

		//获取个人信息
		system = new SharedPreferencesHelper(context,"system");
		strUid = system.getStringValue("uid");

		nickname = system.getStringValue("name");
		strAppId = system.getStringValue("username");

		villageName = system.getStringValue("village_name");
		buildName = system.getStringValue("build_name");
		unitName = system.getStringValue("unit_name");
		roomName = system.getStringValue("room_name");

		// Must follow the preference reads above, because initView uses villageName, the other
		// parts, strAppId and strUid to fill its text.
		initView();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("headImgchange");
		intentFilter.addAction("change");
		// Passing Constant.BROADCAST_PERMISSION means only senders that hold that permission reach
		// the receiver.
		getActivity().registerReceiver(HeadImgChangeReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy while getActivity still returns the activity that
		// registered it.
		getActivity().unregisterReceiver(HeadImgChangeReceiver);
		super.onDestroy();
	}

	private void initView() {
		//左边返回按钮
		backButton = (Button) view.findViewById(R.id.backButton);
		//右边按钮
		topButton = (Button) view.findViewById(R.id.topButton);
		//标题
		title = (TextView) view.findViewById(R.id.topTitle);
		//名字
		name = (TextView) view.findViewById(R.id.name);
		appId = (TextView) view.findViewById(R.id.appId);
		//开门记录
		record = (TextView) view.findViewById(R.id.recordText);
		//反馈
		feedback = (TextView) view.findViewById(R.id.feedback);
		//设置
		setup = (TextView) view.findViewById(R.id.setup);
		//我的人脸
		faceText = (TextView) view.findViewById(R.id.faceText);
		headImg = (ImageView) view.findViewById(R.id.headImg);
		//呼叫设置
		callSetUp = (TextView) view.findViewById(R.id.callSetUp);
		addCard = (TextView) view.findViewById(R.id.cardText);
		//订单
		orderText = (TextView) view.findViewById(R.id.orderText);
		//车辆管理
		carSetUp = (TextView) view.findViewById(R.id.carSetUp);

		//开门记录布局
		recordLayout = (RelativeLayout) view.findViewById(R.id.recordlayout);
		//反馈布局
		feedbackLayout = (RelativeLayout) view.findViewById(R.id.feedbacklayout);
		//人脸布局
		faceLayout = (RelativeLayout) view.findViewById(R.id.facelayout);
		//设置布局
		setupLayout = (RelativeLayout) view.findViewById(R.id.setuplayout);

		//呼叫布局
		callLayout = (RelativeLayout) view.findViewById(R.id.callLayout);

		//卡布局
		cardLayout = (RelativeLayout) view.findViewById(R.id.cardlayout);

		//订单布局
		orderLayout = (RelativeLayout) view.findViewById(R.id.orderlayout);

		//车辆管理布局
		carLayout = (RelativeLayout) view.findViewById(R.id.carLayout);
		// A null or empty village shows the prompt to add house verification instead. Otherwise
		// the non-empty parts are joined with no separator in village, building, unit, room order;
		// for example "Park", "B2", "" and "1203" give "ParkB21203".
		if((villageName == null) || villageName.equals("")){
			name.setText("您还没有添加房屋认证！");
		}else{
			StringBuffer buffer = new StringBuffer();
			buffer.append(villageName);
			if((buildName != null) && !buildName.equals("")){
				buffer.append(buildName);
			}

			if((unitName != null) && !unitName.equals("")){
				buffer.append(unitName);
			}

			if((roomName != null) && !roomName.equals("")){
				buffer.append(roomName);
			}
			name.setText(buffer.toString());
		}
		appId.setText("邻通号："+strAppId);
		record.setText("开门记录");
		faceText.setText("我的人脸");
		addCard.setText("添加卡");
		feedback.setText("帮助与反馈");
		setup.setText("个人设置");
		callSetUp.setText("呼叫设置");
		orderText.setText("我的订单");
		carSetUp.setText("车辆管理");

		//不显示后退按钮
		backButton.setVisibility(View.GONE);
		//不显示右边按钮
		topButton.setVisibility(View.GONE);
		//设置标题
		title.setText("我的");
		//设置头像
		if((strUid != null) && !strUid.equals("")){
			String path = "http://avatar-host.example:81/uc_server/avatar.php?uid=" + strUid + "&size=small.jpg";
			setImg(headImg, path, 1);
		}

		recordLayout.setOnClickListener(this);
		faceLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		setupLayout.setOnClickListener(this);

		callLayout.setOnClickListener(this);

		cardLayout.setOnClickListener(this);

		orderLayout.setOnClickListener(this);

		carLayout.setOnClickListener(this);
	}

	/**
	 * A new loader is made on each call. loadImage returns a cached bitmap at once when it has
	 * one, and that is set right away; the callback sets the downloaded bitmap later on the same
	 * view.
	 */
	private void setImg(ImageView imageView, String strUrl, int logoType) {
		imageLoader = new AsyncImageLoader(context);
		Bitmap cacheImg = imageLoader.loadImage(logoType, imageView, strUrl,
				new AsyncImageLoader.ImageDownloadCallBack() {
					@Override
					public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		if (cacheImg != null) {
			imageView.setImageBitmap(cacheImg);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case matches a row layout whose listener was set at the end of initView; any other
		// id does nothing.
		switch (v.getId()) {
			case R.id.callLayout:
				Intent calllintent = new Intent(context, CallSetUpActivity.class);
				startActivity(calllintent);
				break;
			case R.id.carLayout:
				// The loading dialog is shown before the request and closed in doFinally, so it
				// goes away on both success and error.
				Dialog progressDialog = new LoadingDialog(getActivity()).AlertLoadingDialog("请求中...");
				progressDialog.show();
				Map<String, Object> map = new HashMap<>();
				map.put("appuid", strUid);
				SingleNetManager.getInstance()
						.builder(BeiJingApi.class)
						.carlist(map)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doFinally(new Action() {
							@Override
							public void run() throws Exception {
								progressDialog.dismiss();
							}
						})
						.subscribe(new Consumer<CarListWrapBean>() {
							@Override
							public void accept(CarListWrapBean carListWrapBean) throws Exception {
								// An empty msg does nothing beyond closing the dialog. "success"
								// with a non-empty list opens the manager screen, "success" with a
								// null or empty list opens the add screen, and any other msg is
								// shown as a toast.
								if (!TextUtils.isEmpty(carListWrapBean.getMsg())){
									if (carListWrapBean.getMsg().equals("success")){
										if (carListWrapBean.getData() != null && carListWrapBean.getData().size() > 0){
											Intent intent2 = new Intent(getActivity(), CarManagerActivity.class);
											startActivity(intent2);
										}else{
											startActivity(new Intent(getActivity(), AddCarActivity.class));
										}
									}else{
										MyToast.toast(getActivity(),carListWrapBean.getMsg());
									}
								}
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								// A failed request or a failure while handling the response shows
								// a generic request-error toast.
								MyToast.toast(getActivity(),"请求异常");
							}
						});
				break;
			case R.id.orderlayout:
				Intent orderintent = new Intent(context, MyOrderActivity.class);
				startActivity(orderintent);
				break;
			case R.id.setuplayout:
				Intent personalIntent = new Intent(context,MyInfoActivity.class);
				startActivity(personalIntent);
				break;
			case R.id.cardlayout:
				// Adding a card needs a stored village id. Without one, a tip dialog with an empty
				// button handler is built instead of opening anything.
				String villageId = system.getStringValue("village_id");
				if((villageId == null) || villageId.equals("")){
					String strMessage = "请先提交房屋认证，认证后才能添加卡";
					MyDialog tipDialog = new MyDialog(context , strMessage , "知道了");
					tipDialog.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
						@Override
						public void OnPositive() {
						}
					});
				}else{
					String stopOpenDoor = system.getStringValue("is_stop_open_door");
					// The literal is on the left, so a missing flag counts as not stopped; only
					// the value "1" blocks the card screen.
					if("1".equals(stopOpenDoor)){
						MyToast.toast(context,"物业已停止你的开门权限，请联系物业！");
					} else {
						Intent cardintent = new Intent(context, RegisterFaceKeyActivity.class);
						// The "addCard" tag is passed to the face-key registration screen as an
						// extra.
						cardintent.putExtra("tag", "addCard");
						startActivity(cardintent);
					}
				}
				break;
			case R.id.facelayout:
				// Same village-id check as the card row, but with no door-permission check before
				// opening the face screen.
				String villageId2 = system.getStringValue("village_id");
				if((villageId2 == null) || villageId2.equals("")){
					String strMessage = "请先提交房屋认证，认证后才能添加人脸";
					MyDialog tipDialog = new MyDialog(context , strMessage , "知道了");
					tipDialog.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
						@Override
						public void OnPositive() {
						}
					});
				}else{
					Intent faceintent = new Intent(context,MyFaceActivity.class);
					startActivity(faceintent);
				}
				break;
			case R.id.feedbacklayout:
				//帮助与反馈
				Intent feedbackIntent = new Intent(context,HelpFeedbackActivity.class);
				startActivity(feedbackIntent);
				break;
			case R.id.recordlayout:
				Intent recordIntent = new Intent(context,OpenRecordActivity.class);
				startActivity(recordIntent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible triggers a refresh; hiding does nothing.
		if(hidden){

		}else{
			onRefreshData();
		}
	}

	//刷新数据
	protected void onRefreshData(){
		// The label is replaced only when the stored village name is non-empty and differs from
		// the villageName field. The parts are joined directly, with no empty checks. The fields
		// are not updated here, so later comparisons are still made against the value read at
		// start or by the last "change" broadcast.
		String villageNameChange = system.getStringValue("village_name");
		if((villageNameChange != null) && !villageNameChange.equals("")){
			if(!villageNameChange.equals(villageName)){
				String buildNameChange = system.getStringValue("build_name");
				String unitNameChange = system.getStringValue("unit_name");
				String roomNameChange = system.getStringValue("room_name");
				name.setText(villageNameChange+buildNameChange+unitNameChange+roomNameChange);
			}
		}
	}

	/**
	 * "headImgchange" reloads the avatar when a uid is known. "change" reloads the four address
	 * parts into the fields and rebuilds the label as initView does, but without the placeholder
	 * for an empty village.
	 */
	protected BroadcastReceiver HeadImgChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String path;
			if(action.equals("headImgchange")){
				if((strUid == null)||strUid.equals("")){

				}else{
					path = "http://avatar-host.example:81/uc_server/avatar.php?uid=" + strUid + "&size=small.jpg";
					setImg(headImg, path, 1);
				}

			}else if(action.equals("change")){
				villageName = system.getStringValue("village_name");
				buildName = system.getStringValue("build_name");
				unitName = system.getStringValue("unit_name");
				roomName = system.getStringValue("room_name");

				StringBuffer buffer = new StringBuffer();
				buffer.append(villageName);
				if((buildName != null) && !buildName.equals("")){
					buffer.append(buildName);
				}

				if((unitName != null) && !unitName.equals("")){
					buffer.append(unitName);
				}

				if((roomName != null) && !roomName.equals("")){
					buffer.append(roomName);
				}
				name.setText(buffer.toString());
			}
		}
	};

	/**
	 * Only message code 0 is handled, and it carries a JSON string in obj. Strings that are null,
	 * empty or lack "msg" are dropped before parsing. Only a "msg" value of "yes" sends the
	 * "have_news_replay" broadcast. Bad JSON, or a missing "msg" key that makes getString throw,
	 * is only printed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String str = (String) msg.obj;
					if (str == null || str.equals("") || !str.contains("msg")) {
						return;
					}
					try {
						JSONObject jObj = new JSONObject(str);
						String result = jObj.getString("msg");
						if (result == null || !result.equals("yes"))
							return;
						Intent intent = new Intent();
						intent.setAction("have_news_replay");
						context.sendBroadcast(intent);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				default:
					break;

			}
		}
	};

}
