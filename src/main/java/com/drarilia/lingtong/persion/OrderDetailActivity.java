/*
 * Shows one order passed in the launching Intent as a serialized OrderInfo under "orderInfo".
 * onCreate fills the product, price and status views from that object, then requests fuller
 * details from the server. That reply arrives on the handler as message 0 and fills the contact
 * fields, the address and a multi-line info block. The single action button either opens
 * PayActivity for unpaid orders or posts a completion request. The completion reply arrives as
 * message 1; on success it broadcasts the order id with an action chosen by type, then closes the
 * screen.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.homepage.PayActivity;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.GroupActionInfo;
import com.drarilia.lingtong.model.OrderInfo;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.drarilia.lingtong.util.DateUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 订单详情
 *
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

	private Context mcontext; 
	private Button backBtn,controlBtn;
	private TextView topTitle,name,tel,address,orderInfor;
	private RelativeLayout topLayout,receiveAddressLayout;
	private OrderInfo info;
	private AsyncImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mcontext = this;
		imageLoader = new AsyncImageLoader(this);
		// Every later step dereferences info, including each request and click branch, so the
		// launching Intent must carry this extra.
		info = (OrderInfo)getIntent().getSerializableExtra("orderInfo");
		backBtn = (Button)findViewById(R.id.backButton);
		controlBtn = (Button)findViewById(R.id.controlButton);
		topTitle = (TextView)findViewById(R.id.topTitle);
		
		receiveAddressLayout = (RelativeLayout)findViewById(R.id.receiveAddressLayout);
		
		TextView orderStatus,orderTip,nameTitle,telTitle,addressTitle;
		orderStatus = (TextView)findViewById(R.id.orderStatus);
		orderTip = (TextView)findViewById(R.id.orderTip);
		nameTitle = (TextView)findViewById(R.id.nameTitle);
		name = (TextView)findViewById(R.id.name);
		nameTitle.setText("姓名");
		
		telTitle = (TextView)findViewById(R.id.telTitle);
		tel = (TextView)findViewById(R.id.tel);
		telTitle.setText("电话");
		
		addressTitle = (TextView)findViewById(R.id.addressTitle);
		address = (TextView)findViewById(R.id.address);
		addressTitle.setText("收货地址");
		
		TextView shopName,actionTitle,price,sum,countText,cpriceText;
		ImageView shopImg;
		shopName = (TextView)findViewById(R.id.shopName);
		shopImg = (ImageView)findViewById(R.id.shopImg);
		actionTitle = (TextView)findViewById(R.id.actionTitle);
		price = (TextView)findViewById(R.id.price);
		sum = (TextView)findViewById(R.id.sum);
		countText = (TextView)findViewById(R.id.countText);
		cpriceText = (TextView)findViewById(R.id.cpriceText);

		// Quantity is always shown as "x1"; the total count and paid amount come from count and
		// smoney.
		shopName.setText(""+info.name);
		actionTitle.setText(""+info.title);
		price.setText("¥"+info.price);
		sum.setText("x1");
		countText.setText("共"+info.count+"件 实付:");
		cpriceText.setText("¥"+info.smoney);
		
		orderInfor = (TextView)findViewById(R.id.orderInfor);
		topTitle.setText("订单详情");

		String strType = "";
		String strStatus = "";
		// An isInvalid value other than "0" marks the order as expired and hides the action
		// button. Otherwise type "1" to "4" picks the status label and button text. Any other type
		// leaves both strings empty, so the status and button show blank text.
		if(info.isInvalid.equals("0")){
			if(info.type.equals("1")){
				strType = "待付款";
				strStatus = "继续支付";
			}else if(info.type.equals("2")){
				strType = "待收货";
				strStatus = "确认收货";
				// The shipping tip is made visible only for type "2"; for other types it keeps the
				// visibility set in the layout.
				orderTip.setVisibility(View.VISIBLE);
				String strOrderTip = "商品已为您发出，请耐心等待";
				orderTip.setText(""+strOrderTip);
			}else if(info.type.equals("3")){
				strType = "待使用";
				strStatus = "核销订单";
			}else if(info.type.equals("4")){
				strType = "已完成";
				controlBtn.setVisibility(View.GONE);
			}
		}else{
			strType = "已失效";
			controlBtn.setVisibility(View.GONE);
		}
		orderStatus.setText(""+strType);
		controlBtn.setText(""+strStatus);
		backBtn.setOnClickListener(this);
		controlBtn.setOnClickListener(this);
		// topLayout is a second header with its own title and back button, hiddenBack. Its back
		// button finishes the activity just like backButton does.
		topLayout = (RelativeLayout)findViewById(R.id.topLayout);
		TextView hiddenTitle = (TextView)findViewById(R.id.hiddenTitle);
		Button hiddenBtn = (Button)findViewById(R.id.hiddenBack);
		hiddenTitle.setText("订单详情");
		hiddenBtn.setOnClickListener(this);
		final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls
				// normally. On a move the header is shown while content remains below the
				// viewport. For example, with a 2000px child, an 800px view and scrollY 500, 2000
				// > 1300 shows it. At scrollY 1200 the sum is 2000, which is not greater, so the
				// header's visibility is left unchanged.
				switch (event.getAction()) { 
				case MotionEvent.ACTION_UP: 
					// 向下滑动隐藏
					if(v.getScrollY() <= 30){
						topLayout.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_MOVE: 
					if(v.getScrollY() <= 30){
						topLayout.setVisibility(View.GONE);
					}else if(scrollView.getChildAt(0).getMeasuredHeight() > v.getHeight() + v.getScrollY()){
						topLayout.setVisibility(View.VISIBLE);
					}
					break;
				}
				
				return false;
			}
		});
		
		// The stored image path is relative and is prefixed with the server base. loadImage may
		// return a bitmap directly, which is applied here; otherwise the callback sets it on the
		// ImageView when onImageDownloaded fires.
		if(info.imgUrl != null && !info.imgUrl.equals("")){
			String shopImgUrl = "http://door.example:81/"+info.imgUrl;
			Bitmap bitmap = imageLoader.loadImage(1, shopImg, shopImgUrl, new AsyncImageLoader.ImageDownloadCallBack() {
				
				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
					
				}
			});
			if(bitmap != null){
				shopImg.setImageBitmap(bitmap);
			}
		}
		getOrderInfo();
	}
	
	/**
	 * Sends a GET with the order id. The trailing 0 becomes the message code, which routes the
	 * reply to case 0 of handler.
	 */
	private void getOrderInfo(){
		RequestParams params = new RequestParams();
		params.add("id", info.id);
		RequestData reqData = new RequestData(mcontext, params, handler, "http://door.example:81/menjin.php/hdhtapi/orderdetail", 0);
		reqData.getData();
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.controlButton:
			// The double-click guard is keyed by the button id. A rapid repeat shows a "too
			// frequent" toast instead of acting.
			if(!ButtonUtils.isFastDoubleClick(R.id.controlButton)){
				if(info.type.equals("1")){//跳转至支付
					// Copies the order id, shop name, amount and action id into a GroupActionInfo.
					// PayActivity receives it under "groupOrderInfo".
					GroupActionInfo groupActionInfo = new GroupActionInfo();
					groupActionInfo.orderId = info.orderId;
					groupActionInfo.shopName = info.name;
					groupActionInfo.sMoney = info.smoney;
					groupActionInfo.id = info.actionId;
					
					Intent iPay = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("groupOrderInfo", groupActionInfo);
					iPay.putExtras(bundle);
					iPay.setClass(OrderDetailActivity.this, PayActivity.class);
					startActivity(iPay);
				}else if(info.type.equals("2")){//确认收货
					// Types "2" and "3" post the same request; they differ only in the broadcast
					// action chosen when the reply succeeds.
					completeOrder();
				}else if(info.type.equals("3")){//去核销
					completeOrder();
				}
			}else{
				MyToast.toast(mcontext, "您的操作频繁，请稍后再试！");
			}
			
			break;
		case R.id.hiddenBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 订单核销
	 */
	private void completeOrder(){
		// Posts the order id. Message code 1 routes the reply to case 1 of handler, which reads
		// info.type again to pick the broadcast action.
		RequestParams params = new RequestParams();
		params.add("id", info.id);
		RequestData reqData = new RequestData(mcontext, params, handler, "http://door.example:81/menjin.php/hdhtapi/hexiao", 1);
		reqData.postData();
	}
	
	/**
	 * A Handler built with no Looper binds to the thread that creates the activity. handleMessage
	 * therefore runs there and can update views directly.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Details are applied only when "msg" equals "success" and "data" is present.
				// "data" is read as a string and parsed again as its own JSON object.
				String result = (String)msg.obj;
				if(result != null && !result.equals("")){
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(!jsonObject.isNull("msg")){
							String strMsg = jsonObject.getString("msg");
							if(strMsg.equals("success") && !jsonObject.isNull("data")){
								StringBuffer buffer = new StringBuffer();
								String strData = jsonObject.getString("data");
								JSONObject dataJson = new JSONObject(strData);
								if(!dataJson.isNull("zt")){
									String zt = dataJson.getString("zt");
								}
								if(!dataJson.isNull("name")){
									String strName = dataJson.getString("name");
									name.setText(""+strName);
								}
								if(!dataJson.isNull("mobile")){
									String strMobile = dataJson.getString("mobile");
									tel.setText(""+strMobile);
								}
								// The address row is revealed only for a non-empty "dizhi";
								// otherwise it keeps the visibility set in the layout.
								if(!dataJson.isNull("dizhi")){
									String strAddress = dataJson.getString("dizhi");
									if(strAddress != null && !strAddress.equals("")){
										receiveAddressLayout.setVisibility(View.VISIBLE);
										address.setText(""+strAddress);
									}
								}
								// Up to six labelled lines are built in a fixed order: shop name,
								// address, contact, order id, order time and pay time. Each is
								// added only when non-empty. Every line except the pay time ends
								// in a newline, so a reply without "zhifutime" leaves a trailing
								// newline.
								if(!dataJson.isNull("sjname")){
									String strShopName = dataJson.getString("sjname");
									if(strShopName != null && !strShopName.equals("")){
										buffer.append("物业名称："+strShopName+"\n");
									}
								}
								if(!dataJson.isNull("zt")){
									String zt = dataJson.getString("zt");
								}
								if(!dataJson.isNull("hdid")){
									String hdId = dataJson.getString("hdid");
								}
								if(!dataJson.isNull("hdname")){
									String hdName = dataJson.getString("hdname");
								}
								if(!dataJson.isNull("sjmoney")){
									String sjMoney = dataJson.getString("sjmoney");
								}
								if(!dataJson.isNull("num")){
									String num = dataJson.getString("num");
								}
								if(!dataJson.isNull("zfmoney")){
									String zfMoney = dataJson.getString("zfmoney");
								}
								if(!dataJson.isNull("address")){
									String strShopAddress = dataJson.getString("address");
									if(strShopAddress != null && !strShopAddress.equals("")){
										buffer.append("物业地址："+strShopAddress+"\n");
									}
								}
								if(!dataJson.isNull("contact")){
									String strShopTel = dataJson.getString("contact");
									if(strShopTel != null && !strShopTel.equals("")){
										buffer.append("物业电话："+strShopTel+"\n");
									}
								}
								if(!dataJson.isNull("orderid")){
									String strOrderid = dataJson.getString("orderid");
									if(strOrderid != null && !strOrderid.equals("")){
										buffer.append("订单编号："+strOrderid+"\n");
									}
								}
								if(!dataJson.isNull("addtime")){
									String strOrderTime = dataJson.getString("addtime");
									if(strOrderTime != null && !strOrderTime.equals("")){
										buffer.append("下单时间："+DateUtil.timeDate(strOrderTime)+"\n");
									}
								}
								if(!dataJson.isNull("zhifutime")){
									String strPayTime = dataJson.getString("zhifutime");
									if(strPayTime != null && !strPayTime.equals("")){
										buffer.append("支付时间："+DateUtil.timeDate(strPayTime));
									}
								}
								// With nothing appended, orderInfor keeps whatever the layout gave
								// it.
								if(buffer.length()>0){
									orderInfor.setText(""+buffer.toString());	
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// Outcomes differ by reply. A null or empty reply, a JSON error, or any "msg"
				// other than "success" shows the failure toast. A reply with no "msg" key shows
				// nothing.
				String resultComplete = (String)msg.obj;
				if(resultComplete != null && !resultComplete.equals("")){
					try {
						JSONObject jsonObject = new JSONObject(resultComplete);
						if(!jsonObject.isNull("msg")){
							String strMsg = jsonObject.getString("msg");
							if(strMsg.equals("success")){
								MyToast.toast(mcontext, "订单操作成功！");
								Intent iComplete = new Intent();
								// Type "2" sends "sureOrder" and type "3" sends "userOrder". The
								// extra "orderId" carries info.id, the same id used in the
								// requests.
								if(info.type.equals("2")){
									iComplete.setAction("sureOrder");
								}else if(info.type.equals("3")){
									iComplete.setAction("userOrder");
								}
								iComplete.putExtra("orderId", info.id);
								sendBroadcast(iComplete);
								finish();
							}else{
								MyToast.toast(mcontext, "操作失败，请重试！");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.toast(mcontext, "操作失败，请重试！");
					}
				}else{
					MyToast.toast(mcontext, "操作失败，请重试！");
				}
				break;
			default:
				break;
			}
		};
	};
}
