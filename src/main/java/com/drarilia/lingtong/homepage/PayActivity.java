/*
 * Runs checkout for one group-buy order with either Alipay or WeChat Pay, picked by the user
 * before tapping pay. Both routes first post the order id and activity id to the server for
 * payment parameters, and mHandler handles each reply by its what code. The Alipay route goes 0 to
 * a background payV2 call, then 2, then 3, posting the SDK result back to the server and opening
 * AppPayResultActivity. The WeChat route goes 1 to a PayReq sent through the IWXAPI. A "payFinish"
 * broadcast, registered for the activity's lifetime, closes the screen.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.GroupActionInfo;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.drarilia.lingtong.wxapi.PayResult;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a Serializable "groupOrderInfo" extra; onCreate reads its fields straight away, so
 * starting this screen without that extra fails in onCreate.
 */
public class PayActivity extends Activity implements View.OnClickListener {

    private Button backBtn;
    private TextView title,shopName,payCount,timeText;
    private Button payBtn;
    private RadioButton ailpayCheck,wechatCheck;

    private RelativeLayout ailpayLayout,wechatLayout;

    private GroupActionInfo groupActionInfo;
    /**
     * Static, so it keeps the id of the most recently created PayActivity's order even after that
     * instance is gone.
     */
    public static String orderId = "";
    private IWXAPI api;

    private Context mcontext;
    private int flag = 0;//0代表支付宝  1代表微信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        mcontext = this;
        // The same app id string is passed again to registerApp just before each WeChat request is
        // sent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        groupActionInfo = (GroupActionInfo) getIntent().getSerializableExtra("groupOrderInfo");
        orderId = groupActionInfo.orderId;
        backBtn = (Button)findViewById(R.id.backButton);
        payBtn = (Button) findViewById(R.id.payBtn);
        title = (TextView) findViewById(R.id.topTitle);
        shopName = (TextView) findViewById(R.id.shopName);
        payCount = (TextView) findViewById(R.id.payCount);
        timeText = (TextView) findViewById(R.id.timeText);

        ailpayCheck = (RadioButton) findViewById(R.id.ailpayCheck);
        wechatCheck = (RadioButton) findViewById(R.id.wechatCheck);

        ailpayLayout = (RelativeLayout) findViewById(R.id.ailpayLayout);
        wechatLayout = (RelativeLayout) findViewById(R.id.wechatLayout);

        // sMoney is shown as given, with a yen sign in front; the pay button label is rebuilt with
        // the same amount whenever the method changes.
        payCount.setText("¥" + groupActionInfo.sMoney);
        shopName.setText("" + groupActionInfo.shopName);
        payBtn.setText("支付宝付款¥" + groupActionInfo.sMoney);
        title.setText("订单支付");
        backBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        ailpayCheck.setOnClickListener(this);
        wechatCheck.setOnClickListener(this);
        ailpayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("payFinish");
        // The receiver only gets "payFinish" broadcasts from senders holding
        // Constant.BROADCAST_PERMISSION; it is unregistered in onDestroy, so the two calls must
        // stay paired.
        registerReceiver(PayReceviceReceiver,filter, Constant.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(PayReceviceReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;
            case R.id.payBtn:
                // isFastDoubleClick is keyed by the button id, so a second tap within its window
                // shows a toast instead of starting another server request.
                if(!ButtonUtils.isFastDoubleClick(R.id.payBtn)) {
                    if(flag == 0){
                        ailpay();
                    }else {
                        wxPay();
                    }
                }else {
                    MyToast.toast(mcontext, "您提交太频繁，请稍后再试！");
                }
                break;
            // Tapping either the radio button or its surrounding row selects the method; both
            // radio buttons are set by hand so that only one is ever checked.
            case R.id.ailpayCheck:case R.id.ailpayLayout:
                flag = 0;
                ailpayCheck.setChecked(true);
                wechatCheck.setChecked(false);
                payBtn.setText("支付宝付款¥" + groupActionInfo.sMoney);
                break;
            case R.id.wechatCheck:case R.id.wechatLayout:
                flag = 1;
                wechatCheck.setChecked(true);
                ailpayCheck.setChecked(false);
                payBtn.setText("微信付款¥" + groupActionInfo.sMoney);
                break;

        }
    }

    /**
     * 微信支付
     */
    private void wxPay() {
        Dialog progressDialog = new LoadingDialog(PayActivity.this)
                .AlertLoadingDialog("获取订单中...");
        RequestParams params = new RequestParams();
        params.add("orderid" , "" + groupActionInfo.orderId);
        params.add("hdid" , "" + groupActionInfo.id);
        // Shows the loading dialog while the request runs; the final 1 is the code that mHandler's
        // case 1 handles.
        new RequestData(mcontext ,params ,progressDialog ,mHandler,
                "http://app.example:81/menjin.php/zfapi/wxmsg" ,1).postData();
    }
    /**
     * 阿里支付
     */
    private void ailpay() {
        Dialog progressDialog = new LoadingDialog(PayActivity.this)
                .AlertLoadingDialog("获取订单中...");
        RequestParams params = new RequestParams();
        params.add("orderid" , "" + groupActionInfo.orderId);
        params.add("hdid" , "" + groupActionInfo.id);
        // The final 0 sends the reply to mHandler's case 0, which starts the Alipay SDK.
        new RequestData(mcontext ,params ,progressDialog ,mHandler,
                "http://app.example:81/menjin.php/zfaliapi/app_pay" ,0).postData();
    }

    /**
     * 阿里支付提交结果到服务器
     */
    private void submitAilpayResult(PayResult payResult) {
        RequestParams params = new RequestParams();
        params.add("result" , "" + payResult.getResult());
        params.add("resultStatus" , "" + payResult.getResultStatus());
        Log.e("status" , payResult.getResult() + "\n" + payResult.getResultStatus());
        new RequestData(mcontext ,params ,mHandler,
                "http://app.example:81/menjin.php/zfaliapi/tbnotify" ,3).postData();
    }

    protected BroadcastReceiver PayReceviceReceiver = new  BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only "payFinish", so any broadcast reaching this receiver that
            // way closes the payment screen.
            if(intent.getAction().equals("payFinish")){
                finish();
            }
        }
    };

    /**
     * Created on the main thread as a field, so every case runs on the UI thread, including the
     * message posted from the Alipay worker thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String str0 = (String) msg.obj;
                    if(str0!= null && !str0.equals("")){
                        try {
                            JSONObject jsonObject = new JSONObject(str0);
                            // Only "success" with a non-null "data" starts payment; any other msg
                            // value except the timeout one, or a missing field, ends silently with
                            // no toast.
                            if(!jsonObject.isNull("msg")){
                                String strMsg = jsonObject.getString("msg");
                                if(strMsg.equals("success")){
                                    if(!jsonObject.isNull("data")){
                                        final String  orderInfo = jsonObject.getString("data");
                                        Runnable payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                PayTask alipay = new PayTask(PayActivity.this);
                                                // payV2 blocks until the Alipay flow returns, which
                                                // is why it runs on its own thread; the second
                                                // argument asks the SDK to show its loading UI.
                                                Map<String,String> result = alipay.payV2(orderInfo, true);
                                                Message msg = new Message();
                                                msg.what = 2;
                                                msg.obj = result;
                                                // The result map goes back through the handler as
                                                // what 2 so that the follow-up server call starts
                                                // from the UI thread.
                                                mHandler.sendMessage(msg);
                                            }
                                        };

                                        // 在子线程中调起支付
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                    }
                                }else if(strMsg.equals("chaoshi")){
                                    MyToast.toast(mcontext ,"该订单已超时，请重新生成订单！");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyToast.toast(mcontext ,"订单获取失败，请重试！");
                        }
                    }else{
                        MyToast.toast(mcontext ,"订单获取失败，请重试！");
                    }
                    break;
                case 1:
                    String str = (String) msg.obj;
                    if(str!= null && !str.equals("")){
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            if(!jsonObject.isNull("success")){
                                String success = jsonObject.getString("success");
                                if(success.equals("1")){
                                    if(!jsonObject.isNull("pay_code")){
                                        String strPayCode = jsonObject.getString("pay_code");
                                        // pay_code holds a JSON object encoded as a string, so it
                                        // is parsed a second time before its fields are copied
                                        // into the PayReq.
                                        JSONObject json = new JSONObject(strPayCode);
                                        jumpWxPay(json);
                                    }
                                }
                            }
                            // Checked separately from "success", so a timeout message is shown
                            // even when the success field is missing or not "1".
                            if(!jsonObject.isNull("msg")){
                                String strMsg = jsonObject.getString("msg");
                                if(strMsg.equals("chaoshi")){
                                    MyToast.toast(mcontext ,"该订单已超时，请重新生成订单！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyToast.toast(mcontext ,"订单获取失败，请重试！");
                        }
                    }else{
                        MyToast.toast(mcontext ,"订单获取失败，请重试！");
                    }
                    break;
                case 2:
                    // The unchecked cast relies on case 2 being sent only by the Alipay thread
                    // above, which always puts the payV2 result map in obj.
                    PayResult payResult = new PayResult((Map<String,String>) msg.obj);
                    submitAilpayResult(payResult);
                    break;
                case 3:
                    String str3 = (String) msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(PayActivity.this,AppPayResultActivity.class);
                    intent.putExtra("type" ,"ailpay");
                    String result = "";
                    // result is the server's "msg" field, or "error" when the reply is empty or
                    // has no msg; if the reply is not valid JSON, result stays an empty string.
                    if(str3!= null && !str3.equals("")){
                        try {
                            JSONObject jsonObject = new JSONObject(str3);
                            if(!jsonObject.isNull("msg")){
                                result = jsonObject.getString("msg");
                            }else {
                                result = "error";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        result = "error";
                    }
                    intent.putExtra("result" , result);
                    // The result screen is opened on top of this one; this activity stays open
                    // until it is finished or a "payFinish" broadcast arrives.
                    startActivity(intent);
                    break;
            }
        }
    };

    private void jumpAilPay(JSONObject json) {
        try{
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.nonceStr= json.getString("noncestr");
            req.packageValue= json.getString("package");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.timeStamp = json.getString("timestamp");
            // Every field comes straight from the server's pay_code object; extData is a fixed
            // string.
            req.sign = json.getString("sign");
            req.extData = "app data";
            Toast.makeText(PayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
            api.registerApp("YOUR_WECHAT_APP_ID");
            api.sendReq(req);
        }catch(Exception e){
            Log.e("PAY_GET", "异常："+e.getMessage());
            Toast.makeText(PayActivity.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void jumpWxPay(JSONObject json) {
        try{
            PayReq req = new PayReq();
            // Copies the server's prepay parameters into a WeChat PayReq; if any of the seven keys
            // is missing, the catch block below reports it and no request is sent.
            req.appId = json.getString("appid");
            req.nonceStr= json.getString("noncestr");
            req.packageValue= json.getString("package");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            req.extData = "app data";
            Toast.makeText(PayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
            api.registerApp("YOUR_WECHAT_APP_ID");
            api.sendReq(req);
        }catch(Exception e){
            Log.e("PAY_GET", "异常："+e.getMessage());
            Toast.makeText(PayActivity.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
