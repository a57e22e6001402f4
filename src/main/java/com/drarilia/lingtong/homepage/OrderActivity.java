/*
 * Shows an order form for one group-buy item, fills it from a server reply, lets the user set a
 * quantity, and submits the order before opening PayActivity. onCreate reads the stored uid and
 * the groupId extra, then initViews binds the views, registers the broadcast receiver and calls
 * getActionInfor. That request's reply reaches the shared handler as message 1, and the reply to
 * createOrder arrives as message 2. The handler fills count-related state (fprice, sCount, sMoney,
 * groupActionInfo), which onClick then reads to bound the quantity and recompute the total.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.GroupActionInfo;
import com.drarilia.lingtong.model.ReceiveAddressInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：订单界面
 * 
 */
public class OrderActivity extends Activity implements View.OnClickListener {
	private Button backBtn;
	private TextView title;
	private TextView nameText;//姓名
	private TextView telText;//电话
	private EditText nameEdit;
	private EditText telEdit;
	private EditText remarksEdit;
	private TextView countText;//数量
	private TextView sumText;//实际支付金额
	private TextView priceText;
	private TextView payText;
	private TextView shopName;//商户名称
	private TextView actionTitle;//团购标题
	private TextView price;//单价
	private TextView sum;//数量
	private TextView remarks;//备注
	private TextView address;//地址
	private Button sumBtn;
	private ImageView shopImg;
	private RelativeLayout reduceLayout;//减号
	private RelativeLayout addLayout;//加号
	private LinearLayout payLayout;//提交订单
	private RelativeLayout addressLayout;

	/**
	 * Starts at 1. The minus button never takes it below 1, and the plus button never takes it
	 * above the active limit.
	 */
	private int count = 1;//购买数量
	/**
	 * Zero means the reply carried no ipxgnum. In that case the plus button checks
	 * groupActionInfo.xgnum instead.
	 */
	private int sCount = 0;//一人限购数量
	/**
	 * Unit price parsed from sjmoney. It stays 0 if sjmoney is missing or unparsable, so every
	 * computed total becomes 0.00.
	 */
	private float fprice = 0;
	/**
	 * Total for the current count, formatted with two decimals. It is empty until the price
	 * arrives, and it is copied into groupActionInfo when an order succeeds.
	 */
	private String sMoney = "";
	
	private SharedPreferencesHelper system;
	private Context mcontext;
	private String groupId, uid;
	private GroupActionInfo groupActionInfo;
	private AsyncImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		mcontext = this;
		imageLoader = new AsyncImageLoader(OrderActivity.this);
		system = new SharedPreferencesHelper(mcontext, "system");
		// Sent as appuid in both the load request and the order request.
		uid = system.getStringValue("uid");
		Intent intent = getIntent();
		// If the extra is absent, groupId is null, and the "" + groupId concatenations below send
		// the text null.
		groupId = intent.getStringExtra("groupId");
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews, which onCreate always runs, so the receiver is
		// registered before this point.
		this.unregisterReceiver(ChangeReceviceAddressReceiver);
	}

	private void initViews(){
		backBtn = (Button) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.topTitle);
		address = (TextView) findViewById(R.id.address);
		
		nameText = (TextView) findViewById(R.id.nameText);
		telText = (TextView) findViewById(R.id.telText);
		sumText = (TextView) findViewById(R.id.sumText);
		priceText = (TextView) findViewById(R.id.priceText);
		payText = (TextView) findViewById(R.id.payText);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		telEdit = (EditText) findViewById(R.id.telEdit);
		remarksEdit = (EditText) findViewById(R.id.remarksEdit);
		
		shopName = (TextView) findViewById(R.id.shopName);
		actionTitle = (TextView) findViewById(R.id.actionTitle);
		countText = (TextView) findViewById(R.id.countText);
		price = (TextView) findViewById(R.id.price);
		sum = (TextView) findViewById(R.id.sum);
		remarks = (TextView) findViewById(R.id.remarksText);
		shopImg = (ImageView) findViewById(R.id.shopImg);
		sumBtn = (Button) findViewById(R.id.sumBtn);
		
		reduceLayout = (RelativeLayout) findViewById(R.id.reduceLayout);
		addLayout = (RelativeLayout) findViewById(R.id.addLayout);
		addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
		payLayout = (LinearLayout) findViewById(R.id.payLayout);
		
		remarksEdit.setHint("填写您的其他要求");
		countText.setText("数量");
		sum.setText("x" + 1);
		sumBtn.setText(count + "");
		remarks.setText("备注");
		telEdit.setHint("请输入有效的电话号码");
		sumText.setText("实际支付金额：");
		payText.setText("提交订单");
		title.setText("提交订单");
		nameText.setText("姓名");
		telText.setText("电话");
		backBtn.setOnClickListener(this);		
		reduceLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);	
		payLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("changeAddress");  
		filter.addAction("payFinish");  
		// Only senders holding Constant.BROADCAST_PERMISSION reach this receiver. The null
		// scheduler means onReceive runs on the main thread, so it can touch views directly.
		this.registerReceiver(ChangeReceviceAddressReceiver, filter, Constant.BROADCAST_PERMISSION, null);  
		
		// Runs after every view is bound, because the handler writes into these views when the
		// reply arrives.
		getActionInfor();
	}
	
	/**
	 * 描述：修改收货地址的广播接收器
	 * 
	 */
	protected BroadcastReceiver ChangeReceviceAddressReceiver = new BroadcastReceiver() {  
		
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // For changeAddress, the address text is the four parts joined with no separator; for
            // example, province A, city B, district C and address D show as ABCD.
            if(action.equals("changeAddress")){
            	ReceiveAddressInfo receiveAddressInfo = (ReceiveAddressInfo) intent.getSerializableExtra("receiveAddressInfo");
    			address.setText(receiveAddressInfo.province + receiveAddressInfo.city + receiveAddressInfo.district + receiveAddressInfo.address);                
            }
            else if(action.equals("payFinish")){
            	 // Closes the order form once payFinish is broadcast, so the user does not return
            	 // to an already-submitted form.
            	 finish();
            }
        }  
    };  
    
	private void getActionInfor(){		
		RequestParams params = new RequestParams();
		params.add("id", "" + groupId);
		params.add("appuid", "" + uid);
		// Request code 1 routes the reply to case 1 of handler, which fills the form.
		new RequestData(OrderActivity.this, params, handler,
				"http://api.example:81/menjin.php/hdhtapi/ordershow", 1).getData();
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// msg.obj carries the response body as a String. A null or empty body only shows a
			// toast.
			switch (msg.what) {
			case 1:
				String result1 = (String) msg.obj;

				if (result1 != null && !result1.equals("")) {
					try {
						JSONObject resultJson = new JSONObject(result1);
						// When data is null, nothing is filled and no toast appears.
						// groupActionInfo then stays null, so the plus button does nothing.
						if (!resultJson.isNull("data")) {
							groupActionInfo = new GroupActionInfo();
							groupActionInfo.id = groupId;

							String data = resultJson.getString("data");

							JSONObject dataJosn = new JSONObject(data);		
							
							if (!dataJosn.isNull("sjname")) {
								String sjname = dataJosn.getString("sjname");
								groupActionInfo.shopName = sjname;
								shopName.setText("" + sjname);
							}
							if (!dataJosn.isNull("title")) {
								String title = dataJosn.getString("title");
								groupActionInfo.shopTitle = title;
								actionTitle.setText(title + "");
							}
							if (!dataJosn.isNull("cover")) {
								String cover = dataJosn.getString("cover");
								
								if(cover != null && !cover.equals("")){
									// The server sends a relative path, so the base address is
									// prefixed before the URL is stored and loaded.
									cover = "http://api.example:81/" + cover;
									groupActionInfo.shopImgUrl = cover;
									// When there is no cached copy, the callback sets the bitmap
									// once the download ends.
									Bitmap bitmap = imageLoader.loadImage(1,
											shopImg, cover,
											new AsyncImageLoader.ImageDownloadCallBack() {

												@Override
												public void onImageDownloaded(
														ImageView imageView,
														Bitmap bitmap) {
													imageView.setImageBitmap(bitmap);
												}
											});
									if (bitmap != null) {//如果缓存中有
										shopImg.setImageBitmap(bitmap);
									}
								}								
							}
							if (!dataJosn.isNull("name")) {
								String nickName = dataJosn.getString("name");
								nameEdit.setText("" + nickName);
								// Puts the cursor after the prefilled name so that typing appends
								// to it.
								nameEdit.setSelection(nickName.toString().length());
							}	
							if (!dataJosn.isNull("xgnum")) {
								int xgnum = dataJosn.getInt("xgnum");
								groupActionInfo.xgnum = xgnum;
							}
							if (!dataJosn.isNull("ipxgnum")) {
								sCount = dataJosn.getInt("ipxgnum");//一人限购数量
								groupActionInfo.num = sCount;
							}
							if (!dataJosn.isNull("mobile")) {
								String telNum = dataJosn.getString("mobile");
								telEdit.setText("" + telNum);
							}	
							if (!dataJosn.isNull("isshadd")) {
								String isshadd = dataJosn.getString("isshadd");//isshadd为0时不显示收货地址
								if(isshadd.equals("0")){
									addressLayout.setVisibility(View.GONE);
								}
							}
							if (!dataJosn.isNull("sjmoney")) {
								String sjmoney = dataJosn.getString("sjmoney");//单价
								try {
									// On a parse failure, fprice keeps its earlier value (0 at
									// first) while the raw sjmoney text is still displayed.
									fprice = Float.parseFloat(sjmoney);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								price.setText(sjmoney + "");	
								priceText.setText("¥" + sjmoney);
								
								groupActionInfo.price = fprice;

								// With count 1 and sjmoney "12.5", sMoney becomes "12.50".
								// priceText shows the raw sjmoney until the quantity changes.
								float sum = count*fprice;
								sMoney = String.format("%.2f", sum);
							}
							if (!dataJosn.isNull("dizhi")) {
								String addressInfo = dataJosn.getString("dizhi");
								address.setText("" + addressInfo);
							}
							
						}					
					
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.toast(mcontext, "订单创建失败，请重试！");
					}
				} else {
					MyToast.toast(mcontext, "订单创建失败，请重试！");
				}

				
				break;
			case 2:
				String result2 = (String) msg.obj;

				if (result2 != null && !result2.equals("")) {
					
					try {
						JSONObject resultJson = new JSONObject(result2);						
						
						if (!resultJson.isNull("msg")){		
							
							String code = resultJson.getString("msg");
							if(code.equals("success")){
								// A success reply without orderid is treated as an error.
								if (!resultJson.isNull("orderid")) {
									String orderId = resultJson.getString("orderid");
									// If the load reply had no data, a minimal object carrying
									// only the id is built so that PayActivity still receives one.
									if (groupActionInfo == null) {
										groupActionInfo = new GroupActionInfo();
										groupActionInfo.id = groupId;
									}
									// Uses the total last computed by case 1 or by the plus and
									// minus buttons.
									groupActionInfo.sMoney = sMoney;
									groupActionInfo.orderId = orderId;
									Intent intent = new Intent();
			    					Bundle bundle = new Bundle();
			    					bundle.putSerializable("groupOrderInfo",groupActionInfo);
			    					intent.putExtras(bundle);
									intent.setClass(OrderActivity.this, PayActivity.class);
									startActivity(intent);
								} else {
									MyToast.toast(mcontext,"订单生成出错，请稍后再试！");
								}
							}
							else if(code.equals("not_empty")){
								MyToast.toast(mcontext, "参数有误，请检查！");
							}
							else if(code.equals("nummax")){
				            	 MyToast.toast(mcontext, "订单购买数超过剩余存量！");
							}
							else if(code.equals("allmoney_error")){
				            	 MyToast.toast(mcontext, "总金额有误！");
				            	 // For allmoney_error the form is closed rather than left open for
				            	 // another try.
				            	 finish();
							}
							else if(code.equals("error")){
								MyToast.toast(mcontext, "订单生成出错，请稍后再试！");	
							}
						}	
						
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.toast(mcontext, "订单生成出错，请稍后再试！");
					}					
				} else {
					MyToast.toast(mcontext, "订单创建失败，请重试！");
				}

				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.addLayout:
			// The limits come from the loaded reply, so the plus button is ignored until case 1
			// has created groupActionInfo.
			if (groupActionInfo == null) {
				break;
			}
			// Increments first and rolls back if the new count exceeds the limit. For example,
			// with xgnum 3 and count 3, count becomes 4, fails 4 <= 3, returns to 3, and a toast
			// is shown.
			count++;
			if (sCount == 0) {
				if (count <= groupActionInfo.xgnum) {
					sumBtn.setText("" + count);
					float sMoneyF = count * fprice;
					sMoney = String.format("%.2f", sMoneyF);
					priceText.setText("¥" + sMoney);
				} else {
					count--;
					MyToast.toast(mcontext, "本商品限购数为"
							+ groupActionInfo.xgnum);
				}
			} else {
				// A nonzero sCount takes precedence over xgnum. For example, with sCount 2, a
				// third tap is refused even if xgnum is 10.
				if (count <= sCount) {
					sumBtn.setText("" + count);
					float sMoneyF = count * fprice;
					sMoney = String.format("%.2f", sMoneyF);
					priceText.setText("¥" + sMoney);
				} else {
					count--;
					MyToast.toast(mcontext, "一人限购" + sCount + "份");
				}
			}
			break;
		case R.id.reduceLayout:
			// Keeps the quantity at least 1. The total is recomputed the same way as in the plus
			// branch.
			if (count > 1) {
				count--;
				sumBtn.setText("" + count);
				float sMoneyF = count * fprice;
				sMoney = String.format("%.2f", sMoneyF);
				priceText.setText("¥" + sMoney);
			}
			break;
		case R.id.addressLayout:
			Intent intent = new Intent();			
			// Opens the address screen with no extras.
			intent.setClass(OrderActivity.this, ReceiveAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.payLayout:
			// isFastDoubleClick is keyed on this view's id. A second tap inside its window shows a
			// toast instead of sending a duplicate order.
			if (!ButtonUtils.isFastDoubleClick(R.id.payLayout)) {
				createOrder();
			} else {
				MyToast.toast(mcontext, "您提交太频繁，请稍后再试！");
			}
			break;
		default:
			break;
		}
	}
	
	private void createOrder() {
		// The loading dialog is shown before validation, so each early return below must dismiss
		// it.
		LoadingDialog myDialog = new LoadingDialog(this);
		final Dialog progressDialog = myDialog
				.AlertLoadingDialog("正在提交订单中...");

		final String name = nameEdit.getText().toString().trim();
		final String tel = telEdit.getText().toString().trim();

		// After trim, a name made only of spaces counts as empty.
		if (name == null || name.equals("")) {
			progressDialog.dismiss();
			MyToast.toast(mcontext, "姓名不能为空！");
			return;
		}

		if (tel == null || tel.equals("")) {
			progressDialog.dismiss();
			MyToast.toast(mcontext, "请输入联系电话！");
			return;
		}

		final String remarks = remarksEdit.getText().toString().trim();
		// Sends whatever the address view shows, which is either the server's dizhi or the last
		// changeAddress broadcast.
		final String addressInfo = address.getText().toString().trim();				

		RequestParams params = new RequestParams();
		params.add("hdid", "" + groupId);
		params.add("appuid", "" + uid);
		params.add("name", "" + name);
		params.add("mobile", "" + tel);
		params.add("num", "" + count);
		params.add("bz", "" + remarks);
		params.add("dizhi", "" + addressInfo);
		
		// The total is recomputed from count and fprice rather than read from sMoney. For example,
		// 3 times 12.5 gives zfmoney "37.50".
		float sMoneyF = count * fprice;
		params.add("zfmoney", "" + String.format("%.2f", sMoneyF));
		
		// The dialog is handed to RequestData along with the handler, and request code 2 routes
		// the reply to case 2.
		new RequestData(OrderActivity.this, params, progressDialog, handler,
				"http://api.example:81/menjin.php/hdhtapi/douserorder", 2).postData();

	}
}
