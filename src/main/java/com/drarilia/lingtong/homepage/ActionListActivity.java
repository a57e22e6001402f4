/*
 * Shows a paged list of activities for the village id kept in the "system" preferences, loading
 * page 1 on create and more pages when the list's load-more gesture fires. Each request carries a
 * what tag that comes back through the handler: 0 replaces the list and 1 appends to it. The
 * shared page and countPage fields decide both the next page to ask for and whether load-more
 * stays enabled. Tapping a row opens the detail screen with that row's item.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.ActionAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.ActionsInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ActionListActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
    private XListView mListView;
    private SharedPreferencesHelper system;
    private TextView tipText,topTitle;
    private LinearLayout progressbarLayout;
    private Button backBtn;
    private String villageId;
    /**
     * Bundle key under which the clicked item is passed to the detail screen.
     */
    private String ACTION_INFO = "action_info";
    /**
     * Backing list for the adapter; a first load replaces it with a new list object, while a later
     * load appends to it.
     */
    private List<ActionsInfo> list = new ArrayList<ActionsInfo>();
    private ActionAdapter mAdapter = null;
    /**
     * page is the last page asked for and starts at 1; countPage stays 0 until a non-empty result
     * supplies the total page count.
     */
    private int page = 1, countPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_list);
        system = new SharedPreferencesHelper(this, "system");
        villageId = system.getStringValue("village_id");
        backBtn = (Button)findViewById(R.id.backButton);
        topTitle = (TextView)findViewById(R.id.topTitle);
        tipText = (TextView)findViewById(R.id.tipText);
        progressbarLayout = (LinearLayout)findViewById(R.id.progressbarLayout);
        mListView = (XListView)findViewById(R.id.xListView);

        topTitle.setText("活动列表");
        tipText.setText("^_^ 暂无数据！");
        backBtn.setOnClickListener(this);
        // Only load-more paging is used, which is why onRefresh below is empty.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        getActionList(0);
    }
    /**
     * Sends the reply text to pareseResult with its what tag, 0 for the first load and 1 for
     * load-more, so the list and views are updated on the thread that owns this handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int tag = msg.what;
            switch (tag) {
                case 0:
                    String strResult1 = (String) msg.obj;
                    pareseResult(tag, strResult1);
                    break;
                case 1:
                    String strResult2 = (String) msg.obj;
                    pareseResult(tag,strResult2);
                    break;
                default:
                    break;
            }
        };
    };
    private void getActionList(int what){
        RequestParams params = new RequestParams();
        params.add("xqid", "" + villageId);
        params.add("page", "" + page);
        new RequestData(this,params,handler, "http://door.app.example:81/menjin.php/hdhtapi/lists",what).getData();
    }

    /**
     * A null or empty reply adds nothing. If an append (tag 1) left the size unchanged, page is
     * stepped back so the next load-more asks for the same page again. The total page count is
     * read from the first item, and load-more stays enabled only while page < countPage: with page
     * 2 and countPage 3 it stays on, with page 3 it is turned off.
     */
    private void pareseResult(int tag,String strResult){
        progressbarLayout.setVisibility(View.GONE);
        int oldSize = list.size();
        if (strResult != null && !strResult.equals("")) {
            ParseData parse = new ParseData();
            if (tag > 0) {
                list.addAll(parse.parseActionListResult(strResult));
            } else {
                list = parse.parseActionListResult(strResult);
            }
        }
        if (tag > 0 && list.size() == oldSize) {
            page--;
        }
        if (list.size() > 0) {
            countPage = list.get(0).countPage;
            // The adapter is built once; later results swap its list and redraw the rows.
            if (mAdapter == null) {
                mAdapter = new ActionAdapter(ActionListActivity.this, list);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setNoticeList(list);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // No items at all, so the empty-data tip is shown.
            tipText.setVisibility(View.VISIBLE);
        }
        onLoad();
        if (page >= countPage) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.backButton:
                finish();
                break;
        }
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // After a 2000 ms delay, asks for the next page with tag 1 if one remains, otherwise turns
        // load-more off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < countPage) {
                    page++;
                    getActionList(1);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }
        }, 2000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The clicked item is read from the tag on the row's title view, not looked up in the list
        // by position.
        ActionsInfo info = (ActionsInfo)view.findViewById(R.id.actionTitle).getTag();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //当Bundle存放的是对象时，对应的javabean类必须实现Serializable接口
        bundle.putSerializable(ACTION_INFO, info);
        //装配包裹
        intent.putExtras(bundle);
        //跳转到ActionDetailActivity
        intent.setClass(ActionListActivity.this,ActionDetailActivity.class);
        //执行Intent对象
        startActivity(intent);
    }
}
