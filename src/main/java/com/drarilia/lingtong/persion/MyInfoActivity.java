/*
 * Shows the stored user's profile settings from the "system" preferences and turns each row's
 * click into an action: text editing, avatar change, cache clearing, logout, account deletion or
 * an app-wide exit broadcast. An avatar change goes from the chooser dialog to a camera permission
 * check or a gallery pick, then through decoding into the shared photo field, then message 1 to
 * the handler, which starts the upload; the upload's JSON reply is handled as message 3. Other
 * background work reports back through the same handler by what code: 5 when the cache is cleared
 * and 11 for the account deletion reply. A "logout" broadcast, registered in onCreate and removed
 * in onDestroy, closes the screen.
 */
package com.drarilia.lingtong.persion;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.loginregister.LoginActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.LogoutTask;
import com.drarilia.lingtong.task.UploadImgTask;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.FileUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的——个人信息设置界面
 */
public class MyInfoActivity extends Activity implements View.OnClickListener {
	private RelativeLayout headLayout;
	private RelativeLayout signLayout;
	private RelativeLayout codeLayout;
	private RelativeLayout nickLayout;
	private Button backButton;
	private ImageView headImg;
	private AsyncImageLoader imageLoader;
	private String strUid;
	LoadingDialog dialog;
	private Context context;
	private TextView note;
	private TextView signContent;
	private TextView nickName;
	private TextView ageContent;
	private TextView direction1;

	private RelativeLayout logoutLayout;
	private RelativeLayout logoffLayout;
	private RelativeLayout closeLayout;
	private RelativeLayout modifyPasswd;
	private RelativeLayout aboutAs;
	private RelativeLayout clearLayout;
	private TextView cacheText;
	private String FILE_PATH = FileUtil.getSDPath();
	private String strNickname;
	private String strBio;
	private String strSign;
	private FileUtil file;
	private TextView title;
	private String strLength;
	private SharedPreferencesHelper system;
	// 进入修改内容界面的标识
	private int tag = -1;
	private int flag = 0;
	/**
	 * Used both as the request code for EditActivity and as the result code it must return, so
	 * onActivityResult only accepts edits whose result code is also 100.
	 */
	private int REQUEST_CODE = 100;
	private String strTitle = "";
	private String strModifyContent = "";


	/**
	 * Index 0 starts the camera path and every higher index starts the gallery pick, matching the
	 * which > 0 test in alertSelectImgDialog.
	 */
	private String[] photoOptions = {
			"\u62cd\u7167",
			"\u4ece\u624b\u673a\u76f8\u518c\u9009\u62e9"
	};
	//从手机相册选择
	private final int PHOTOS = 1;
	//拍照
	private final int CAMERA = 2;
	//裁剪结果
	private final int PHOTOS_RESULT = 3;
	/**
	 * Permission request code, matched only in onRequestPermissionsResult and kept apart from the
	 * activity request codes 1 to 3 and 100.
	 */
	private final int REQUEST_CODE_CAMERA = 4;
	//增加照片类型常量
	private final String IMAGE_UNSPECIFIED = "image/*";
	//图片文件路径
	private String fileName = "";


	/**
	 * Written to preferences under "isopen" only when a message 2 reply contains "success".
	 */
	private String isopen="1";
	public int screenWidth=0;
	public int screenHeight=0;
	/**
	 * Shared between the decode paths and the handler: getImage, getPhotoFromCamera and
	 * getPhotoFromAlbum fill it, the upload task is given it in case 1, and case 3 shows it once
	 * the upload succeeds.
	 */
	private Bitmap photo = null;
	private boolean bool=false;
	/**
	 * The cache-clearing dialog, created once in onCreate, shown by the clear row and dismissed by
	 * handler message 5; handler case 1 builds its own local dialog with the same name.
	 */
	Dialog progressDialog  = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		context=this;
		// The loading dialog is built once here and reused, so repeated cache clears show the same
		// instance.
		progressDialog = (dialog = new LoadingDialog(this)).AlertLoadingDialog("\u6b63\u6e05\u7406\u7f13\u5b58,\u8bf7\u7a0d\u540e...");	//清理
		file =  new FileUtil(context);
		system = new SharedPreferencesHelper(this, "system");
		imageLoader = new AsyncImageLoader(this);
		backButton = (Button) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.titleText);
		nickName = (TextView) findViewById(R.id.nickName);
		getWindowWH();
		modifyPasswd = (RelativeLayout) findViewById(R.id.modifyPasswdLayout);
		logoutLayout= (RelativeLayout) findViewById(R.id.logoutLayout);
		logoffLayout= (RelativeLayout) findViewById(R.id.logoffLayout);
		aboutAs = (RelativeLayout) findViewById(R.id.aboutAsLayout);
		headLayout = (RelativeLayout) findViewById(R.id.headLayout);
		clearLayout= (RelativeLayout) findViewById(R.id.clearLayout);
		closeLayout= (RelativeLayout) findViewById(R.id.closeLayout);
		signContent = (TextView) findViewById(R.id.signContent);
		nickName = (TextView) findViewById(R.id.nickNameContent);
		ageContent= (TextView) findViewById(R.id.ageContent);
		direction1= (TextView) findViewById(R.id.direction1);
		TextView direction4= (TextView) findViewById(R.id.direction4);
		cacheText= (TextView) findViewById(R.id.cacheSize);
		headImg = (ImageView) findViewById(R.id.face);
		signLayout = (RelativeLayout) findViewById(R.id.signLayout);
		nickLayout = (RelativeLayout) findViewById(R.id.nickLayout);
		codeLayout = (RelativeLayout) findViewById(R.id.codeLayout);
		String strTitle = "\u4e2a\u4eba\u8bbe\u7f6e";
		title.setText(strTitle);
		strSign = system.getStringValue("signhtml");
		strNickname = system.getStringValue("name");
		String strAge= system.getStringValue("age");
		strUid = system.getStringValue("uid");
		strBio = system.getStringValue("bio");
		system.getStringValue("username");
		if (null != strSign && !strSign.equals("")) {
			signContent.setText(strSign);
		}
		if (null != strNickname && !strNickname.equals("")) {
			nickName.setText(strNickname);
		}else {
			// With no stored nickname the uid is shown in its place; string concatenation turns a
			// null uid into the text "null".
			nickName.setText(strUid+"");
		}
		// An age of "0" counts as unset, like null or empty, so the layout's default text stays.
		if (null != strAge && !strAge.equals("") && !strAge.equals("0")) {
			ageContent.setText(strAge);
		}
		// The avatar is only requested when a uid is stored; the URL is built from the uid with
		// the small size, the same form the upload handler later passes to RongIM.
		if (null != strUid && !strUid.equals("")) {
			String url = "http://server.example:81/uc_server/avatar.php?uid="
					+ strUid + "&size=small.jpg";
			setImg(headImg, url);
		}
		backButton.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		codeLayout.setOnClickListener(this);
		// A null size means there is nothing to clear; the clear row checks this same value, which
		// is computed only here.
		strLength= file. getCacheSize();
		if(strLength!=null){
			cacheText.setText("\u5f53\u524d\u7f13\u5b58:" + strLength);
		}
		logoutLayout.setOnClickListener(this);
		logoffLayout.setOnClickListener(this);
		modifyPasswd.setOnClickListener(this);
		aboutAs.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("logout");
		// Registered with Constant.BROADCAST_PERMISSION, so only senders holding that permission
		// can make this screen finish.
		registerReceiver(Receiver, filter, Constant.BROADCAST_PERMISSION, null);
	}

	/**
	 * Stores the default display size in pixels into the public screenWidth and screenHeight
	 * fields.
	 */
	private void getWindowWH(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Closes this screen whenever a "logout" broadcast arrives, so it does not stay open after
	 * logging out.
	 */
	private BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {

			if (intent.getAction().equals("logout")) {
				finish();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two calls must stay together.
		unregisterReceiver(Receiver);
	}

	/**
	 * The loader may return a cached bitmap at once, which is set directly; otherwise it returns
	 * null and the callback sets the image when the download finishes.
	 */
	private void setImg(final ImageView imageView, String strUrl) {
		Bitmap bitmap = imageLoader.loadImage(
				1, imageView, strUrl,
				new AsyncImageLoader.ImageDownloadCallBack() {
					@Override
					public void onImageDownloaded(ImageView imageView,
												  Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.headLayout:
				alertSelectImgDialog();
				break;
			case R.id.signLayout:
				// Tag 0 edits the signature and tag 1 the nickname; EditActivity sends the value
				// back as "flag", which onActivityResult uses to choose the view to update.
				tag = 0;
				strTitle = "\u4e2a\u6027\u7b7e\u540d";
				strModifyContent = strSign;
				gotoModify();
				break;
			case R.id.logoutLayout:
				// Logout runs as an async task given the file helper and preferences; the "logout"
				// receiver above finishes this screen when that broadcast arrives.
				LogoutTask task = new LogoutTask(file, system, MyInfoActivity.this);
				task.execute();
				break;
			case R.id.logoffLayout:
				final AlertDialog.Builder normalDialog =
						new AlertDialog.Builder(MyInfoActivity.this);
				normalDialog.setIcon(R.mipmap.logo);
				normalDialog.setTitle("\u63d0\u793a");
				normalDialog.setMessage("\u786e\u5b9a\u6ce8\u9500\u8d26\u6237\u5417\uff1f \u6ce8\u9500\u540e\u6570\u636e\u4e0d\u53ef\u6062\u590d\u3002");
				normalDialog.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.e("hb====>:", system.getStringValue("uid")+"");
                                // The uid is read from preferences again when the user confirms,
                                // not taken from strUid.
                                getLogoff(system.getStringValue("uid"));
							}
						});
				normalDialog.setNegativeButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				normalDialog.show();

				break;

			case R.id.aboutAsLayout:
				Intent intent = new Intent(MyInfoActivity.this, AboutAsActivity.class);
				startActivity(intent);
				return;
			case R.id.clearLayout:
				if(strLength!=null){
					// Deletion runs on a worker thread; after deleting, it waits one second before
					// posting message 5, which dismisses this dialog and sets the cache label to
					// 0.00MB.
					progressDialog.show();
					// 开始执行耗时的方法
					new Thread(new Runnable() {
						public void run() {
							file.deleteLastFromFloder();
							// 执行完毕后给handler发送一个空消息
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(5);
						}
					}).start();
				}else {
					MyToast.toast(context,"\u6ca1\u6709\u53ef\u6e05\u7406\u7684\u7f13\u5b58\u4e86");
				}
				//清理缓存
				break;
			case R.id.closeLayout:
				//结束按钮广播
				Intent netIntent = new Intent();
				// The "exit" action goes out without a permission, and this activity's receiver
				// only listens for "logout".
				netIntent.setAction("exit");
				sendBroadcast(netIntent);
				break;
			case R.id.modifyPasswdLayout:
				Intent intet = new Intent(MyInfoActivity.this, ModifyPasswdActivity.class);
				startActivity(intet);
				return;
			case R.id.codeLayout:
				Intent intent1 = new Intent(MyInfoActivity.this, RequestActivity.class);
				startActivity(intent1);
				break;
			case R.id.nickLayout:
				tag = 1;
				strTitle = "\u6635\u79f0";
				strModifyContent = strNickname;
				gotoModify();
				break;
			default:
				break;
		}
	}
	/**
	 * Posts the uid to the logoff endpoint; RequestData delivers the reply to the handler as what
	 * 11, and a null uid is sent as the text "null".
	 */
	private void getLogoff(String mid) {
		RequestParams params = new RequestParams();
		params.add("uid", mid+"");
		RequestData data = new RequestData(this, params, handler,
				"http://server.example:81/api/menjin/member.php?mod=logging&action=logoff", 11);
		data.getData();
	}

	/**
	 * Passes the tag, uid, title and current text chosen by onClick; the result comes back under
	 * REQUEST_CODE and is applied in onActivityResult.
	 */
	private void gotoModify() {
		Intent intent = new Intent(MyInfoActivity.this,
				EditActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("uid", strUid);
		intent.putExtra("title", strTitle);
		intent.putExtra("content", strModifyContent);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 选择头像来源：拍照或从手机相册选择
	 */
	private void alertSelectImgDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
		builder.setItems(photoOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped index in photoOptions: 0 goes through the camera permission
				// check and 1 opens the system gallery picker.
				if (which > 0) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PHOTOS);
				} else {
					requestPermission(Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Edits count only when the result code equals REQUEST_CODE and the "bool" extra is true;
		// flag 0 updates the signature, 1 the nickname and 2 the bio, while a missing flag reads
		// as -1 and is skipped.
		if (REQUEST_CODE == requestCode && REQUEST_CODE == resultCode) {
			boolean saved = data.getBooleanExtra("bool", false);
			if (saved) {
				int flag = data.getIntExtra("flag", -1);
				if (-1 < flag) {
					String strContent = data.getStringExtra("content");

					switch (flag) {
						case 0:
							signContent.setText(strContent);
							strSign=strContent;
							break;
						case 1:
							nickName.setText(strContent);
							strNickname=strContent;
							break;
						case 2:
							note.setText(strContent);
							strBio=strContent;
							break;
						default:
							break;
					}
				}
			}
		} else if (PHOTOS == requestCode && Activity.RESULT_OK == resultCode) {
			//从相册选择后获取文件
			bcamera = false;
			if (data != null) {
				try {
					getPhotoFromAlbum(data.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else if (CAMERA == requestCode && Activity.RESULT_OK == resultCode) {
			//拍照返回
			bcamera = true;
			getPhotoFromCamera();
		} else if (PHOTOS_RESULT == requestCode) {
			//裁剪后获取数据
			bcamera = false;
			getImage(data);
		}
	}

	/**
	 * 获取裁剪后的图片数据
	 */
	private void getImage(Intent picdata) {
		// Reads the bitmap from the "data" extra and then posts message 1, which uploads whatever
		// is in photo.
		if (picdata != null) {
			Bundle bundle = picdata.getExtras();
			if (bundle != null) {
				//获取Bitmap文件用于更新头像
				photo = bundle.getParcelable("data");
				//执行上传头像
				Message msg = Message.obtain(handler);
				msg.what = 1;
				msg.sendToTarget();
			}
		}
	}


	/**
	 * Set before each avatar source is handled and read in handler case 3 to decide whether the
	 * local file is removed.
	 */
	private boolean bcamera = false;
	/**
	 * 读取拍照得到的图片
	 */
	private void getPhotoFromCamera() {
		// Reads the file openCamera chose before capture; if the camera app wrote nothing, the
		// user only gets a toast and no upload starts.
		File file = new File(fileName);
		if (file.exists()) {
			photo = BitmapFactory.decodeFile(fileName);
			// The bitmap is scaled with ImgUtil.resizeImage using 960 by 960 before rotation, and
			// is then rotated by the angle ImgUtil reports only when that angle is positive, for
			// example 90.
			photo = ImgUtil.resizeImage(photo, 960, 960);
			// 读取图片旋转角度，转换摆正
			int degree = ImgUtil.readPictureDegree(fileName);
			if (degree > 0) {
				photo = ImgUtil.rotateBitmap(photo, degree);
			}
			//执行上传头像
			Message msg = Message.obtain(handler);
			msg.what = 1;
			msg.sendToTarget();
		} else {
			MyToast.toast(this, "\u6ca1\u6709\u83b7\u53d6\u5230\u7167\u7247");
		}
	}

	/**
	 * 读取从相册选择的图片
	 */
	private void getPhotoFromAlbum(Uri uri) throws FileNotFoundException {

		// URIs with an authority are resolved through the content resolver's DATA column to a file
		// path; URIs without one use their path as the file name directly.
		if (uri.getAuthority() != null && !uri.getAuthority().isEmpty()) {
			Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor == null) {
				Toast.makeText(this, "\u56fe\u7247\u6ca1\u6709\u627e\u5230", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				// The path stays null when the cursor is empty or has no DATA column, and both
				// cases end with the same not-found toast.
				String path = (cursor.moveToFirst() && column >= 0) ? cursor.getString(column) : null;
				if (path == null) {
					Toast.makeText(this, "\u56fe\u7247\u6ca1\u6709\u627e\u5230", Toast.LENGTH_SHORT).show();
					return;
				}
				fileName = path;
			} finally {
				// Runs on the early return too, so the cursor is closed whichever way this block
				// exits.
				cursor.close();
			}
		} else {
			fileName = uri.getPath();
		}
		//读取指定文件
		File file = new File(fileName);
		// A missing file ends the method without a message, unlike the camera path, which shows a
		// toast.
		if (file.exists()) {
			photo = BitmapFactory.decodeFile(fileName);
			photo = ImgUtil.resizeImage(photo, 960, 960);
			// 读取图片旋转角度，转换摆正
			int degree = ImgUtil.readPictureDegree(fileName);
			if (degree > 0) {
				photo = ImgUtil.rotateBitmap(photo, degree);
			}
			Message msg = Message.obtain(handler);
			msg.what = 1;
			msg.sendToTarget();
		}
	}

	/**
	 * Picks a timestamped .jpg under the SD path's avatar folder and stores its path in fileName
	 * before starting the camera, because getPhotoFromCamera reads that field when the result
	 * returns.
	 */
	private void openCamera() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 存放在本地的照片文件的地址
		File path = new File(FILE_PATH, "abbc/head/image");
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(path, System.currentTimeMillis() + ".jpg");
		this.fileName = file.getPath();
		if (currentapiVersion < Build.VERSION_CODES.N) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		} else {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(intent, CAMERA);
	}

	/**
	 * Before Android M permissions are granted at install, so this returns true without checking.
	 */
	public boolean isGranted(String permission)  {
		return !isMarshmallow() || isGranted_(permission);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean isGranted_(String permission) {
		int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
		return permissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	private void requestPermission(String permission, int requestCode) {
		if (!isGranted(permission)) {
			/* 判断用户点击的权限申请的拒绝是否是永久不在弹出的拒绝
			* 申请前判断是否点击的是“永不弹出”拒绝，以便根据情况给用户申请的说明*/
			ActivityCompat.shouldShowRequestPermissionRationale(this,permission);
			// The outcome arrives in onRequestPermissionsResult with this request code, which
			// opens the camera only if the permission was granted.
			ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

		} else {
			openCamera();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_CAMERA) {
			// grantResults can be empty when the request is interrupted, so the length is checked
			// before reading the first entry.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				// Permission Denied
				MyToast.toastBottom(context, "\u76f8\u673a\u6743\u9650\u672a\u5f00\u542f\uff0c\u8bf7\u5230\u8bbe\u7f6e-\u5e94\u7528-\u90bb\u901a\u5f00\u542f\u76f8\u673a\u6743\u9650");
			}
		}
	}

	// 处理头像上传、缓存清理和账号注销的结果
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 starts the avatar upload, 2 handles a setting reply, 3 handles the upload
			// reply, 5 ends cache clearing, 11 handles the deletion reply, and 0 is read and
			// ignored.
			switch (msg.what) {
				case 1:
					Dialog progressDialog = new LoadingDialog(
							MyInfoActivity.this)
							.AlertLoadingDialog("\u6b63\u5728\u4e0a\u4f20\u5934\u50cf,\u8bf7\u7a0d\u540e...");
					// The task is given this handler and the current photo and uid, so photo must
					// already be set when message 1 is sent.
					UploadImgTask task = new UploadImgTask(progressDialog, handler,
							photo,strUid);
					task.execute();
					break;
				case 2: {
					String result = (String) msg.obj;
					bool=false;
					// Only a non-empty reply containing "success" saves isopen and shows a toast;
					// any other reply is silently dropped.
					if (result!=null&&!result.equals("")) {
						if (result.contains("success")) {
							system.putStringValue("isopen",isopen);
							MyToast.toast(MyInfoActivity.this, "\u8bbe\u7f6e\u6210\u529f");
						}
					}
					break;
				}
				case 3: {
					// The reply must be a JSON object with an integer "flag"; 1 means success, and
					// otherwise "msg" is compared against two known error codes, with any other
					// value ignored.
					String str = msg.obj.toString();
					//json字符串转为JSON对象
					JSONTokener jsonParser = new JSONTokener(str);
					try {
						JSONObject result = new JSONObject(jsonParser);
						int flag = result.getInt("flag");
						if (1 == flag) {
							headImg.setImageBitmap(photo);
							Intent mIntent = new Intent();
							mIntent.setAction("headImgchange");
							sendBroadcast(mIntent);
							if (bcamera) {
								//删除临时文件
								File file = new File(fileName);
								if (file.exists()) {
									file.delete();
								}
							}
							MyToast.toast(MyInfoActivity.this, "\u5934\u50cf\u4e0a\u4f20\u6210\u529f\uff01");
							String imgUrl="http://server.example:81/uc_server/avatar.php?uid="+
									strUid+"&size=small.jpg";
							// Updates both the current user and the cached user info in RongIM
							// with the same avatar URL used in onCreate, so other screens pick up
							// the new image.
							RongIM.getInstance().setCurrentUserInfo(new UserInfo(strUid,strNickname,Uri.parse(imgUrl)));
							RongIM.getInstance().refreshUserInfoCache(new UserInfo(strUid,strNickname,Uri.parse(imgUrl)));

						} else {
							String msgReal = result.getString("msg");
							if (msgReal.equals("filetype_error")) {
								MyToast.toast(MyInfoActivity.this, "\u6587\u4ef6\u7c7b\u578b\u4e0d\u5141\u8bb8");
							} else if (msgReal.equals("filesize_error")) {
								MyToast.toast(MyInfoActivity.this, "\u6587\u4ef6\u5927\u5c0f\u8d85\u51fa");
							}
						}
					} catch (JSONException e) {
						// 未得到合法数据
						e.printStackTrace();
					}

				}
				break;
				case 11:
					String str = (String) msg.obj;
					Log.e("hb====>:", "result:"+ str);
					// Success is found by substring match, so any reply text containing "success"
					// counts.
					if (str.contains("success")) {
						//清除本地保存的登录信息
						Toast.makeText(MyInfoActivity.this,"\u8d26\u53f7\u6ce8\u9500\u6210\u529f",Toast.LENGTH_SHORT).show();
						// Password, uid and token are cleared before the login screen opens, so a
						// stored session is not reused after the account is deleted.
						system.putStringValue("password","");
						system.putStringValue("uid", "");
						system.putStringValue("ry_token", "");
						//返回登录界面
						startActivity(new Intent(MyInfoActivity.this, LoginActivity.class));
                        MyInfoActivity.this.finish();
					}else {
						Toast.makeText(MyInfoActivity.this,"\u8d26\u53f7\u6ce8\u9500\u5931\u8d25",Toast.LENGTH_SHORT).show();

					}
					break;
				case 5:
					MyInfoActivity.this.progressDialog.dismiss();
					MyToast.toast(context, "\u6e05\u9664\u5b8c\u6210");
					// The label is set to a fixed zero size instead of being measured again.
					cacheText.setText("0.00MB");
					break;
				case 0:
					String mResult = (String) msg.obj;
					break;
			}
		}
	};
}
