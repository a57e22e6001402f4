/*
 * Shows the outcome of a payment. For type "wx" it asks the server for the result of
 * PayActivity.orderId; for any other type it relies on the "result" extra. On success either path
 * broadcasts "payFinish" and shows successLayout, otherwise failLayout. The order detail button
 * opens MyOrderActivity.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.persion.MyOrderActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPayResultActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Button backBtn, orderDetailBtn;
	private LinearLayout successLayout, failLayout;
	private TextView titlte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		context = this;
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		backBtn = (Button) findViewById(R.id.backButton);
		orderDetailBtn = (Button) findViewById(R.id.orderDetailBtn);
		titlte = (TextView) findViewById(R.id.topTitle);
		successLayout = (LinearLayout) findViewById(R.id.successLayout);
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		orderDetailBtn.setText("订单详情");
		titlte.setText("支付结果");
		backBtn.setOnClickListener(this);
		orderDetailBtn.setOnClickListener(this);
		// Callers must supply the "type" extra, and "result" when type is not "wx"; calling equals
		// on a missing extra throws NullPointerException.
		if (type.equals("wx")) {
			searchPayResult();
		} else {
			String strResult = intent.getStringExtra("result");
			if (strResult.equals("success")) {
				Intent pintent = new Intent();
				pintent.setAction("payFinish");
				sendBroadcast(pintent);
				successLayout.setVisibility(View.VISIBLE);
			} else {
				failLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void searchPayResult() {
		RequestParams requestParams = new RequestParams();
		// The order ID is read from a static field of PayActivity, so that screen must have set it
		// before this one starts.
		requestParams.add("orderid", "" + PayActivity.orderId);
		String url = "http://door.example:81/menjin.php/zfapi/zfresult";
		// No loading dialog is passed here; what code 1 matches the handler's only case.
		new RequestData(context, requestParams, mHandler, url, 1).postData();
	}

	/**
	 * Any outcome other than msg "success" — an empty reply, a missing msg or a JSONException —
	 * shows failLayout, so a reply always leaves one of the two layouts visible.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String returnResult = (String) msg.obj;
				if (returnResult != null && !returnResult.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(returnResult);
						if (!jsonObject.isNull("msg")) {
							String strMsg = jsonObject.getString("msg");
							if (strMsg.equals("success")) {
								Intent pintent = new Intent();
								pintent.setAction("payFinish");
								sendBroadcast(pintent);
								successLayout.setVisibility(View.VISIBLE);
							} else {
								failLayout.setVisibility(View.VISIBLE);
							}
						} else {
							failLayout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						failLayout.setVisibility(View.VISIBLE);
					}
				} else {
					failLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.orderDetailBtn:
			Intent intent = new Intent(AppPayResultActivity.this,
					MyOrderActivity.class);
			// Starts the order list on top of this screen without finishing it, so back returns
			// here.
			startActivity(intent);
			break;
		}
	}
}
