/*
 * Runs a paged company search backed by one endpoint. On open it searches with an empty key. Each
 * text change resets page to 1 and searches again, and code 0 replies replace the list and read
 * the page count from the first item. Load-more waits two seconds, requests the next page and
 * appends the code 1 reply. Only first-page searches carry a sequence number; load-more replies go
 * straight to the shared handler.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.CityAreaAdapter;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.HouseInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener {
    
    private Button backBtn;
    private TextView title;
    
    private EditText editText;
    
    private CityAreaAdapter adapter;
    private XListView mListView;
    private List<HouseInfo> list = new ArrayList<HouseInfo>();
    
    /**
     * page is the last page requested; countPage comes from the first item of the latest
     * first-page reply and defaults to 1.
     */
    private int page = 1,countPage = 1;
    
    private LinearLayout hitLayout;
    
    /**
     * The last non-empty trimmed key; load-more reuses it, and clearing the field does not reset
     * it.
     */
    private String strKey = "";
    private int searchSeq = 0;
    /**
     * Code 0 means a first-page result that replaces the list; code 1 means a further page that is
     * appended.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            int result_flag = msg.what;
            String result;
            switch(result_flag){
            case 0:
                result = (String)msg.obj;
                parseCompanyResult(result);
                break;
            case 1:
                result = (String)msg.obj;
                parseMoreCompanyResult(result);
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city_area);
        
        backBtn = (Button)findViewById(R.id.backButton);
        title = (TextView)findViewById(R.id.topTitle);
        
        editText = (EditText) findViewById(R.id.searchEdit);
        
        hitLayout = (LinearLayout)findViewById(R.id.hitLayout);
        
        mListView = (XListView)findViewById(R.id.xListView);
        mListView.setPullRefreshEnable(false);
        // Enabled at first; parseCompanyResult then sets it from page and countPage.
        mListView.setPullLoadEnable(true);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        
        backBtn.setOnClickListener(this);
        
        String strTitle = "选择公司";

        title.setText(strTitle);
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
               // Only a non-empty field resets page and searches; an empty field just shows the
               // hint.
               if(s.toString().length()>0){
                   hitLayout.setVisibility(View.GONE);
                   strKey = s.toString().trim();
                   page=1;
                   searchResult(strKey);
               }else{
                   hitLayout.setVisibility(View.VISIBLE);
               }
            }
        });
        
        // The initial load uses an empty key with page 1.
        searchResult("");
    }
    
    private void searchResult(String key){
        RequestParams params = new RequestParams();
        String strUrl = "http://door-api.example:81/menjin.php/fangkongapi/qyselect";
        int flagNum = 0;
        // The same newest-only rule as in the search handler: a reply from an older first-page
        // search is dropped.
        final int seq = ++searchSeq;
        Handler searchHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                if(seq == searchSeq){
                    handler.handleMessage(msg);
                }
            }
        };
        
        params.add("key", ""+key);
        params.add("page", ""+page);
        RequestData requestCity = new RequestData(SearchCompanyActivity.this, params, searchHandler, strUrl, flagNum);
        requestCity.getData();
    }
    /**
     * Uses the shared handler directly, so a page reply that arrives after a new search has
     * started is appended to the new results.
     */
    private void getMoreResult(String key){
        RequestParams params = new RequestParams();
        String strUrl = "http://door-api.example:81/menjin.php/fangkongapi/qyselect";
        int flagNum = 1;
        params.add("key", ""+key);
        params.add("page", ""+page);
        RequestData requestCity = new RequestData(SearchCompanyActivity.this, params, handler, strUrl, flagNum);
        requestCity.getData();
    }
    /**
     * When the reply has no items, countPage keeps its previous value, and the adapter is rebuilt
     * around the new list.
     */
    private void parseCompanyResult(String result){
        onLoad();
        if(!list.isEmpty()&&list.size()>0)
            list.clear();
        ParseData parse = new ParseData();
        list = parse.parseHouseResult(result);
        if(!list.isEmpty()){
            HouseInfo house = list.get(0);
            countPage = house.countPage;
        }
        // For example, page 1 with countPage 3 keeps pull-to-load on; page 3 with countPage 3
        // turns it off.
        if(page>=countPage){
            mListView.setPullLoadEnable(false);
        }
        else{
            mListView.setPullLoadEnable(true);
        }
        adapter = new CityAreaAdapter(SearchCompanyActivity.this, list, 2);
        mListView.setAdapter(adapter);
        
    }
    private void parseMoreCompanyResult(String result){
        onLoad();
        int oldSize = list.size();
        ParseData parse = new ParseData();
        list.addAll(parse.parseHouseResult(result));
        // If no items were added, page is rolled back, so the next load-more asks for the same
        // page again; for example, a request for page 3 that returns nothing leaves page at 2.
        if(list.size() == oldSize){
            page--;
        }

        // Updates the existing adapter in place so the scroll position is kept, unlike the rebuild
        // in parseCompanyResult.
        adapter.setNoticeList(list);
        adapter.notifyDataSetChanged();
        
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.backButton:
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View text = view.findViewById(R.id.name);
        HouseInfo house = (HouseInfo)text.getTag();
        Intent intent = new Intent();
        intent.setAction("selectCompany");
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseInfo", house);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        finish();
    }
    /**
     * Ends both XListView progress states; both parse methods call it first so the spinner stops
     * whatever the reply contains.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
    @Override
    public void onRefresh() {
    }
    /**
     * After the 2000 ms delay, page is checked against countPage as they are at that moment; with
     * page 3 and countPage 3, pull-to-load is turned off and no request is sent.
     */
    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < countPage) {
                    page++;
                    getMoreResult(strKey);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }
        }, 2000);
    }

}
