/*
 * Shows an electronic pass named by the "passid" extra and records an exit or an entry depending
 * on the "tag" extra. Tag "0" fetches the exit record (what 0), and a successful reply also
 * broadcasts "getout". Any other tag shows the temperature row and submit button and fetches the
 * entry view (what 1). One handler serves all three requests: what 0 and 1 fill the screen through
 * parseResult, and what 2 handles the temperature post, broadcasting "comein" and closing on
 * success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class EPassCheckActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Button backBtn, submitBtn;
	/**
	 * temperature is the label bound to R.id.inputTitle, while temperatureText shows the last
	 * recorded value from the server.
	 */
	private TextView title, passText, nextPassTime, villiageName, roomName,
			nameTitle, nickName, tripTitle, tripText, companyTitle,
			companyName, temperatureTitle, temperature, temperatureText;
	private EditText editText;
	private RelativeLayout companyLayout, tempratureLayout;
	private RoundedImageView headImg;
	/**
	 * passId is sent as "txzid" in every request; tag selects the exit or entry flow.
	 */
	private String passId, tag;
	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epass_check);
		Intent intent = getIntent();
		passId = intent.getStringExtra("passid");
		tag = intent.getStringExtra("tag");
		context = this;
		imageLoader = new AsyncImageLoader(context);
		backBtn = (Button) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.topTitle);
		passText = (TextView) findViewById(R.id.passText);
		nextPassTime = (TextView) findViewById(R.id.nextPassTime);
		villiageName = (TextView) findViewById(R.id.villiageName);
		roomName = (TextView) findViewById(R.id.roomName);
		nameTitle = (TextView) findViewById(R.id.nameTitle);
		nickName = (TextView) findViewById(R.id.nickName);
		tripTitle = (TextView) findViewById(R.id.tripTitle);
		tripText = (TextView) findViewById(R.id.tripText);
		companyTitle = (TextView) findViewById(R.id.companyTitle);
		companyName = (TextView) findViewById(R.id.companyName);
		temperatureTitle = (TextView) findViewById(R.id.temperatureTitle);
		temperatureText = (TextView) findViewById(R.id.temperatureText);
		temperature = (TextView) findViewById(R.id.inputTitle);
		headImg = (RoundedImageView) findViewById(R.id.headImg);
		companyLayout = (RelativeLayout) findViewById(R.id.companyLayout);
		tempratureLayout = (RelativeLayout) findViewById(R.id.temperatureLayout);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		editText = (EditText) findViewById(R.id.inputEdit);
		editText.setHint("请输入您的体温");
		temperatureTitle.setText("上次体温");
		companyTitle.setText("公司名称");
		tripTitle.setText("出行目的");
		nameTitle.setText("姓名");
		title.setText("电子通行证");
		passText.setText("可通行");
		temperature.setText("体温");
		submitBtn.setText("确定");
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// The "tag" extra must be present, since equals is called on it.
		if (tag.equals("0")) {
			getOutRecord();
		} else {
			tempratureLayout.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.VISIBLE);
			comeinRecord();
		}
	}

	// 获取通行记录
	private void getOutRecord() {
		// Sent by GET with no loading dialog; what code 0 makes a successful reply broadcast
		// "getout".
		RequestParams requestParams = new RequestParams();
		requestParams.add("txzid", "" + passId);
		String url = "http://door.example:81/menjin.php/fangkongapi/chushowjilu";
		new RequestData(context, requestParams, handler, url, 0).getData();
	}

	private void comeinRecord() {
		// Same parameter as getOutRecord but a different endpoint and what code 1, so no broadcast
		// is sent on success.
		RequestParams requestParams = new RequestParams();
		requestParams.add("txzid", "" + passId);
		String url = "http://door.example:81/menjin.php/fangkongapi/jinshow";
		new RequestData(context, requestParams, handler, url, 1).getData();
	}

	/**
	 * The value is posted exactly as typed, with no numeric check; the loading dialog and what
	 * code 2 go to RequestData together.
	 */
	private void submitTemprature(String temprature) {
		LoadingDialog loadingDialog = new LoadingDialog(this);
		Dialog progressDialog = loadingDialog
				.AlertLoadingDialog("正在提交中,请稍后...");
		RequestParams requestParams = new RequestParams();
		requestParams.add("txzid", "" + passId);
		requestParams.add("tiwen", "" + temprature);
		String url = "http://door.example:81/menjin.php/fangkongapi/jinjilu";
		new RequestData(context, requestParams, progressDialog, handler, url, 2)
				.postData();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = msg.obj.toString();
				parseResult(result, 0);
				break;
			case 1:
				String rResult = msg.obj.toString();
				parseResult(rResult, 1);
				break;
			case 2:
				String returnResult = msg.obj.toString();
				// Every path except msg "success" shows the same failure toast and keeps the
				// screen open for another try.
				if (returnResult != null && !returnResult.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(returnResult);
						if (!jsonObject.isNull("msg")) {
							String strMessage = jsonObject.getString("msg");
							if (strMessage.equals("success")) {
								Intent intent = new Intent();
								intent.setAction("comein");
								sendBroadcast(intent);
								MyToast.toast(context, "数据提交成功!");
								finish();
							} else {
								MyToast.toast(context, "数据提交失败，请重试！");
							}
						} else {
							MyToast.toast(context, "数据提交失败，请重试！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.toast(context, "数据提交失败，请重试！");
					}
				} else {
					MyToast.toast(context, "数据提交失败，请重试！");
				}

				break;
			}
		}
	};

	/**
	 * The tag parameter shadows the field and holds the what code, not the intent extra. Only tag
	 * 0 broadcasts "getout", and it does so before "data" is read, so a success reply without data
	 * still sends it. Other failures are silent apart from the stack trace.
	 */
	private void parseResult(String result, int tag) {
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.isNull("msg")) {
					String strMessage = jsonObject.getString("msg");
					if (strMessage.equals("success")) {
						if (tag == 0) {
							Intent intent = new Intent();
							intent.setAction("getout");
							sendBroadcast(intent);
						}
						if (!jsonObject.isNull("data")) {
							String strData = jsonObject.getString("data");
							// jsonObject now points at the inner "data" object, so every read
							// below comes from it.
							jsonObject = new JSONObject(strData);
							if (!jsonObject.isNull("nexttime")) {
								nextPassTime.setText("下次通行时间："
										+ jsonObject.getString("nexttime"));
							}
							if (!jsonObject.isNull("xqname")) {
								villiageName.setText(""
										+ jsonObject.getString("xqname"));
							}
							if (!jsonObject.isNull("xqinfo")) {
								roomName.setText(""
										+ jsonObject.getString("xqinfo"));
							}
							if (!jsonObject.isNull("pic")) {
								String strPic = jsonObject.getString("pic");
								// "pic" holds a path that is appended to the host.
								String strUrl = "http://door.example:81"
										+ strPic;
								Bitmap bitmap = null;
								// A bitmap returned straight away is set at once; otherwise the
								// callback sets it on the ImageView passed back when the download
								// completes.
								bitmap = imageLoader.loadImage(1, headImg,
										strUrl,
										new AsyncImageLoader.ImageDownloadCallBack() {
											@Override
											public void onImageDownloaded(
													ImageView imageView,
													Bitmap bitmap) {
												imageView
														.setImageBitmap(bitmap);
											}
										});
								if (bitmap != null) {
									headImg.setImageBitmap(bitmap);
								}
							}
							if (!jsonObject.isNull("username")) {
								nickName.setText(""
										+ jsonObject.getString("username"));
							}
							if (!jsonObject.isNull("type")) {
								String strType = jsonObject.getString("type");
								// Only the value "1" maps to the purchase label; any other value
								// shows the work label.
								if (strType.equals("1")) {
									tripText.setText("采购");
								} else {
									tripText.setText("上班");
								}
							}
							if (!jsonObject.isNull("company")) {
								companyName.setText(""
										+ jsonObject.getString("company"));
							} else {
								companyLayout.setVisibility(View.GONE);
							}
							if (!jsonObject.isNull("tiwen")) {
								temperatureText.setText(""
										+ jsonObject.getString("tiwen"));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.submitBtn:
			// The text is not trimmed, so only a fully empty field is rejected; spaces alone are
			// submitted.
			String strTemprature = editText.getText().toString();
			if (strTemprature == null || strTemprature.equals("")) {
				MyToast.toast(context, "请填写您当前的体温！");
			} else {
				submitTemprature(strTemprature);
			}
			break;
		}
	}
}
