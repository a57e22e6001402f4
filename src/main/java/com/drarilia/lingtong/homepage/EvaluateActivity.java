/*
 * Rates a service provider on a one-to-five RatingBar with an optional comment and posts the
 * review. The ServiceInfo in the intent supplies the provider id, the repair id and, when present,
 * its name and picture. When imgUrl is empty, getSeriverInfor fetches the name and picture
 * instead. Both requests share handler: what 1 fills in the provider details, and what 0 handles
 * the submit reply. A success broadcasts "evaluateSuccess" carrying the same ServiceInfo and then
 * closes. The rating listener keeps strEvaluate and frat in step, so the label and the sent star
 * value match.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.RoundCornerImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.ServiceInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	/**
	 * This default label pairs with frat's default of 4, so an untouched bar submits 4 stars under
	 * the fourth label.
	 */
	private String strEvaluate = "满意";
	/**
	 * Sent as star; Java prints a float with its decimal, so the default 4 goes out as "4.0".
	 */
	private float frat = 4;
	
	private Button backBtn;
	private Button submitBtn;
	private TextView title;
	private TextView name;
	private TextView evaluateText;
	private EditText evaluateEdit;
	private RoundCornerImageView headImg;
	private RatingBar ratingBar;
	private RelativeLayout evaluateLayout;
	
	private String strUid;
	private SharedPreferencesHelper system;
	private ServiceInfo info = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		strUid = system.getStringValue("uid");
		info = (ServiceInfo) getIntent().getSerializableExtra("serviceInfo");
		backBtn = (Button) findViewById(R.id.backButton);
		submitBtn = (Button) findViewById(R.id.submitButton);
		title = (TextView) findViewById(R.id.topTitle);
		name = (TextView) findViewById(R.id.storeName);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		evaluateText = (TextView) findViewById(R.id.evaluateText);
		evaluateEdit = (EditText) findViewById(R.id.evaluateContent);
		evaluateLayout = (RelativeLayout) findViewById(R.id.evaluateLayout);
		headImg = (RoundCornerImageView) findViewById(R.id.headImg);
		
		title.setText("评价物业");
		submitBtn.setText("匿名提交");
		name.setText(""+info.name);
		evaluateEdit.setHint("您可以写下对物业的其他建议和意见（内容会匿名显示，可以放心填写）");
		evaluateText.setText(strEvaluate);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		evaluateLayout.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
				// Only whole values 1 to 5 change the label; a fractional value such as 3.5 leaves
				// the previous label shown, but frat still becomes 3.5 and is what gets sent.
				if ( 1 ==  v ) {
					strEvaluate = "非常差";
				} else if ( 2 == v ) {
					strEvaluate = "差";
				} else if ( 3 ==  v ) {
					strEvaluate = "一般";
				} else if ( 4 ==  v ) {
					strEvaluate = "满意";
				} else if ( 5 ==  v ) {
					strEvaluate = "超赞";
				}
				frat = v;
				evaluateText.setText(strEvaluate);
			}
		});
		
		// With a picture URL already in the intent, the details request is skipped, so the name
		// shown is info.name alone.
		if( info.imgUrl != null && !info.imgUrl.equals("") ){
			AsyncImageLoader imageLoader = new AsyncImageLoader(context);
			// The loader gets headImg and a callback that sets the downloaded bitmap; a non-null
			// return is shown at once below.
			Bitmap bitmap = imageLoader.loadImage(1, headImg, info.imgUrl,
					new AsyncImageLoader.ImageDownloadCallBack() {
						@Override
						public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			if (bitmap != null) {
				headImg.setImageBitmap(bitmap);
			}
		}else{
			getSeriverInfor();
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:{
				String result = (String) msg.obj;
				// A null or empty submit reply shows no toast and leaves the screen open, so the
				// user can submit again.
				if( result != null && !result.equals("") ){
					try {
						JSONObject jsonObject = new JSONObject(result);
						if( !jsonObject.isNull("msg") ){
							String strMsg = jsonObject.getString("msg");
							// A toast is shown for both outcomes, and for bad JSON. A reply
							// without "msg" shows nothing.
							String strToast = "评价提交成功，感谢您的点评！";
							boolean bsuccess = true;
							if( !strMsg.equals("success") ){
								strToast = "评价提交失败，请稍后再试！";
								bsuccess = false;
							}
							MyToast.toast(context, strToast);
							if( bsuccess ){
								Intent intent = new Intent();
								intent.setAction("evaluateSuccess");
								Bundle bundle = new Bundle();
								// The receiver gets back the ServiceInfo that was rated, not data
								// from the server reply.
								bundle.putSerializable("serviceInfo", info);
								intent.putExtras(bundle);
								sendBroadcast(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.toast(context, "评价提交失败，请稍后再试！");
					}
				}
				break;
			}
			// Handles the details request; failures here are silent and leave the intent's name in
			// place.
			case 1:{
				String result = (String) msg.obj;
				if( result != null && !result.equals("") ){
					try {
						JSONObject jsonObject = new JSONObject(result);
						if( !jsonObject.isNull("msg") ) {
							String strMsg = jsonObject.getString("msg");
							if (strMsg.equals("success")) {
								if ( !jsonObject.isNull("data") ) {
									String strData = jsonObject.getString("data");
									// "data" is read as a string and parsed again, which works
									// whether the server sends an object or JSON text.
									JSONObject jsonData = new JSONObject(strData);
									if ( !jsonData.isNull("name") ) {
										String strName = jsonData.getString("name");
										name.setText(""+strName);
									}
									if ( !jsonData.isNull("pic") ) {
										String imgUrl = jsonData.getString("pic");
										if( imgUrl != null && !imgUrl.equals("") ){
											// The pic value is appended to the API host prefix
											// before loading.
											imgUrl = "http://api.example:81/" + imgUrl;
											AsyncImageLoader imageLoader = new AsyncImageLoader(context);
											Bitmap bitmap = imageLoader.loadImage(1, headImg, imgUrl,
													new AsyncImageLoader.ImageDownloadCallBack() {
														@Override
														public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
															imageView.setImageBitmap(bitmap);
														}
													});
											if (bitmap != null) {
												headImg.setImageBitmap(bitmap);
											}
										}
									}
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
		}
	};
	
	/**
	 * No progress dialog is passed, so the details load while the screen stays usable; the reply
	 * arrives as what 1.
	 */
	private void getSeriverInfor(){
		RequestParams params = new RequestParams();
		params.add("fwsid", ""+info.id);
		RequestData requestData = new RequestData(this, params, handler, 
				"http://api.example:81/menjin.php/Wyfwapi/fwsinfo", 1);
		requestData.postData();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.submitButton:
			onSubmit();
			break;
		case R.id.evaluateLayout:
			// Tapping the area around the field hides the soft keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(evaluateEdit.getWindowToken(), 0);
			break;
		}
	}
	
	private void onSubmit(){
		// The trimmed comment may be empty; nothing requires text before posting.
		String content = evaluateEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		// repailId ties the review to the repair order and id to the provider; both come unchanged
		// from the intent.
		params.add("fwbxid", ""+info.repailId);
		params.add("fwsid", ""+info.id);
		params.add("star", ""+frat);
		params.add("content", ""+content);
		params.add("appuid", ""+strUid);
		
		LoadingDialog loading = new LoadingDialog(EvaluateActivity.this);
		Dialog progressDialog = loading.AlertLoadingDialog("正在提交评论中...");
		
		RequestData requestData = new RequestData(this, params, progressDialog, handler, 
				"http://api.example:81/menjin.php/Wyfwapi/fwspj", 0);
		requestData.postData();
	}
	
}
