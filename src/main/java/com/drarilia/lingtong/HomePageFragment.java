/*
 * Builds the home screen as one pull-to-refresh list: a header holds a banner carousel, a service
 * grid and a featured-activities grid, and the rows below are news items. A single server request,
 * repeated on each refresh, returns one JSON reply, and the shared Handler parses it to fill the
 * header and the list. Property phone numbers are kept in a cache file on storage that is read
 * once storage permission is granted; a number picked from a dialog is dialed only after
 * CALL_PHONE is granted. A broadcast receiver registered in onCreateView and removed in onDestroy
 * updates the village name and notice badge, and reloads everything when the city changes.
 */
package com.drarilia.lingtong;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.adapter.ActionGridAdapter;
import com.drarilia.lingtong.adapter.AlertPhoneAdapter;
import com.drarilia.lingtong.adapter.NewsAdapter;
import com.drarilia.lingtong.adapter.PropertyGridAdapter;
import com.drarilia.lingtong.bbs.DetailNewsActivity;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.crash.MyApplication;
import com.drarilia.lingtong.custom.AutoScrollViewPager;
import com.drarilia.lingtong.custom.DepthPageTransformer;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.custom.MyGridView;
import com.drarilia.lingtong.custom.RoundCornerImageView;
import com.drarilia.lingtong.custom.RoundImageView;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.homepage.ActionDetailActivity;
import com.drarilia.lingtong.homepage.ActionListActivity;
import com.drarilia.lingtong.homepage.BannerActivity;
import com.drarilia.lingtong.homepage.MyHouseActivity;
import com.drarilia.lingtong.homepage.PropertyActivity;
import com.drarilia.lingtong.homepage.PropertyCheckActivity;
import com.drarilia.lingtong.homepage.ReportActivity;
import com.drarilia.lingtong.homepage.ShopActivity;
import com.drarilia.lingtong.homepage.VisitorActivity;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.ActionsInfo;
import com.drarilia.lingtong.model.BannerInfo;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.model.PhoneInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CheckNetwork;
import com.drarilia.lingtong.util.CreateFiles;
import com.drarilia.lingtong.util.ImgUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all three list and grid views, the refresh listener of the news
 * list and the callback for the storage permission request.
 */
public class HomePageFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        XListView.IXListViewListener, OnPermissionCallback {
    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult handles only this
     * code.
     */
    private int REQUEST_CODE_CALL = 1;
    private PropertyGridAdapter gridAdapter;
    private ActionGridAdapter actionGridAdapter;
    private NewsAdapter mAdapter;
    private Context context;
    private MyGridView noScrollgridview, actionGridview;
    private RelativeLayout actionLayout, villageLayout;
    private RoundCornerImageView actionImg1, actionImg2;
    private String propertyId;
    /**
     * Name of the cache file holding the last raw JSON reply of the phone-number request, read
     * back by getPropertyPhone.
     */
    public static final String FILE_NAME = "phone_number.txt";
    private SharedPreferencesHelper system;
    private XListView mListView;
    private AutoScrollViewPager mPosterPager;
    private LinearLayout moreLayout, newsLayout, helpLayout;
    private TextView village;
    /**
     * Numbers shown in the phone dialog; parseResult clears and refills this same instance so the
     * dialog adapter keeps seeing current data.
     */
    private List<PhoneInfo> plist = new ArrayList<PhoneInfo>();
    private AlertPhoneAdapter phoneAdapter;
    private List<ActionsInfo> actionlist = new ArrayList<ActionsInfo>();
    /**
     * Number picked in the phone dialog, held here until the call permission result arrives.
     */
    private String callPhoneNumber = "";
    private String cityName = "";// 当前城市
    /**
     * Banner auto-scroll interval in milliseconds.
     */
    private int interval = 4000;
    private int count = 2;
    /**
     * Corner radius for banner images; addImage replaces the default with 4 dp in pixels before
     * any banner page is built.
     */
    private int adius = 10;
    /**
     * News rows; replaced by a new list on each reply, so the adapter must be handed the new
     * instance.
     */
    private List<NewsInfo> list = new ArrayList<NewsInfo>();
    /**
     * Banners; replaced on each reply, or filled with two defaults when the reply has none.
     */
    private List<BannerInfo> posterImage = new ArrayList<BannerInfo>();
    /**
     * Image loader used by the poster adapter; it is null until addImage runs on the first server
     * reply.
     */
    private BitmapUtils bitmapUtils;

    /**
     * The receiver is registered with Constant.BROADCAST_PERMISSION, so only senders holding that
     * permission reach it, and it listens for four actions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("change");
        mFilter.addAction("refreshNotice");
        mFilter.addAction("newNotice");
        mFilter.addAction("authen");
        getActivity().registerReceiver(HouseChangeReceiver, mFilter, Constant.BROADCAST_PERMISSION, null);
        return view;
    }

    /**
     * Views are looked up through the activity, which works because onCreateView has already
     * attached this fragment's layout by the time this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        context = activity;
        system = new SharedPreferencesHelper(activity, "system");
        // propertyId is read once here and later used by getPhoneNumber and onGranted, so a
        // village change during this fragment's life does not update it.
        propertyId = system.getStringValue("village_id");
        cityName = system.getStringValue("city");
        mListView = (XListView) getActivity().findViewById(R.id.xListView);
        villageLayout = (RelativeLayout) getActivity().findViewById(R.id.villageLayout);
        village = (TextView) getActivity().findViewById(R.id.village);
        helpLayout = (LinearLayout) getActivity().findViewById(R.id.helpLayout);
        String strVillage = system.getStringValue("village_name");
        // The stored name replaces the layout's text only when it is non-empty.
        if (strVillage != null && !strVillage.equals("")) {
            village.setText("" + strVillage);
        }
        villageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent homeMyHouseIntent = new Intent(context, MyHouseActivity.class);
                startActivity(homeMyHouseIntent);
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent homeMyHouseIntent = new Intent(context, HelpFeedbackActivity.class);
                startActivity(homeMyHouseIntent);
            }
        });
        // Pulling down calls onRefresh; loading more is turned off.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // Needs mListView, which was found above, so it must run after the lookups.
        addListViewHead();
    }

    /**
     * Inflates the header, wires its grids and starts the first data load and the storage
     * permission request.
     */
    private void addListViewHead() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_head_view, null);
        // 设置内容页
        noScrollgridview = (MyGridView) headView.findViewById(R.id.noScrollgridview);
        actionGridview = (MyGridView) headView.findViewById(R.id.actionGridview);
        mPosterPager = (AutoScrollViewPager) headView.findViewById(R.id.poster_pager);
        TextView actionTitle = (TextView) headView.findViewById(R.id.actionTitle);
        TextView actionMore = (TextView) headView.findViewById(R.id.actionMore);
        moreLayout = (LinearLayout) headView.findViewById(R.id.moreLayout);
        actionLayout = (RelativeLayout) headView.findViewById(R.id.actionLayout);
        newsLayout = (LinearLayout) headView.findViewById(R.id.newsLayout);
        actionTitle.setText("精选活动");
        actionMore.setText("更多");
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(headView);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        // The adapter gets the shared handler and the current list; later replies pass a new list
        // via setNoticeList.
        mAdapter = new NewsAdapter(handler, context, list, 0);
        mListView.setAdapter(mAdapter);
        // 获取屏幕分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int mDensity = metric.densityDpi;
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid adapter gets the screen density and a count of 6; its notice badge starts off
        // and is turned on by the server reply or a broadcast.
        gridAdapter =
                new PropertyGridAdapter(handler, context, 6, mDensity);
        gridAdapter.setNewNotice(false);
        noScrollgridview.setAdapter(gridAdapter);
        noScrollgridview.setOnItemClickListener(this);
        actionGridview.setOnItemClickListener(this);
        moreLayout.setOnClickListener(this);
        getBannerAndAction();

        // The result arrives in onGranted or onDenied; only onGranted goes on to load the cached
        // or remote phone numbers.
        XXPermissions.with(this)
                .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
                .request(this);
    }

    /**
     * Sends the stored village, building and unit ids plus the last news time; a missing time is
     * sent as an empty string.
     */
    private void getBannerAndAction() {
        String villiageId = system.getStringValue("village_id");
        String buildId = system.getStringValue("build_id");
        String unitId = system.getStringValue("unit_id");
        String time = system.getStringValue("news_property_time");
        if (time == null) {
            time = "";
        }
        RequestParams params = new RequestParams();
        params.add("xqid", villiageId);
        params.add("louid", "" + buildId);
        params.add("dyid", "" + unitId);
        params.add("time", "" + time);
        // The request is tagged 1, matching the handler's case 1, which parses the whole home-page
        // reply.
        RequestData request =
                new RequestData(context, params, handler, "http://app-server.example:81/menjin.php/Syappapi/index",
                        1);
        request.getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == true) return;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Removes the receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(HouseChangeReceiver);
        super.onDestroy();
    }

    /**
     * Prefers the cache file, parsed with key 0 so it is not rewritten; without a file it fetches
     * from the server when online, and with no network plist stays as it is.
     */
    private void getPropertyPhone() {
        CreateFiles files = new CreateFiles();
        if (files.checkFileExists(FILE_NAME)) {
            try {
                String result = files.readFileSdcardFile(FILE_NAME);
                parseResult(result, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (CheckNetwork.checkNetwork(context)) {
                getPhoneNumber();
            }
        }
    }

    /**
     * One listener serves three views, so the parent's id picks the branch; grid positions 0 to 7
     * map to fixed services.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.noScrollgridview:
                switch (position) {
                    case 0:
                        // 我的房屋
                        Intent homeMyHouseIntent = new Intent(context, MyHouseActivity.class);
                        startActivity(homeMyHouseIntent);
                        break;
                    case 1:
                        // 访客
                        Intent homeVisitorIntent = new Intent(context, VisitorActivity.class);
                        startActivity(homeVisitorIntent);
                        break;
                    case 2:
                        // 审核
                        Intent homeCheckIntent = new Intent();
                        homeCheckIntent.setClass(context, PropertyCheckActivity.class);
                        startActivity(homeCheckIntent);
                        break;
                    case 3:
                        // 报警
                        String villageId = system.getStringValue("village_id");
                        // Without a stored village id the alarm is not offered; otherwise a
                        // confirmation dialog comes first.
                        if (villageId == null || villageId.equals("")) {
                            String strMessage = "请到房屋管理中提交房屋认证信息！";
                            MyDialog noAuthenBox = new MyDialog(context, strMessage, "知道了");
                            noAuthenBox.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
                                @Override
                                public void OnPositive() {

                                }
                            });
                        } else {
                            showReportTipDialog();
                        }
                        break;
                    case 4:
                        // 物业服务
                        Intent homePropertyIntent = new Intent(context, PropertyActivity.class);
                        startActivity(homePropertyIntent);
                        break;
                    case 5:
                        // 物业电话
                        alertDialogSelect();
                        getPhoneNumber();
                        break;
                    case 6:
                        // 其他
                        Intent homeOtherIntent = new Intent(context, PropertyCheckActivity.class);
                        startActivity(homeOtherIntent);
                        break;
                    case 7:
                        // The shop opens directly only when a token is stored; otherwise getToken
                        // fetches one, and handler case 30001 stores it and opens the shop.
                        if (MyApplication.isTestShop) {
                            if (TextUtils.isEmpty(system.getStringValue("h5_token"))) {
                                getToken();
                            } else {
                                Intent shopIntent = new Intent(context, ShopActivity.class);
                                startActivity(shopIntent);
                            }
                        } else {
                            Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.actionGridview:
                // The activity is read from the tag on the tapped cell's image view, not looked up
                // by position.
                ActionsInfo actionInfo = (ActionsInfo) view.findViewById(R.id.actionImg).getTag();
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("action_info", actionInfo);
                mIntent.putExtras(mBundle);
                mIntent.setClass(context, ActionDetailActivity.class);
                startActivity(mIntent);
                break;
            case R.id.xListView:
                // Reading the tag from the row view means the header row's offset in positions
                // does not matter.
                NewsInfo newsInfo = (NewsInfo) view.findViewById(R.id.subject).getTag();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("newsinfo", newsInfo);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), DetailNewsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before opening the alarm screen; choosing cancel does nothing.
     */
    private void showReportTipDialog() {
        String strContent = "报警需谨慎，请勿随意报警，报警后物业将第一时间联系您！";
        MyDialog exitLoginBox = new MyDialog(context, strContent, "确定", "取消");
        exitLoginBox.setOnButtonClick(new MyDialog.onButtonClick() {
            public void OnPositive() {
                // 报警
                Intent reportIntent = new Intent(context, ReportActivity.class);
                startActivity(reportIntent);
            }

            public void OnNegative() {
            }
        });
    }

    /**
     * Created without a Looper, so it runs on the thread that built the fragment; what is 0 for
     * phone numbers, 1 for the home reply and 30001 for the shop token.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    // Key 1 makes parseResult also write this reply to the cache file; the dialog
                    // adapter is refreshed only if the dialog was ever opened.
                    parseResult(result, 1);
                    if (phoneAdapter != null) {
                        phoneAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // 刷新界面
                    onLoad();
                    String string = (String) msg.obj;
                    Log.e("hb======", "result:" + string);
                    // Skips all view updates once the fragment is no longer attached to an
                    // activity.
                    if (string != null && !string.equals("") && getActivity() != null) {
                        try {
                            JSONObject obj = new JSONObject(string);
                            if (!obj.isNull("wynotice")) {
                                String notice = obj.getString("wynotice");
                                // Only the value "yes" turns the badge on; any other value leaves
                                // it as it is.
                                if (notice.equals("yes")) {
                                    gridAdapter.setNewNotice(true);
                                    gridAdapter.notifyDataSetChanged();
                                }
                            }
                            if (!obj.isNull("addata")) {
                                String data = obj.getString("addata");
                                if (data != null && !data.equals("")) {
                                    // 海报列表数据解析
                                    ParseData parseBanner = new ParseData();
                                    // The parser is given the whole reply string, not just the
                                    // addata value.
                                    posterImage = parseBanner.parseBannerResult(string);
                                }
                            }
                            // With no banners parsed, two default images are shown so the carousel
                            // is never empty.
                            if (posterImage.size() <= 0) {
                                for (int i = 0; i < 2; i++) {
                                    BannerInfo info = new BannerInfo();
                                    if (i == 0) {
                                        info.pic = "http://app-server.example:81/Uploads/2020-01-16/5e200ccb3677c.jpg";
                                    } else {
                                        info.pic = "http://app-server.example:81/Uploads/2020-01-16/5e200cd204f32.jpg";
                                    }
                                    posterImage.add(info);
                                }
                            }
                            // addImage must run first because it creates bitmapUtils, which the
                            // pager adapter uses when building pages.
                            addImage();
                            initPoster();

                            if (!obj.isNull("hddata")) {
                                String dataString = obj.getString("hddata");
                                if (dataString != null && !dataString.equals("")) {
                                    ParseData parseActions = new ParseData();
                                    actionlist = parseActions.parseHomeActionListResult(string);
                                    // The activity section is shown and given a new adapter only
                                    // when at least one activity was parsed.
                                    if (!actionlist.isEmpty() && actionlist.size() > 0) {
                                        actionLayout.setVisibility(View.VISIBLE);
                                        actionGridAdapter =
                                                new ActionGridAdapter(context, actionlist);
                                        actionGridview.setAdapter(actionGridAdapter);
                                    }
                                }
                            }
                            if (!obj.isNull("newdata")) {
                                String newsString = obj.getString("newdata");
                                if (newsString != null && !newsString.equals("")) {
                                    ParseData parseInformation = new ParseData();
                                    // Because list becomes a new object here, setNoticeList is
                                    // needed or the adapter would keep drawing the old list.
                                    list = parseInformation.parseRecommendCityNewsResult(string);
                                    if (!list.isEmpty() && list.size() > 0) {
                                        newsLayout.setVisibility(View.VISIBLE);
                                        mAdapter.setNoticeList(list);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        newsLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The token is stored so later shop taps skip this request, then passed to the
                // shop screen as an extra.
                case 30001:
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        String token = obj.getString("data");
                        if (!TextUtils.isEmpty(token)) {
                            system.putStringValue("h5_token", token);
                            Intent homeOtherIntent = new Intent(context, ShopActivity.class);
                            homeOtherIntent.putExtra("token", token);
                            startActivity(homeOtherIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Uses propertyId captured in onActivityCreated; the reply is tagged 0 for the handler.
     */
    private synchronized void getPhoneNumber() {
            RequestParams params = new RequestParams();
            params.add("xqid", propertyId);
            RequestData request =
                    new RequestData(context, params, handler, "http://app-server.example:81/menjin.php/wyfwapi/contact",
                            0);
            request.getData();
    }

    /**
     * Requests a shop token for the stored user id; the reply is tagged 30001.
     */
    private synchronized void getToken() {
        RequestParams params = new RequestParams();
        params.add("uid", system.getStringValue("uid"));
        RequestData request = new RequestData(context, params, handler, "http://shop-server.example/api/v1/index/authToken", 30001);
        request.getData();
    }

    /**
     * Key 0 means the string came from the cache file, key above 0 means it came from the server
     * and is saved. For example {"data":[{"mobile":"A"},{"name":"B"}]} yields one entry with tel
     * "A", since items without mobile are skipped. A reply without data empties plist and deletes
     * the cache file, and a null or empty string leaves both untouched.
     */
    private synchronized void parseResult(String string, int key) {
        if (string != null && !string.equals("")) {
            try {
                JSONObject obj = new JSONObject(string);
                if (!obj.isNull("data")) {
                    JSONArray array = obj.getJSONArray("data");
                    if (!plist.isEmpty() && plist.size() > 0)
                        plist.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj2 = (JSONObject) array.opt(i);
                        if (!obj2.isNull("mobile")) {
                            String mobile = obj2.getString("mobile");
                            PhoneInfo phone = new PhoneInfo();
                            phone.title = "物业电话";
                            phone.tel = mobile;
                            plist.add(phone);
                        }
                    }
                    // The cache file is deleted and recreated so it holds only the latest server
                    // reply.
                    if (key > 0) {
                        CreateFiles files = new CreateFiles();
                        if (files.checkFileExists(FILE_NAME)) {
                            files.deleteFile(FILE_NAME);
                        }
                        try {
                            String filePath = files.CreateText(FILE_NAME);
                            files.print(string, filePath, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!plist.isEmpty() && plist.size() > 0)
                        plist.clear();
                    CreateFiles files = new CreateFiles();
                    if (files.checkFileExists(FILE_NAME)) {
                        files.deleteFile(FILE_NAME);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The adapter is kept in phoneAdapter so handler case 0 can refresh this dialog when new
     * numbers arrive.
     */
    private void alertDialogSelect() {
        final AlertDialog builder = new AlertDialog.Builder(context).create();
        View view =
                LayoutInflater.from(context).inflate(R.layout.alert_select, null);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        AlertPhoneAdapter adapter = new AlertPhoneAdapter(context, plist, 0);
        phoneAdapter = adapter;
        listview.setAdapter(adapter);
        builder.setView(view);
        builder.show();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                builder.dismiss();
                // The picked number comes from the tag on the row's R.id.empty view, and the call
                // is attempted only when it is non-empty.
                PhoneInfo phone = (PhoneInfo) view.findViewById(R.id.empty).getTag();
                callPhoneNumber = phone.tel;
                if (callPhoneNumber != null && !callPhoneNumber.equals("")) {
                    requestPermission(Manifest.permission.CALL_PHONE, REQUEST_CODE_CALL);
                }
            }
        });
    }

    /**
     * ACTION_CALL dials without showing the dialer, which is why CALL_PHONE must be granted first.
     */
    private void callProperty() {
        if (callPhoneNumber != null && !callPhoneNumber.equals("")) {
            // 直接拨打物业电话
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhoneNumber));
            startActivity(intent);
        } else {
            MyToast.toast(context, "无效电话号码！");
        }
    }

    /**
     * On "change" it shows the new village name and refreshes the RongIM group cache with the
     * stored village id and name. It reloads all data only when the city differs, so a null city
     * also triggers a reload. "newNotice" sets the badge only when its village id matches the
     * stored one, "refreshNotice" clears the badge and "authen" shows the stored name.
     */
    protected BroadcastReceiver HouseChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("change")) {
                // 接收广播后执行所需操作
                String strVillage = intent.getStringExtra("village");
                village.setText("" + strVillage);
                String groupId = system.getStringValue("village_id");
                String groupName = system.getStringValue("village_name");
                Group groupInfo = new Group(groupId, groupName, null);
                RongIM.getInstance().refreshGroupInfoCache(groupInfo);

                String strCity = intent.getStringExtra("city");
                if (!cityName.equals(strCity)) {
                    cityName = strCity;
                    actionlist.clear();
                    list.clear();
                    posterImage.clear();
                    plist.clear();
                    getBannerAndAction();
                }
            } else if (action.equals("refreshNotice")) {
                if (gridAdapter.hasNewNotice()) {
                    gridAdapter.setNewNotice(false);
                    gridAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("newNotice")) {
                String tempId = intent.getStringExtra("villiageId");
                String villageId = system.getStringValue("village_id");
                if (tempId != null && villageId != null) {
                    if (villageId.equals(tempId)) {
                        gridAdapter.setNewNotice(true);
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("authen")) {
                String villageName = system.getStringValue("village_name");
                if (villageName != null && !villageName.equals("")) {
                    village.setText("" + villageName);
                }
            }
        }
    };

    /**
     * Below API 23 permissions are granted at install time, so this returns true without checking.
     */
    public boolean isGranted(String permission) {
        return !isMarshmallow() || isGranted_(permission);
    }

    private boolean isGranted_(String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Calls at once if the permission is held; otherwise asks through the fragment so the answer
     * reaches onRequestPermissionsResult.
     */
    private void requestPermission(String permission, int code) {
        if (isGranted(permission)) {
            callProperty();
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
            requestPermissions(new String[]{permission}, code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CALL) {
            // Only the first result is checked, since a single permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //同意
                callProperty();
            } else {
                MyToast.toastBottom(context, "拨号权限未开启，请到设置-应用-邻通开启拨号权限");
            }
        }
    }

    /**
     * Runs on every home reply and builds a new image loader each time.
     */
    private void addImage() {
        adius = ImgUtil.DipToPixels(getActivity(), 4.0F);
        bitmapUtils = new BitmapUtils(context, null, 1024, 1024);
    }
    /**
     * Sets the pager height to 190 dp and starts it at 500 times the banner count so it can scroll
     * both ways. With 2 banners it starts at item 1000, and 1000 % 2 = 0 shows the first banner.
     */
    private void initPoster() {
        int vheight = ImgUtil.DipToPixels(getActivity(), 190.0F);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, vheight);
        mPosterPager.setPageTransformer(true, new DepthPageTransformer());
        mPosterPager.setLayoutParams(layoutParams);
        mPosterPager.setAdapter(new PosterPagerAdapter());
        mPosterPager.setCurrentItem(500 * posterImage.size());
        mPosterPager.setInterval(interval);
        mPosterPager.startAutoScroll();
        mPosterPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);
    }

    /**
     * Reports Integer.MAX_VALUE pages and maps each page to a banner by position modulo the banner
     * count.
     */
    class PosterPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RoundImageView imageView = new RoundImageView(context, adius);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            // posterImage can be empty just after a refresh clears it, and this check avoids a
            // modulo by zero.
            if (!posterImage.isEmpty()) {
                bitmapUtils.display(imageView, posterImage.get(position % posterImage.size()).pic);
            }
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (posterImage.isEmpty()) {
                        return;
                    }
                    // The banner's link is read at click time from the current list; banners
                    // without a link do nothing.
                    String url = posterImage.get(position % posterImage.size()).url;
                    if (url != null && !url.equals("")) {
                        Intent intent = new Intent(context, BannerActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are ImageViews created in instantiateItem, so removing the object removes that
            // page.
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Only the "more" link of the activity section is wired here, and it opens the full activity
     * list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreLayout:
                Intent intent = new Intent(context, ActionListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
    /**
     * After a 2 second delay it clears all four lists and sends the home request again; handler
     * case 1 then stops the indicator.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                actionlist.clear();
                list.clear();
                posterImage.clear();
                plist.clear();
                getBannerAndAction();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Loads phone numbers only when a village id was stored, reading the cache file or the server.
     */
    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (propertyId != null) {
            // 获取物业电话
            getPropertyPhone();
        }
    }

    /**
     * Runs the interface's default handling, then warns that some features will not work.
     */
    @Override
    public void onDenied(List<String> permissions, boolean never) {
        OnPermissionCallback.super.onDenied(permissions, never);
        Toast.makeText(context, "禁止授权，将导致某些功能不可用", Toast.LENGTH_SHORT).show();
    }
}
