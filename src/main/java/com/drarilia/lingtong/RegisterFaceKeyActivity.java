/*
 * Lists the door devices bound to the current user, lets them pick one, checks that it is online,
 * and then sends it a Rong IM private text message that starts either face-key registration or
 * card adding. Control runs from onCreate through getDevinces, the handler's case 1 and
 * parseResult to fill the list. An item click sets currentMac, and the dialog's positive button
 * calls checkUserOnline. Case 2 then passes the reply to parseOnlineResult, which calls
 * sendOpenDoorMessage, and deleteMessage runs after a successful send. strTag steers the titles,
 * the dialog text and the message extra throughout.
 */
package com.drarilia.lingtong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.adapter.FaceKeyAdapter;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.DoorInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册人脸页面
 */

public class RegisterFaceKeyActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button backButton,topBtn,cardBtn;
    /**
     * strTag comes from the intent extra "tag" and selects face or card mode. uid is read from the
     * "system" preferences and sent with the device list request.
     */
    private String strTag="",uid="";
    private XListView mListView;
    private FaceKeyAdapter adapter;
    private Context context;
    private List<DoorInfo> list = new ArrayList<>();
    private TextView tipText,title;
    private SharedPreferencesHelper system;
    private LinearLayout progressbarLayout,cardLayout;//cardLayout 显示的view
    /**
     * Device id with colons removed, set on each item click. It is used both as the uid in the
     * online check and as the IM target of the message, so it must be set before checkUserOnline
     * runs.
     */
    private String currentMac;
    private String villageId,buildId,unitId,roomId;
    /**
     * The requests below pass 1 (device list) or 2 (online status) as their last RequestData
     * argument, matching these cases, and msg.obj is read as the response text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://门禁列表
                    String result = (String) msg.obj;
                    parseResult(result);
                    break;
                case 2://门禁在线状态
                    String doorResult = (String) msg.obj;
                    parseOnlineResult(doorResult);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_face_key);
        context=this;
        system = new SharedPreferencesHelper(this, "system");
        strTag=getIntent().getStringExtra("tag");
        uid=system.getStringValue("uid");
        backButton=(Button)findViewById(R.id.backButton);
        topBtn=(Button)findViewById(R.id.topButton);
        cardBtn=(Button)findViewById(R.id.addBtn);
        title=(TextView)findViewById(R.id.topTitle);
        tipText=(TextView)findViewById(R.id.tipText);
        progressbarLayout=(LinearLayout)findViewById(R.id.progressbarLayout);
        cardLayout=(LinearLayout)findViewById(R.id.addCardLayout);
        mListView=(XListView)findViewById(R.id.xListView);
        villageId= system.getStringValue("village_id");
        buildId= system.getStringValue("build_id");
        unitId= system.getStringValue("unit_id");
        roomId= system.getStringValue("room_id");
        // Any tag other than "addFace" takes the card branch, where the add button is relabelled
        // to confirm the step is done.
        if(strTag.equals("addFace")){//添加人脸
            title.setText("添加人脸");
            tipText.setText("^_^ 你还没有添加人脸的权限！");

        }else{//添加卡
            title.setText("添加卡");
            cardBtn.setText("添加成功");
            tipText.setText("");
        }
        backButton.setOnClickListener(this);
        cardBtn.setOnClickListener(this);
        topBtn.setVisibility(View.GONE);
        // Every device is shown at once, with no pull refresh or load-more paging.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        // The progress layout stays visible until parseResult hides it, whatever the reply.
        getDevinces();
    }

    /**
     * 获取门禁列表
     */
    private void getDevinces() {
        String url="http://door.example:81/menjin.php/menjinapi/usermaclist";
        RequestParams params = new RequestParams();
        params.add("uid", "" + uid);
        new RequestData(this, params, handler, url, 1).getData();
    }

    private void parseResult(String result) {
        progressbarLayout.setVisibility(View.GONE);
        // A null or empty reply leaves list unchanged, so the tip text appears only if nothing was
        // loaded before.
        if (result != null && !result.equals("")) {
            ParseData parse = new ParseData();
            list = parse.parseDoorListResult(result);
        }
        if (!list.isEmpty()) {
            adapter = new FaceKeyAdapter(this, list);
            mListView.setAdapter(adapter);
        }else{
            tipText.setVisibility(View.VISIBLE);
        }
    }

    private void parseOnlineResult(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only a present code equal to "200" is acted on, and other codes are ignored
                // silently. If "status" is missing, getString throws and the JSONException is
                // caught and printed.
                if((!jsonObject.isNull("code"))&&(jsonObject.getString("code").equals("200"))){
                    // 1上线
                    if(jsonObject.getString("status").equals("1")){
                        // Status "1" means online. The screen then swaps the list for the card
                        // layout, and the add button in onClick swaps back.
                        sendOpenDoorMessage();
                        mListView.setVisibility(View.GONE);
                        cardLayout.setVisibility(View.VISIBLE);
                    }else{
                        MyToast.toast(context,"该门禁没有在线，请联系物业！");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            // Returns from the card layout to the device list so another device can be chosen.
            case R.id.addBtn:
                cardLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String strMessage="";
        // Each row's content view carries its DoorInfo as its tag. A mac such as "AA:BB:CC"
        // becomes "AABBCC".
        DoorInfo doorInfo= (DoorInfo) view.findViewById(R.id.content).getTag();
        currentMac=doorInfo.mac.replace(":","");//冒号替换掉
        strMessage="用户手机可以作为注册人脸的钥匙，可以直接启动门禁端注册人脸界面";
        // Only the exact tag "addCard" switches the prompt, and every other tag keeps the face
        // text.
        if(strTag.equals("addCard")){
            strMessage="添加卡需要将卡靠近门禁机读卡，您确定要添加吗？";
        }
        MyDialog tipDialog = new MyDialog(context, strMessage, "确定", "取消");
        tipDialog.setOnButtonClick(new MyDialog.onButtonClick() {
            @Override
            public void OnPositive() {
                // Confirming starts the online check, which uses currentMac as set above.
                checkUserOnline();
            }
            @Override
            public void OnNegative() {
            }
        });
    }

    /**
     * 检查门禁是否在线
     */
    private void checkUserOnline() {
        String url="http://door.example:81/rongyun/useronline.php";
        RequestParams params = new RequestParams();
        params.add("uid", "" + currentMac);
        new RequestData(this, params, handler, url, 2).getData();
    }
    /**
     * 发送开门信息给门禁
     */
    private void sendOpenDoorMessage() {
        TextMessage myTextMessage = TextMessage.obtain("");
        // The extra marks the requested action. A face message has empty content, while a card
        // message carries the room location, e.g.
        // {"villageId":"1","buildId":"2","unitId":"3","roomId":"4"} built from the preference
        // values.
        if(strTag.equals("addFace")){
            myTextMessage.setExtra("registerFaceKey");
        }else{//添加卡
            myTextMessage.setExtra("addCard");
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("villageId",villageId);
                jsonObject.put("buildId",buildId);
                jsonObject.put("unitId",unitId);
                jsonObject.put("roomId",roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            myTextMessage.setContent(jsonObject.toString());
        }
        // A private conversation addressed to the colon-free device id.
        io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(currentMac, Conversation.ConversationType.PRIVATE, myTextMessage);
        RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                //消息发送成功之后 删除掉本地该条消息
                deleteMessage(message);
            }

            // Send errors, like attach events, are ignored here.
            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {
            }
        });
    }

    /**
     * 删除消息
     * @param message
     */
    private void deleteMessage(io.rong.imlib.model.Message message) {
        // The message is removed by its local message id, wrapped in a one-element array, and the
        // delete result is ignored.
        int[] ids = {message.getMessageId()};
        RongIMClient.getInstance().deleteMessages(ids, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }
            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

}
