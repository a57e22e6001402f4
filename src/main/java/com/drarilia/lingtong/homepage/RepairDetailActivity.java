/*
 * Shows one repair request. The RepairInfo passed in the starting intent sets the status label and
 * which actions are visible, and a detail request by its id fills in the address, contact, text,
 * photos and service provider. While parsing, the provider fields are also copied into a
 * ServiceInfo, which the evaluate action passes to EvaluateActivity. The provider phone goes into
 * storeTel, which the contact action dials once the CALL_PHONE permission is confirmed. An
 * "evaluateSuccess" broadcast sets the status to "3", which closes the evaluate action, and a
 * touch listener on the scroll view hides the top bar near the top and shows it further down.
 */
package com.drarilia.lingtong.homepage;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.RepailGridAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.MyGridView;
import com.drarilia.lingtong.custom.RoundCornerImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.RepairInfo;
import com.drarilia.lingtong.model.ServiceInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 报修详情
 */
public class RepairDetailActivity extends Activity implements View.OnClickListener{

	private Context context;
	private Button backButton,hiddenBack;
	private TextView title,hiddenTitle,nickName,address,mobile,date,orderText,storeName,storeIntroduce,tip;
	private TextView content;
	private String storeId,storeTel;
	private RoundCornerImageView storeImg;
	private MyGridView myGridView;
	private RatingBar ratingBar;
	private LinearLayout connectLayout,evaluateLayout,storeLayout,bottomLayout;
	private ScrollView scrollView;
	private List<String> list = new ArrayList<String>();
	private RepailGridAdapter adapter;
	private SharedPreferencesHelper system;
	//申请CALL_PHONE权限的code
    private int REQUEST_CODE_CALL = 1;
    /**
     * Filled in piece by piece, with repailId set in onCreate and the provider fields in
     * parseRepailResult, then passed whole to EvaluateActivity.
     */
    private ServiceInfo serviceInfo = new ServiceInfo();
    private RelativeLayout topLayout;
    private TextView topTitle;
	
    private RepairInfo info;
    
    /**
     * Registered in onCreate under Constant.BROADCAST_PERMISSION and unregistered in onDestroy.
     */
    protected BroadcastReceiver EvaluateRepairReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("evaluateSuccess")) {//评价成功
            	tip.setText("");
            	orderText.setText("已完成");
            	// With status now "3", a later tap on the evaluate area shows the not-allowed
            	// toast instead of opening EvaluateActivity again.
            	info.status = "3";
            }
        }
    };
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://报修详情
				String result = (String)msg.obj;
				parseRepailResult(result);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_detail);
		context = this;
		
		// The starting intent must carry a RepairInfo under "repairInfo", because its id and
		// status are read here and again on clicks.
		info = (RepairInfo)getIntent().getSerializableExtra("repairInfo");
		serviceInfo.repailId = info.id;
		backButton = (Button)findViewById(R.id.backButton);
		topTitle = (TextView)findViewById(R.id.topTitle);
		orderText = (TextView)findViewById(R.id.orderStatus);
		tip = (TextView)findViewById(R.id.tip);
		
		hiddenBack = (Button)findViewById(R.id.hiddenBack);
		hiddenTitle = (TextView)findViewById(R.id.hiddenTitle);
		
		address = (TextView)findViewById(R.id.address);
		nickName = (TextView)findViewById(R.id.nickName);
		mobile = (TextView)findViewById(R.id.mobile);//联系电话
		date = (TextView)findViewById(R.id.date);
		title = (TextView)findViewById(R.id.title);
		content = (TextView)findViewById(R.id.content);
		myGridView = (MyGridView)findViewById(R.id.repailGridview);
		
		storeLayout = (LinearLayout)findViewById(R.id.storeLayout);
		connectLayout = (LinearLayout)findViewById(R.id.connectLayout);
		evaluateLayout = (LinearLayout)findViewById(R.id.evaluateLayout);
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		
		storeImg = (RoundCornerImageView)findViewById(R.id.headImg);
		storeName = (TextView)findViewById(R.id.storeName);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        storeIntroduce = (TextView)findViewById(R.id.storeIntroduce);
		
		topLayout = (RelativeLayout)findViewById(R.id.topLayout);
		
		topTitle.setText("报修详情");
		hiddenTitle.setText("报修详情");
		
		String strStatus="";
		// Codes "0" (new) and "4" (cancelled) hide the bottom bar, "2" also shows the invitation
		// to evaluate, and any code outside 0–4 leaves the label blank.
		if(info.status.equals("0")){//新故障
			bottomLayout.setVisibility(View.GONE);
			strStatus = "新故障";
		}else if(info.status.equals("1")){//已派单
			strStatus = "已派单";
		}else if(info.status.equals("2")){//已处理
			strStatus = "已处理";
			tip.setText("您可以对物业服务做出评价");
		}else	if(info.status.equals("3")){//已完成
			strStatus = "已完成";
		}else	if(info.status.equals("4")){//已取消
			bottomLayout.setVisibility(View.GONE);
			strStatus = "已取消";
		}
		orderText.setText(""+strStatus);
		backButton.setOnClickListener(this);
		hiddenBack.setOnClickListener(this);
		connectLayout.setOnClickListener(this);
		evaluateLayout.setOnClickListener(this);
		
		getDetail();
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://点击状态
                        break;
                    case MotionEvent.ACTION_MOVE://移动状态
                        // The top bar switches at a 30 px threshold. At scrollY 20 it hides. At
                        // scrollY 500, with content 2000 tall in an 800-high view, 2000 > 1300, so
                        // it shows. At the bottom, scrollY 1200 gives 2000 > 2000, which is false,
                        // so the bar keeps its state.
                        if (v.getScrollY() <= 30) {
                        	topLayout.setVisibility(View.GONE);
                        } else if (scrollView.getChildAt(0).getMeasuredHeight() > v.getHeight() + v.getScrollY()) {//未滚动到底部
                        	topLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP://松开状态
                        // On release the bar can only be hidden, never shown.
                        if (v.getScrollY() <= 30) {
                        	topLayout.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning false lets the ScrollView still handle the touch and scroll.
                return false;
            }
        });
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("evaluateSuccess");//评论成功后
        registerReceiver(EvaluateRepairReceiver, filter, Constant.BROADCAST_PERMISSION, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(EvaluateRepairReceiver);
	}
	
	private void getDetail(){
		RequestParams params = new RequestParams();
		params.add("id", (info.id+""));
		// The reply reaches handler as message 0.
		new RequestData(this, params, handler, "http://menjin.example:81/menjin.php/Wyfwapi/fwbxdetail", 0).getData();
	}
	
	private void parseRepailResult(String result){
		// An empty reply leaves the screen with only the values set in onCreate.
		if(result == null || result.equals("")){
			return;
		}
		// Any JSONException, such as a non-numeric fwsstar, stops parsing at that point: fields
		// set before it stay, and the later ones are skipped.
		try {
			JSONObject json = new JSONObject(result);
			if(!json.isNull("msg")){
				String msg = json.getString("msg");
				if(msg!=null&&msg.equals("success")){
					if(!json.isNull("data")){
						// data is read as a string and then parsed again as its own object.
						String data = json.getString("data");
						JSONObject json2 = new JSONObject(data);
						if(!json2.isNull("dizhi")){
							address.setText(""+json2.getString("dizhi"));
						}
						if(!json2.isNull("linkname")){
							nickName.setText(""+json2.getString("linkname"));
						}
						if(!json2.isNull("mobile")){
							mobile.setText(""+json2.getString("mobile"));
						}
						if(!json2.isNull("addtime")){
							date.setText(""+json2.getString("addtime"));
						}
						if(!json2.isNull("title")){
							title.setText(""+json2.getString("title").trim());
						}
						if(!json2.isNull("content")){
							content.setText(""+json2.getString("content").trim());
						}
						if(!json2.isNull("pic")){
							String strPic = json2.getString("pic");
							if(strPic!=null&&!strPic.equals("")){
								// Several photos arrive as one string joined by "&&":
								// "a.jpg&&b.jpg" becomes two entries and replaces list with a
								// fixed-size list, while a single path is appended to the existing
								// list.
								if(strPic.contains("&&")){
									String[] pic = strPic.split("&&");
									list = Arrays.asList(pic);
								}else{
									list.add(strPic);
								}
								// The grid adapter is built only when at least one photo path is
								// present.
								adapter = new RepailGridAdapter(context, list);
								myGridView.setAdapter(adapter);
							}
						}
						
						//服务商信息
						if(!json2.isNull("fwsid")){
							String fwsId = json2.getString("fwsid");
							storeId = fwsId;
							// The provider block appears only for a non-empty fwsid, while
							// serviceInfo.id is set either way.
							if(fwsId!=null&&!fwsId.equals("")){
								storeLayout.setVisibility(View.VISIBLE);
							}
							serviceInfo.id = storeId;
						}
						if(!json2.isNull("fwspic")){
							String url = json2.getString("fwspic");
							if(url!=null&&!url.equals("")){
								// fwspic is a path relative to the server root, so the host is put
								// in front of it.
								String imgUrl = "http://menjin.example:81/"+url;
								AsyncImageLoader imageLoader = new AsyncImageLoader(context);
								// A bitmap returned here is shown at once; the callback puts
								// whatever bitmap it is later given on the view it is given.
								final Bitmap bitmap = imageLoader.loadImage(1, storeImg, imgUrl,new AsyncImageLoader.ImageDownloadCallBack() {
									@Override
									public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
									}
								});
								if(bitmap!=null){
									storeImg.setImageBitmap(bitmap);
								}			
								serviceInfo.imgUrl = imgUrl;
							}
						}
						
						if(!json2.isNull("fwsname")){
							String strName = json2.getString("fwsname").trim();
							storeName.setText(""+strName);
							serviceInfo.name = strName;
						}
						
						if(!json2.isNull("fwsstar")){
							String strRat = json2.getString("fwsstar");
							if(strRat!=null&&!strRat.equals("")){
								// getInt reads the value as a whole number, so a star value of
								// "4.5" gives a rating of 4.0.
								float frat = json2.getInt("fwsstar");
								ratingBar.setRating(frat);
								serviceInfo.star=frat;
							}
						}
						
						if(!json2.isNull("fwsjieshao")){
							String strIntroduce = json2.getString("fwsjieshao").trim();
							storeIntroduce.setText(""+strIntroduce);
							serviceInfo.introduce = strIntroduce;
						}
						
						if(!json2.isNull("fwsmobile")){
							String strTel = json2.getString("fwsmobile");
							// storeTel is the number the contact action checks and callStore
							// dials.
							storeTel = strTel;
							serviceInfo.mobile = storeTel;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.hiddenBack:
			finish();
			break;
		case R.id.connectLayout:
			// A missing or empty provider phone only shows a toast; otherwise the call goes
			// through the permission check first.
			if(storeTel==null||storeTel.equals("")){
				MyToast.toast(context, "无效电话号码！");
			}else{
				requestPermission(Manifest.permission.CALL_PHONE,REQUEST_CODE_CALL);
			}
			break;
		case R.id.evaluateLayout:
			// Only status "2" can be evaluated. If this is tapped before the detail reply is
			// parsed, serviceInfo holds only repailId.
			if(info.status.equals("2")){//已处理
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("serviceInfo", serviceInfo);
				intent.putExtras(bundle);
				intent.setClass(this, EvaluateActivity.class);
				startActivity(intent);
			}else{
				MyToast.toast(context, "当前状态暂不可评论！");
			}
			break;
		default:
			break;
		}
	}
	private void callStore(){
		// ACTION_CALL dials straight away and needs CALL_PHONE, which is why both paths that reach
		// here pass a permission check first.
		Intent intent  = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + storeTel));
		startActivity(intent);
	}
	/**
	 * 判断某个权限是否已授权
	 *
	 * @param permission
	 * @return true 授权 false 拒绝授权
	 */
	public boolean isGranted(String permission) {
        // Below Android 6.0, permissions are granted at install time, so no runtime check is made.
        if (!isMarshmallow()) {
            return true;
        }

        return isGranted_(permission);
	}
	private boolean isGranted_(String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
	}
	/**
	 * android 6.0以上
	 * @return 当前手机SDK版本是否大于等于6.0版本
	 */
	private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	/**
	 * 请求权限
	 *
	 * @param permissions
	 * @param requestCode
	 */
	private void requestPermission(@NonNull String permissions, int requestCode) {
        if (!isGranted(permissions)) {
        	// 第一个参数是当前Activity，第二个参数是请求的权限，第三个参数是请求码便于在onRequestPermissionsResult 中确认是哪一次请求
            ActivityCompat.shouldShowRequestPermissionRationale(this, permissions);
            // The outcome is delivered to onRequestPermissionsResult with the same requestCode.
            ActivityCompat.requestPermissions(this, new String[]{permissions}, requestCode);
        } else {//已经授权
        	callStore();
        }
	}
  //有没有权限，有一个回调得到授权结果
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 marks the call-permission request, and an empty grantResults, as when the
		// request is interrupted, counts as a refusal.
		if(requestCode == REQUEST_CODE_CALL){
			//判断是否授权
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				callStore();
			}else{
				MyToast.toastBottom(context, "拨号权限未开启，请到设置-应用-邻通开启拨号权限");
			}
		}
	}
}
