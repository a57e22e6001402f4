/*
 * Shows another user's photo album as a paged list, under a header with that user's avatar and
 * nickname taken from the launching intent. onCreate builds the header and adapter, then requests
 * page 1. The reply comes back through the handler to parseResult, which appends the photos to the
 * shared list and decides whether pull-to-load-more stays enabled. onLoadMore raises the page
 * number up to the server-reported page count and requests the next page with the load-more flag.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.MyPhotoAdapter;
import com.drarilia.lingtong.custom.MyImageView;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.MyPhotoInfo;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendPhotoActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{ 
	/**
     * 布局变量
     */
	private Button backButton;
	private Button topButton;
	private TextView title;
	private Context context;
	private XListView mListView;
	/**
     * 数据处理变量
     */
	private List<MyPhotoInfo> list=new ArrayList<MyPhotoInfo>();
	/**
	 * Next page to request, starting at 1; only onLoadMore increments it, and only before a
	 * load-more request.
	 */
	private int page=1;
	private String userName;
	private MyPhotoAdapter mAdapter;
	private String strUid;
	/**
	 * Total page count reported by the server; while it stays 0, onLoadMore never fetches.
	 */
	private int countPage=0;
	private AsyncImageLoader imageLoader;
	private String nickName;
	/**
	 * Assigned in addListViewHead, so that call must run before any reply reaches parseResult.
	 */
	private LinearLayout progressbarLayout;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_photo);
        Intent intent=getIntent();
        userName=intent.getStringExtra("username");
        strUid=intent.getStringExtra("uid");
        nickName=intent.getStringExtra("name");
    	
        context=this;
        imageLoader= new AsyncImageLoader(this);
        backButton=(Button) findViewById(R.id.backButton);
        topButton=(Button) findViewById(R.id.topButton);
        title=(TextView) findViewById(R.id.topTitle);
		mListView=(XListView) findViewById(R.id.xListView);
		// Both pull gestures start disabled; parseResult turns load-more on once a full page
		// arrives.
		mListView.setPullRefreshEnable(false);
    	mListView.setPullLoadEnable(false);
    	
    	topButton.setVisibility(View.GONE);
		backButton.setText("");
        title.setText("相册");
        mListView.setXListViewListener(this);
    	backButton.setOnClickListener(this);
    	
    	// The header view holds the progress bar used by parseResult, so it is built before the
    	// first request.
    	addListViewHead();
		mAdapter=new MyPhotoAdapter(context, list,2);
		mListView.setAdapter(mAdapter);
    	getMyPhotos(0);
    }

	
	/**
	 * what 0 is the first load and what 1 a load-more reply; both go to parseResult with that
	 * value as the flag.
	 */
	Handler handler = new Handler(){
  		@Override
  		public void handleMessage(Message msg) {
  			switch(msg.what){
  			case 0:
  				String strResult=(String) msg.obj;
  				parseResult(strResult,0);
  				break;
  			case 1:
  				strResult=(String) msg.obj;
  				parseResult(strResult,1);
  				break;

  			}
  		}			
  	};
  	
  	
  	/**
  	 * 
  	 * @param strResult
  	 * @param loadMore 如果为0，则不是加载刷新
  	 */
  	private void parseResult(String strResult,int loadMore){
  		// The header progress bar is hidden on every reply, including empty ones.
  		progressbarLayout.setVisibility(View.GONE);
  		// Only load-more replies have a footer spinner to stop; the first load never started one.
  		if(loadMore>0){
  			onLoad();
  		}
		if(strResult != null && !strResult.equals("")){
			ParseData parse=new ParseData();
			List<MyPhotoInfo> tempList=new ArrayList<MyPhotoInfo>();
			tempList=parse.parsePhotosResult(strResult,0);
			
			if(!tempList.isEmpty()){
				try {
					// Keeps the previous count if the reply has no "countpage" key.
					countPage = new JSONObject(strResult).optInt("countpage", countPage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.addAll(tempList);
				// Ten or more items suggests another page may follow, so load-more is enabled; for
				// example, 7 items disables it.
				if(10<=tempList.size()){
					mListView.setPullLoadEnable(true);
				}else{
					mListView.setPullLoadEnable(false);
				}
				mAdapter.setNoticeList(list);
				mAdapter.notifyDataSetChanged();
			}else{
				mListView.setPullLoadEnable(false);
			}
		}else{
			// A null or empty reply also disables load-more, leaving the list as it was.
			mListView.setPullLoadEnable(false);
		}
	}
	
	
	/**
     * @param loadMore 大于0时为加载更多
     */
    private void getMyPhotos(int loadMore){
    	RequestParams params=new RequestParams();
    	params.add("username", userName);
    	// Sends the current page value, which onLoadMore has already incremented for a load-more
    	// request.
    	params.add("page", ""+page);
    	params.add("ac", "other");
    	RequestData request;
    	// The trailing 0 or 1 matches the two cases the handler switches on.
    	if(loadMore>0){
    		request=new RequestData(context,params,handler,
    				"http://app-server.example:81/api/menjin/jiayuan.php?mod=space&do=album&id=-1",1);
    	}else{
    		request=new RequestData(context,params,handler,
    				"http://app-server.example:81/api/menjin/jiayuan.php?mod=space&do=album&id=-1",0);

    	}
		
		request.getData();
    }
    
	private void addListViewHead(){
		View headerView=getLayoutInflater().inflate(R.layout.my_photo_head, null);
		LinearLayout layout=(LinearLayout) headerView.findViewById(R.id.uploadImgLayout);
		MyImageView imgView=(MyImageView) headerView.findViewById(R.id.headImg);
		TextView userName=(TextView) headerView.findViewById(R.id.userName);
		TextView bottom=(TextView) headerView.findViewById(R.id.bottom);
		// The only assignment of this field, which parseResult later hides.
		progressbarLayout=(LinearLayout) headerView.findViewById(R.id.progressbarLayout);
		
		bottom.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		imgView.setColour(Color.WHITE);
		imgView.setBorderWidth(6);
		userName.setText(nickName);
		
		// The avatar is requested by the uid passed in the intent, at small size.
		String url="http://app-server.example:81/uc_server/avatar.php?uid="+strUid+"&size=small.jpg";
		setImg(imgView,url);
		mListView.addHeaderView(headerView);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backButton:
			finish();
			break;
		}
	}
	private void setImg(ImageView img,String strUrl) {
		// Returns a cached bitmap at once if one exists; otherwise the callback sets the bitmap
		// after the download.
		Bitmap cacheImg = imageLoader.loadImage(0, img, strUrl, new AsyncImageLoader.ImageDownloadCallBack() {
			@Override
			public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		});
		if (cacheImg != null) {
			img.setImageBitmap(cacheImg);
		}
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// Pull-refresh is disabled, so this only stops the indicator after 2000 ms without
		// reloading.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, with countPage 3 and page 1, the page becomes 2 and is requested;
				// at page 3 load-more is switched off.
				if(page<countPage){
					if(CheckNetwork.checkNetwork(context)){
						mListView.setPullLoadEnable(true);
						page++;
						getMyPhotos(1);
					}else{
						// Without a network, the page number is left unchanged so the same page is
						// tried again next time.
						onLoad();
					}
				}else{
					mListView.setPullLoadEnable(false);
				}
				
			}
		}, 2000);
	}
}
