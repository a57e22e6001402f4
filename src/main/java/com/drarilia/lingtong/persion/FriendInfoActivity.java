/*
 * Shows a group member's profile, built from a FriendsInfo passed in the intent, and lets the
 * viewer open a private RongIM chat or enlarge the avatar in a popup. When the stored group id is
 * in the saved "imqun" list, it also lets the viewer remove the member or set a mute duration.
 * Every server call goes through RequestData and reports back to the one Handler with a what code:
 * 1 profile, 3 removal, 4 mute, 5 mute status, 6 unmute. Code 0 hides the popup's progress bar.
 * The group id and the logged-in uid come from the "system" SharedPreferences. The mute state
 * lives in options, oldBanType and banType, so the picker only sends a request when the chosen
 * duration differs from the last known one.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.bean.JinYanBean;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	private Button backButton;
	private ImageView headImg;
	private ImageView genderImg;
	private TextView name;
	private TextView title;
	private TextView address;
	private TextView age;
	private TextView signText;//签名
	private TextView appUid;
	private Context context;
	
	private RelativeLayout chatLayout;//点击后聊天，
	private RelativeLayout topbarLayout;
	private RelativeLayout myLayout;//标题栏
	
	private String headImgUrl;
	private AsyncImageLoader imageLoader;
	private ProgressBar progressBar;
	private String userName;	
	private FriendsInfo infor=null;	
	private String userId;
	private String villiageId;
	private PopupWindow m_popupWindow;
	private RelativeLayout delLayout;//点击将用户移出群组
	private String groupId;//进入群组的群组id
	private SharedPreferencesHelper system;
	private RelativeLayout closeLayout;
	private LinearLayout jinyan;
	private TextView tvTime;
	/**
	 * Index into banList and banTime of the mute choice now shown; the picker also uses it as its
	 * preselected row.
	 */
	private int options=0;
	private String banType;
	private List<String> banList;
	/**
	 * banTime value last known for this member; showModel compares against it to skip sending the
	 * same choice again.
	 */
	private String oldBanType;
	/**
	 * Parallel to banList by index: the minute values sent to the mute endpoint. Index 0's "1"
	 * pairs with not muted and makes showModel call moveJinYan instead of jinYan, and index 4's
	 * "0" pairs with permanent. Example: picking row 2 ("禁言三天") sends minute=4320.
	 */
	private String [] banTime= {"1","1440","4320","43200","0"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info);
		//首先填充列表
		banList=new ArrayList<String>();
		banList.add("未禁言");
		banList.add("禁言一天");
		banList.add("禁言三天");
		banList.add("禁言三十天");
		banList.add("永久禁言");
		context=this;
		system=new SharedPreferencesHelper(this, "system");
		imageLoader=new AsyncImageLoader(context);
		backButton=(Button)findViewById(R.id.backButton);
		chatLayout=(RelativeLayout)findViewById(R.id.chatLayout);
		headImg=(ImageView)findViewById(R.id.headImg);
		genderImg=(ImageView)findViewById(R.id.genderImg);
		name=(TextView)findViewById(R.id.name);
		appUid=(TextView)findViewById(R.id.appUid);
		title=(TextView)findViewById(R.id.titleText);
		address=(TextView)findViewById(R.id.address);
		age=(TextView)findViewById(R.id.age);
		signText=(TextView)findViewById(R.id.signText);
		tvTime = (TextView) findViewById(R.id.tv_time);
		delLayout=(RelativeLayout)findViewById(R.id.delLayout);
		closeLayout=(RelativeLayout)findViewById(R.id.closeLayout);
		jinyan = (LinearLayout) findViewById(R.id.jinyan);
		topbarLayout=(RelativeLayout)findViewById(R.id.friendinformationTop);
		myLayout=(RelativeLayout)findViewById(R.id.titleLayout);
		
		Intent intent=getIntent();
		// infor is dereferenced right away, so the activity needs the "friend_info" extra to be
		// present.
		infor=(FriendsInfo) intent.getSerializableExtra("friend_info");
		userId=infor.uid;
		userName=infor.nickName;
		villiageId=infor.villiageId;
		Log.e("测试", "VILLAGE_ID==="+system.getStringValue("village_id"));
		groupId=system.getStringValue("village_id");
		String imqun = system.getStringValue("imqun");
		//判断需不需要把禁言显示出来
		List<String> qunList = com.alibaba.fastjson.JSONObject.parseArray(imqun, String.class);
		
		backButton.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		headImg.setOnTouchListener(this);
		delLayout.setOnClickListener(this);
		jinyan.setOnClickListener(this);
		Log.e("测试", "uuid="+userId);
		title.setText("详细资料");
		age.setText("年龄：");
		appUid.setText(""+userId);
		// The small avatar URL is built from the uid and reused as the portrait when the RongIM
		// user cache is refreshed in case 1.
		headImgUrl="http://community.example:81/uc_server/avatar.php?uid="+userId+"&size=small.jpg";
		// Shows the passed nickname at once; the profile reply in case 1 may overwrite it.
		if(userName!=null&&userName.length()>0){
			name.setText(""+userName);
		}//若存在姓名就先显示，再去请求
		setImg(headImg, headImgUrl);//设置头像
		getFriendsInfor();
		
		// Admin controls become visible only when groupId equals an entry in the stored list, and
		// only then is the mute status queried, so tvTime is filled only for those groups.
		for(int j = 0; qunList != null && j < qunList.size(); j++) {
			if(qunList.get(j).equals(groupId)) {
				jinyan.setVisibility(View.VISIBLE);
				delLayout.setVisibility(View.VISIBLE);//此处删除按钮显示
				//设置完头像后查询这个人的禁言状态
				isJinYan();
				break;
			}
		}
	}
	@Override
	public void onDestroy(){
		// Dismisses a showing popup so its window does not outlive the activity.
		if(m_popupWindow!=null&&m_popupWindow.isShowing()){
			m_popupWindow.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * loadImage may return a cached bitmap directly; otherwise the callback sets the image once
	 * the download finishes, so both paths end with the image set.
	 */
	private void setImg(ImageView imgId, String imgUrl) {
		//头像
		Bitmap bm = imageLoader.loadImage(1, imgId,imgUrl,new AsyncImageLoader.ImageDownloadCallBack(){
			@Override
			public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);	
			}
		});
		if(bm!=null){
			imgId.setImageBitmap(bm);
		}
	}
	private void getFriendsInfor(){
		
		RequestParams params=new RequestParams();
		params.add("uid", userId);
		// The reply is handled as what=1.
		new RequestData(this, params, handler, "http://community.example:81/api/menjin/userinfo.php", 1).getData();
		
	}
	//禁言
	private void jinYan() {
		RequestParams params= new RequestParams();
		//toid是要被禁言的人的id,uid是群主的id 
		params.add("toid", userId);
		params.add("uid", system.getStringValue("uid"));
		params.add("pid", groupId);
		params.add("minute", banType+"");
		new RequestData(this, params, handler, "http://gate.example:81/menjin.php/Imrong/adduserban", 4).getData();
	}
	//判断当前用户是不是已经被禁言了
	private void isJinYan() {
		RequestParams params = new RequestParams();
		//uid：登录用户，appuid：要查询的用户
		params.add("uid", system.getStringValue("uid"));
		params.add("appuid", userId);
		params.add("pid", groupId);
		params.add("minute", "0");
		new RequestData(this, params, handler, "http://gate.example:81/menjin.php/Imrong/userban", 5).getData();
	}
	//解除禁言
	private void moveJinYan() {
		RequestParams params = new RequestParams();
		params.add("uid", system.getStringValue("uid"));
		params.add("appuid", userId);
		params.add("pid", groupId);
		new RequestData(this, params, handler, "http://gate.example:81/menjin.php/Imrong/moveban", 6).getData();
	}
	//将用户移出群组
	private void delGroup() {
		RequestParams params = new RequestParams();
		params.add("uid", system.getStringValue("uid"));
		params.add("appuid", userId);
		params.add("pid", groupId);
		new RequestData(context, params, handler, "http://gate.example:81/menjin.php/Imrong/movegroup", 3).getData();
	}
	/**
	 * The handler branch comes from index, so the caller chooses how the reply is handled; for
	 * example, 2 finishes the activity.
	 */
	private void closeGroup(int index){
		RequestParams params = new RequestParams();
		
		params.add("userId", userId);
		params.add("groupId", groupId);
		new RequestData(context,params, handler, "http://community.example:81/api/menjin/qunmember.php", index).getData();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.backButton:
			finish();
			break;
		case R.id.chatLayout:
			String uuid=userId;
			String nickName=userName;
			// Opens a private conversation keyed by the member's uid, with the nickname as its
			// title.
			RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,uuid, nickName);
			break;
		case R.id.delLayout:
			// The removal request is sent only from the positive button; the negative button does
			// nothing.
			MyDialog tipDialog=new MyDialog(context, "是否把当前用户移除群组？","确定", "取消");
			tipDialog.setOnButtonClick(new MyDialog.onButtonClick(){
				@Override
				public void OnPositive() {
					delGroup();
				}

				@Override
				public void OnNegative() {}
			});
			break;
		case R.id.jinyan:
			showModel();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch(view.getId()){
		case R.id.headImg:
			shownBigHeadImg();
			break;
		}
		// Returns false so the touch event is not consumed.
		return false;
	}
	private void shownBigHeadImg(){
		// A touch while the popup is showing closes it instead of opening another.
		if(m_popupWindow!=null&&m_popupWindow.isShowing()){
			m_popupWindow.dismiss();
		}else{
			View view=getLayoutInflater().inflate(R.layout.shown_image, null);
			int height=topbarLayout.getHeight();
			// The popup takes the top bar's measured width and height.
			m_popupWindow=new PopupWindow(view,topbarLayout.getWidth(),height);
			m_popupWindow.setTouchable(true);
			m_popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
			
			ImageView headImgView=(ImageView) view.findViewById(R.id.shownHeadImg);
			progressBar=(ProgressBar) view.findViewById(R.id.uploadPb);
			
			String url="http://community.example:81/uc_server/avatar.php?uid="+infor.uid+"&size=big.jpg";
			Bitmap bitmap=imageLoader.loadImage(1, headImgView, url, new AsyncImageLoader.ImageDownloadCallBack(){
				@Override
				public void onImageDownloaded(ImageView imageView,Bitmap bitmap) {
					// Message 0 hides the progress bar once the download ends, whether or not a
					// bitmap came back.
					handler.sendEmptyMessage(0);
					if(bitmap!=null){
							imageView.setImageBitmap(bitmap);
					}
				}
			});
			if(bitmap!=null){
				// On a cache hit the progress bar is hidden at once.
				handler.sendEmptyMessage(0);
				headImgView.setImageBitmap(bitmap);
			}
			
			headImgView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					m_popupWindow.dismiss();
					return false;
				}
			});
			// The negative y offset of myLayout's height places the popup over the title bar
			// rather than below it.
			m_popupWindow.showAsDropDown(myLayout, 0, -myLayout.getHeight());
		}
	}
	/**
	 * Created during construction on the main thread with the no-argument constructor, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// progressBar stays null until the popup is first built.
				if(progressBar != null) {
					if (progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);//隐藏掉进度条
					}
				}	
				break;
			case 1:
				String response=(String) msg.obj;
				if(response!=null&&!response.equals("")){	
					try {
						JSONObject jsonObject=new JSONObject(response);
						
						if(!jsonObject.isNull("msg")){//若msg中有内容
							String	strMsg=jsonObject.getString("msg");
							// "msg" holds a nested JSON string, which is parsed again; every field
							// below is read from that inner object.
							jsonObject=new JSONObject(strMsg);
							if(!jsonObject.isNull("name")){
								userName=jsonObject.getString("name");
								name.setText(""+userName);
								//刷新信息
								RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, userName, Uri.parse(headImgUrl)));
							}						
							if(!jsonObject.isNull("birthyear")){
								String strAge=jsonObject.getString("birthyear");
								age.setText("年龄："+strAge);	
							}
							if(!jsonObject.isNull("sightml")){
								String strSign=jsonObject.getString("sightml");
								signText.setText(""+strSign);
							}
							if(!jsonObject.isNull("gender")){
								String strGender=jsonObject.getString("gender");
								// Gender "1" shows the male icon and "2" the female icon; any
								// other value leaves genderImg unchanged.
								if(strGender.equals("1")){
									Bitmap bmale=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sex_male);
									genderImg.setImageBitmap(bmale);
								}else if(strGender.equals("2")){
									Bitmap bfamale=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sex_female);
									genderImg.setImageBitmap(bfamale);
								}
							}
							
							String villiageName="";
							String buildName="";
							String unitName="";
							if(!jsonObject.isNull("xqname")){
								villiageName=jsonObject.getString("xqname");
							}
							if(!jsonObject.isNull("louname")){
								buildName=jsonObject.getString("louname");
							
							}
							if(!jsonObject.isNull("dyname")){
								unitName=jsonObject.getString("dyname");
							}
							// Joins the three names with no separator; a missing part adds an
							// empty string.
							address.setText(villiageName+buildName+unitName);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}//response不为空
				break;
			case 2:
				finish();
				break;
			//移出群组
			case 3:
				String response2 = (String) msg.obj;
				Log.e("测试", response2);
				try {
					// Any exception while parsing or reading the bean shows the fixed failure
					// toast instead.
					JinYanBean jinYanBean2 = JinYanBean.getJinYanBean(response2);
					Toast.makeText(context, jinYanBean2.getMsg(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(context, "移出群组失败", Toast.LENGTH_SHORT).show();
				}
				break;
				//禁言
			case 4:
				String response3 = (String) msg.obj;
				try {
					JinYanBean jinYanBean3 = JinYanBean.getJinYanBean(response3);
					Toast.makeText(context, jinYanBean3.getMsg(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(context, "禁言失败", Toast.LENGTH_SHORT).show();
				}
				break;
				//判断是否禁言
			case 5:
				String userBan = (String) msg.obj;
				// Code 1 means not muted: row 0 with oldBanType "1". Code 200 means muted: the row
				// whose banTime equals the returned minute is used, e.g. "1440" selects row 1
				// ("禁言一天"). If no row matches, options and tvTime stay as they were. Other codes
				// show the server's msg.
				JinYanBean ban = JinYanBean.getJinYanBean(userBan);
				if(ban == null) {
					Toast.makeText(context, "获取禁言状态失败", Toast.LENGTH_SHORT).show();
				}else if(ban.getCode() == 1) {
					//未禁言
					oldBanType = "1";
					options = 0;
					tvTime.setText(banList.get(options));
				}else if(ban.getCode() == 200){
					//禁言用户
					for(int i = 0; i < banTime.length; i++) {
						if(banTime[i].equals(ban.getData().getMinute())) {
							oldBanType = banTime[i];
							options = i;
							tvTime.setText(banList.get(options));
							break;
						}
					}
				}else {
					Toast.makeText(context, ban.getMsg(), Toast.LENGTH_SHORT).show();
				}
				Log.e("测试", "禁言状态："+userBan);
				break;
			case 6:
				String miveBan = (String) msg.obj;
				try {
					// Same handling as the removal and mute replies: a toast with the server's
					// msg, or a fixed failure text if parsing throws.
					JinYanBean jinYanBean4 = JinYanBean.getJinYanBean(miveBan);
					Toast.makeText(context, jinYanBean4.getMsg(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(context, "解除禁言失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	private void showModel() {
		// Only the first picker column is used; options1 is the chosen row in banList.
		OptionsPickerView pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				tvTime.setText(banList.get(options1));
				options = options1;
				banType = banTime[options];
				//先判断是不是旧的类型
				if(!banType .equals(oldBanType)){
					//不是旧的类型。将banType值传给oldBanType,判断是解除禁言还是禁言
					oldBanType =banType;
					if(banType.equals("1")){
						moveJinYan();
					}else{
						jinYan();
					}
				}
			}
		}).setSelectOptions(options).setOutSideCancelable(false).build();

		// The picker lists the same labels that banTime maps by index.
		pvOptions.setPicker(banList);// 添加数据
		pvOptions.show();
	}
}
