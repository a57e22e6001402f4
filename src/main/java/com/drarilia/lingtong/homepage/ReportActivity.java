/*
 * Sends an alarm request as soon as the screen opens, using ids read from the "system" shared
 * preferences. It then shows either a success panel or a failure panel, based on the "msg" field
 * of the JSON reply. Both network calls go through RequestData and share one handler: what code 1
 * carries the alarm reply to pareseResult, and code 2 carries the cancel reply to
 * praseRelieveData. A successful alarm reply stores "bjid" in reportId. The cancel request later
 * sends reportId together with the password typed into a dialog, so cancelling depends on an
 * earlier alarm reply having set it.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.EditDialog;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity  extends Activity implements View.OnClickListener{
    private Context context;
    private Button backBtn,relieveBtn,repeatBtn;
    private RelativeLayout successLayout,failLayout;
    private TextView title;
    
    /**
     * Opened on the "system" preferences file; onCreate reads the ids from it once, so later
     * changes are not seen while this screen is open.
     */
    private SharedPreferencesHelper system;
    /**
     * reportId stays null until a success reply carries "bjid"; onRelieveAlarm builds its
     * parameter with ""+reportId, so a null is sent as the text "null".
     */
    private String villageId,buildId,unitId,roomId,reportId;
    private String myUid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        context = this;
        
        system = new SharedPreferencesHelper(ReportActivity.this, "system");
        villageId = system.getStringValue("village_id");
        buildId = system.getStringValue("build_id");
        unitId = system.getStringValue("unit_id");
        roomId = system.getStringValue("room_id");
        myUid = system.getStringValue("uid");
        
        backBtn = (Button)findViewById(R.id.backButton);
        relieveBtn = (Button)findViewById(R.id.relieveBtn);
        repeatBtn = (Button)findViewById(R.id.repeatBtn);
        
        ImageButton topBtn = (ImageButton)findViewById(R.id.setupButton);
        title = (TextView)findViewById(R.id.topTitle);
        
        TextView successTitle = (TextView)findViewById(R.id.successTitle);
        TextView successText = (TextView)findViewById(R.id.succesText);
        TextView failText = (TextView)findViewById(R.id.failText);
        TextView failTitle = (TextView)findViewById(R.id.failTitle);
        successTitle.setText("报警成功");
        failTitle.setText("报警失败");
        
        successLayout = (RelativeLayout)findViewById(R.id.successLayout);
        failLayout = (RelativeLayout)findViewById(R.id.failLayout);
        
        relieveBtn.setText("解除报警");
        repeatBtn.setText("重新报警");
        successText.setText("保安会尽快与您取得联系");
        failText.setText("您的报警失败，请重新报警");
        title.setText("报警");
        topBtn.setVisibility(View.GONE);
        
        backBtn.setOnClickListener(this);
        relieveBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        
        // The alarm is sent on every onCreate, which includes each time Android re-creates the
        // activity.
        onReport();
    }
    /**
     * Created as a field while the activity is constructed on the main thread, so replies are
     * handled there and may touch views; msg.what is the code given to RequestData, msg.obj must
     * be a String, and other codes are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            int result_flag = msg.what;
            String result;
            switch(result_flag){
            case 1:
                result = (String)msg.obj;
                pareseResult(result);
                break;
            case 2:
                result = (String)msg.obj;
                praseRelieveData(result);
                break;
            }
        }
    };
    
    /**
     * Null or empty input shows the failure panel; "success" or "yibaojing" shows the success
     * panel; "error" shows a toast and the failure panel; "no_bind" calls alertTip; a missing or
     * unlisted "msg" leaves both panels as they are; unparsable JSON shows the failure panel.
     */
    private void pareseResult(String result){
        Log.e("测试", result);
        if(result==null||result.equals("")){
            failLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            return;
        }
        Log.e("测试", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(!jsonObject.isNull("msg")){
                String strMsg = jsonObject.getString("msg");
                // For example, {"msg":"yibaojing","bjid":"7"} shows the success panel, sets
                // reportId to "7" and uses the second toast text instead of the first.
                if(strMsg.equals("success")||strMsg.equals("yibaojing")){
                    failLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                    // Without "bjid", reportId keeps the value from any earlier successful reply.
                    if(!jsonObject.isNull("bjid")){
                        reportId = jsonObject.getString("bjid");
                    }
                    String strToast = "报警成功，保安会尽快与您取得联系";
                    if(strMsg.equals("yibaojing")){
                        strToast = "您已报警，保安会尽快与您取得联系";
                    }
                    MyToast.toast(context, strToast);
                }
                else if(strMsg.equals("error"))
                {
                    MyToast.toast(context, "您的报警失败，请重新报警！");
                    failLayout.setVisibility(View.VISIBLE);
                    successLayout.setVisibility(View.GONE);
                }
                else if(strMsg.equals("no_bind")){
                    alertTip();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            failLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Builds a one-button MyDialog whose positive handler does nothing.
     */
    private void alertTip(){
        String strMessage = "当前物业暂时还没有开通报警功能！";
        MyDialog tipDialog = new MyDialog(context, strMessage, "知道了");
        tipDialog.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
            
            @Override
            public void OnPositive() {
                
            }
        });
    }
    /**
     * Sends the five stored ids with code 1; the ""+ prefix turns a null id into the text "null"
     * rather than throwing.
     */
    private void onReport(){
        RequestParams params = new RequestParams();
        params.add("xqid", ""+villageId);
        params.add("louid", ""+buildId);
        params.add("dyid", ""+unitId);
        params.add("fwid", ""+roomId);
        params.add("appuid", ""+myUid);
        
        Log.e("测试", "xqid="+villageId+"  louid="+buildId);
        Log.e("测试", "dyid="+unitId+"  fwid="+roomId);
        Log.e("测试", "appuid="+myUid);
        String url = "http://door-api.example:81/menjin.php/baojinapi/call";
        RequestData requestBaoJin = new RequestData(context, params, handler, url, 1);
        requestBaoJin.getData();
    }
    /**
     * Back closes the screen, the cancel button asks for a password, and the retry button sends
     * the same alarm request again.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.backButton:
            finish();
            break;
        case R.id.relieveBtn:
            alertRelieveDialog();
            break;
        case R.id.repeatBtn:
            onReport();
            break;
        }
    }
    /**
     * The yes handler dismisses the dialog before it checks the input, so an empty entry closes
     * the dialog and shows a toast instead of keeping it open; the parameter named phone holds the
     * typed password.
     */
    private void alertRelieveDialog(){
        final EditDialog editDialog = new EditDialog(this);
        editDialog.setTitle("请输入密码解除报警");
        editDialog.setYesOnclickListener("确定", new EditDialog.onYesOnclickListener() {
            
            @Override
            public void onYesClick(String phone) {
                editDialog.dismiss();
                if(TextUtils.isEmpty(phone)){
                    MyToast.toast(context, "请输入解除报警密码");
                    return;
                }
                else{
                    // peekDecorView can return null when the window has no decor view yet; the
                    // guard skips hiding the keyboard in that case.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);    
                    View v = getWindow().peekDecorView();
                    if (null != v) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    onRelieveAlarm(phone);
                }
            }
        });
        editDialog.setNoOnclickListener("取消", new EditDialog.onNoOnclickListener() {
            
            @Override
            public void onNoClick() {
                editDialog.dismiss();
            }
        });
        editDialog.show();
        
    }
    /**
     * Uses code 2 so the handler sends the reply to praseRelieveData.
     */
    private void onRelieveAlarm(String password){
        RequestParams params = new RequestParams();
        params.add("bjid", ""+reportId);
        params.add("password", ""+password);
        params.add("appuid", ""+myUid);
        
        String url = "http://door-api.example:81/menjin.php/baojinapi/iscall";
        RequestData requestBaoJin = new RequestData(context, params, handler, url, 2);
        requestBaoJin.getData();
    }
    /**
     * Only "success" closes the screen; "error", "password_error" and "not_find" each show a toast
     * and leave the screen open; a null or empty reply, or an unlisted msg, does nothing;
     * malformed JSON shows the failure toast.
     */
    private void praseRelieveData(String result){
        if(result!=null&&!result.equals("")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("msg")){
                    String strMsg = jsonObject.getString("msg");
                    if(strMsg.equals("success")){
                        MyToast.toast(context, "解除报警成功！");
                        finish();
                    }else if(strMsg.equals("error")){
                        MyToast.toast(context, "解除报警失败！");
                    }else if(strMsg.equals("password_error")){
                        MyToast.toast(context, "解除报警密码输入错误！");
                    }else if(strMsg.equals("not_find")){
                        MyToast.toast(context, "未找到报警记录！");
                    }
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MyToast.toast(context, "解除报警失败！");
            }
        }
    }
}
