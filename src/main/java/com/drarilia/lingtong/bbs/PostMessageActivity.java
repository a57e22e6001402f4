/*
 * Lets the user compose a forum post with a title, body text and attached images, then uploads it
 * and notifies other screens of the outcome. Image paths from the camera or picker go into the
 * static Bimp state (drr holds paths, bmp the decoded bitmaps, max how many are decoded);
 * loading() decodes pending paths on a background thread and asks the handler to refresh the grid.
 * postMessage validates input and starts UploadMoreImgTask with the handler, whose messages 0 and
 * 3 lead to parseResult, which broadcasts the new post or a refresh request and closes the screen.
 * onDestroy resets the Bimp state so the next compose starts empty.
 */
package com.drarilia.lingtong.bbs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.GridAdapter;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.custom.MyGridView;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.photo.Bimp;
import com.drarilia.lingtong.photo.ShowImageActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.UploadMoreImgTask;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ActivityCompat.OnRequestPermissionsResultCallback{
	
	private FileUtil fileUtil;
	private SharedPreferencesHelper system;
	private Button backButton, topButton;
	private TextView title;
	private EditText postTitle, postContent;
	private String strFid, strUid, strNickname, bbsVillageId;
	private Context context;
	
	private GridAdapter adapter; // imggridview的适配器
	private MyGridView noScrollgridview; // imggridview控件
	
	private int flag = 1;	// 页面来源标识符(flag=1-来源于城市留言；flag=2-来源于小区留言)
	
	/**
	 * PHOTOS and CAMERA are request codes checked in onActivityResult, while REQUEST_CODE_CAMERA
	 * is the code for the camera permission request.
	 */
	private final int PHOTOS = 1;
	private final int CAMERA = 2;
	private final int REQUEST_CODE_CAMERA = 3;

	/**
	 * Name of the file the camera app writes to. It is saved in onSaveInstanceState so
	 * getPhotoFromCamera can still build the path if the activity is recreated while the camera is
	 * in front.
	 */
	private String imgFileName;
	private String[] selectItems = new String[]{"拍照", "从手机相册选择"};			// 选取图片对话框上显示的项目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file name before any result is delivered, so a recreated
		// activity can still find the photo.
		if (savedInstanceState != null) {
			imgFileName = savedInstanceState.getString("imgFileName");
		}
		setContentView(R.layout.activity_post_message);
		
		// A missing "tag" extra falls back to 1, so the screen acts as a city post.
		flag = getIntent().getIntExtra("tag", 1);
		
		context = PostMessageActivity.this;
		system = new SharedPreferencesHelper(this, "system");
		fileUtil = new FileUtil(context);
		strFid = system.getStringValue("fid");
		strUid = system.getStringValue("uid");
		bbsVillageId = system.getStringValue("bbs_village_id");
		strNickname = system.getStringValue("name");
		
		backButton = (Button) findViewById(R.id.backButton);
		topButton = (Button) findViewById(R.id.topButton);
		title = (TextView) findViewById(R.id.topTitle);
		postTitle = (EditText) findViewById(R.id.postTitle);
		postContent = (EditText) findViewById(R.id.postContent);
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(context, 1);
		noScrollgridview.setAdapter(adapter);

		backButton.setText("");
		String strTitle = null;
		switch (flag) {
		case 1:
			strTitle = "城市新帖子";
			break;
		case 2:
			strTitle = "小区新帖子";
			break;
		default:
			break;
		}
		if(strTitle != null){
			title.setText(strTitle);
		}
		topButton.setText("发布");

		backButton.setOnClickListener(this);
		topButton.setOnClickListener(this);
		noScrollgridview.setOnItemClickListener(this);
		noScrollgridview.setOnItemLongClickListener(this);
		
		postContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops ancestor views from intercepting this gesture, so the multi-line body
				// field can scroll its own text. Returning false lets the EditText handle the
				// touch as usual.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

	}
	
	/**
	 * Reached through handler message 2, from onRestart and after a long-press removal, and
	 * re-runs the decode loop.
	 */
	public void Init() {
		loading();	// 显示已经选择的图片
	}

	/**
	 * Always re-enables the post button, which postMessage disabled. A "success" reply clears both
	 * fields. A reply containing "msg" is parsed as JSON, and any other non-empty reply sends a
	 * refresh broadcast. An empty reply closes the screen only when dataTag is 200.
	 */
	private void parseResult(String strResult, int dataTag){
		topButton.setEnabled(true);
		
		if(strResult != null && !strResult.equals("")){
			if(strResult.contains("msg")){
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					String stMsg = jsonObject.getString("msg");
					if (stMsg.equals("success")) {
						postTitle.setText("");
						postContent.setText("");
						MyToast.toast(context, "发帖成功");
						if (!jsonObject.isNull("data")) {
							// Parses the reply a second time to reach the "data" object. Fields
							// missing from it keep ThemeInfo's defaults, and a missing uid leaves
							// an empty uid in the avatar address.
							JSONObject jData = new JSONObject(strResult).getJSONObject("data");
							String strUID = "";

							ThemeInfo themeInfo = new ThemeInfo();
							if (!jData.isNull("uid")) {
								strUID = jData.getString("uid");
							}
							if (!jData.isNull("tid")) {
								themeInfo.tid = jData.getInt("tid");
							}
							themeInfo.authorname = strNickname;
							if (!jData.isNull("subject")) {
								themeInfo.subject = jData.getString("subject");
							}
							if (!jData.isNull("replies")) {
								themeInfo.replies = jData.getInt("replies");
							}
							if (!jData.isNull("views")) {
								themeInfo.views = jData.getInt("views");
							}
							if (!jData.isNull("dateline")) {
								themeInfo.dateline = jData.getString("dateline");
							}
							themeInfo.headImg = "http://bbs-server.example:81/uc_server/avatar.php?uid=" + strUID + "&size=small.jpg";
							if (!jData.isNull("img")) {
								themeInfo.img = jData.getString("img");
							}
							if (!jData.isNull("message")) {
								themeInfo.content = jData.getString("message");
							}

							// The broadcast action depends on the source screen, so only the city
							// list or only the village list receives the new post.
							String action = null;
							switch (flag) {
							case 1:
								action = "postCityMessage";
								break;
							case 2:
								action = "postMessage";
								break;
							default:
								break;
							}
							Intent intent = new Intent();
							intent.setAction(action);
							intent.putExtra("themeInfo", themeInfo);
							sendBroadcast(intent);
							
							// The screen closes only when the success reply carries "data". A
							// success without it clears the fields but stays open.
							finish();
						}
					} else {
						MyToast.toast(context, "发帖失败，请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.toast(context, "发帖失败，请稍后再试");
				}
			}else{
				String action = null;
				switch (flag) {
				case 1:
					action = "refreshCityMessage";
					break;
				case 2:
					action = "refreshMessage";
					break;
				default:
					break;
				}
				Intent intent = new Intent();
				intent.setAction(action);
				sendBroadcast(intent);
				
				finish();
			}
		}else{
			// dataTag is 0 for handler message 0 and msg.arg1 for message 3. For example, message
			// 3 with arg1 200 and an empty reply clears the fields and closes; any other code
			// leaves the screen open.
			if(200 == dataTag){
				postTitle.setText("");
				postContent.setText("");
				
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		int nId = view.getId();
		switch (nId) {
		case R.id.backButton:
			finish();
			break;
		case R.id.topButton:
			// Rapid repeated taps on the post button are rejected with a toast instead of starting
			// a second upload.
			if (!ButtonUtils.isFastDoubleClick(R.id.topButton)) {
				if (1 == flag) {
					postMessage();
				} else if (2 == flag) {
					// Village posts need the bbs_village_id read from preferences in onCreate.
					// When it is empty a dialog explains this, nothing is posted, and its button
					// does nothing more.
					if(null == bbsVillageId || bbsVillageId.equals("")){
						String strMessage = "请先提交房屋认证，认证后才能发布小区帖子";
						final MyDialog tipDialog = new MyDialog(this, strMessage, "知道了");	
						tipDialog.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
							@Override
							public void OnPositive() {
							}
						});
					}else{
						postMessage();
					}
				}
			} else {
				MyToast.toast(context, "您提交太频繁，请稍后再试！");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Decodes any paths added to Bimp.drr while another screen was in front, such as a camera
		// photo or picker selections, once this screen returns.
		handler.sendEmptyMessage(2);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgFileName", imgFileName);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Bimp's fields are static and outlive this activity, so they are emptied under the same
		// lock used by the decode thread.
		synchronized (Bimp.class) {
			if (Bimp.max > 0) {
				Bimp.max = 0;
			}
			if (!Bimp.drr.isEmpty()) {
				Bimp.drr.clear();
			}
			if (Bimp.bmp != null && !Bimp.bmp.isEmpty()) {
				Bimp.bmp.clear();
			}
		}
	}

	public void loading() {
		// Each pass takes the Bimp lock. If max equals drr.size() it sends a final refresh and
		// exits; otherwise it decodes drr[max], appends it to bmp, increments max and sends a
		// refresh per image. Example: three paths with max 1 decodes indexes 1 and 2, then max 3
		// equals the size and the thread ends.
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					synchronized (Bimp.class) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								if (Bimp.max < Bimp.drr.size()) {
									String path = Bimp.drr.get(Bimp.max);
									Bitmap bm = Bimp.revitionImageSize(path);
									Bimp.bmp.add(bm);
									Bimp.max += 1;
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							} catch (IOException e) {
								e.printStackTrace();
								// Dropping the unreadable path shrinks drr, so the next pass moves
								// on to the following path instead of failing on the same file
								// forever.
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 选取图片对话框
	 */
	private void alertSelectImgDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(selectItems, new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 ("拍照") goes through the permission check to the camera. Item 1 opens
				// ShowImageActivity with tag 1 and type true rather than a request for PHOTOS.
				if(which > 0){
					Intent intent = new Intent(PostMessageActivity.this, ShowImageActivity.class);
					intent.putExtra("tag", 1);
					intent.putExtra("type", true);
					startActivity(intent);
				}else{
					requestPermission(Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Created on the UI thread, so grid updates and parseResult run there. Message codes: 0 is an
	 * upload reply with dataTag 0, 1 refreshes the grid, 2 re-runs image loading, and 3 is an
	 * upload reply with its code in arg1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String strResult;
			switch (msg.what) {
			case 0:
				strResult = (String) msg.obj;
				parseResult(strResult, 0);
				break;
			case 1:
				// With more than one cell the adapter is only notified; with one cell or fewer it
				// is attached to the grid again.
				if(1 < adapter.getCount()){
					adapter.notifyDataSetChanged();
				}else{
					noScrollgridview.setAdapter(adapter);
				}
				break;
			case 2:
				Init();
				break;
			case 3:
				strResult = (String) msg.obj;
				int responeCode = msg.arg1;
				parseResult(strResult, responeCode);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera photo is accepted only on RESULT_OK. Both branches only queue a path; decoding
		// happens when onRestart triggers loading().
		if(CAMERA == requestCode){
			if(RESULT_OK == resultCode){
				getPhotoFromCamera();
			}
		}else if(PHOTOS == requestCode){
			if(null != data){
				Uri uri = data.getData();
				try {
					getPhotoFromAlbum(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void getPhotoFromAlbum(Uri uri) throws FileNotFoundException {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Looks up the MediaStore DATA column for the returned Uri and takes the first row's value
		// as the file path to queue.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String fileName = cursor.getString(column_index);
		synchronized (Bimp.class) {
			Bimp.drr.add(fileName);
		}
	}
	
	private void getPhotoFromCamera() {
		// Rebuilds the same path openCamera gave the camera app as EXTRA_OUTPUT, from the upload
		// directory plus imgFileName.
		String fileName = fileUtil.getUploadDirectory() + "/" + imgFileName;
		synchronized (Bimp.class) {
			Bimp.drr.add(fileName);
		}
	}
	
	private void postMessage(){
		boolean btitle = true,bcontent = true;
		String strTitle = postTitle.getText().toString().trim();
		String strContent = postContent.getText().toString().trim();
		// The title is required. The body may be empty only when at least one image path is
		// queued. For example, an empty body with two paths passes, while an empty body with no
		// paths shows a toast and returns.
		if (null == strTitle || strTitle.equals("")) {
			btitle = false;
			
			String errorText = "请输入帖子标题!";
			EditTextTip.toast(postTitle, errorText);
		}
		if(Bimp.drr.size() <= 0){
			if(null == strContent || strContent.equals("")){
				MyToast.toast(context, "正文和图片不能同时为空， 请检查");
				return;
			}
		}
		
		if (btitle == true && bcontent == true) {
			// Stays disabled until parseResult re-enables it when the upload reply arrives.
			topButton.setEnabled(false);
			
			LoadingDialog loading = new LoadingDialog(this);
			Dialog loadingDialog = loading.AlertLoadingDialog("正在发帖,请稍后...");
			// Village posts target the village id and city posts the fid stored in preferences.
			String publicId = (2 == flag) ? bbsVillageId : strFid;
			UploadMoreImgTask uploadMoreImgTask = new UploadMoreImgTask(flag, loadingDialog, handler, publicId, strTitle, strContent, strUid);
			uploadMoreImgTask.execute();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int item, long l) {
		// Positions below bmp.size() are decoded images and do nothing on a plain tap. The cell
		// just past the last image opens the image-source dialog.
		if (item == Bimp.bmp.size()) {
			alertSelectImgDialog();
		}		
	}
	  
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Removes the same index from bmp and drr and decrements max, so both lists stay aligned
		// and max still equals the number decoded. Message 2 then redraws the grid. Returning true
		// consumes the long press so no click follows.
		synchronized (Bimp.class) {
			if (position < Bimp.bmp.size()) {
				Bimp.max--;
				Bimp.bmp.remove(position);
				Bimp.drr.remove(position);
				handler.sendEmptyMessage(2);
			}
		}
		return true;
	}
		
	private void openCamera(){
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		// The file name comes from DateUtil.getSystemSecond() plus ".jpg", and the upload
		// directory is created if it is missing.
		imgFileName = DateUtil.getSystemSecond() + ".jpg";
		String strDir = fileUtil.getUploadDirectory();
		if(!fileUtil.isFileExists(strDir)){
			File folderFile = new File(strDir);
			if (!folderFile.exists()) {
				folderFile.mkdirs();
			}
		}
		
		 if(currentapiVersion < Build.VERSION_CODES.N){
			 	Uri imgUri = Uri.fromFile(new File(strDir, imgFileName));
			 	getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		 }else{
			 ContentValues contentValues = new ContentValues(1);     
			 contentValues.put(MediaStore.Images.Media.DATA, new File(strDir, imgFileName).getAbsolutePath());
			 Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			 getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		 }
		 // The camera's answer arrives in onActivityResult with the CAMERA request code.
		 startActivityForResult(getImageByCamera, CAMERA);
	}

	/**
	 * 已授权则打开相机，否则申请权限
	 */
	private void requestPermission(final String permission, int requestCode) {
		if (isGranted(permission)) {
			openCamera();
		} else{
			//判断是否需要 向用户解释为什么需要申请该权限
			ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			// The user's answer arrives in onRequestPermissionsResult with REQUEST_CODE_CAMERA.
			ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
		}
	}

	/**
	 * 处理权限申请的回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(REQUEST_CODE_CAMERA == requestCode) {
			//如果用户同意授权
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				openCamera();
			} else{//如果用户不同意授权
				//提示用户手动开启权限
				MyToast.toastBottom(context, "相机权限未开启，请到设置-应用-邻通开启相机权限");
			}
		}
	}

	public boolean isGranted(String permission) {
		// Before API 23 permissions are granted at install time, so the runtime check is skipped.
		return !isMarshmallow() || isGranted_(permission);
	}

	private boolean isGranted_(String permission) {
		int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);

		return checkSelfPermission == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
