/*
 * Runs the screen for filing a repair request: it prefills the resident's name, phone, village and
 * room from the "system" preferences, collects a title, a description and photos, and hands them
 * to UploadRepailTask. Photos live in the static Bimp lists. Picker and camera results append file
 * paths to Bimp.drr. The thread started by loading() decodes each pending path into Bimp.bmp and
 * advances Bimp.max, and handler message 1 refreshes the grid after each step. onRestart sends
 * message 2, so decoding runs whenever the user comes back from another screen. onDestroy clears
 * the shared Bimp state.
 */
package com.drarilia.lingtong.homepage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.ActionCommentAdapter;
import com.drarilia.lingtong.adapter.GridAdapter;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.custom.MyGridView;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.CommentyInfo;
import com.drarilia.lingtong.model.RepairInfo;
import com.drarilia.lingtong.photo.Bimp;
import com.drarilia.lingtong.photo.ShowImageActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.UploadRepailTask;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddRepailActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener,ActivityCompat.OnRequestPermissionsResultCallback {
	private GridAdapter adapter;
	private Button backButton;
	private Button submitButton;
	private EditText postTitle;
	private EditText postContent;
	private EditText nameEdit;
	private EditText telEdit;
	private TextView villiage;
	private TextView title;
	private TextView room;
	private MyGridView noScrollgridview;
	private Context context;
	private SharedPreferencesHelper system;
	private String strUid;

	private String villageId, buildName, unitName, roomName, roomId;
	private FileUtil fileUtil;

	/**
	 * CAMERA is both the startActivityForResult request code in openCamera and the "tag" extra
	 * given to ShowImageActivity; PHOTOS is only matched in onActivityResult.
	 */
	private final int PHOTOS = 1;
	private final int CAMERA = 2;
	private final int REQUEST_CODE_CAMERA = 3;
	/**
	 * Index 0 of these items goes through the camera permission check, and any other index opens
	 * ShowImageActivity (see alertSelectImgDialog).
	 */
	private String[] selectItems = new String[] { "拍照", "从手机相册选择" };
	/**
	 * Name of the file the camera app is asked to write; it is saved in onSaveInstanceState and
	 * restored in onCreate, so getPhotoFromCamera can still build the path if the activity is
	 * recreated while the camera is in front.
	 */
	private String imgFileName;
	private List<CommentyInfo> list = new ArrayList<CommentyInfo>();

	private String villageName;

	private ActionCommentAdapter listAdapter;
	private XListView listView;
	/**
	 * Filled by parseResult from the server reply, broadcast after a successful submit, and passed
	 * to RepairDetailActivity by checkOrderBtn.
	 */
	private RepairInfo orderInfo = new RepairInfo();
	private Button checkOrderBtn;
	private LinearLayout resultLayout,bottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imgFileName = savedInstanceState.getString("imgFileName");
		}
		setContentView(R.layout.activity_add_repail);
		context = this;
		fileUtil = new FileUtil(this);
		system = new SharedPreferencesHelper(context, "system");
		strUid = system.getStringValue("uid");
		villageId = system.getStringValue("village_id");
		villageName = system.getStringValue("village_name");
		buildName = system.getStringValue("build_name");
		unitName = system.getStringValue("unit_name");
		roomName = system.getStringValue("room_name");
		roomId = system.getStringValue("room_id");

		backButton = (Button) findViewById(R.id.backButton);
		submitButton = (Button) findViewById(R.id.submitButton);
		checkOrderBtn = (Button) findViewById(R.id.checkOrderBtn);
		checkOrderBtn.setText("查看订单");
		checkOrderBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.topTitle);
		listView = (XListView) findViewById(R.id.xListView);
		resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		// The form is added as a header of the XListView (pull refresh and load are disabled
		// above), so the form and the comment list scroll together.
		View repailView = this.getLayoutInflater().inflate(R.layout.repail_top_view, null);

		villiage = (TextView) repailView.findViewById(R.id.villiageText);
		room = (TextView) repailView.findViewById(R.id.roomText);

		String nickName = system.getStringValue("name");
		nameEdit = (EditText) repailView.findViewById(R.id.nameEdit);
		LinearLayout editLayout = (LinearLayout) repailView.findViewById(R.id.editLayout);

		nameEdit.setHint("请输入姓名");
		nameEdit.setText("" + nickName);

		String strPhone = system.getStringValue("phone");
		telEdit = (EditText) repailView.findViewById(R.id.phoneEdit);

		telEdit.setHint("请输入联系人手机号");
		telEdit.setText("" + strPhone);

		postTitle = (EditText) repailView.findViewById(R.id.postTitle);
		postContent = (EditText) repailView.findViewById(R.id.postContent);
		listView.addHeaderView(repailView);

		listView.setDivider(null);
		listView.setDividerHeight(0);

		listAdapter = new ActionCommentAdapter(handler, context, list, 0);
		listView.setAdapter(listAdapter);
		villiage.setText("" + villageName);
		// The room label joins the build, unit and room names with no separator and skips null or
		// empty parts; for example "A", "" and "101" give "A101".
		StringBuffer buffer = new StringBuffer();
		if (buildName != null && !buildName.equals("")) {
			buffer.append(buildName);
		}
		if (unitName != null && !unitName.equals("")) {
			buffer.append(unitName);
		}
		if (roomName != null && !roomName.equals("")) {
			buffer.append(roomName);
		}

		room.setText("" + buffer.toString());

		noScrollgridview =  (MyGridView) repailView.findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(context, 1);
		noScrollgridview.setAdapter(adapter);

		postTitle.setHint("请输入故障标题");
		postContent.setHint("请输入故障详细描述，以及上门时间和其他要求等");
		submitButton.setText("提交");
		title.setText("添加报修");

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		noScrollgridview.setOnItemClickListener(this);
		noScrollgridview.setOnItemLongClickListener(this);
		// Asks the parent not to intercept touches, so the multi-line description can scroll
		// inside the scrolling list; returning false still lets the EditText handle the event
		// itself.
		postContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);

				return false;
			}
		});

		editLayout.setOnClickListener(this);
	}

	/**
	 * Reached through handler message 2; it starts the decode thread for any paths not yet turned
	 * into bitmaps.
	 */
	public void Init() {
		loading();
	}

	/**
	 * An empty result only closes the screen when code is 200; message 0 passes code 0, so an
	 * empty result there changes nothing. A non-empty result clears both fields first. Text
	 * without "msg" closes the screen, and "success" swaps the form for the result panel. Any
	 * other msg value, or a JSON error (printed only), leaves the cleared form open.
	 */
	private void parseResult(String result, int code) {
		if (result == null || result.equals("")) {
			if (200 == code) {
				postTitle.setText("");
				postContent.setText("");
				finish();
			}
		} else {
			postTitle.setText("");
			postContent.setText("");
			if (result.contains("msg")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("msg").equals("success")) {
						MyToast.toast(context, "您的报修申请已提交成功！");

						listView.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
						title.setText("提交订单");
						resultLayout.setVisibility(View.VISIBLE);

						// "data" is read as a string and parsed again, so it must hold a JSON
						// object or its string form; the broadcast is only sent when it is
						// present.
						if (!jsonObject.isNull("data")) {
							String strData = jsonObject.getString("data");

							JSONObject dataObject = new JSONObject(strData);
							if (!dataObject.isNull("id")) {
								orderInfo.id = dataObject.getString("id");
							}
							if (!dataObject.isNull("title")) {
								orderInfo.title = dataObject.getString("title").trim();
							}
							if (!dataObject.isNull("content")) {
								orderInfo.content = dataObject.getString("content").trim();
							}
							if (!dataObject.isNull("addtime")) {
								orderInfo.date = dataObject.getString("addtime");
							}
							if (!dataObject.isNull("zt")) {
								orderInfo.status = dataObject.getString("zt");
							}

							// The village name and mobile come from this screen's state, not from
							// the server reply.
							orderInfo.villiageName = villageName;
							orderInfo.mobile = telEdit.getText().toString().trim();

							// Broadcasts action "addRepair" with the Serializable RepairInfo under
							// key "repairInfo" for any registered receiver.
							Intent intent = new Intent();
							intent.setAction("addRepair");
							Bundle bundle = new Bundle();
							bundle.putSerializable("repairInfo", orderInfo);
							intent.putExtras(bundle);
							this.sendBroadcast(intent);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.checkOrderBtn:
			
			// Passes whatever orderInfo holds; before a successful submit its fields are whatever
			// new RepairInfo() set.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("repairInfo", orderInfo);
			intent.putExtras(bundle);
			intent.setClass(this, RepairDetailActivity.class);
			startActivity(intent);
			
			break;
		case R.id.editLayout:
			 // Tapping around the form hides the soft keyboard via the name field's window token.
			 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			 
			break;
		case R.id.submitButton:
			// isFastDoubleClick is keyed by the button id; a tap judged too soon after the
			// previous one gets a toast instead of a submit.
			if (!ButtonUtils.isFastDoubleClick(R.id.submitButton)) {
				// Without a stored village id, only a dialog is shown, and its positive handler
				// does nothing further.
				if (villageId == null || villageId.equals("")) {
					String strMessage = "请先提交房屋认证，认证后才能发布小区帖子";
					MyDialog tipDialog=new MyDialog(this, strMessage, "知道了");
					tipDialog.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
						
						@Override
						public void OnPositive() {
						}
					});
				} else {
					submitMessage();
				}
			} else {
				MyToast.toast(context, "您提交太频繁，请稍后再试！");
			}
			break;
		}
	}

	/**
	 * The title is required. The description may be empty only if Bimp.drr holds at least one
	 * photo path. When both checks fail, the field tip and the toast both appear before returning.
	 */
	private void submitMessage() {
		boolean btitle = false, bcontent = true;
		String strTitle = postTitle.getText().toString().trim();
		String strContent = postContent.getText().toString().trim();
		if (strTitle == null || strTitle.equals("")) {
			btitle = false;
			String errorText = "请输入简单的故障标题!";
			EditTextTip.toast(postTitle, errorText);
		} else {
			btitle = true;
		}

		if (Bimp.drr.size() <= 0) {
			if (strContent == null || strContent.equals("")) {
				MyToast.toast(context, "故障描述和图片不能同时为空， 请检查");
				return;
			}
		}

		if (!btitle || !bcontent) {
			return;
		}

		String strName = nameEdit.getText().toString().trim();
		String strMobile = telEdit.getText().toString().trim();

		// The loading dialog and the handler go to the task, which runs asynchronously through
		// execute().
		LoadingDialog loadDialog = new LoadingDialog(this);
		Dialog progressDialog= loadDialog.AlertLoadingDialog("正在提交故障中,请稍后...");

		UploadRepailTask postTask =new UploadRepailTask(progressDialog, handler, roomId, strTitle, strContent, strUid, strName, strMobile);
		postTask.execute();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the camera, the album or ShowImageActivity restarts decoding, so paths
		// added meanwhile are shown.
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
		// Bimp's fields are static and shared beyond this activity, so they are reset here so the
		// next use starts with no photos.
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

	/**
	 * Each pass holds the Bimp class lock. When max equals drr.size() it sends one refresh and
	 * ends. Otherwise it decodes drr[max] with revitionImageSize, appends the bitmap, advances max
	 * and sends a refresh. For example, with three paths and max at 1, it decodes indexes 1 and 2,
	 * sends three refreshes in all and stops at max 3. If decoding throws IOException, that path
	 * is dropped so the sizes can still meet.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					synchronized (Bimp.class) {
						if (Bimp.max == Bimp.drr.size()) {
							AddRepailActivity.this.handler.sendEmptyMessage(1);
							break;
						} else {
							try {
								if (Bimp.max < Bimp.drr.size()) {
									String path = Bimp.drr.get(Bimp.max);
									Bitmap bm = Bimp.revitionImageSize(path);
									Bimp.bmp.add(bm);
									Bimp.max += 1;
									AddRepailActivity.this.handler.sendEmptyMessage(1);
								}
							} catch (IOException e) {
								e.printStackTrace();
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Message 0 carries a result with no code, 1 refreshes the photo grid, 2 starts decoding, and
	 * 3 carries a result with the response code in arg1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				parseResult(result, 0);
				break;
			case 1:
				// When the adapter reports more than one item it is just notified; otherwise it is
				// set on the grid again.
				if (1 < adapter.getCount()) {
					adapter.notifyDataSetChanged();
				} else {
					noScrollgridview.setAdapter(adapter);
				}
				break;
			case 2:
				Init();
				break;
			case 3:
				int code = msg.arg1; // 返回码
				String json = (String) msg.obj;
				parseResult(json, code);
				break;
			}
		}
	};

	private void alertSelectImgDialog() {
		AlertDialog.Builder AddRepailDialog = new AlertDialog.Builder(context);

		AddRepailDialog.setItems(selectItems, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any item after the first starts ShowImageActivity with startActivity, so no
				// result returns here; its picks are picked up by the onRestart decode. The first
				// item goes through requestPermission, which opens the camera now or after the
				// grant.
				if (which > 0) {
					Intent intent = new Intent(AddRepailActivity.this, ShowImageActivity.class);
					intent.putExtra("tag", CAMERA);
					intent.putExtra("type", true);
					startActivity(intent);
				} else {
					requestPermission(Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
				}
			}
		});
		AddRepailDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result counts only with RESULT_OK, while an album result counts with any result
		// code as long as data is not null.
		if (CAMERA == requestCode && resultCode == RESULT_OK) {
			getPhotoFromCamera();
		} else if (PHOTOS == requestCode && data != null) {
			try {
				getPhotoFromAlbum(data.getData());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the DATA column of the first row for the picked Uri and queues that path for decoding.
	 */
	private void getPhotoFromAlbum(Uri uri) throws FileNotFoundException {
		String[] proj = { MediaStore.Images.Media.DATA };  
		Cursor cursor = managedQuery(uri, proj, null, null, null);  
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		cursor.moveToFirst();  
		String fileName = cursor.getString(column_index); 
		
		Bimp.drr.add(fileName);
	}

	/**
	 * Rebuilds the path that openCamera told the camera app to write.
	 */
	private void getPhotoFromCamera() {
		String fileName = fileUtil.getUploadDirectory() + "/" + imgFileName;
		Bimp.drr.add(fileName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the cell at position bmp.size(), the one after the decoded photos, opens the
		// picker; taps on photo cells do nothing.
		if (position == Bimp.bmp.size()) {
			alertSelectImgDialog();
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Under the same lock as the decode thread, this removes the photo at the same index from
		// both lists and decrements max so the lists stay aligned. Message 2 then runs loading,
		// which refreshes the grid and ends if nothing is pending. Returning true consumes the
		// long press.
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

	private void openCamera() {

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name comes from DateUtil.getSystemSecond() plus ".jpg", and it is kept in
		// imgFileName for getPhotoFromCamera.
		imgFileName = DateUtil.getSystemSecond() + ".jpg";

		String dirPath = fileUtil.getUploadDirectory();
		// Creates the upload directory if it is missing so the camera app has somewhere to write.
		if (!fileUtil.isFileExists(dirPath)) {
			File file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		if (currentapiVersion < Build.VERSION_CODES.N) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirPath, imgFileName)));
		} else {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, new File(dirPath, imgFileName).getAbsolutePath());
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(intent, CAMERA);

	}

    /**
     * Before Android M permissions are granted at install, so this is true there without a runtime
     * check.
     */
    public boolean isGranted(@NonNull String permission) {
        return !isMarshmallow() || isGranted_(permission);
    }

    private boolean isGranted_(@NonNull String permission) {
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
        return checkSelfPermission == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission(@NonNull String permission, int code) {
        // If the permission is missing, a request is made with the given code and the answer
        // arrives in onRequestPermissionsResult; if it is already granted, the camera opens at
        // once.
        if (!isGranted(permission)) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            ActivityCompat.requestPermissions(this, new String[]{permission}, code);
        } else {
            openCamera();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults) ;
        switch (requestCode) {
            case REQUEST_CODE_CAMERA :
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                	MyToast.toastBottom(context, "相机权限未开启，请到设置-应用-邻通开启相机权限");
                }
                break ;
        }
    }

}
