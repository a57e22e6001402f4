/*
 * Lists the property bills for the room id saved in the "system" preferences, one page per
 * request, with more loaded when the list is pulled up. getBills sends the room id and the current
 * page, and every reply goes to handler case 0 and then parseResult. parseResult adds the new
 * bills, adjusts page and countPage, and turns load-more on or off.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.BillAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.BillInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class PropertyCheckActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

    private Button backBtn;
    private TextView topTitle,tipText;
    private XListView mListView;
    private Context context;
    private LinearLayout progressbarLayout,tipLayout;
    private List<BillInfo> list = new ArrayList<>();
    private BillAdapter adapter;
    private SharedPreferencesHelper system;
    private String roomId;
    private int page = 1;
    /**
     * Starts at 1 so that the first reply, before countPage is known, treats page 1 as the last
     * page unless parsed bills report more.
     */
    private int countPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_check);
        context = this;
        system = new SharedPreferencesHelper(this ,"system");
        roomId = system.getStringValue("room_id");
        backBtn = (Button) findViewById(R.id.backButton);
        topTitle =(TextView) findViewById(R.id.topTitle);
        tipText = (TextView) findViewById(R.id.tipText);

        progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        mListView= (XListView) findViewById(R.id.xListView);


        topTitle.setText("物业账单");
        tipText.setText("没有物业账单哦");
        backBtn.setOnClickListener(this);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        getBills();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;
        }
    }

    private void getBills() {
        RequestParams params = new RequestParams();
        params.add("fwid" ,""+ roomId);
        params.add("page" ,"" + page);
        // Both the first load and later pages use what 0; parseResult tells them apart by checking
        // whether page is above 1.
        new RequestData(this ,params ,handler ,
                "http://app.example:81/menjin.php/wyfeiapi/zhangdan",0).getData();
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String result = (String) msg.obj;
                    parseResult(result);
                    break;
            }
        }
    };

    private void parseResult(String result) {
        // Stops the refresh and load-more indicators first, so they end even when the reply is
        // empty.
        onLoad();
        progressbarLayout.setVisibility(View.GONE);
        int oldSize = list.size();
        if(result!= null&& !result.equals("")){
            ParseData parse = new ParseData();
            list.addAll(parse.parseBillResult(result));
        }
        // A later page that added no bills moves page back by one; for example, an empty page 2
        // sets page to 1, and the next pull asks for page 2 again.
        if(page > 1 && list.size() == oldSize){
            page--;
        }
        if(list.size()>0){
            countPage = list.get(0).countPage;
        }
        if(page < countPage){
            mListView.setPullLoadEnable(true);
        }else{
            mListView.setPullLoadEnable(false);
        }

            if(list.size()>0){
                // The adapter is created with the shared list the first time bills exist; after
                // that, notifyDataSetChanged shows new entries added to that same list.
                if(adapter == null){
                    adapter = new BillAdapter(context ,list);
                    mListView.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }else {
                // With no bills at all, the adapter is never created and only the empty-list tip
                // is shown.
                tipLayout.setVisibility(View.VISIBLE);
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After two seconds, fetches the next page only if page is below countPage and the
                // network is available; otherwise it stops the footer or turns loading off.
                if(page < countPage){
                    if(CheckNetwork.checkNetwork(context)){
                        page++;
                        getBills();
                    }else {
                        onLoad();
                    }
                }else {
                    mListView.setPullLoadEnable(false);
                }
            }
        },2000);
    }
}
