/*
 * Shows one activity or group-buy item that arrives as an ActionsInfo extra. A WebView header
 * renders the item's page, and a list below it shows comments, which are fetched once that page
 * has fully loaded. The bottom bar switches between share, comment input and a sign-up or buy
 * button; that button's label and colour depend on the item type, its end time and a server check
 * of sign-up status. Every request goes through RequestData with a numeric code, and the one
 * handler dispatches each reply by that code, updating isReport, the comment list and the paging
 * fields shared with the click paths.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.ActionCommentAdapter;
import com.drarilia.lingtong.custom.EditDialog;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.ActionsInfo;
import com.drarilia.lingtong.model.CommentyInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.drarilia.lingtong.util.DateUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDetailActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{
    /**
     * Comment-list endpoint. getCommenty sends the item id and the current page to it.
     */
    public static final String URL_COMMENT = "http://server.example:81/menjin.php/hdhtapi/hdpllist";
    private Context mcontext;
    private ActionCommentAdapter adapter;
    private SharedPreferencesHelper system;
    private Button backBtn,closeBtn,sendBtn;
    private WebView myWebView;
    private XListView listView;
    private LinearLayout shareLayout,commentLayout,reportLayout,controlLayout;
    private ProgressBar progressbar;
    private EditText editText;
    private TextView reportText;
    private RelativeLayout inputLayout;
    private ActionsInfo info;
    private String uid,nickName;
    /**
     * Page shown in the header WebView; the item id is appended directly, so id 12 loads
     * ...hdshow?id=12.
     */
    private final String WEB_URL = "http://server.example:81/menjin.php/hdhtapi/hdshow?id=";
    /**
     * Public link used for sharing, built the same way as WEB_URL and stored in shareUrl by
     * addListViewHead.
     */
    private final String SHARE_WEB_URL = "http://server.example:81/menjin.php/hdhtapi/sharehdshow?id=";
    private final String REPORT_URL = "http://server.example:81/menjin.php/hdhtapi/hdbm";
    private final String IS_REPORT_URL = "http://server.example:81/menjin.php/hdhtapi/isbm";
    private final String SUBMIT_COMMENT_URL = "http://server.example:81/menjin.php/hdhtapi/addhdpl";
    private List<CommentyInfo> list = new ArrayList<CommentyInfo>();
    private String shareUrl = "";
    /**
     * page is the comment page requested next. countPage is the page total the server reported,
     * kept at 1 until a reply says there are more.
     */
    private int page = 1, countPage = 1;
    /**
     * bfinish is true once the item's end time has passed. isReport is true once the user is known
     * to have signed up, from either the status check or a successful sign-up.
     */
    private boolean bfinish = false,isReport = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);
        mcontext = this;
        system = new SharedPreferencesHelper(this, "system");
        uid = system.getStringValue("uid");
        nickName = system.getStringValue("name");
        backBtn = (Button) findViewById(R.id.backButton);
        closeBtn = (Button) findViewById(R.id.closeBtn);
        TextView title = (TextView) findViewById(R.id.topTitle);
        reportText = (TextView) findViewById(R.id.reportText);
        shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
        controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
        listView = (XListView) findViewById(R.id.listview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);
        sendBtn = (Button) findViewById(R.id.btnSend);
        editText = (EditText) findViewById(R.id.et_sendmessage);


        title.setText("活动详情");
        editText.setHint("写评论");
        sendBtn.setText("提交");
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        commentLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        info = (ActionsInfo) getIntent().getSerializableExtra("action_info");
        String strReport;
        // Type "1" means a sign-up item; every other type is treated as a purchase and gets the
        // buy label.
        if(info.type.equals("1")){
            strReport = "报名";
        }else{
            strReport = "立即购买";
        }
        reportText.setText(strReport);
        // endTime is compared as a number, so a non-numeric value makes Long.parseLong throw
        // NumberFormatException, which nothing here catches.
        if (null != info.endTime && !info.endTime.equals("")){
            Long etime = Long.parseLong(info.endTime);
            String currentTime = "" + DateUtil.getSystemSecond();
            // Only the first 10 digits of the current time are kept, so it matches the scale of
            // endTime; for example "17000000001" becomes "1700000000" before the comparison.
            if (10 <= currentTime.length()) {
                currentTime = currentTime.substring(0, 10);
            }
            Long lcurrentTime = Long.parseLong(currentTime);
            if (etime < lcurrentTime) {
                bfinish = true;
            }
        }

        // Must run before the later code that relies on it: it creates the adapter and the header
        // WebView, and it sets shareUrl.
        addListViewHead();
        if(info.type.equals("1")){
            if(bfinish){
                reportText.setText("已结束");
                reportLayout.setBackgroundColor(Color.parseColor("#bbbbbb"));
            }else{
                // For a sign-up item whose isAddphone is "0", no sign-up is needed, so the label
                // shows the item as running instead.
                if(info.isAddphone.equals("0")){
                    reportText.setText("进行中");
                }
                reportLayout.setBackgroundColor(Color.parseColor("#429DFD"));
            }
            // Runs even when the item has ended, so a "yes" reply can replace the ended label with
            // the signed-up label.
            isReport();//判断是否已经报名过
        }else{
            if(bfinish){
                reportText.setText("已结束");
                reportLayout.setBackgroundColor(Color.parseColor("#bbbbbb"));
            }else{

                reportLayout.setBackgroundColor(Color.parseColor("#429DFD"));

            }
        }

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the list scrolled to the bottom while the user types. Returning false lets
                // the EditText still take focus and open the keyboard.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                return false;
            }
        });
    }

    /**
     * 关闭键盘事件
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses editText's window token, so it closes the keyboard opened for the comment box.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void addListViewHead(){
        View headerView = getLayoutInflater().inflate(R.layout.top_detail_action, null);
        myWebView = (WebView)headerView.findViewById(R.id.webview);
        // The header is added before setAdapter is called, because older Android releases reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The handler is passed to the adapter together with the shared list; the adapter is later
        // refreshed through setNoticeList.
        adapter = new ActionCommentAdapter(handler,mcontext, list,0);
        listView.setAdapter(adapter);

        shareUrl = SHARE_WEB_URL + info.id;
        myWebView.setVerticalScrollBarEnabled(false);//注意此处滚动条不能显示
        myWebView.getSettings().setSaveFormData(false);
        myWebView.requestFocus();
        myWebView.getSettings().setJavaScriptEnabled(true);//支持js
        myWebView.getSettings().setSupportZoom(false);
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE fetches the page from the network every time, so edits on the server show
        // up at once.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        myWebView.setWebViewClient(new WebClient());
        // MyWebChromeClient drives the progress bar and starts the first comment fetch when
        // loading reaches 100.
        myWebView.setWebChromeClient(new MyWebChromeClient());
        myWebView.loadUrl(WEB_URL + info.id);
    }

    /**
     * 判断是否已经报名过
     */
    private void isReport(){
        RequestParams params = new RequestParams();
        params.add("id",""+info.id);
        params.add("appuid",""+uid);
        // The last argument, 3, is the code that the handler's case 3 handles; getData sends the
        // id and the user id.
        RequestData requestData = new RequestData(mcontext,params,handler,IS_REPORT_URL,3);
        requestData.getData();
    }

    /**
     * 获取留言信息
     */
    private void getCommenty(){
        RequestParams params = new RequestParams();
        params.add("id",""+info.id);
        // Sends the current page value. parseCommentyResult appends the reply to list rather than
        // replacing it.
        params.add("page",""+page);
        RequestData requestData = new RequestData(mcontext,params,handler,URL_COMMENT,1);
        requestData.getData();
    }

    /**
     * 报名请求
     */
    private void onReport(String tel){
        RequestParams params = new RequestParams();
        params.add("id",""+info.id);
        params.add("appuid",""+uid);
        // An empty tel is sent as "" when the item needs no phone number (isAddphone "2").
        params.add("tel",""+tel);
        RequestData requestData = new RequestData(mcontext,params,handler,REPORT_URL,2);
        requestData.postData();
    }

    /**
     * 提交评论请求
     */
    private void submitComment(String content){
        Dialog progressDialog = new LoadingDialog(this).AlertLoadingDialog("正在提交评论中...");
        RequestParams params = new RequestParams();
        params.add("id",""+info.id);
        params.add("appuid",""+uid);
        params.add("content",""+content);
        // The loading dialog goes to RequestData together with code 4, whose reply is handled by
        // the handler's case 4.
        RequestData requestData = new RequestData(mcontext,params,progressDialog,handler,SUBMIT_COMMENT_URL,4);
        requestData.postData();
    }


    private void parseCommentyResult(String result){
        // An empty or null reply leaves the list and the paging state as they were.
        if(null == result || result.equals("")){
            return;
        }

        ParseData parseData = new ParseData();
        List<CommentyInfo> resultList = parseData.parseActionCommentsResult(result, 1);
        list.addAll(resultList);
        // The page total is read from the first item of the merged list and is raised only above
        // 1. For example, countpage 3 makes countPage 3, so with page 1 pull-to-load is turned on;
        // a countpage of 0 or 1 keeps countPage at 1 and turns it off.
        if(!list.isEmpty() && list.size() > 0){
            CommentyInfo item = list.get(0);
            if(1 < item.countpage){
                countPage = item.countpage;
            }
        }
        if(page < countPage){
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        adapter.setNoticeList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Single entry point for all replies: cases 1 to 4 match the codes given to RequestData, and
     * case 5 opens the full comment screen.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    parseCommentyResult(result);
                    break;
                case 2://报名返回数据
                    String result2 = (String) msg.obj;
                    // An empty reply counts as a failed sign-up. A reply without "msg" shows
                    // nothing, and a JSON error is only printed.
                    if(null == result2 || result2.equals("")){
                        MyToast.toast(mcontext,"报名失败，请稍后重试！");
                        return;
                    }
                    try{
                        JSONObject jsonObject = new JSONObject(result2);
                        if(!jsonObject.isNull("msg")){
                            String strMsg = jsonObject.getString("msg");
                            if(strMsg.equals("success")){
                                MyToast.toast(mcontext,"恭喜您，报名成功！");
                                // Setting isReport makes any later tap on the button show the
                                // already-signed-up toast instead of submitting again.
                                isReport = true;
                                reportText.setText("已报名");
                            } else {
                                MyToast.toast(mcontext, "报名失败，请稍后重试！");
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case 3:    //是否已报名返回数据
                    String result3 = (String) msg.obj;
                    if(null == result3 || result3.equals("")){
                        return;
                    }
                    try{
                        JSONObject jsonObject = new JSONObject(result3);
                        if(!jsonObject.isNull("msg")){
                            String strMsg = jsonObject.getString("msg");
                            // Only "yes" changes state. Any other value keeps the label chosen in
                            // onCreate and leaves isReport false.
                            if(strMsg.equals("yes")){//已报名
                                isReport = true;
                                reportText.setText("已报名");
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case 4:    //提交评论返回数据
                    String result4 = (String) msg.obj;
                    if(null == result4 || result4.equals("")){
                        return;
                    }
                    try{
                        JSONObject jsonObject = new JSONObject(result4);
                        if(!jsonObject.isNull("msg")){
                            String strMsg = jsonObject.getString("msg");
                            if(strMsg.equals("success")){//评论成功
                                MyToast.toast(mcontext,"您的评论提交成功！");
                                // This local info hides the ActionsInfo field for the rest of this
                                // block.
                                CommentyInfo info = new CommentyInfo();
                                info.uid = uid;
                                // The new comment is built from the text still in editText, so it
                                // must be read before editText is cleared a few lines below.
                                info.content = editText.getText().toString().trim();
                                info.nickname = "" + nickName;
                                info.date = "" + DateUtil.getSystemSecond();
                                // Inserted at index 0 so the user's comment shows first, without
                                // fetching the list again.
                                list.add(0,info);
                                editText.setText("");
                                // Restores the bottom bar and hides the input row, the same as
                                // tapping closeBtn.
                                controlLayout.setVisibility(View.VISIBLE);
                                inputLayout.setVisibility(View.GONE);
                                closeKeyboard();
                                adapter.setNoticeList(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case 5://进入更多评论
                    Intent intent = new Intent();
                    intent.setClass(ActionDetailActivity.this, MoreCommentActivity.class);
                    // Passes the item id as a string under "actionId".
                    intent.putExtra("actionId", ""+info.id);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backButton:
                finish();
                break;
            case R.id.shareLayout://分享
                showShare();
                break;
            case R.id.commentLayout://评论
                // Swaps the share, comment and sign-up bar for the comment input row; closeBtn and
                // a successful submit swap them back.
                controlLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.closeBtn:
                controlLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                closeKeyboard();
                break;
            case R.id.btnSend://提交评论
                String strContent = editText.getText().toString().trim();
                // Input that is blank after trimming is ignored without any message.
                if(strContent.length() > 0){
                    submitComment(strContent);
                }
                break;
            case R.id.reportLayout://需要报名
                // When ButtonUtils.isFastDoubleClick reports true for this id, the tap is refused
                // with a toast.
                boolean fastClick = ButtonUtils.isFastDoubleClick(R.id.reportLayout);
                if(!fastClick){
                    // The ended check comes first, so an ended item never reaches sign-up or the
                    // order screen.
                    if(bfinish){
                        MyToast.toast(mcontext, "本活动已结束！");
                        return;
                    }
                    if(info.type.equals("1")){//1 报名
                        if(!isReport){
                            // isAddphone picks the sign-up flow: "1" asks for a phone number, "2"
                            // signs up at once with an empty number, and "0" only shows a toast.
                            // Any other value does nothing.
                            if(info.isAddphone.equals("1")){
                                alertRelieveDialog();
                            }else if(info.isAddphone.equals("2")){//不需要输入信息报名
                                onReport("");
                            }else if(info.isAddphone.equals("0")){//0 无需报名
                                MyToast.toast(mcontext, "本活动无需报名！");
                            }
                        }else{
                            MyToast.toast(mcontext, "您已报名，无需再报名！");
                        }
                    }else{//购买
                        Intent intent = new Intent();
                        // Purchase items open OrderActivity with the item id as "groupId";
                        // isReport is not checked on this path.
                        intent.setClass(this, OrderActivity.class);
                        intent.putExtra("groupId", ""+info.id);
                        startActivity(intent);
                    }

                }else{
                    MyToast.toast(this,"您提交太频繁，请稍后再试！");
                }
                break;
        }
    }

    private void alertRelieveDialog(){
        final EditDialog editDialog = new EditDialog(this);
        editDialog.setTitle("请输入手机号码报名");
        editDialog.setYesOnclickListener("确定", new EditDialog.onYesOnclickListener() {
            @Override
            public void onYesClick(String phone) {
                // The dialog closes before the number is checked, so an empty entry only shows a
                // toast and the user has to tap the button again.
                editDialog.dismiss();
                if(TextUtils.isEmpty(phone)){
                    MyToast.toast(mcontext, "报名需要输入手机号码");
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // peekDecorView can return null if the window has no decor view yet; in that case
                // the keyboard is not hidden.
                View v = getWindow().peekDecorView();
                if (v != null){
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                onReport(phone);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 分享
     */
    private void showShare() {
        // The title comes from the item name; the share text is a fixed string.
        final String strTitle = info.name;
        final String content = "活动内容";

        // Initialises ShareSDK before OnekeyShare is built and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);

        // title标题
        oks.setTitle(strTitle);
        // titleUrl跳转链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(content);
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://images.example:81/1x1.jpg");
        oks.setUrl(shareUrl);
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);

        // 启动分享GUI
        oks.show(this);

        // 去自定义不同平台的字段内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // 改写微博分享内容中的text字段
                //qq分享自定义内容
                if ("SinaWeibo".equals(platform.getName())) {
                    // On Sina Weibo the link is added to the end of the text.
                    paramsToShare.setText(content + shareUrl);
                }else if ("QQ".equals(platform.getName())) {
                    // On QQ a title longer than 30 characters is cut to its first 29, so a
                    // 35-character name is shared as 29 characters; text longer than 40 characters
                    // is cut to 39.
                    if(null != strTitle && 30 < strTitle.length()){
                        paramsToShare.setTitle(strTitle.substring(0, 29));
                    }
                    if(40 < content.length()){
                        paramsToShare.setText(content.substring(0, 39));
                    }
                }
            }

        });
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {

            }
        });
    }

    class WebClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto, geo, tel and smsto links are handed to the system through ACTION_VIEW.
            // Returning true stops the WebView from loading them, and every other URL loads in
            // place.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("smsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
        }
    }

    /**
     * Guards the comment fetch so it runs only the first time the header page reaches 100 percent,
     * even if the WebView reports 100 again.
     */
    private boolean bloading = false;
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressbar.setProgress(newProgress);
            if(100 == newProgress){
                // The bar is hidden at 100 and never shown again, so later loads in this WebView
                // show no progress.
                progressbar.setVisibility(View.GONE);
                if(!bloading){
                    bloading = true;
                    getCommenty();
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
