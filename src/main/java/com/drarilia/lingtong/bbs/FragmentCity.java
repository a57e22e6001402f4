/*
 * Shows a city's forum threads in a pull-to-refresh list and loads them once the fragment is both
 * created and visible. Full loads and page loads go through getData and come back as handler
 * messages to parseResult. Pull-to-refresh and the refresh broadcast go through getNewData to
 * parseNewResult, which merges the new items into the existing list. Every path changes the shared
 * list and hands it to one lazily created CitybbsAdapter. A broadcast receiver, registered in
 * onActivityCreated and removed in onDestroy, inserts posted threads and notices and updates view
 * and reply counts in place.
 */
package com.drarilia.lingtong.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.CitybbsAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 同城的fragment
 */
public class FragmentCity extends Fragment implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener, View.OnClickListener {
    private XListView mListView;
    private View view;
    private LinearLayout progressbarLayout;
    private List<ThemeInfo> list = new ArrayList<>();
    /**
     * Current page to request; it is 1-based, reset to 1 by a full load, and rolled back when a
     * page load returns nothing new.
     */
    private int page = 1;
    /**
     * Total page count taken from the server result; load-more stays enabled only while page is
     * below it.
     */
    private int countPage = 0;
    /**
     * Keeps onRefresh from starting overlapping refreshes; onRefresh sets it and either parse
     * method clears it when a result arrives.
     */
    private boolean isRefresh = false;
    private SharedPreferencesHelper system;
    private CitybbsAdapter mAdapter;
    private Context context;
    /**
     * lazyLoad fetches only when this flag and isUIVisible are both true; onViewCreated sets this
     * one and setUserVisibleHint sets the other.
     */
    private boolean isViewCreated;
    private boolean isUIVisible;
    /**
     * City sent with every request, read from the "system" preferences.
     */
    private String strCity = null;
    private Button addBtn;
    private TextView tip;
    /**
     * Bundle key under which a ThemeInfo is passed to DetailMessageActivity.
     */
    public static final String THEME_INFO = "themeinfo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_city, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before or after the view exists, so both paths try
        // lazyLoad and the fetch happens on whichever comes last.
        if (isVisibleToUser) {
            isUIVisible = true;
            lazyLoad();
        } else {
            isUIVisible = false;
        }
    }

    /**
     * Runs the first full load only once per created view; a recreated view sets isViewCreated
     * again and allows another load.
     */
    private void lazyLoad() {
        if (isViewCreated && isUIVisible) {
            getData(0);
            // 数据加载完毕,恢复标记，防止重复加载
            isViewCreated = false;
            isUIVisible = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        system = new SharedPreferencesHelper(context, "system");
        // The views are looked up here, not in onCreateView, so these fields stay null until this
        // callback runs.
        mListView = (XListView) view.findViewById(R.id.xListView);
        progressbarLayout = (LinearLayout) view.findViewById(R.id.progressbarLayout);
        addBtn = (Button) view.findViewById(R.id.addBtn);
        tip = (TextView) view.findViewById(R.id.tip);
        tip.setText("没有论坛信息，点击添加吧!");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network");
        intentFilter.addAction("postCityMessage");
        intentFilter.addAction("cityNotice");
        intentFilter.addAction("cityViews");
        intentFilter.addAction("cityComment");
        intentFilter.addAction("refreshCityMessage");
        // Only broadcasts from senders holding Constant.BROADCAST_PERMISSION reach this receiver;
        // onDestroy must unregister it through the same context.
        context.registerReceiver(NetworkStatus, intentFilter, Constant.BROADCAST_PERMISSION, null);

        strCity = system.getStringValue("city");

        mListView.setHeaderDividersEnabled(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        tip.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        // Covers the case where the fragment was already visible before these fields were set.
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the preference again when no city was stored at creation, so requests made after
        // this can carry it.
        if (strCity == null) {
            strCity = system.getStringValue("city");
        }
    }

    /**
     * Merges incremental results into the list without clearing it, in this order: all notices
     * (new before old), then top posts (new before old), then new ordinary posts, then old
     * ordinary posts. For example, new [N1, B5] with old [T1, B4] gives [N1, T1, B5, B4]. An empty
     * result or an empty parsed list leaves the list and the adapter untouched.
     */
    private void parseNewResult(String result) {
        isRefresh = false;
        // Stops the refresh and load-more indicators before any early return, so they are reset
        // even when the result is empty.
        onLoad();
        if (result == null || result.equals(""))
            return;
        ParseData parse = new ParseData();
        List<ThemeInfo> tempList = new ArrayList<>();
        tempList = parse.parseNewCommunityResult(result);
        if (!tempList.isEmpty() && tempList.size() > 0) {
            if (!list.isEmpty() && list.size() > 0) {
                List<ThemeInfo> tempList1 = new ArrayList<>();
                List<ThemeInfo> tempList2 = new ArrayList<>();
                List<ThemeInfo> tempList3 = new ArrayList<>();
                List<ThemeInfo> tempList4 = new ArrayList<>();
                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).flag.equals("notice_flag")) {
                        tempList2.add(tempList.get(i));
                    } else if (tempList.get(i).flag.equals("top_flag")) {
                        tempList1.add(tempList.get(i));
                    } else {
                        tempList4.add(tempList.get(i));
                    }
                }
                // Old entries are sorted into the same buckets, so old notices and old top posts
                // follow the new ones within their groups.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).flag.equals("notice_flag")) { //通告信息
                        tempList2.add(list.get(i));
                    } else if (list.get(i).flag.equals("top_flag")) { //置顶
                        tempList1.add(list.get(i));
                    } else { //普通信息
                        tempList3.add(list.get(i));
                    }
                }
                list.clear(); // 添加完数据后，先清理list
                list.addAll(tempList2);
                list.addAll(tempList1);
                list.addAll(tempList4);
                list.addAll(tempList3);  //此次数据要放在最新日期下降序排序
                tempList.clear();
                tempList1.clear();
                tempList2.clear();
                tempList3.clear();
                tempList4.clear();
            } else {
                // When the list is empty, the parsed items are taken as they are, with no
                // reordering.
                list.addAll(tempList);
            }
            // The adapter is created once and then reused; later updates pass it the same list and
            // notify it.
            if (mAdapter == null) {
                mAdapter = new CitybbsAdapter(handler, context, list);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setNoticeList(list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles both a full load (tag 0) and a page load (tag 1); a full load replaces the list, and
     * a page load appends to it. countPage is taken from bbs_flag entries whose countPage exceeds
     * 1; when several qualify, the last one wins.
     */
    private void parseResult(String result, int tag) {
        progressbarLayout.setVisibility(View.GONE);
        isRefresh = false;
        onLoad();
        // Size before appending, used to detect a page load that added nothing.
        int oldSize = list.size();
        if (result == null || result.equals("")) {
        } else {
            // 数据加载完毕
            if (tag == 0) {
                // The list is cleared only inside this non-empty branch, so an empty response
                // keeps the previous list on screen.
                if (!list.isEmpty()) {
                    list.clear(); // 重新加载时先清理list
                }
            }
            ParseData parse = new ParseData();
            list.addAll(parse.parseCommunityResult(result));
            if (list.isEmpty()) {
                if (tag == 0) {
                    tip.setVisibility(View.VISIBLE);
                }
            } else {
                if (list.size() > 0) {
                    tip.setVisibility(View.GONE);
                    for (int i = 0; i < list.size(); i++) { // notice_flag,
                        // top_flag, bbs_flag
                        if (list.get(i).flag.equals("bbs_flag")) {
                            // If no entry reports more than 1, countPage keeps its earlier value,
                            // which is 1 after a full load, so load-more is then disabled.
                            if (1 < list.get(i).countPage) {
                                countPage = list.get(i).countPage;
                            }
                        }
                    }
                } else {
                    if (tag == 0) {
                        tip.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // A page load that added nothing rolls page back, so the next load-more asks for the same
        // page again. Example: if page 3 comes back empty, page becomes 2, and with countPage 3
        // load-more stays enabled.
        if (tag > 0 && list.size() == oldSize) {
            page--;
        }
        // Example: countPage 3 with page 3 disables load-more; page 2 keeps it on.
        if (page >= countPage) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
        if (tag > 0) {
            onLoad();
        }
        if (mAdapter == null) {
            mAdapter = new CitybbsAdapter(handler, context, list);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setNoticeList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result;
            // These codes match the last argument given to RequestData: 0 for a full load and 1
            // for a page load from getData, and 2 from getNewData. Code 3 carries a list index in
            // arg1 for jumpDetail; this handler is also given to the adapter.
            switch (msg.what) {
                case 0:
                    result = (String) msg.obj;
                    parseResult(result, msg.what);
                    break;
                case 1:
                    result = (String) msg.obj;
                    parseResult(result, msg.what);
                    break;
                case 2:
                    result = (String) msg.obj;
                    parseNewResult(result);
                    break;
                case 3:
                    int postion = msg.arg1;
                    jumpDetail(postion);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取最新的一条信息的时间，判断数据是否更新
     */
    private void getNewData() {
        RequestParams params = new RequestParams();
        params.add("city", strCity);
        // Sends "0" when the list holds no bbs_flag entry; otherwise it sends the dateline of the
        // first one, which parseNewResult keeps at the head of the ordinary posts.
        String time = "0";
        if (!list.isEmpty() && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).flag.equals("bbs_flag")) { // notice_flag,
                    // top_flag, bbs_flag
                    time = list.get(i).dateline;
                    break;
                }
            }
        }
        params.add("time", time);
        RequestData data = new RequestData(context, params, handler,
                "http://service.example:81/api/menjin/forum_upforumdisplaynew.php", 2);
        data.getData();
    }

    /**
     * tag 0 restarts at page 1 and sets countPage to 1 until parseResult reads the real count; tag
     * 1 fetches the page that onLoadMore has already advanced.
     */
    private void getData(int tag) {
        if (tag == 0) {
            page = 1;
            countPage = 1;
        }
        RequestParams params = new RequestParams();
        params.add("city", strCity);
        params.add("page", page + "");
        RequestData data;
        // Both modes call the same endpoint; only the result code differs, and it decides whether
        // parseResult clears the list or appends to it.
        if (tag > 0) {
            data = new RequestData(context, params, handler,
                    "http://service.example:81/api/menjin/forum_upforumdisplay.php", 1);
        } else {
            data = new RequestData(context, params, handler,
                    "http://service.example:81/api/menjin/forum_upforumdisplay.php", 0);
        }
        data.getData();
    }

    protected BroadcastReceiver NetworkStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A newly posted thread is added once, matched by tid.
            if (action.equals("postCityMessage")) {
                ThemeInfo themeInfo = (ThemeInfo) intent
                        .getSerializableExtra("themeInfo");
                tip.setVisibility(View.GONE);
                // With no adapter yet, the post is appended and becomes the adapter's first data.
                if (mAdapter == null) {
                    list.add(themeInfo);
                    mAdapter = new CitybbsAdapter(handler, context, list);
                    mListView.setAdapter(mAdapter);
                } else {
                    boolean isAdd = true;
                    if (!list.isEmpty() && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            int tid = list.get(i).tid;
                            if (tid == themeInfo.tid) {
                                isAdd = false;
                                break;
                            }
                        }
                    }
                    if (isAdd) {
                        // Inserts the post before the first ordinary post, after the notices and
                        // top posts; with no bbs_flag entry it goes to index 0. Example: [N, T,
                        // B1] puts it at index 2, giving [N, T, new, B1].
                        int addPosition = 0;
                        for (int i = 0; i < list.size(); i++) { // notice_flag,
                            // top_flag, bbs_flag
                            if (list.get(i).flag.equals("bbs_flag")) {
                                addPosition = i;
                                break;
                            }
                        }
                        list.add(addPosition, themeInfo);// 添加到普通头
                        mAdapter.setNoticeList(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        return;
                    }
                }
            } else if (action.equals("cityComment")) {
                String tid = intent.getStringExtra("tid");
                if (tid == null || tid.equals("")) {
                    return;
                }
                // The reply count is only raised, never lowered, so a broadcast with a smaller
                // count leaves the stored one as it is.
                String sumView = intent.getStringExtra("replies");
                for (int i = 0; i < list.size(); i++) {
                    // tid is matched as a string against each entry's int tid, and the first match
                    // ends the search.
                    if (tid.equals("" + list.get(i).tid)) {
                        if (sumView == null || sumView.equals("")) {
                            return;
                        }
                        // A non-numeric value makes parseInt throw NumberFormatException.
                        int sum = Integer.parseInt(sumView);
                        if (list.get(i).replies < sum) {
                            list.get(i).replies = sum;
                            mAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            return;
                        }
                    }
                }
            } else if (action.equals("cityViews")) {
                String tid = intent.getStringExtra("tid");
                if (tid == null || tid.equals("")) {
                    return;
                }
                String sumView = intent.getStringExtra("views");
                for (int i = 0; i < list.size(); i++) {
                    if (tid.equals("" + list.get(i).tid)) {
                        if (sumView == null || sumView.equals("")) {
                            return;
                        }
                        // Unlike replies, views are overwritten with whatever count arrives.
                        list.get(i).views = Integer.parseInt(sumView);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else if (action.equals("cityNotice")) { // 限数据通告有数据更新再添加
                ThemeInfo themeInfo = (ThemeInfo) intent
                        .getSerializableExtra("themeInfo");
                if (mAdapter == null || list == null) {
                    list.add(themeInfo);
                    mAdapter = new CitybbsAdapter(handler, context, list);
                    mListView.setAdapter(mAdapter);
                } else {
                    // Duplicate tids are ignored here, the same as for posted threads.
                    boolean isAdd = true;
                    if (!list.isEmpty() && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) { // notice_flag,
                            // top_flag, bbs_flag
                            int tid = list.get(i).tid;
                            if (tid == themeInfo.tid) {
                                isAdd = false;
                                break;
                            }
                        }
                    }
                    if (isAdd) {
                        // notice_flag 显示4条, top_flag 置顶, bbs_flag
                        int addPosition = 0;
                        // For a notice, addPosition is the index of the first top post, which is
                        // the number of entries ahead of it; it stays 0 when there is no top post.
                        if (themeInfo.flag.equals("notice_flag")) {
                            for (int i = 0; i < list.size(); i++) { // notice_flag,
                                // top_flag, bbs_flag
                                if (list.get(i).flag.equals("top_flag")) {
                                    addPosition = i;
                                    break;
                                }
                            }
                            List<ThemeInfo> tempList1 = new ArrayList<>();
                            List<ThemeInfo> tempList2 = new ArrayList<>();
                            // When fewer than four entries sit ahead of the first top post, or
                            // there is none, the notice simply goes first.
                            if (4 > addPosition) {
                                list.add(0, themeInfo);
                            } else {
                                // Otherwise the list is rebuilt, keeping the new notice plus only
                                // the notices at indexes 0 to 2; later notices are dropped and all
                                // other entries keep their order. Example: [N1, N2, N3, N4, T1,
                                // B1] becomes [new, N1, N2, N3, T1, B1].
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).flag
                                            .equals("notice_flag")) { //通告信息
                                        if (1 > i) { //添加当前的数据
                                            tempList1.add(themeInfo);
                                            tempList1.add(list.get(i));
                                        } else if (i < 3) {
                                            tempList1.add(list.get(i));
                                        } else {
                                            continue;
                                        }
                                    } else { //普通信息
                                        tempList2.add(list.get(i));
                                    }
                                }
                                list.clear(); // 添加完数据后，先清理list
                                list.addAll(tempList1);
                                list.addAll(tempList2);
                            }
                        } else if (themeInfo.flag.equals("top_flag")) { // 置顶
                            // A top post goes before the first existing top post, or to index 0
                            // when there is none.
                            for (int i = 0; i < list.size(); i++) { // notice_flag,
                                // top_flag,
                                // bbs_flag
                                if (list.get(i).flag.equals("top_flag")) {
                                    addPosition = i;
                                    break;
                                }
                            }
                            list.add(addPosition, themeInfo);// 添加到置顶头
                        } else {
                            // Any other flag goes before the first ordinary post, or to index 0
                            // when there is none.
                            for (int i = 0; i < list.size(); i++) { // notice_flag,
                                // top_flag,
                                // bbs_flag
                                if (list.get(i).flag.equals("bbs_flag")) {
                                    addPosition = i;
                                    break;
                                }
                            }
                            list.add(addPosition, themeInfo);// 添加到普通头
                        }
                        mAdapter.setNoticeList(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        return;
                    }
                }
            } else if (action.equals("refreshCityMessage")) {
                // Triggers an incremental fetch, which parseNewResult merges in, instead of a full
                // reload.
                getNewData();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated; without this call the receiver would
        // stay registered after the fragment is gone.
        context.unregisterReceiver(NetworkStatus);
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // After a 2-second delay, requests the next page only while pages remain; at the last page
        // it turns load-more off instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < countPage) {
                    page++;
                    getData(1);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ignores a refresh while one is still pending; the parse methods clear isRefresh
                // when a result arrives.
                if (!isRefresh) {
                    isRefresh = true;
                    // With data already shown, an incremental fetch is merged in; an empty list
                    // gets a full reload instead.
                    if (!list.isEmpty() && list.size() > 0) {
                        getNewData();
                    } else {
                        getData(0);
                    }
                }
            }
        }, 2000);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The ThemeInfo comes from the tag of the row's subject view, not from position.
        ThemeInfo info = (ThemeInfo) view.findViewById(R.id.subject).getTag();
        // Top posts and ordinary posts open the thread screen; every other flag, such as notices,
        // opens the news screen.
        if (info.flag.equals("top_flag") || info.flag.equals("bbs_flag")) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(THEME_INFO, info);
            intent.putExtras(bundle);
            intent.putExtra("tag", 0);
            intent.setClass(getActivity(), DetailMessageActivity.class);
            startActivity(intent);
        } else {
            // Copies the fields into a NewsInfo, turning the numeric counts and tid into strings
            // and passing uid as pid.
            NewsInfo newsinfo = new NewsInfo();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            newsinfo.authorname = info.authorname;
            newsinfo.subject = info.subject;
            newsinfo.dateline = info.dateline;
            newsinfo.views = info.views + "";
            newsinfo.replies = info.replies + "";
            newsinfo.id = info.tid + "";
            newsinfo.isopen = info.isopen;
            newsinfo.pid = info.uid;
            newsinfo.img = info.img;
            newsinfo.content = info.content;
            newsinfo.payMoney = info.payMoney;
            newsinfo.payShareNum = info.payShareNum;
            newsinfo.payhaveShareNum = info.payhaveShareNum;
            bundle.putSerializable("newsinfo", newsinfo);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), DetailNewsActivity.class);
            startActivity(intent);
        }
    }
    /**
     * position indexes list directly, so it must lie between 0 and list.size()-1, or get throws
     * IndexOutOfBoundsException.
     */
    private void jumpDetail(int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(THEME_INFO, list.get(position));
        intent.putExtras(bundle);
        intent.putExtra("tag", 0);
        intent.setClass(getActivity(), DetailMessageActivity.class);
        startActivity(intent);
    }
    /**
     * 停止刷新、加载更多的控件
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        // The add button and the empty-list tip both open the posting screen with tag 1.
        switch (v.getId()) {
            case R.id.addBtn:
                Intent intentAdd = new Intent(context, PostMessageActivity.class);
                intentAdd.putExtra("tag", 1);
                startActivity(intentAdd);
                break;
            case R.id.tip:
                Intent intent = new Intent(context, PostMessageActivity.class);
                intent.putExtra("tag", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
