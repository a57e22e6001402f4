/*
 * Searches neighbours by keyword while the user types, pages through the results with the list's
 * load-more, and opens a private Rong IM chat when a result is tapped. Each text change clears
 * searchList, resets page to 1 and bumps searchSeq before calling searchResult. Replies flow
 * through a per-request handler that drops stale answers, then into parseSearchNeighborListResult,
 * which appends to searchList and uses countPage to decide whether load-more stays enabled.
 * onLoadMore advances page and reuses searchStr, so paging always continues the latest keyword.
 */
package com.drarilia.lingtong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarilia.lingtong.adapter.NeighborAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SearchNeightActivity extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    private XListView listView;
    private SharedPreferencesHelper system;
    private String strUid = "",searchStr="";
    private Context context;
    private List<FriendsInfo> searchList = new ArrayList<>();
    /**
     * page is the last page requested, and countPage is the total reported by the server in the
     * first result item.
     */
    private int page = 1;
    private Button cancelBtn;
    private LinearLayout hitLayout;
    private int countPage=1;
    /**
     * Generation counter for the keyword. Only replies whose captured value still matches it are
     * handled.
     */
    private int searchSeq = 0;
    private NeighborAdapter adapter;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 邻居查询
                    String result = (String) msg.obj;
                    parseSearchNeighborListResult(result);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_neight);
        context = this;
        system = new SharedPreferencesHelper(this, "system");
        strUid = system.getStringValue("uid");
        listView = (XListView) findViewById(R.id.xListView);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        addHeadView();
    }

    private void addHeadView() {
        View headView = getLayoutInflater().inflate(R.layout.top_search_neighbor, null);
// 添加head
        EditText editText = (EditText) headView.findViewById(R.id.searchEdit);
        cancelBtn = (Button) headView.findViewById(R.id.cancelButton);
        hitLayout=(LinearLayout)headView.findViewById(R.id.hitLayout);
        listView.addHeaderView(headView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        adapter = new NeighborAdapter(context,searchList,1);
        listView.setAdapter(adapter);
        // 输入状态监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field only shows the hint and keeps the old results. Any non-empty
                // text starts a fresh search from page 1.
                if (s.toString().length() > 0) {
                    if (!searchList.isEmpty()) {
                        searchList.clear();
                    }
                    page = 1;
                    searchSeq++;
                    hitLayout.setVisibility(View.GONE);
                    searchStr = s.toString().trim();
                    searchResult(searchStr);
                } else {
                    hitLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        showSoftInputFromWindow(editText);
        //取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示输入框并获得焦点
     *
     * @param editText
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard as the screen appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void searchResult(String text) {
        String url = "http://community.example:81/api/menjin/findneighbor.php";
        RequestParams params = new RequestParams();
        params.add("k", "" + text);
        params.add("uid", "" + strUid);
        params.add("page", "" + page);
        // Captured per request. If "a" is sent as seq 1 and "ab" as seq 2, the late reply for "a"
        // fails seq == searchSeq and is dropped, while load-more requests keep the current seq.
        final int seq = searchSeq;
        Handler reqHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (seq == searchSeq) {
                    handler.handleMessage(msg);
                }
            }
        };
        new RequestData(context, params, reqHandler, url, 0).getData();
    }

    /**
     * 搜索结果 邻居列表
     * @param result
     */
    private void parseSearchNeighborListResult(String result) {
        // Stops the list's refresh and load-more indicators before handling the data.
        onLoad();
        int oldSize = searchList.size();
        if (result != null && !result.equals("")) {
            ParseData parse = new ParseData();
             searchList.addAll(parse.parseResult(result, 3));
            if (!searchList.isEmpty()&&searchList.size()>0) {
                countPage=searchList.get(0).countPage;
            }
        }
        // If a later page added nothing, page steps back. For example, an empty page 3 sets page
        // to 2, so the next load-more asks for page 3 again.
        if (page > 1 && searchList.size() == oldSize) {
            page--;
        }
        // With countPage 3, load-more is disabled once page reaches 3.
        if (page >= countPage) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        if (adapter == null) {
            adapter = new NeighborAdapter(context,searchList,1);
            listView.setAdapter(adapter);
        } else {
            // The adapter receives the same list instance that was appended to above.
            adapter.setNoticeList(searchList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View nickNameView = view.findViewById(R.id.nickName);
        // Rows without a nickName view are ignored. On other rows that view's tag holds the
        // FriendsInfo.
        if (nickNameView == null) {
            return;
        }
        FriendsInfo friendsInfo= (FriendsInfo) nickNameView.getTag();
        String targetId=friendsInfo.uid;
        String title=friendsInfo.nickName;
        // The neighbour's uid is the chat target and their nickname the title, and the search
        // screen then closes.
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,
                targetId, title);
        finish();
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Waits 2000 ms on the main handler, then requests the next page only while page is below
        // countPage.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (page < countPage) {
                    page++;
                    searchResult(searchStr);
                } else {
                    listView.setPullLoadEnable(false);
                }
            }
        }, 2000);
    }
}
