/*
 * Shows the signed-in user's own album as a paged XListView under a header with avatar, nickname,
 * upload button and progress bar. getMyPhotos sends a request through RequestData, which posts the
 * reply string to handler; handler passes it to parseResult, which appends entries to list and
 * refreshes mAdapter. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * edits list in place when a photo is deleted or its public flag is toggled. Paging state (page,
 * countPage) is advanced by onLoadMore and reset by onRestart after an upload.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.UploadPhotoActivity;
import com.drarilia.lingtong.adapter.MyPhotoAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.MyImageView;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.MyPhotoInfo;
import com.drarilia.lingtong.photo.Bimp;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.CheckNetwork;
import com.drarilia.lingtong.util.FileUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoActivity extends Activity  implements View.OnClickListener, XListView.IXListViewListener{

	private Context context;
	private SharedPreferencesHelper system;
	private FileUtil fileUtil; 
	private Button backButton,topButton;
	private TextView title;
	private XListView mListView;
	/**
	 * Each MyPhotoInfo carries comma-joined picids, photos, maxPhotos and isOpen strings whose
	 * items line up by index.
	 */
	private List<MyPhotoInfo> list = new ArrayList<MyPhotoInfo>();
	 private AsyncImageLoader imageLoader;
	 private String strUid;
	 private MyPhotoAdapter mAdapter;
	 private ImageButton upload;
	/**
	 * Request code that onActivityResult compares against.
	 */
	private final int CAMERA = 2;
	private String[] options = new String[] {"拍照","从手机相册选择"};
	private String imgFileName;//生成的照片名称
	private String nickName;
	/**
	 * page is the 1-based page sent next; countPage is the total from the response's "countpage"
	 * field and stays 0 until the first non-empty reply.
	 */
	private int page = 1,countPage = 0;
	private LinearLayout progressbarLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photo);
		
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		fileUtil = new FileUtil(this);
		imageLoader = new AsyncImageLoader(this);
		strUid = system.getStringValue("username");
		
		nickName = system.getStringValue("name");
		
		backButton = (Button) findViewById(R.id.backButton);
		
		topButton = (Button) findViewById(R.id.topButton);
		
		title = (TextView) findViewById(R.id.topTitle);
		
		mListView = (XListView) findViewById(R.id.xListView);
		// Both pull actions start disabled; parseResult turns load-more on only after a full page
		// arrives.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		topButton.setVisibility(View.GONE);
		backButton.setText("");
		title.setText("我的相册");
		mListView.setXListViewListener(this);
		backButton.setOnClickListener(this);
		
		
		// Must run before getMyPhotos, because parseResult hides progressbarLayout, which is
		// assigned here.
		addListViewHead();
		
		mAdapter = new MyPhotoAdapter(context, list, 1);
		mListView.setAdapter(mAdapter);
		// Tag 0 makes the reply arrive as message 0, so parseResult skips onLoad on the first
		// load.
		getMyPhotos(0);
		//注册广播，接收删除照片与设置照片公开的通知（"openPhoto"，与主界面的开门广播 "open" 分开）
		IntentFilter filter = new IntentFilter();
        filter.addAction("delete");
        filter.addAction("openPhoto");
        // Senders must hold Constant.BROADCAST_PERMISSION for their broadcasts to reach
        // DeleteReceiver.
        this.registerReceiver(DeleteReceiver,filter, Constant.BROADCAST_PERMISSION, null); // 注册filter的Receivier
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(DeleteReceiver);
	}
	
	//设置照片是否公开
	private void setupPhoto(String id){
		// Finds the entry listing id and flips the isOpen item at the same index. Example: picids
		// "7,8,9", isOpen "1,0,1", id "8" gives j = 1 and isOpen "1,1,1". Any flag other than "0"
		// becomes "0". Only the first match changes; an unknown id changes nothing.
		int size = this.list.size();
		for (int i = 0; i < size; i++) {
			String  strIds = this.list.get(i).picids;
			if(strIds.contains(",")){
			String[] ids = this.list.get(i).picids.split(",");
			for (int j = 0; j < ids.length; j++) {
					if(ids[j].equals(id)){
						StringBuffer strBuffer = new StringBuffer();
						String[] isOpens = this.list.get(i).isOpen.split(",");
						String open = isOpens[j];
						if(open.equals("0")){
							open = "1";
						}else{
							open = "0";
						}
						isOpens[j] = open;
						for (int j2 = 0; j2 < isOpens.length; j2++) {
							strBuffer.append(isOpens[j2]);
							if(j2 < isOpens.length - 1){
								strBuffer.append(",");
							}
						}
						this.list.get(i).isOpen = strBuffer.toString();
						mAdapter.setNoticeList(list);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
			}else{
				// A single-id entry holds a single flag, so the whole isOpen string is toggled.
				if(id.equals(strIds)){
					String open = this.list.get(i).isOpen;
					if(open.equals("0")){
						open = "1";
					}else{
						open = "0";
					}
					this.list.get(i).isOpen = open;
					mAdapter.setNoticeList(list);
					mAdapter.notifyDataSetChanged();
					return ;
				}
			}
		}
		
	}
	
	//删除照片
	private void deletePhoto(String id){
		
		// photos, maxPhotos and isOpen are parallel to picids by index, so all four are rebuilt
		// without position j.
		int size = this.list.size();
		// Returning right after a change keeps the index loop valid even when an entry is removed.
		for (int i = 0; i < size; i++) {
			String  strIds = this.list.get(i).picids;
			if(strIds.contains(",")){
			String[] ids = this.list.get(i).picids.split(",");
			for (int j = 0; j < ids.length; j++) {
					if(ids[j].equals(id)){
						StringBuffer picids = new StringBuffer();//保存所有的照片id的字符串
						StringBuffer minPhoto = new StringBuffer();//保存所有的小图片url的字符串
						StringBuffer maxPhoto = new StringBuffer();//保存所有的大图片url的字符串
						String[] minPhotos = this.list.get(i).photos.split(",");
						String[] maxPhotos = this.list.get(i).maxPhotos.split(",");
						StringBuffer openFlags = new StringBuffer();//保存所有的公开标志的字符串
						String[] isOpens = this.list.get(i).isOpen.split(",");
						//将原来的id与url重新组合，除去删除的id与url
						for (int k = 0; k < ids.length; k++) {
							if(!(k == j)){
								picids.append(ids[k]);
								minPhoto.append(minPhotos[k]);
								maxPhoto.append(maxPhotos[k]);
								openFlags.append(isOpens[k]);
								// The last kept index takes no trailing comma. It is ids.length -
								// 2 when the removed item is last, else ids.length - 1. Example:
								// "7,8,9" minus "9" gives "7,8"; minus "8" gives "7,9".
								if(k < (j == ids.length - 1 ? ids.length - 2 : ids.length - 1)){
									picids.append(",");
									minPhoto.append(",");
									maxPhoto.append(",");
									openFlags.append(",");
								}
							}
						}
						this.list.get(i).picids = picids.toString();
						this.list.get(i).photos = minPhoto.toString();
						this.list.get(i).maxPhotos = maxPhoto.toString();
						this.list.get(i).isOpen = openFlags.toString();
						mAdapter.setNoticeList(list);
						mAdapter.notifyDataSetChanged();
						return ;
					}
				}
			}else{
				// An entry with one photo is dropped from the list rather than left empty.
				if(id.equals(strIds)){
					this.list.remove(i);
					mAdapter.setNoticeList(list);
					mAdapter.notifyDataSetChanged();
					return ;
				}
			}
		}
		
	}
	
	protected void onRestart() {
		// Reloads only when UploadPhotoActivity.isUploadPhotos is set. Paging is reset only if the
		// list already held entries. The fetch uses tag 1.
		if(UploadPhotoActivity.isUploadPhotos){
			if(!list.isEmpty()){
				list.clear();
				page = 1;countPage = 0;
			}
			getMyPhotos(1);
		}
		
		super.onRestart();
	}
	
	//解析结果
	private void parseResult(String result,int tag){
		// The header progress bar is hidden for every reply, empty or not.
		progressbarLayout.setVisibility(View.GONE);//数据加载完成
		if(tag > 0){
			// Tag 1 replies come from load-more or the restart reload, so the list's refresh and
			// load-more indicators are stopped.
			onLoad();
		}
		if(result != null && !result.equals("")){
			ParseData parse = new ParseData();
			List<MyPhotoInfo> tempList = new ArrayList<MyPhotoInfo>();
			tempList = parse.parsePhotosResult(result,1);
			if(!tempList.isEmpty()){
				try {
					// Reads the top-level "countpage" field, keeping the previous value if it is
					// absent.
					countPage = new JSONObject(result).optInt("countpage", countPage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.addAll(tempList);
				if(10 <= tempList.size()){//如果返回的数据大于等于10条数据，可以继续加载更多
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
			mListView.setPullLoadEnable(false);
		}
	}
	
	// 相册数据请求结果的handler
	Handler handler = new Handler() {
		// msg.what repeats the tag given to RequestData, and msg.obj is the raw reply string.
		public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						String resultString = (String) msg.obj;
						parseResult(resultString,0);
					break;
					case 1:
						String resultString1 = (String) msg.obj;
						parseResult(resultString1,1);
					break;
					default:
				}
			}	
		};
	
	//请求我的相册数据
	private void getMyPhotos(int tag){
		// Requests the current page of the user's own album ("ac" = "self") for the username read
		// in onCreate.
		String strUrl = "http://app.example:81/api/menjin/jiayuan.php?mod=space&do=album&id=-1";
		RequestParams params = new RequestParams();
		params.add("username", ""+strUid);
		params.add("page", ""+page);
		params.add("ac", "self");
		RequestData request ;
		// Any positive tag selects message code 1; otherwise code 0 is used.
		if(tag > 0){
			request = new RequestData(context, params, handler, strUrl, 1);
		}else{
			request = new RequestData(context, params, handler, strUrl, 0);
		}
		request.getData();
	}		
	
	//相册头像位置添加数据
	private void addListViewHead(){
		View headerView =getLayoutInflater().inflate(R.layout.my_photo_head, null);

		upload = (ImageButton) headerView.findViewById(R.id.uploadPhoto);
	    MyImageView imgView = (MyImageView) headerView.findViewById(R.id.headImg);//头像
		imgView.setColour(Color.WHITE);//设置头像外层框圈的颜色
		imgView.setBorderWidth(6);
		TextView userName = (TextView) headerView.findViewById(R.id.userName);//昵称
		progressbarLayout = (LinearLayout) headerView.findViewById(R.id.progressbarLayout);
		
		userName.setText(nickName);
		
		
		//下载的头像为smail类型
		Bitmap bitmap = fileUtil.getBitmap("head.jpg");
		if(bitmap != null){
			imgView.setImageBitmap(bitmap);;
		}else{
		
			String uid = system.getStringValue("uid");
			if(uid !=null && !uid.equals("")){
				String strUrl = "http://app.example:81/uc_server/avatar.php?uid="+uid+"&size=small.jpg";
				setImg(imgView, strUrl);
			}
		}
		upload.setOnClickListener(this);
		mListView.addHeaderView(headerView);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.topButton:
			alertSelectImgDialog();
		break;
		case R.id.uploadPhoto:
			alertSelectImgDialog();
		break;
		default:
			break;
		}
		
	}
	
	//设置头像的回调函数
	private void setImg(ImageView imageView,String strUrl){

	    // loadImage returns a bitmap at once when one is available, else null, and the callback
	    // sets it after download.
	    Bitmap bitmap = imageLoader.loadImage(0,imageView,strUrl, new AsyncImageLoader.ImageDownloadCallBack() {
			
			@Override
			public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		});
	    
	    if (bitmap != null) {
	    	imageView.setImageBitmap(bitmap);
		}
	}
	
	//打开上传照片页面
	private void alertSelectImgDialog(){
		// Opens the upload page directly; no choice dialog is shown.
		Intent intent = new Intent(this,UploadPhotoActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The file path is queued in Bimp.drr before the upload page opens.
		if(CAMERA == requestCode ){
			getPhotoFromCamera();
		}
	}
	
	//读取拍照得到的图片
	private void getPhotoFromCamera(){
		// Builds the path from the upload directory and imgFileName.
		String urlPath = fileUtil.getUploadDirectory() +"/"+imgFileName;
		Bimp.drr.add(urlPath);
		Intent intent = new Intent(this,UploadPhotoActivity.class);
		startActivity(intent);
	}
	
	/*注册广播
	 * 收到删除通知时从列表中移除对应照片
	 * 收到公开通知时切换对应照片的公开状态
	 * */
	protected BroadcastReceiver DeleteReceiver = new BroadcastReceiver() {   
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "id" extra is passed unchanged to the matching list update.
			String action = intent.getAction();
			if(action.equals("delete")){
				String id = intent.getStringExtra("id");
				deletePhoto(id);
			}else if (action.equals("openPhoto")){
				String id = intent.getStringExtra("id");
				setupPhoto(id);
			}
			
			
	   }
	};	
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Issues no request and only stops the indicators after 2 seconds; pull-refresh is
		// disabled in onCreate.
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
				// Example: with page 1 and countPage 3, page becomes 2 and a tag-1 fetch runs.
				// Once page reaches countPage, load-more is switched off. Without network, page is
				// unchanged and the footer is stopped.
				if(page < countPage){
					boolean isNetwork = CheckNetwork.checkNetwork(context);
					if(isNetwork){
						page ++;
						getMyPhotos(1);
					}else{
						onLoad();
					}
				}else{
					mListView.setPullLoadEnable(false);
				}
				
			}
		}, 2000);
		
	}

}
