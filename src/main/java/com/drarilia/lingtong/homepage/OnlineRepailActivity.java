/*
 * Shows the signed-in user's repair orders as a paged list fetched from a server, under a header
 * view whose buttons and rows open the add-repair and public-phone screens. Requests are sent with
 * codes 0 (list) and 2 (cancel), and the Handler handles their replies under those codes. Code 1
 * carries a RepairInfo whose status picks the action: cancel, call the provider, or evaluate. A
 * broadcast receiver reloads from page one after a repair is added, and marks an order as
 * evaluated after an evaluation succeeds. Phone calls go through a runtime permission check before
 * the call intent is started.
 */
package com.drarilia.lingtong.homepage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.RepairAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.RepairInfo;
import com.drarilia.lingtong.model.ServiceInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRepailActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener, AdapterView.OnItemClickListener{

    private Context context;
    private SharedPreferencesHelper system;
    private Button backBtn,hiddenBack,addBtn,publicTelBtn;
    private TextView hiddenTitle,topTitle,tipText;
    private RelativeLayout topLayout;
    private LinearLayout tipLayout,progressbarLayout,repailLayout,telLayout;
    private XListView mListView;
    private String strUid;
    private String fwsTel,orderId;
    /**
     * page is the last page requested, starting at 1; countPage is the total page count read from
     * the first list item in parseResult. Loading more is enabled only while page < countPage.
     */
    private int page=1,countPage=1;
    /**
     * The same list instance is handed to RepairAdapter, and the receiver and handler change it in
     * place before notifying the adapter.
     */
    private List<RepairInfo> list=new ArrayList<RepairInfo>();
    private RepairAdapter adapter;
    /**
     * Matched against requestCode in onRequestPermissionsResult to recognise the call-permission
     * reply.
     */
    private int REQUEST_CODE_CALL = 1 ;
    /**
     * Registered in onCreate with a broadcast permission and unregistered in onDestroy.
     */
    protected BroadcastReceiver AddRepairReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action=intent.getAction();
            if(action.equals("addRepair")){
                // The list is cleared before resetting page because parseResult appends replies;
                // without this the fresh page-one items would follow the old ones.
                if(!list.isEmpty()&&list.size()>0){
                    list.clear();
                }

                page=1;
                getList();
            }else if(action.equals("evaluateSuccess")){
                ServiceInfo info=(ServiceInfo)intent.getSerializableExtra("serviceInfo");
                int size = list.size();
                for(int i=0;i<size;i++){
                    // Expects the serviceInfo extra to be present. Only the first order whose id
                    // equals repailId is set to status "3", then the loop stops.
                    if(list.get(i).id.equals(info.repailId)){
                        list.get(i).status = "3";
                        break;
                    }
                }
                adapter.setNoticeList(list);
                adapter.notifyDataSetChanged();
            }
        }
    };

    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Reply to getList; parsing, paging and empty-state handling all happen in
                // parseResult.
                case 0:
                    String result=(String) msg.obj;
                    parseResult(result);
                    break;
                case 1:
                    RepairInfo repairInfo=(RepairInfo)msg.obj;
                    // orderId is kept in a field because the cancel reply under code 2 carries no
                    // id and must find the row to mark as cancelled.
                    if(repairInfo.status.equals("0")){
                        orderId = repairInfo.id;
                        cancelOrder();
                    }else if(repairInfo.status.equals("1")){
                        fwsTel = repairInfo.fwsmobile;
                        // If the permission is already granted, callStore runs at once; otherwise
                        // the outcome arrives later in onRequestPermissionsResult, which reads
                        // fwsTel from the field.
                        if(fwsTel!=null&&!fwsTel.equals("")) requestPermission(Manifest.permission.CALL_PHONE,REQUEST_CODE_CALL);
                        else MyToast.toast(context,"无效电话号码！");
                    }else{
                        // repailId is passed along so that the evaluateSuccess broadcast can be
                        // matched back to this order by the receiver.
                        ServiceInfo serviceInfo = new ServiceInfo();
                        serviceInfo.id = repairInfo.fwsid;
                        serviceInfo.repailId = repairInfo.id;
                        serviceInfo.mobile = repairInfo.fwsmobile;
                        Intent intent=new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serviceInfo", serviceInfo);
                        intent.putExtras(bundle);
                        intent.setClass(OnlineRepailActivity.this,EvaluateActivity.class);
                        startActivity(intent);
                    }
                    break;
                // Expects JSON with a "msg" key. "success" sets status "4" on the order whose id
                // equals orderId; any other value shows the failure toast. An empty reply or a
                // missing "msg" shows nothing, and bad JSON only prints a stack trace.
                case 2:
                    String result2 = (String) msg.obj;
                    if(result2!=null&&!result2.equals("")){
                        try {
                            JSONObject jsonObject=new JSONObject(result2);
                            if(!jsonObject.isNull("msg")){
                                String strMsg = jsonObject.getString("msg");
                                String strToast = "订单取消成功！";
                                if(strMsg.equals("success")){
                                    int size = list.size();
                                    for(int i=0;i<size;i++){
                                        String tempId = list.get(i).id;
                                        if(orderId.equals(tempId)){
                                            list.get(i).status = "4";
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }else{
                                    strToast = "订单取消失败，请稍后再试！";
                                }
                                MyToast.toast(context,strToast);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_repail);
        context=this;
        // The stored uid is sent as the uid parameter of every list request.
        system=new SharedPreferencesHelper(this, "system");
        strUid=system.getStringValue("uid");

        tipText=(TextView)findViewById(R.id.tipText);

        hiddenTitle=(TextView)findViewById(R.id.hiddenTitle);
        hiddenBack=(Button)findViewById(R.id.hiddenBack);
        progressbarLayout=(LinearLayout)findViewById(R.id.progressbarLayout);
        tipLayout=(LinearLayout)findViewById(R.id.tipLayout);
        topLayout=(RelativeLayout)findViewById(R.id.topLayout);

        mListView=(XListView)findViewById(R.id.xListView);

        // The header is inflated separately and added as a list header, so it scrolls with the
        // orders and takes list position 0.
        View topView=getLayoutInflater().inflate(R.layout.top_online_repail_layout, null);
        backBtn=(Button)topView.findViewById(R.id.backButton);
        addBtn=(Button)topView.findViewById(R.id.addRepailBtn);
        publicTelBtn=(Button)topView.findViewById(R.id.publicTelBtn);
        topTitle=(TextView)topView.findViewById(R.id.topTitle);
        repailLayout=(LinearLayout)topView.findViewById(R.id.repailLayout);
        telLayout=(LinearLayout)topView.findViewById(R.id.telTextLayout);

        TextView tip1=(TextView)topView.findViewById(R.id.tip1);
        TextView tip2=(TextView)topView.findViewById(R.id.tip2);
        tip1.setText("上门维修.便民电话");
        tip2.setText("一站式社区服务");

        topTitle.setText("生活服务");
        hiddenTitle.setText("生活服务");
        tipText.setText("暂无报修订单！");

        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        hiddenBack.setOnClickListener(this);
        publicTelBtn.setOnClickListener(this);
        repailLayout.setOnClickListener(this);
        telLayout.setOnClickListener(this);

        // addHeaderView is called before setAdapter, which older Android versions require for
        // ListView headers.
        mListView.addHeaderView(topView);

        adapter=new RepairAdapter(context, list,handler);
        mListView.setAdapter(adapter);
        // Both pull actions start disabled; parseResult enables load-more once it knows more pages
        // exist.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("addRepair");
        intentFilter.addAction("evaluateSuccess");
        // Only senders holding Constant.BROADCAST_PERMISSION can deliver these two actions to the
        // receiver.
        registerReceiver(AddRepairReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);

        // Requests page 1; the progress bar stays visible until parseResult hides it.
        getList();

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // topLayout is a fixed title bar: it is shown while the finger scrolls, and hidden
                // when scrolling stops with the first row, the header, in view, because the header
                // has its own title.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int i = mListView.getLastVisiblePosition();
                        i = mListView.getCount();
                        if(mListView.getFirstVisiblePosition() == 0){
                            topLayout.setVisibility(View.GONE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL : //手指触摸滚动
                        topLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(AddRepairReceiver);
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.backButton:

                finish();

                break;
            case R.id.addRepailBtn:

                intent.setClass(this, AddRepailActivity.class);
                startActivity(intent);

                break;
            case R.id.hiddenBack:

                finish();

                break;

            case R.id.publicTelBtn:

                intent.setClass(this, PublicTelActivity.class);
                startActivity(intent);

                break;
            case R.id.repailLayout:
                intent.setClass(this, AddRepailActivity.class);
                startActivity(intent);
                break;
            case R.id.telTextLayout:
                intent.setClass(this, PublicTelActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    //取消订单
    private void cancelOrder(){
        // Posts the order id chosen under code 1; the reply is handled under code 2.
        RequestParams params=new RequestParams();
        params.add("id", ""+orderId);
        RequestData requestData=new RequestData(this, params, handler, "http://api.example:81/menjin.php/Wyfwapi/qxdd", 2);
        requestData.postData();
    }

    //报修订单列表
    private void getList(){
        // Sends the user id and the current page; the reply comes back under code 0 and is
        // appended to the list.
        RequestParams params=new RequestParams();
        params.add("uid", ""+strUid);
        params.add("page", ""+page);
        RequestData requestData=new RequestData(this, params, handler, "http://api.example:81/menjin.php/wyfwapi/fwbxlist", 0);
        requestData.getData();
    }

    //处理数据
    private void parseResult(String result){
        // Stops the refresh and load-more spinners first, so they end even when the reply is
        // empty.
        onLoad();
        progressbarLayout.setVisibility(View.GONE);
        int oldSize=list.size();
        if(result != null && !result.equals("")){
            ParseData parse=new ParseData();
            List<RepairInfo> tempList=parse.parseRepairResult(result);
            list.addAll(tempList);
        }
        // A later page that added nothing rolls page back. Example: page 2 is requested while the
        // list holds 10 items, and the reply adds none, so page returns to 1 and the next
        // load-more asks for page 2 again.
        if(page > 1 && list.size() == oldSize){
            page--;
        }

        if(list.size() > 0){
            tipLayout.setVisibility(View.GONE);
            // The total page count is read from the first item, so it is only updated while the
            // list holds something. Example: countPage 3 and page 1 enable load-more; page 3
            // disables it.
            countPage = list.get(0).countPage;
            adapter.setNoticeList(list);
            adapter.notifyDataSetChanged();
        }else{
            tipLayout.setVisibility(View.VISIBLE);
        }

        if(page < countPage){
            mListView.setPullLoadEnable(true);
        }else{
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * Ends the XListView header and footer loading states; called after every list reply and when
     * load-more finds no network.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

        // After a 2-second delay, the next page is requested if one remains and the network is up.
        // Without network, only the spinner stops and page is unchanged; with no pages left,
        // load-more is turned off.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (page < countPage) {
                    if (CheckNetwork.checkNetwork(context)) {
                        page++;
                        getList();
                    } else {
                        onLoad();
                    }
                } else {
                    mListView.setPullLoadEnable(false);
                }

            }
        }, 2000);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The header row has no subject view, so tapping it returns here without opening a detail
        // screen.
        View subjectView=view.findViewById(R.id.subject);
        if(subjectView == null){
            return;
        }

        // The row's RepairInfo is taken from the tag on its subject view and passed to the detail
        // screen.
        RepairInfo repairInfo=(RepairInfo) subjectView.getTag();

        Intent intent=new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("repairInfo", repairInfo);
        intent.putExtras(bundle);
        intent.setClass(this, RepairDetailActivity.class);
        startActivity(intent);

    }

    /* 拨打 */
    private void callStore() {
        // ACTION_CALL dials at once without showing the dialer, which is why CALL_PHONE must be
        // granted first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + fwsTel));
        startActivity(intent);
    }

    /**
     * 对传入的权限进行检测
     * @param permission 权限
     * @return 如果当前系统版本小于23或对应权限已经授予，返回true；否则返回false
     */
    public boolean isGranted(final String permission) {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (!isMarshmallow())
            return true;

        return this.isGranted_(permission);
    }
    /** 对传入的权限进行检测，当且仅当当前系统版本号大于22的时候执行 */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isGranted_(final String permission) {
        int ret = ContextCompat.checkSelfPermission(this.context, permission);
        return ret == PackageManager.PERMISSION_GRANTED;
    }

    /** 检查当前系统的版本号是否大于22 */
    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** 请求权限 */
    @SuppressLint("NewApi")
    private void requestPermission(final String permission, final int requestCode) {
        if (!isGranted(permission)) {

            ActivityCompat
                    .shouldShowRequestPermissionRationale(OnlineRepailActivity.this, permission);

            ActivityCompat.requestPermissions(OnlineRepailActivity.this, new String[] { permission },
                    requestCode);

        } else {
            this.callStore();
        }
    }

    /** 权限申请结果处理 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //判断权限申请结果
        if (requestCode == REQUEST_CODE_CALL) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial and shows the settings hint.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.callStore();
            } else {
                //如果申请结果中有拒绝申请的弹出一个tips
                MyToast.toastBottom(context, "拨号权限未开启，请到设置-应用-邻通开启拨号权限");
            }
        }
    }
}
