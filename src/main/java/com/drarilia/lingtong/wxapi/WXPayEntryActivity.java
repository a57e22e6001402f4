/*
 * Receives WeChat's payment callback: onCreate and onNewIntent pass each delivered intent to the
 * SDK handler, which calls onResp, and onResp opens AppPayResultActivity with type "wx" and
 * finishes.
 */
package com.drarilia.lingtong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarilia.lingtong.homepage.AppPayResultActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 微信支付的回调：微信把支付结果交到这里，再由 AppPayResultActivity 向服务器查询结果 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest delivery when the running instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// The response object is not read; the result screen gets only the type "wx".
		Intent intent = new Intent(this, AppPayResultActivity.class);
		intent.putExtra("type", "wx");
		startActivity(intent);
		finish();
	}
}
