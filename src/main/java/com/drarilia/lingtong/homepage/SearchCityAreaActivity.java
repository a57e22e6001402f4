/*
 * Shows a list picker for either cities (flag "1") or, for flag "2", a list inside the city given
 * by the "cityId" extra. The full list loads when the screen opens. Typing replaces it with search
 * results. Tapping a row broadcasts the row's HouseInfo with action "selectCity" or "selectArea"
 * and closes the screen. Each search gets a sequence number, and a search reply reaches the shared
 * handler only if it belongs to the newest search.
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

public class SearchCityAreaActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    
    private Button backBtn;
    private TextView title;
    
    private EditText editText;
    
    private CityAreaAdapter adapter;
    private XListView mListView;
    private List<HouseInfo> list = new ArrayList<HouseInfo>();
    
    /**
     * Overwritten in onCreate by the "flag" extra, which callers must supply; without it flag
     * becomes null and the equals checks in onCreate would throw.
     */
    private String flag = "1";
    /**
     * Set only when flag is "2", and then sent as "cityid" with both the list and search requests.
     */
    private String cityId = "";
    
    private LinearLayout hitLayout;
    /**
     * Counts issued searches; the number of the latest one decides which search reply is shown.
     */
    private int searchSeq = 0;
    
    /**
     * Codes 0 and 1 follow the same path, and the code is passed on so the adapter knows which
     * list mode to render.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            int result_flag = msg.what;
            String result;
            switch(result_flag){
            case 0:
                result = (String)msg.obj;
                parseCityResult(result,result_flag);
                break;
            case 1:
                result = (String)msg.obj;
                parseCityResult(result,result_flag);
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
        
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        
        backBtn = (Button)findViewById(R.id.backButton);
        title = (TextView)findViewById(R.id.topTitle);
        
        editText = (EditText) findViewById(R.id.searchEdit);
        
        hitLayout = (LinearLayout)findViewById(R.id.hitLayout);
        
        mListView = (XListView)findViewById(R.id.xListView);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        
        backBtn.setOnClickListener(this);
        
        String strTitle = "选择城市";
        if(flag.equals("2")){
            strTitle = "选择小区";
            cityId = intent.getStringExtra("cityId");
        }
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
               // The length test uses the untrimmed text, so typing only spaces sends an empty
               // key; clearing the field just shows the hint, keeps the last results and does not
               // advance searchSeq, so a reply still in flight will still be shown.
               if(s.toString().length()>0){
                   hitLayout.setVisibility(View.GONE);
                   String strEdit = s.toString().trim();
                   searchResult(strEdit);
               }else{
                   hitLayout.setVisibility(View.VISIBLE);
               }
            }
        });
        // Any flag other than "1" loads the second list.
        if(flag.equals("1")){
            getCityDatas();
        }else{
            getVilliageDatas();
        }
    }
    
    private void getCityDatas(){
        RequestParams params = new RequestParams();
        String url = "http://door-api.example:81/menjin.php/fwapi/fwaddcitylist";

        RequestData requestCity = new RequestData(SearchCityAreaActivity.this, params, handler, url, 0);
        requestCity.getData();
    }
    private void getVilliageDatas(){
        RequestParams params = new RequestParams();
        String url = "http://door-api.example:81/menjin.php/fwapi/fwaddxqlist";
        params.add("cityid", ""+cityId);
        RequestData requestCity = new RequestData(SearchCityAreaActivity.this, params, handler, url, 1);
        requestCity.getData();
    }
    /**
     * Chooses the endpoint and reply code from flag (code 0 for cities, 1 for the second list) and
     * adds cityid only in the second mode.
     */
    private void searchResult(String key){
        RequestParams params = new RequestParams();
        String strUrl = "http://door-api.example:81/menjin.php/fwapi/searchcity";
        int flagNum = 0;
        if(flag.equals("2")){
            flagNum = 1;
            params.add("cityid", ""+cityId);
            strUrl = "http://door-api.example:81/menjin.php/fwapi/searchxq";
        }
        // For example, typing "a" then "ab" issues seq 1 and 2; if the reply for "a" arrives last,
        // 1 != searchSeq (2), so it is dropped and cannot overwrite the results for "ab".
        final int seq = ++searchSeq;
        // A new handler per search captures its own seq, and it forwards matching replies to the
        // shared handler.
        Handler searchHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                if(seq == searchSeq){
                    handler.handleMessage(msg);
                }
            }
        };
        params.add("key", ""+key);
        RequestData requestCity = new RequestData(SearchCityAreaActivity.this, params, searchHandler, strUrl, flagNum);
        requestCity.getData();
    }
    /*
     * flag 0 city,1 villiage
     */
    private void parseCityResult(String result,int flag){
        ParseData parse = new ParseData();
        list = parse.parseHouseResult(result);

        adapter = new CityAreaAdapter(SearchCityAreaActivity.this, list, flag);
        mListView.setAdapter(adapter);
        
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.backButton:
            finish();
            break;
        }
    }

    /**
     * Depends on the row's R.id.name view carrying its HouseInfo as the view tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View text = view.findViewById(R.id.name);
        HouseInfo house = (HouseInfo)text.getTag();
        Intent intent = new Intent();
        if(flag.equals("1"))
            intent.setAction("selectCity");
        else
            intent.setAction("selectArea");
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseInfo", house);
        intent.putExtras(bundle);
        // The result goes back by broadcast rather than setResult, so whatever opened this screen
        // must register for these actions.
        sendBroadcast(intent);
        finish();
    }

}
