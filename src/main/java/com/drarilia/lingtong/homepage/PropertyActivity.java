/*
 * Shows a paged list of property notices for the user's saved village, building and unit, and
 * opens a notice's details when a row is tapped. Opening the screen clears the "property_news"
 * flag, stores the time it was opened and broadcasts "refreshNotice". The first page arrives as
 * handler what 0 and builds the adapter; later pages come from pull-to-load-more as what 1 and are
 * added to the same list. The page and countPage fields decide whether loading more stays enabled.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.PropertyAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.PropertyInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class PropertyActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener, XListView.IXListViewListener {

    public static final String PROPERTY_NEWS = "property_news";
    private Button backButton;
    private ImageButton topBtn;
    private TextView title,tip;
    private XListView mListView;
    private Context context;
    private List<PropertyInfo> list = new ArrayList<>();
    private PropertyAdapter mAdapter;
    private SharedPreferencesHelper system;
    private String villageId,buildId,unitId;
    private RelativeLayout titleLayout;
    private LinearLayout progressbarLayout,tipLayout;

    private int page = 1;
    /**
     * Set from the first parsed item's countPage; while it is 0, any page number counts as the
     * last page, so load-more stays off.
     */
    private int countPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);
        context = this;
        system = new SharedPreferencesHelper(this ,"system");
        // Marks notices as read and records the current time in milliseconds, both stored as
        // strings in the "system" preferences.
        system.putStringValue(PROPERTY_NEWS ,"false");
        system.putStringValue("news_property_time" ,"" + System.currentTimeMillis());
        backButton = (Button) findViewById(R.id.backButton);
        topBtn = (ImageButton) findViewById(R.id.setupButton);
        title = (TextView) findViewById(R.id.topTitle);
        tip = (TextView)findViewById(R.id.tipText);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        mListView = (XListView) findViewById(R.id.xListView);
        villageId = system.getStringValue("village_id");
        buildId = system.getStringValue("build_id");
        unitId = system.getStringValue("unit_id");

        topBtn.setVisibility(View.GONE);
        title.setText("物业通知");
        tip.setText("没有物业通知哦");
        backButton.setOnClickListener(this);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);

        Intent intent = new Intent();
        intent.setAction("refreshNotice");
        // Sent without a permission, so any registered receiver for "refreshNotice" gets it.
        sendBroadcast(intent);

        getData(0);
    }

    /**
     * A tag above 0 means load-more and routes the reply to handler case 1; otherwise case 0, the
     * first load, which builds the adapter.
     */
    private void getData(int tag) {
        RequestParams params = new RequestParams();
        params.add("xqid" , villageId);
        params.add("louid" ,buildId);
        params.add("dyid" ,unitId);
        params.add("page" ,page +"");
        RequestData request;
        if(tag>0){
             request = new RequestData(context ,params ,handler,
                    "http://app.example:81/menjin.php/wyfwapi/tongzilist" , 1);
        }else {
            request = new RequestData(context ,params ,handler,
                    "http://app.example:81/menjin.php/wyfwapi/tongzilist" , 0);
        }
        request.getData();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what){
                case 0:
                    String result = (String)msg.obj;
                    pareseResult(what ,result);
                    break;
                case 1:
                    result = (String)msg.obj;
                    pareseResult(what ,result);
                    break;
                case 2:
                    // Opens the detail screen with only tag 2 and no notice, unlike onItemClick,
                    // which passes a PropertyInfo.
                    Intent intent = new Intent();
                    intent.putExtra("tag" ,2);
                    intent.setClass(context ,PropertyDetailActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void pareseResult(int tag ,String result) {
        progressbarLayout.setVisibility(View.GONE);
        int oldSize = list.size();
        if(result!= null && !result.equals("")){
            ParseData parse = new ParseData();
            list.addAll(parse.parsePropertyResult(result));
        }
        // A load-more that added nothing rolls page back, so the next pull asks for the same page
        // again; for example, page 3 returning nothing leaves page at 2.
        if(tag > 0 && list.size() == oldSize){
            page--;
        }
        if(!list.isEmpty() && list.size()>0){
            countPage = list.get(0).countPage;
        }
        if(!list.isEmpty() && list.size()>0){
            tipLayout.setVisibility(View.GONE);
        }else {
            tipLayout.setVisibility(View.VISIBLE);
        }
        // With countPage 3, page 1 or 2 keeps loading on and page 3 turns it off.
        if(page >= countPage) {
            mListView.setPullLoadEnable(false);
        }else {
            mListView.setPullLoadEnable(true);
        }
        // Load-more replies need mAdapter to exist already, which depends on the first load (tag
        // 0) finishing before any load-more is triggered.
        if(tag > 0){
            onLoad();
            mAdapter.setNoticeList(list);
            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter = new PropertyAdapter(context ,list);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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

        // Pull-to-refresh is disabled in onCreate; if it fires anyway, this only stops the
        // indicator after one second and does not reload.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // After a two-second delay, fetches the next page only when more pages exist and
                // the network is up; with no network, it just stops the loading footer.
                if(page < countPage){
                    if(CheckNetwork.checkNetwork(context)){
                        page++;
                        getData(1);
                    }else {
                        onLoad();
                    }
                }else {
                    mListView.setPullLoadEnable(false);
                }
            }
        }, 2000);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the notice from the tag on the row's title view rather than from the position, so
        // any header rows in XListView do not shift which item opens.
        PropertyInfo info =(PropertyInfo) view.findViewById(R.id.title).getTag();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("propertyInfo" ,info);
        intent.putExtras(bundle);
        intent.setClass(this, PropertyDetailActivity.class);
        startActivity(intent);
    }
}
