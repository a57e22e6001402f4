/*
 * Shows a paged news list for the stored city and village. It fetches the news over HTTP and keeps
 * it in one shared list that the adapter displays. Each request goes through RequestData with a
 * handler code (0 for the first page, 1 for the next page, 2 for newer items), and the handler
 * sends each reply to a parser that updates the list, the page limits and the adapter.
 * Pull-to-refresh and load-more run their requests after a two-second delay on the same handler. A
 * broadcast receiver, registered in init and unregistered in onDestroy, reloads the list on a city
 * change and patches it for pushed news, view counts and share counts.
 */
package com.drarilia.lingtong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.adapter.NewsAdapter;
import com.drarilia.lingtong.bbs.DetailNewsActivity;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    /**
     * Bundle key under which the tapped NewsInfo is passed to DetailNewsActivity.
     */
    public static final String NEWS_INFO = "newsinfo";

    private XListView mListView;
    private LinearLayout progressbarLayout, refreshLayout;
    private TextView tip;

    private NewsAdapter mAdapter;
    /**
     * Backing data for the adapter; the parsers and the receiver change it in place, then hand it
     * to the adapter with setNoticeList and notifyDataSetChanged.
     */
    private List<NewsInfo> list = new ArrayList<>();

    /**
     * page is the last page requested; countPage is the page total from the server, raised only
     * when it is above 1. Together they decide whether load-more stays enabled.
     */
    private int page = 1, countPage = 1;

    private Context context;
    private SharedPreferencesHelper system;

    private View view;

    /**
     * Set while a pull-to-refresh request is running so repeated refresh callbacks do not start
     * another; both parsers clear it.
     */
    private boolean isRefresh = false;
    /**
     * City and village id read from the system preferences and sent with every list request.
     */
    private String strCity, villageId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so view is already inflated when init looks up its children;
        // the first page is requested right away.
        init();
        getData(0);
    }

    private void init() {
        context = getActivity();
        // The preferences file named system supplies city and village_id and stores news_time.
        system = new SharedPreferencesHelper((FragmentActivity) context, "system");

        mListView = (XListView) view.findViewById(R.id.xListView);

        progressbarLayout = (LinearLayout) view.findViewById(R.id.progressbarLayout);
        refreshLayout = (LinearLayout) view.findViewById(R.id.refreshLayout);
        view.findViewById(R.id.refreshBtn).setOnClickListener(this);

        Button backBtn = (Button) view.findViewById(R.id.backButton), topBtn = (Button)
                view.findViewById(R.id.topButton);
        TextView topTitle = (TextView) view.findViewById(R.id.topTitle);
        tip = (TextView) view.findViewById(R.id.tip);
        tip.setText("(⊙o⊙)，没有取到信息!");

        strCity = system.getStringValue("city");
        villageId = system.getStringValue("village_id");

        backBtn.setVisibility(View.GONE);
        topBtn.setVisibility(View.GONE);
        topTitle.setText("快讯");

        // 刷新
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);

        //listview点击事件
        mListView.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("newsNotice");
        filter.addAction("newsViews");
        filter.addAction("shareNumber");
        filter.addAction("change");
        // Only broadcasts from senders holding Constant.BROADCAST_PERMISSION reach this receiver.
        context.registerReceiver(NewsBroadcastReceiver, filter, Constant.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init, on the same activity context captured there.
        context.unregisterReceiver(NewsBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * change reloads the list when the city differs, newsNotice inserts a pushed item, and
     * newsViews and shareNumber update the one item whose id matches.
     */
    protected BroadcastReceiver NewsBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("change")) {
                String cityName = intent.getStringExtra("city");

                // A broadcast naming the current city causes no reload; otherwise villageId is
                // read again from preferences before a full reload from page 1.
                if (!strCity.equals(cityName)) {
                    strCity = cityName;

                    villageId = system.getStringValue("village_id");

                    getData(0);
                }
            } else if (action.equals("newsNotice")) {
                NewsInfo newInfo = (NewsInfo)
                        intent.getSerializableExtra("newsInfo");

                tip.setVisibility(View.GONE);

                if (mAdapter != null && list != null) {
                    // The insert is skipped when an item with the same id is already shown.
                    boolean isNew = true;
                    if (!list.isEmpty() && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).id.equals(newInfo.id)) {
                                isNew = false;
                                break;
                            }
                        }
                    }
                    if (isNew) {
                        // The pushed item goes before the first item whose recommend is 0, so it
                        // lands after the leading recommended items; recommend values 1, 1, 0 give
                        // position 2. If no item has 0, position stays 0 and the item goes to the
                        // top.
                        int position = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).recommend.equals("0")) {
                                position = i;
                                break;
                            }
                        }
                        list.add(position, newInfo);

                        mAdapter.setNoticeList(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // With no adapter yet, the pushed item becomes the list's entry and a new
                    // adapter is attached.
                    list.add(newInfo);

                    mAdapter = new NewsAdapter(handler, context, list, 0);
                    mListView.setAdapter(mAdapter);
                }
            } else if (action.equals("newsViews")) {
                String tid = intent.getStringExtra("tid");
                if (tid != null && !tid.equals("")) {
                    String sumView = intent.getStringExtra("views");

                    // Only the first item with a matching id is updated; an empty views value
                    // leaves it unchanged.
                    for (int i = 0; i < list.size(); i++) {
                        String oldTid = list.get(i).id + "";
                        if (tid.equals(oldTid)) {
                            if (sumView != null && !sumView.equals("")) {
                                list.get(i).views = sumView;
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            } else if (action.equals("shareNumber")) {
                String tid = intent.getStringExtra("tid");
                if (tid != null && !tid.equals("")) {
                    for (int i = 0; i < list.size(); i++) {
                        String oldTid = list.get(i).id + "";
                        if (tid.equals(oldTid)) {
                            // The matched item's payhaveShareNum is set to its payShareNum.
                            list.get(i).payhaveShareNum = list.get(i).payShareNum;
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * what carries the request code given to RequestData: 0 and 1 go to parseResult with that code
     * as the tag, and 2 goes to parseNewResult; obj is the response string. The adapter is given
     * this same handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = "";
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
            }
        }
    };

    /**
     * 解析数据
     */
    private void parseNewResult(String result) {
        // The refresh state ends and the header and footer spinners stop before parsing, so they
        // stop even when the reply is empty.
        isRefresh = false;
        onLoad();

        if (result != null && !result.equals("")) {
            ParseData paseData = new ParseData();
            List<NewsInfo> tempList;
            tempList = paseData.parseCityNewsResult(result, true);

            // Fetched items go to the front: existing entries with the same ids are removed, then
            // the list is rebuilt as the new items followed by the remaining old ones. For
            // example, old [B, C] and new [A, B] give [A, B, C].
            if (!tempList.isEmpty() && tempList.size() > 0) {
                if (!list.isEmpty() && list.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        String newId = tempList.get(i).id;
                        for (int j = 0; j < list.size(); j++) {
                            String oldId = list.get(j).id;
                            if (newId.equals(oldId)) list.remove(j);
                        }
                    }

                    List<NewsInfo> tempList2 = new ArrayList<>();
                    tempList2.addAll(list);
                    list.clear();
                    list.addAll(tempList);
                    list.addAll(tempList2);
                } else {
                    list.addAll(tempList);
                }

                if (mAdapter == null) {
                    mAdapter = new NewsAdapter(handler, context, list, 0);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setNoticeList(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 解析数据
     */
    private void parseResult(String result, int tag) {
        // tag 0 is a first-page load and 1 a later page; isFirst is passed on to the parser.
        boolean isFirst = true;
        if (tag > 0) isFirst = false;

        progressbarLayout.setVisibility(View.GONE);
        isRefresh = false;

        if (result != null && !result.equals("")) {
            ParseData paseData = new ParseData();
            // Results are appended; for a fresh load, getData(0) has already cleared the list.
            list.addAll(paseData.parseCityNewsResult(result,
                    isFirst));

            if (!list.isEmpty()) {
                if (list.size() > 0) {
                    refreshLayout.setVisibility(View.GONE);

                    // This local holds the server's page total taken from the first item; the
                    // check after onLoad uses the field page.
                    int page = list.get(0).countPage;

                    if (1 < page) countPage = page;

                    // The first item's xltime is stored as news_time when present.
                    String strXltime = list.get(0).xltime;
                    if (strXltime != null && !strXltime.equals("")) {
                        system.putStringValue("news_time", list.get(0).xltime);
                    }
                } else {
                    // Only a first-page load with nothing to show brings up the retry layout and
                    // tip; an empty later page leaves the view as it was.
                    if (tag == 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (tag == 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.VISIBLE);
                }
            }
        }

        onLoad();

        // With page 2 of countPage 2 the load-more footer is disabled; with page 1 of 3 it stays
        // enabled.
        if (page >= countPage) {
            // 无更多数据
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }

        // The adapter is created once and reused afterwards with the updated list.
        if (mAdapter == null) {
            mAdapter = new NewsAdapter(handler, context, list, 0);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setNoticeList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求加载新数据
     */
    private void getNewData() {
        RequestParams params = new RequestParams();
        // time is the dateline of the first item whose recommend is 1, or 0 when there is none; it
        // is sent as the time parameter, and the reply comes back as code 2.
        String time = "0";
        if (!list.isEmpty() && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).recommend.equals("1")) {
                    time = list.get(i).dateline;
                    break;
                }
            }
        }

        params.add("time", time);
        params.add("city", strCity);
        params.add("xqid", villageId + "");
        RequestData getData = new RequestData(
                context, params, handler,
                "http://api.example:81/api/menjin/news_listnew.php", 2);
        getData.getData();
    }

    /**
     * 请求加载数据
     */
    private void getData(int tag) {
        // tag 0 starts over: it clears the list and resets both counters to 1. A tag above 0 keeps
        // them, because onLoadMore has already advanced page.
        if (tag == 0) {
            if (!list.isEmpty() && list.size() > 0) list.clear();
            page = 1;
            countPage = 1;
        }

        RequestParams params = new RequestParams();
        params.add("city", strCity);
        params.add("xqid", villageId + "");
        params.add("page", page + "");
        RequestData getData;

        // The handler code matches the tag, 0 or 1, so parseResult can tell a first load from a
        // later page.
        if (tag > 0) {
            getData = new RequestData(
                    context, params, handler,
                    "http://api.example:81/api/menjin/news_list.php", 1);
        } else {
            getData = new RequestData(
                    context, params, handler,
                    "http://api.example:81/api/menjin/news_list.php", 0);
        }

        getData.getData();
    }

    /**
     * Called after every reply to stop both the pull-refresh header and the load-more footer.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View mTv = view.findViewById(R.id.subject);
        // The row's NewsInfo is taken from the tag on its subject view, not looked up in list by
        // position.
        NewsInfo newsInfo = (NewsInfo) mTv.getTag();

        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable(NEWS_INFO, newsInfo);
        intent.putExtras(data);
        intent.setClass(getActivity(), DetailNewsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // After two seconds it fetches newer items when the list has content, or reloads page 1
        // when it is empty; isRefresh drops repeat calls until a parser clears it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isRefresh) {
                    isRefresh = true;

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
    public void onLoadMore() {
        // After two seconds it requests the next page if one remains, or hides the load-more
        // footer otherwise; page is advanced before getData(1) reads it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < countPage) {
                    page = page + 1;
                    getData(1);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshBtn:
                // The retry button hides its layout, shows the progress bar and reloads from page
                // 1; parseResult hides the progress bar again.
                refreshLayout.setVisibility(View.GONE);
                progressbarLayout.setVisibility(View.VISIBLE);
                getData(0);
                break;
        }
    }

}
