/*
 * Hosts the app's main tabbed screen and connects it to three messaging services: RongIM for chat,
 * unread counts and door-open messages, JPush for push registration and notices, and an Agora RTM
 * worker from BaseActivity for incoming call invitations. onCreate reads the stored login values
 * from the "system" preferences and builds the tabs. It then connects to chat, or fetches a chat
 * token first, logs in to RTM, registers receivers and posts message 5 to set up push. Each HTTP
 * request is made through RequestData with the shared handler and a code that matches one of that
 * handler's switch cases, and those cases update badges or the chat group cache. A silent looping
 * MediaPlayer is started when the task goes to the background and paused again in onResume.
 */
package com.drarilia.lingtong;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.drarilia.lingtong.agora.BaseActivity;
import com.drarilia.lingtong.agora.SWCallActivity;
import com.drarilia.lingtong.agora.model.AGEventHandler;
import com.drarilia.lingtong.bbs.DetailNewsActivity;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.crash.MyApplication;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.custom.TabFragmentHost;
import com.drarilia.lingtong.homepage.PropertyDetailActivity;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.jpush.LocalBroadcastManager;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.model.PropertyInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.update.UpdateManager;
import com.drarilia.lingtong.util.CheckNetwork;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.RequestParams;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the tab clicks, also receives the RTM and RTC callbacks declared by AGEventHandler once
 * initUIandEvent has registered it with event(); most of those callbacks are empty.
 */
public class MainActivity extends BaseActivity implements OnClickListener, AGEventHandler {

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Set to this activity in onCreate before any other step uses it, so dialogs, intents and
     * JPush calls made later all get an activity context.
     */
    private Context context;

    /**
     * Created by startMedia; started on the Home key or Back key, paused in onResume, and stopped
     * and released in onDestroy.
     */
    private MediaPlayer player=null;
    /**
     * Playback offset used by startMedia; it is reset to 0 there, so the seekTo branch only runs
     * if something else changes it.
     */
    private int position=0;

    /**
     * Built in initView; the child view of each tab carries the tab index as its id.
     */
    private TabFragmentHost mTabHost;
    /**
     * Unread chat badge, found inside the layout of tab 1 by getTabView; it stays null until
     * initView has run.
     */
    private TextView mUnreadNumView;
    /**
     * Badge for new news items, found inside the layout of tab 3 by getTabView; message 4 and
     * setCurrentTab(3) show or hide it.
     */
    private TextView newMsgView;

    private String userId;
    /**
     * RTM account and upload id; an empty or null value skips the online-status query on
     * screen-on.
     */
    private String myUid;
    private String nickName;
    private String strCity;
    public static final String FILE_NAME = "phone_number.txt";
    /**
     * Preferences named "system", read for the login values, tokens, village, city and the dates
     * of the last update check and the last news check.
     */
    private SharedPreferencesHelper system;

    /**
     * True between onResume and onPause; other classes can read it to tell whether this screen is
     * in front.
     */
    public static boolean isForeground = false;

    /**
     * Tracks the screen state from SCREEN_ON/SCREEN_OFF broadcasts; onInvitationReceived posts a
     * notification only while it is false.
     */
    private boolean bScreenOn = true;

    // 屏幕状态相关
    private BroadcastReceiver Receiver = new BroadcastReceiver() {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        // Handles the actions added in registerExitReciver: exit, logout, open door, group
        // authorisation, system dialogs closing, and screen on/off.
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // "exit" disconnects chat, finishes the activity and then ends the whole process, so
            // no code after these calls runs.
            if (action.equals("exit")) {
                RongIM.getInstance().disconnect();
                MainActivity.this.finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
            } else if (action.equals("logout")) {
                RongIM.getInstance().logout();
                MainActivity.this.finish();
            }
            else if (action.equals("open")) {
                // The alias of the door to open is handed to the handler as message 2 so that
                // sendOpenDoorMessage runs on the handler's thread.
                String strAlais = intent.getStringExtra("alias");
                Message message = Message.obtain(handler);
                message.what = 2;
                message.obj = strAlais;
                message.sendToTarget();
            }
            else if (action.equals("authen")) {
                joinGroup();
            }
            // 监听应用程序是否切换到后台
            else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; only the "homekey" reason
                // starts the player, and "recentapps" is matched but does nothing.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {

                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        if(player!=null) player.start();
                    }
                    else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
                    }
                }
            }
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // 开屏
                bScreenOn = true;

                // When the screen turns back on, the RTM worker asks whether our own uid is
                // online; onPeerOnlineStatusQueried then logs in again if it is not.
                if(myUid != null && !myUid.equals("")) {
                    worker().queryPeersOnlineStatus(myUid);
                }
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 锁屏
                bScreenOn = false;
            }
        }
    };

    /**
     * Called by RongIM with the total unread count over the conversation types chosen in
     * initUnreadCountListener. It writes to mUnreadNumView, so initView must have run before the
     * listener is set.
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            if (count == 0) {
                mUnreadNumView.setVisibility(View.GONE);
            } else {
                mUnreadNumView.setVisibility(View.VISIBLE);
                // Counts up to 99 show as digits; for example 7 shows "7", and 100 or 150 both
                // show "99+". A count of 0 hides the badge.
                if (count < 100) {
                    mUnreadNumView.setText(count + "");
                } else {
                    mUnreadNumView.setText("99+");
                }
            }
        }
    };

    /**
     * Local broadcast action that MessageReceiver listens for; alertPushMsg reads the title and
     * extras of such a broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.drarilia.lingtong.MESSAGE_RECEIVED_ACTION";
    public static final String PUSH_TOPIC = "push_pic";
    /**
     * Filled in by getDeviceInfo during onCreate and kept static so other screens can read the
     * sizes without a reference to this activity.
     */
    public static int statusBarHeight = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Width of one of three columns after 39 dp of margins (two 14 dp sides plus an 11 dp gap) is
     * taken from the screen width.
     */
    public static int columnWidth = 0;
    public static int columnHeight = 0;

    private MessageReceiver mMessageReceiver;

    /**
     * Created on the main thread while the activity is constructed, so every case below runs on
     * the UI thread and may touch views. The what value is the request code given to RequestData
     * or sent by hand (2 and 5).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to getRYToken: a body such as {"msg":"success","token":"..."} saves the
                // token as ry_token, so the next onCreate connects directly, and connects now.
                case 0:
                    String result = (String) msg.obj;
                    Log.e("hb====>:", "tokenhttp");
                    if (result != null && !result.equals("")) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("msg")) {
                                String strCode = jsonObject.getString("msg");
                                if (strCode.equals("success")) {
                                    if (!jsonObject.isNull("token")) {
                                        String strToken = jsonObject.getString("token");
                                        system.putStringValue("ry_token", strToken);
                                        connect(strToken);
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                // Reply to joinGroup: only code "200" refreshes RongIM's cached name for the
                // village group; any other code or bad JSON leaves the cache as it is.
                case 1:
                    String result1 = (String) msg.obj;
                    if (result1 != null && !result1.equals("")) {
                        JSONObject jsonObject1;
                        try {
                            jsonObject1 = new JSONObject(result1);
                            if (!jsonObject1.isNull("code")) {
                                String strCode1 = jsonObject1.getString("code");
                                if (strCode1.equals("200")) {

                                    String groupId = system.getStringValue("village_id");
                                    String groupName = system.getStringValue("village_name");

                                    // The group is built from the values stored in preferences,
                                    // not from the reply, and is given no portrait.
                                    Group group = new Group(groupId, groupName, null);
                                    RongIM.getInstance().refreshGroupInfoCache(group);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Sent by the "open" broadcast with the door alias as obj.
                case 2:
                    Log.e("hb====", "发送开门推送指令");
                    String strAlias = (String) msg.obj;
                    sendOpenDoorMessage(strAlias);
                    break;
                // Reply to openDoorRecord; it is parsed, but a "success" msg leads to no further
                // action.
                case 3:
                    String result3 = (String) msg.obj;
                    if (result3 != null && !result3.equals("")) {
                        JSONObject jsonObject3;
                        try {
                            jsonObject3 = new JSONObject(result3);
                            if (!jsonObject3.isNull("msg")) {
                                String strMsg = jsonObject3.getString("msg");
                                if (strMsg.equals("success")) {
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Reply to getHaveNews: msg "have" shows the news badge, and any other msg hides
                // it; a missing msg leaves the badge unchanged.
                case 4:
                    String result4 = (String) msg.obj;
                    if (result4 != null && !result4.equals("")) {
                        JSONObject jsonObject4;
                        try {
                            jsonObject4 = new JSONObject(result4);
                            if (!jsonObject4.isNull("msg")) {
                                String strMsg = jsonObject4.getString("msg");
                                if (strMsg.equals("have")) {
                                    newMsgView.setVisibility(View.VISIBLE);
                                } else {
                                    newMsgView.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Posted once at the end of onCreate. It uploads the JPush registration id, sets
                // the push alias to the village id and sets one tag with the city; the numbers 0
                // and 1 are the sequence numbers JPush returns in its callbacks.
                case 5:
                    String strJpushId = JPushInterface.getRegistrationID(getApplicationContext());
                    submitPushId(strJpushId);

                    String villiageId = system.getStringValue("village_id");
                    if(villiageId != null && !villiageId.equals("")) {
                        JPushInterface.setAlias(context, 0, villiageId);
                    }

                    // This local strCity reads preferences afresh and hides the field of the same
                    // name.
                    String strCity = system.getStringValue("city");
                    if(strCity != null && !strCity.equals("")) {

                        Set<String> tags = new LinkedHashSet<>();
                        tags.add(strCity);
                        JPushInterface.setTags(context, 1, tags);
                    }
                    break;
                // Reply to submitPushId; it is only logged.
                case 6:
                    String result6 = (String) msg.obj;
                    Log.e("--push result--", ""+result6);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // Every value that later requests send is read here first; a missing key gives the
        // helper's default, and the requests turn null into the text "null" through their "" +
        // concatenation.
        system = new SharedPreferencesHelper(this, "system");
        userId = system.getStringValue("username");
        myUid = system.getStringValue("uid");
        nickName = system.getStringValue("name");
        strCity = system.getStringValue("city");
        String strToken = system.getStringValue("ry_token");

        // initView must come before the unread listener and the news request, because those write
        // to the badge views that it creates.
        initView();
        getDeviceInfo();

        // A token saved by an earlier run is used directly; otherwise getRYToken asks the server,
        // and handler case 0 connects when the reply arrives.
        if (strToken != null && !strToken.equals("")) {
            connect(strToken);
        } else {
            getRYToken();
        }

        // 登录声网
        try {
            // A NullPointerException from the worker or an unset uid is caught and only shown as a
            // short toast, so the rest of onCreate still runs.
            worker().connectToRtmService(myUid);
        } catch (NullPointerException e) {
            Toast.makeText(MainActivity.this, "登录声网失败", Toast.LENGTH_SHORT).show();
        }

        initUnreadCountListener();

        // The update check runs only when CheckNetwork reports a connection, and never in the
        // isTestShop build of MyApplication.
        if (CheckNetwork.checkNetwork(context)) {
            if(!MyApplication.isTestShop)
                checkVersionUpdate();
        }

        registerExitReciver();
        getHaveNews();

        // Prepares the silent player here; it is started only when the app is sent to the
        // background.
        startMedia();
        registerMessageReceiver();

        // Push setup is posted instead of run inline, so it runs after onCreate returns.
        handler.sendEmptyMessage(5);
    }

    /**
     * 注册极光推送MessageReceiver
     */
    public void registerMessageReceiver() {
        // Uses the app's own LocalBroadcastManager, so only broadcasts sent through that same
        // manager inside the process reach this receiver.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);

        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Any exception while the push message is shown is caught and dropped, so a bad broadcast
     * cannot crash the activity.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    alertPushMsg(intent);
                }
            } catch (Exception e){
            }
        }
    }

    /**
     * Builds a dialog with the push title and two buttons; only the first button acts, and it
     * passes the raw extras JSON to onPushDetail.
     */
    private void alertPushMsg(final Intent intent){
        String title = intent.getStringExtra(KEY_TITLE);
        final String extras = intent.getStringExtra(KEY_EXTRAS);
        MyDialog tipDialog = new MyDialog(context, ""+title, "查看", "取消");
        tipDialog.setOnButtonClick(new MyDialog.onButtonClick() {
            @Override
            public void OnPositive() {
                onPushDetail(extras);
            }
            @Override
            public void OnNegative() {
            }
        });
    }

    /**
     * Opens the screen named by the "leixing" key in the extras JSON. For example
     * {"leixing":"news","id":"12"} starts DetailNewsActivity with a NewsInfo whose id is "12".
     * "wuye" starts PropertyDetailActivity in the same way, and any other type or a missing id
     * does nothing.
     */
    private void onPushDetail(String strExtras){
        if (strExtras == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(strExtras);
            if(!jsonObject.isNull("leixing")) {
                String strType = jsonObject.getString("leixing");
                if(strType.equals("wuye")) {
                    if(!jsonObject.isNull("id")) {
                        String prepertyId = jsonObject.getString("id");
                        Intent intent = new Intent();
                        // Only the id is filled in; the detail screen is handed this otherwise
                        // empty Serializable under the "propertyInfo" key.
                        PropertyInfo info = new PropertyInfo();
                        info.id = prepertyId;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("propertyInfo", info);
                        intent.setClass(context, PropertyDetailActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                } else if(strType.equals("news")) {
                    if(!jsonObject.isNull("id")) {
                        String newsId = jsonObject.getString("id");
                        Intent intent = new Intent();
                        NewsInfo info = new NewsInfo();
                        info.id = newsId;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("newsinfo", info);
                        intent.setClass(context, DetailNewsActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the bundled sound, sets it to loop and mutes it with volume 0, 0, so starting it later
     * plays nothing audible. Any exception is printed and leaves the player in whatever state it
     * reached.
     */
    private void startMedia(){
        try{
            player=MediaPlayer.create(MainActivity.this, R.raw.women_cn_tip03);
            if(player!=null) {
                player.stop();
                position=0;
            }
            player.prepare();
            if(position>0)
                player.seekTo(position);
            player.setLooping(true);
            player.setVolume(0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether news newer than the stored news_time exists for the stored city;
     * with no news_time saved, no request is sent. The reply goes to handler case 4.
     */
    private void getHaveNews() {
        String strTime = system.getStringValue("news_time");
        if (strTime != null) {
            RequestParams params = new RequestParams();
            params.add("time", "" + strTime);
            params.add("city", "" + strCity);
            RequestData data = new RequestData(this, params, handler, "http://portal.example:81/api/menjin/isnewsmsg.php", 4);
            data.getData();
        }
    }

    /**
     * BaseActivity hook: registers this activity for worker events, so the RTM and RTC callbacks
     * below start arriving. It skips registration when event() is null.
     */
    @Override
    protected void initUIandEvent() {
        if(event() == null) {
            Log.e("hb===", "initUIandEvent失败");
            return;
        }
        event().addEventHandler(this);
    }

    /**
     * Counterpart of initUIandEvent; it removes this activity from the event listeners.
     */
    @Override
    protected void deInitUIandEvent() {
        event().removeEventHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Collects the custom app actions and the system screen and dialog actions for Receiver. From
     * Android 13 (TIRAMISU) on, the receiver is registered as not exported; on older versions a
     * sender must hold Constant.BROADCAST_PERMISSION.
     */
    private void registerExitReciver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit");
        filter.addAction("logout");
        // 开门
        filter.addAction("open");
        // 授权
        filter.addAction("authen");
        // 监听按下Home键
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.Receiver, filter, Constant.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Releases what onCreate set up: both receivers and the player. Each receiver must have been
     * registered exactly once, or unregisterReceiver throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.Receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (player!=null) {
            player.stop();
            player.release();
        }
    }

    /**
     * Back sends the whole task to the background instead of leaving it in the foreground, and
     * starts the muted player; the event is still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            if(player!=null) {
                player.start();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Cleared before super so the flag is already false while the rest of the pause runs.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Coming back to the front stops the background playback; pause rather than stop keeps the
        // player prepared for the next start.
        if(player!=null && player.isPlaying()) {
            player.pause();
        }
        isForeground = true;
        super.onResume();
    }

    /**
     * Checks for an app update at most once per day gap. With no saved date it checks and saves
     * today; otherwise it checks again only when DateUtil.getTwoDay reports at least 1 between
     * today and the saved date. The date is saved when the check starts, not when it succeeds.
     */
    private void checkVersionUpdate() {
        String update_date = system.getStringValue("version_date");
        String current_date = DateUtil.getStringDateShort();
        if (update_date == null) {
            UpdateManager manager = new UpdateManager(handler, this, 0);
            manager.checkUpdate(1);
            system.putStringValue("version_date", current_date);
        } else {
            long day = DateUtil.getTwoDay(current_date, update_date);
            if (1 <= day) {
                UpdateManager manager = new UpdateManager(handler, this, 0);
                manager.checkUpdate(1);
                system.putStringValue("version_date", current_date);
            }
        }
    }

    /**
     * Listens for unread counts over private, discussion, group, system and public service chats.
     * The listener is set 10 ms later through a Handler created on the main thread, so it is
     * attached after onCreate has finished.
     */
    private void initUnreadCountListener() {
        final Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE
        };
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
            }
        }, 10);
    }

    /**
     * Fills the static screen sizes. The status bar height is the top of the visible frame, and
     * when that reports 0 it is read through reflection from the platform's internal
     * status_bar_height dimension; if that fails too, it stays 0.
     */
    public void getDeviceInfo() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            Class<?> dimenClass;
            try {
                dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimens = dimenClass.newInstance();
                int resId = Integer.parseInt(dimenClass.getField("status_bar_height")
                        .get(dimens).toString());
                statusBarHeight = getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Worked example: on a 1080 px wide screen where 39 dp converts to 117 px, columnWidth =
        // (1080 - 117) / 3 = 321 px.
        int marginWidth = ImgUtil.DipToPixels(context, 14 * 2 + 11);
        columnWidth = (screenWidth - marginWidth) / 3;
        columnHeight = ImgUtil.DipToPixels(context, 75);
    }

    /**
     * Adds one tab per entry of TabDb.getTabsTxt(), pairing entry i with TabDb.getFragments()[i],
     * so the two arrays must have the same length.
     */
    private void initView() {
        mTabHost = (TabFragmentHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        String[] tabsTxt = TabDb.getTabsTxt();
        for (int i = 0; i < tabsTxt.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabsTxt[i]).setIndicator(getTabView(i));
            mTabHost.addTab(tabSpec, TabDb.getFragments()[i], null);
            mTabHost.getTabWidget().setDividerDrawable(null);
            View view = mTabHost.getTabWidget().getChildAt(i);
            // The tab index is stored as the view id and clicks are routed to this activity, so
            // onClick can pass v.getId() straight to setCurrentTab.
            view.setId(i);
            view.setOnClickListener(this);
        }
    }

    /**
     * Tabs 1 to 3 use their own layouts, since tabs 1 and 3 carry badge views; tab 0 starts
     * highlighted and the rest use their normal icons. An index above 4 gets text but keeps the
     * layout's own image.
     */
    private View getTabView(int idx) {
        View view;
        if (1 == idx)
            view = LayoutInflater.from(this).inflate(R.layout.tab_msg_item_view, null);
        else if (2 == idx)
            view = LayoutInflater.from(this).inflate(R.layout.tab_open_item_view, null);
        else if (3 == idx)
            view = LayoutInflater.from(this).inflate(R.layout.tab_news_item_view, null);
        else
            view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(TabDb.getTabsTxt()[idx]);
        if (idx == 0) {
            textView.setTextColor(Color.parseColor("#00a8ff"));
            imageView.setImageDrawable(MyApplication.tab_home_page_pre);
        } else if (idx == 1) {
            // Keeps a reference to the badge for the unread count listener; without this tab the
            // listener would write to a null view.
            mUnreadNumView = (TextView) view.findViewById(R.id.unreadMsg);
            imageView.setImageDrawable(MyApplication.tab_message_nor);
        } else if (idx == 2) {
            imageView.setImageDrawable(MyApplication.tab_contacts);
        } else if (idx == 3) {
            newMsgView = (TextView) view.findViewById(R.id.unreadNews);
            imageView.setImageDrawable(MyApplication.tab_bbs_nor);
        } else if (idx == 4) {
            imageView.setImageDrawable(MyApplication.tab_persion_nor);
        }

        return view;
    }

    /**
     * Asks the server for a chat token for this user, sending the id, the nickname and an avatar
     * address built from myUid. The reply is handled by handler case 0, which saves the token and
     * connects.
     */
    private void getRYToken() {
        RequestParams param = new RequestParams();
        param.add("userid", "" + userId);
        param.add("name", "" + nickName);
        param.add("upic", "http://portal.example:81/uc_server/avatar.php?uid=" + myUid + "&size=small.jpg");
        RequestData data = new RequestData(this, param, handler, "http://door.example:81/menjin.php/Gettokenapi/gettoken", 0);
        data.postData();
    }

    /**
     * Asks the chat server to add the user to the village group stored in preferences; with no
     * village id nothing is sent. The reply goes to handler case 1.
     */
    private void joinGroup() {
        String groupId = system.getStringValue("village_id");
        String groupName = system.getStringValue("village_name");
        if (groupId != null && !groupId.equals("")) {
            RequestParams param = new RequestParams();
            param.add("userId", "" + userId);
            param.add("groupId", "" + groupId);
            param.add("groupName", "" + groupName);

            // Sent with postRongYunData rather than postData, the RequestData method used for this
            // chat server endpoint.
            RequestData data = new RequestData(this, param, handler, "http://api.cn.ronghub.com/group/join.json", 1);
            data.postRongYunData();
        }
    }

    /**
     * Uploads the JPush registration id for this uid; an empty or null id, as when JPush has not
     * registered yet, sends nothing. The reply goes to handler case 6.
     */
    private void submitPushId(String strId) {
        if(strId != null && !strId.equals("")) {
            RequestParams param = new  RequestParams();
            param.add("uid", ""+myUid);
            param.add("registration_id", ""+strId);
            RequestData data = new RequestData(this, param, handler, "http://:/menjin.php/jiguang/register", 6);
            data.postData();
        }
    }

    /**
     * Opens a door by sending an empty private chat text whose extra is "opendoor" to the door's
     * alias. On success the local copy is deleted and the open is recorded; on failure the request
     * is retried through the HTTP push endpoint with the same alias.
     */
    private void sendOpenDoorMessage(final String targetId) {
        Log.e("hb====", "sendOpenDoorMessage");
        TextMessage myTextMessage = TextMessage.obtain("");
        myTextMessage.setExtra("opendoor");

        io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(targetId, Conversation.ConversationType.PRIVATE, myTextMessage);
        RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                Log.e("hb====", "onSuccess");
                // The command message is removed from local chat history so it does not show up as
                // a conversation entry.
                deleteMessage(message);
                openDoorRecord(message.getTargetId());
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                // errorCode.getMessage() is only logged; the fallback to pushOpenDoor runs
                // whatever the error.
                Log.e("hb====", "onError"+errorCode.getMessage());
                pushOpenDoor(targetId);
            }
        });
    }

    /**
     * Records a door open for this user against the door's id; an empty id sends nothing. The
     * reply goes to handler case 3.
     */
    private void openDoorRecord(String mac) {
        if(mac.length() > 0) {
            RequestParams param = new RequestParams();
            param.add("userid", "" + myUid);
            param.add("mac", "" + mac);
            RequestData data = new RequestData(this, param, handler, "http://door.example:81/menjin.php/menjinapi/openmobile", 3);
            data.getData();
        }
    }

    /**
     * Deletes one message by its local id; both the success and the error results are ignored.
     */
    private void deleteMessage(io.rong.imlib.model.Message message) {
        int[] ids = new int[1];
        ids[0] = message.getMessageId();
        RongIMClient.getInstance().deleteMessages(ids, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * HTTP fallback for opening a door by alias, used when the chat message fails. Its reply is
     * sent to handler code 0.
     */
    private void pushOpenDoor(String strAlias) {
        Log.e("hb====", "pushOpenDoor");
        RequestParams param = new RequestParams();
        param.add("alias", "" + strAlias);
        RequestData data = new RequestData(this, param, handler, "http://door.example:81/xiaomits/kaimen.php", 0);
        data.getData();
    }

    /**
     * Connects to RongIM only in the app's main process, whose name equals the package name; in
     * any other process the call does nothing.
     */
    private void connect(String token) {
        if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                // A rejected token starts a new token request, which reconnects through handler
                // case 0.
                @Override
                public void onTokenIncorrect() {
                    Log.e("RongIM.connect", "token无效重新获取");
                    getRYToken();
                }

                // After connecting, joins the village group and sets the current user's name and
                // avatar address so chat screens can show them.
                @Override
                public void onSuccess(String userid) {
                    Log.e("RongIM.connect", "--onSuccess" + userid);
                    joinGroup();
                    String headImgUrl = "http://portal.example:81/uc_server/avatar.php?uid=" + userId + "&size=small.jpg";
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, nickName, Uri.parse(headImgUrl)));
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("RongIM.connect", "--onError" + errorCode);
                }
            });
        }
    }

    /**
     * Selecting tab 3 clears the news badge. The tab host is switched first, then updateTab
     * recolours every tab for the new selection.
     */
    public void setCurrentTab(int index) {
        if (3 == index && newMsgView.isShown()) {
            newMsgView.setVisibility(View.GONE);
        }
        mTabHost.setCurrentTab(index);
        updateTab(index);
    }

    @Override
    public void onClick(View v) {
        setCurrentTab(v.getId());
    }

    /**
     * Walks every tab child: the selected index gets the highlight colour and the light icon, and
     * all the others get grey and the normal icon.
     */
    private void updateTab(int index) {
        TabWidget tabw = mTabHost.getTabWidget();
        for (int i = 0; i < tabw.getChildCount(); i++) {
            View view = tabw.getChildAt(i);
            ImageView iv = (ImageView) view.findViewById(R.id.imageview);
            if (index == i) {
                TextView tv = (TextView) view.findViewById(R.id.textview);
                tv.setTextColor(Color.parseColor("#429DFD"));
                setImageLight(iv, i);
            } else {
                TextView tv = (TextView) view.findViewById(R.id.textview);
                tv.setTextColor(Color.parseColor("#999999"));
                setImage(iv, i);
            }
        }
    }

    /**
     * Highlighted icons for indexes 0 to 4; any other index leaves the image unchanged.
     */
    private void setImageLight(ImageView imageView, int idx) {
        if (idx == 0) {
            imageView.setImageDrawable(MyApplication.tab_home_page_pre);
        } else if (idx == 1) {
            imageView.setImageDrawable(MyApplication.tab_message_pre);
        } else if (idx == 2) {
            imageView.setImageDrawable(MyApplication.tab_contacts_hover);
        } else if (idx == 3) {
            imageView.setImageDrawable(MyApplication.tab_bbs_pre);
        } else if (idx == 4) {
            imageView.setImageDrawable(MyApplication.tab_persion_pre);
        }
    }

    /**
     * Normal icons for indexes 0 to 4, matching the icons getTabView sets at start-up, except tab
     * 0, which starts highlighted.
     */
    private void setImage(ImageView imageView, int idx) {
        if (idx == 0) {
            imageView.setImageDrawable(MyApplication.tab_home_page_nor);
        } else if (idx == 1) {
            imageView.setImageDrawable(MyApplication.tab_message_nor);
        } else if (idx == 2) {
            imageView.setImageDrawable(MyApplication.tab_contacts);
        } else if (idx == 3) {
            imageView.setImageDrawable(MyApplication.tab_bbs_nor);
        } else if (idx == 4) {
            imageView.setImageDrawable(MyApplication.tab_persion_nor);
        }
    }

    // manager listener
    @Override
    public void onLoginSuccess(String uid) {
    }

    @Override
    public void onLoginFailed(String account, ErrorInfo ei) {
    }

    /**
     * Answer to the query sent on screen-on: if our own uid is reported offline, the RTM login is
     * dropped and made again; answers about other peers are ignored.
     */
    @Override
    public void onPeerOnlineStatusQueried(String peerId, boolean isOnline) {
        if(myUid.equals(peerId)) {
            if(!isOnline) {
                worker().disconnectFromRtmService();
                worker().connectToRtmService(myUid);
            }
        }
    }

    @Override
    public void onInvitationReceivedByPeer(LocalInvitation ll) {
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation ll, String response) {

    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation ll, String response) {
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation ll) {

    }

    /**
     * Takes only one incoming call at a time: while config().mRemoteInvitation is set, new
     * invitations return at once. With camera and microphone granted it opens SWCallActivity on
     * the UI thread; otherwise it asks for the permissions, and the invitation stays stored.
     */
    @Override
    public void onInvitationReceived(final RemoteInvitation ri) {

        if (config().mRemoteInvitation != null) {
            return;
        }
        final String strContent = ri.getContent();
        // Stored before the permission check, so even an invitation that opens no call screen
        // blocks later ones while the field stays set.
        config().mRemoteInvitation = ri;

        boolean has_permission = XXPermissions.isGranted(MainActivity.this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        if(has_permission){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, SWCallActivity.class);
                    // The caller id is passed both as the uid and as the subscriber, and the
                    // invitation content is passed as "mac".
                    intent.putExtra("ecUID", ri.getCallerId());
                    intent.putExtra("ecHANEL", Constant.SW_APP_ID);
                    intent.putExtra("exSubscriber", ri.getCallerId());
                    intent.putExtra("ecxxMakeOrRece", Constant.CALL_IN);
                    intent.putExtra("mac", strContent);
                    startActivityForResult(intent, REQUEST_CALL);
                }
            });
        }else {
            XXPermissions.with(this).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(this);
        }

        // With the screen off, a notification that targets this activity is also posted, in
        // addition to the call screen or the permission request.
        if(bScreenOn == false) {
            sendSimpleNotification();
        }
    }

    @Override
    public void onInvitationRefused(RemoteInvitation ri) {

    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Log.e("--111sw---", "onUserOffline");
    }

    @Override
    public void onExtraCallback(int type, Object... data) {

    }

    @Override
    public void onLastmileQuality(int quality) {
        Log.e("--111sw---", "onLastmileQuality");
    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    /**
     * Posts a notification through NotificationTools that leads back to MainActivity.
     */
    public void sendSimpleNotification() {
        NotificationTools notificationTools = NotificationTools.getInstance(getApplicationContext());
        notificationTools.sendNotification(MainActivity.class);
    }
}
