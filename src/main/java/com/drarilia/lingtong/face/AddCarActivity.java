/*
 * Lets the user add a new car, or edit one passed in as the "car_data" extra, by collecting a
 * plate number, plate and body colours, owner name, phone and a photo, then sending them as a
 * multipart request. The plate is typed one character per box. realLists maps each box index to
 * its TextView, and currentIndex is the box being edited. nextView and selectIndex move the
 * highlight, then open either the CarNumberPw popup (box 0) or the soft keyboard on the hidden
 * hidEdit field (other boxes). Camera (request 1001) and gallery (1002) results go through
 * handleResult, which compresses the image and leaves its path in fileName for onClick to upload.
 * A non-null bean makes onCreate prefill every field and onClick send an update instead of an add.
 */
package com.drarilia.lingtong.face;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.face.luban.Luban;
import com.drarilia.lingtong.face.luban.OnCompressListener;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.net.BeiJingApi;
import com.drarilia.lingtong.net.bean.CarListBean;
import com.drarilia.lingtong.net.bean.RuiViWrapBean;
import com.drarilia.lingtong.net.component.SingleNetManager;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.UploadFaceImgTask;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.FileUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends Activity implements OnClickListener {

	private SharedPreferencesHelper system;
	private String strUid;
	private Button backButton;
	private TextView title;
	private EditText editName;
	private EditText editPhone;

	LinearLayout dotContainer;
	CarListBean carListBean;
	private Context context;
	private Button registerBtn;
	private String[] str = { "拍照(请尽量使用后置摄像头)" };
	private String FILE_PATH = FileUtil.getSDPath();
	private ImageView faceImg;
	CarBrandColorPw carBrandColorPw;
	CarColorPw carSelfColorfPw;
	String firstColor, secondColor;
	private final int PHOTOS = 1; // 相册
	private final int CAMERA = 2; // 相机
	/**
	 * Target Uri given to the camera, or the Uri returned by the gallery; handleResult resolves it
	 * to a file path.
	 */
	private Uri imageUri;
	private File tempFile;
	private final int REQUEST_CODE_CAMERA = 4;
	/**
	 * Path of the photo to upload. It stays empty until a pick succeeds, and onClick treats empty
	 * as no new photo.
	 */
	private String fileName = "";
	private Bitmap photo = null;
	EditText hidEdit;
	/**
	 * Time of the last handled delete key, used to drop repeats arriving within 500 ms.
	 */
	long preTime = 0;
	LinearLayout green_car_item_ll;
	/**
	 * 0 means camera and 1 means gallery, as chosen in ImagePw; it is read again when the
	 * permission result arrives.
	 */
	int photoType = 0;

	/**
	 * Converts dp to pixels, rounding to nearest; e.g. at density 3.0, 5 dp gives 5*3+0.5 = 15.5,
	 * truncated to 15.
	 */
	private int dp2px(float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_add_car);
		// Null when adding. Non-null switches onCreate to prefilling and onClick to the update
		// call.
		carListBean = (CarListBean) getIntent().getSerializableExtra("car_data");
		hidEdit = findViewById(R.id.hidEdit);
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		strUid = system.getStringValue("uid");
		backButton = (Button) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.topTitle);
		editName = (EditText) findViewById(R.id.edit_name);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		title.setText("添加车辆");

		backButton.setOnClickListener(this);

		dotContainer = findViewById(R.id.dotContainer);
		green_car_item_ll = findViewById(R.id.green_car_item_ll);

		registerBtn = findViewById(R.id.registerButton);
		registerBtn.setOnClickListener(this);

		// Builds maxLength (7) plate boxes with box 0 highlighted. Each click handler captures its
		// own index in finalIndex, so tapping a box highlights only it and makes it current.
		dotContainer.removeAllViews();
		for (int i = 0; i < maxLength; i++) {
			final int finalIndex = i;
			View view2 = LayoutInflater.from(this).inflate(R.layout.car_item_view, null);
			RelativeLayout car_item_ll = view2.findViewById(R.id.car_item_ll);
			TextView text_tv = view2.findViewById(R.id.text_tv);
			if (i == 0) {
				car_item_ll.setBackgroundResource(R.drawable.car_item_sel);
			} else {
				car_item_ll.setBackgroundResource(R.drawable.car_item_normal);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, dp2px(5), 0);
			car_item_ll.setLayoutParams(layoutParams);

			car_item_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < dotContainer.getChildCount(); i++) {
						dotContainer.getChildAt(i).setBackgroundResource(R.drawable.car_item_normal);
					}
					dotContainer.getChildAt(finalIndex).setBackgroundResource(R.drawable.car_item_sel);
					currentIndex = finalIndex;
					selectIndex(finalIndex);
				}
			});
			// Only the inner RelativeLayout is added. realLists stores its TextView under the same
			// index, so child i of dotContainer and key i name the same box.
			dotContainer.addView(car_item_ll);
			realLists.put(i, text_tv);
		}

		// The green-car item is appended after the seven boxes, so it sits at child index 7 until
		// addGreen removes it.
		dotContainer.addView(green_car_item_ll);
		green_car_item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the green item converts the plate to eight boxes and selects the new
				// eighth box, which opens the keyboard.
				currentIndex = 7;
				addGreen(currentIndex, false);
			}
		});

		hidEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && v == hidEdit) {
					// A second delete within 500 ms of the last one is consumed and ignored.
					if (Math.abs(preTime - System.currentTimeMillis()) < 500) {
						return true;
					}
					preTime = System.currentTimeMillis();
					// With currentIndex 0 the key is consumed with no change; box 0 is only edited
					// through the popup.
					if (currentIndex - 1 < 0) {
						return true;
					}
					// An empty current box means the delete applies to the previous one. E.g.
					// boxes 1-3 filled and currentIndex 4: box 3 is cleared and currentIndex
					// becomes 3.
					TextView textView = realLists.get(currentIndex);
					if (TextUtils.isEmpty(textView.getText())) {
						currentIndex--;
						textView = realLists.get(currentIndex);
					}
					textView.setText("");
					realLists.put(currentIndex, textView);
					nextView();
				}
				// Returning false lets hidEdit process every other key normally.
				return false;
			}
		});

		hidEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				System.out.println();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing hidEdit below re-enters this watcher with an empty string, and this
				// return keeps that pass from touching any box.
				if (TextUtils.isEmpty(s.toString())) {
					return;
				}
				System.out.println();
				// The typed text goes into the current box in upper case. hidEdit is then emptied
				// so it only ever holds the newest input, and the cursor moves on.
				TextView textView = realLists.get(currentIndex);
				textView.setText(s.toString().toUpperCase());
				realLists.put(currentIndex, textView);
				hidEdit.setText("");
				currentIndex++;
				nextView();
			}
		});

		// The popup fills box 0, moves the cursor to box 1 and calls nextView half a second later.
		carNumberPw = new CarNumberPw(this, new UICallBack() {
			@Override
			public void setCallData(Object obj) {
				carNumberPw.dismiss();
				TextView textView = realLists.get(0);
				textView.setText(obj.toString());
				realLists.put(0, textView);
				currentIndex = 1;
				hidEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						nextView();
					}
				}, 500);
			}
		});
		// Shown immediately, so plate entry starts at box 0.
		carNumberPw.show();

		carBrandColorPw = new CarBrandColorPw(this, new UICallBack() {
			@Override
			public void setCallData(Object obj) {
				firstColor = obj.toString();
				select_brand_tv.setText(obj.toString());
				carBrandColorPw.dismiss();
			}
		});

		carSelfColorfPw = new CarColorPw(this, new UICallBack() {
			@Override
			public void setCallData(Object obj) {
				secondColor = obj.toString();
				select_self_tv.setText(obj.toString());
				carSelfColorfPw.dismiss();
			}
		});

		LinearLayout select_car_brand = (LinearLayout) findViewById(R.id.select_car_brand);
		select_car_brand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carBrandColorPw.show();
			}
		});

		LinearLayout select_car_self = (LinearLayout) findViewById(R.id.select_car_self);
		select_car_self.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carSelfColorfPw.show();
			}
		});

		select_brand_tv = (TextView) findViewById(R.id.select_brand_tv);
		select_self_tv = (TextView) findViewById(R.id.select_self_tv);

		select_image_iv = (ImageView) findViewById(R.id.select_image_iv);
		select_image_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imagePw.show();
			}
		});

		imagePw = new ImagePw(this, new UICallBack() {
			@Override
			public void setCallData(Object obj) {
				// Camera needs CAMERA plus both storage permissions; gallery needs only the
				// storage pair. The filter drops a false result, so neither picker opens when
				// permission is refused.
				photoType = Integer.parseInt(obj.toString());
				(photoType == 0 ? RxPermissionManager.hasGetSinglePermission
						(AddCarActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission
								.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE}) : RxPermissionManager
						.hasGetSinglePermission(AddCarActivity.this, new String[]{Manifest.permission
								.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE})).filter(new Predicate<Boolean>() {
					@Override
					public boolean test(Boolean aBoolean) throws Exception {
						return aBoolean;
					}
				}).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						switch (photoType) {
							case 0:
								openCamera(AddCarActivity.this);
								break;
							case 1:
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								startActivityForResult(intent, 1002);
								break;
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						MyToast.toast(AddCarActivity.this, throwable.getMessage());
					}
				});
				// The popup closes straight away; the picker is opened later by the subscriber.
				imagePw.dismiss();
			}
		});

		if (carListBean != null) {
			String license = carListBean.getLicense().trim();
			// A stored license longer than seven characters needs the eighth box before the boxes
			// are filled.
			if (license.length() > 7) {
				addGreen(0, true);
			}
			int index = 0;
			// LinkedHashMap iterates in insertion order, so box i receives character i of the
			// license; e.g. an 8-character license fills boxes 0 to 7.
			for (TextView textView : realLists.values()) {
				textView.setText(license.substring(index, index + 1));
				index++;
			}

			firstColor = carListBean.getCpcolor();
			secondColor = carListBean.getCscolor();

			editPhone.setText(carListBean.getMobile());
			editName.setText(carListBean.getName());

			select_brand_tv.setText(carListBean.getCpcolor());
			select_self_tv.setText(carListBean.getCscolor());
			new AsyncImageLoader(this);

			String pic = "";
			// A picture path containing "Carpic" is relative and gets the server prefix; any other
			// value is loaded as it is.
			if (carListBean.getPic().contains("Carpic")) {
				pic = "http://app.example:81" + carListBean.getPic();
			} else {
				pic = carListBean.getPic();
			}
			Glide.with(context).load(pic).into(select_image_iv);
		}
	}

	/**
	 * Switches the plate to eight boxes by replacing the green item at child 7 with a normal box.
	 * isInit true keeps box 0 highlighted for prefilling; false highlights the new box. It
	 * finishes by opening input for box select.
	 */
	void addGreen(int select, boolean isInit) {
		maxLength = 8;
		// Child 7 is the green-car item added in onCreate. Removing it first lets the new box take
		// index 7.
		dotContainer.removeViewAt(7);

		for (int i = 0; i < dotContainer.getChildCount(); i++) {
			if (isInit && i == 0) {
				dotContainer.getChildAt(i).setBackgroundResource(R.drawable.car_item_sel);
			} else {
				dotContainer.getChildAt(i).setBackgroundResource(R.drawable.car_item_normal);
			}
		}

		View view2 = LayoutInflater.from(this).inflate(R.layout.car_item_view, null);
		RelativeLayout car_item_ll = view2.findViewById(R.id.car_item_ll);
		TextView text_tv = view2.findViewById(R.id.text_tv);

		if (isInit) {
			car_item_ll.setBackgroundResource(R.drawable.car_item_normal);
		} else {
			car_item_ll.setBackgroundResource(R.drawable.car_item_sel);
		}
		dotContainer.addView(car_item_ll);

		car_item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < dotContainer.getChildCount(); i++) {
					dotContainer.getChildAt(i).setBackgroundResource(R.drawable.car_item_normal);
				}
				dotContainer.getChildAt(7).setBackgroundResource(R.drawable.car_item_sel);
				currentIndex = 7;
				selectIndex(7);
			}
		});

		// Key 7 now holds the new box, so realLists, dotContainer children and maxLength all cover
		// eight boxes from here on.
		realLists.put(7, text_tv);
		selectIndex(select);
	}

	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Launches the camera with request 1001 and points its output at a timestamp-named jpg in
	 * external storage.
	 */
	public void openCamera(Activity activity) {
		//获得照相机的程序版本
		int currentapiVersion = Build.VERSION.SDK_INT;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		/**
		 * 1. SD卡
		 * 2. intent.putExtra  更改路径
		 */
		if (hasSdcard()) {
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String filename = timeStampFormat.format(new Date());
			tempFile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
			// Before Android 7 a plain file Uri is passed. From 7 on, a MediaStore record holding
			// the file path is inserted and its content Uri is passed instead.
			if (currentapiVersion < Build.VERSION_CODES.N) {
				// 从文件中创建uri
				imageUri = Uri.fromFile(tempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			} else {
				//兼容android7.0 使用共享文件的形式
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
				//检查是否有存储权限，以免崩溃
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
						.PERMISSION_GRANTED) {
					Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
					return;
				}
				imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						contentValues);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			}
		}
		// With no external storage mounted, no EXTRA_OUTPUT is set and imageUri keeps its earlier
		// value.
		activity.startActivityForResult(intent, 1001);
	}

	//设置图片压缩
	public static String compressBitmapToPath(Bitmap compressImage) {

		// Writes the bitmap as a JPEG named by the current millisecond time into a "lingtong"
		// folder on external storage. Returns the absolute path, or null on any exception.
		File appDir = new File(Environment.getExternalStorageDirectory() + "/lingtong");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			compressImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// Each pass lowers quality by 10 until the result is at most 500 KB. E.g. 800 KB at
			// quality 100 recompresses at 90, then 80, and so on. The last try is quality 0, after
			// which options reaches -10 and the loop stops.
			int options = 90;
			//循环判断如果压缩后图片是否大于 500kb,大于继续压缩
			while (baos.toByteArray().length / 1024f > 500 && options >= 0) {
				//重置baos即清空baos
				baos.reset();
				//这里压缩options%，把压缩后的数据存放到baos中
				compressImage.compress(Bitmap.CompressFormat.JPEG, options, baos);
				options -= 10;
			}
			baos.writeTo(fos);
			fos.flush();
			fos.close();

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}

		return file.getAbsolutePath();
	}

	/**
	 * Shared path for both pickers: resolves imageUri to a file, compresses it with Luban into the
	 * app folder, recompresses via compressBitmapToPath, and shows the result.
	 */
	public void handleResult(final int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1002:
				if (data != null) {
					// A gallery result only sets imageUri; with no break, control falls into the
					// camera case, which does the rest.
					imageUri = data.getData();
				}
			case 1001:
				String targetPath = FileAppUtil.getAppPath(null, 1);
				fileName = PathUtils.getPath(this, imageUri);

				Luban.with(this)
						.load(fileName)
						.ignoreBy(100)
						.setTargetDir(targetPath)
						.setCompressListener(new OnCompressListener() {
							@Override
							public void onSuccess(File file) {
								// On success fileName is replaced with the recompressed path. If
								// the Luban output cannot be decoded, fileName keeps the path
								// resolved from imageUri.
								Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
								if (bitmap != null) {
									AddCarActivity.this.fileName = compressBitmapToPath(bitmap);
								}

								photo = BitmapFactory.decodeFile(fileName);
								if (photo == null) {
									MyToast.toast(AddCarActivity.this, "本地读取照片失败");
									return;
								}
								photo = BitmapFactory.decodeFile(fileName);
								// The photo is rotated by the degree read from the file, so a
								// sideways camera shot displays upright.
								int rotate = ImgUtil.readPictureDegree(fileName);
								if (rotate > 0){
									photo = ImgUtil.rotateBitmap(photo, rotate);
								}
								select_image_iv.setImageBitmap(photo);
							}

							@Override
							public void onError(Throwable e) {
								MyToast.toast(AddCarActivity.this, "本地读取照片失败");
							}
						}).launch();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return here, so handleResult only sees RESULT_OK.
		if (resultCode != RESULT_OK) { //此处的 RESULT_OK 是系统自定义得一个常量
			return;
		}
		handleResult(requestCode, resultCode, data);
	}

	ImageView select_image_iv;
	ImagePw imagePw;
	TextView select_brand_tv, select_self_tv;
	CarNumberPw carNumberPw;
	/**
	 * Index of the plate box receiving input; keyboard, delete, popup and clicks all move it.
	 */
	int currentIndex = 0;
	/**
	 * Number of plate boxes, 7 by default and 8 after addGreen.
	 */
	int maxLength = 7;
	/**
	 * Box index to the box's TextView, kept in insertion order so iteration reads the plate left
	 * to right.
	 */
	LinkedHashMap<Integer, TextView> realLists = new LinkedHashMap<>();

	void nextView() {
		// Past the last box, the cursor is pulled back onto it and the highlight is left
		// unchanged. E.g. with 7 boxes, typing the seventh character makes currentIndex 7, and it
		// is reset to 6.
		if (currentIndex >= maxLength) {
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = 0;
			}
			return;
		}
		for (int i = 0; i < dotContainer.getChildCount(); i++) {
			dotContainer.getChildAt(i).setBackgroundResource(R.drawable.car_item_normal);
		}
		dotContainer.getChildAt(currentIndex).setBackgroundResource(R.drawable.car_item_sel);
		selectIndex(currentIndex);
	}

	/**
	 * Box 0 is filled from the CarNumberPw popup; every other box takes input from the hidden
	 * hidEdit field.
	 */
	void selectIndex(int index) {
		if (index == 0) {
			carNumberPw.show();
		} else {
			showSoftInputFromWindow(hidEdit);
		}
	}

	public void showSoftInputFromWindow(EditText et) {
		//设置可获得焦点
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		//请求获得焦点
		et.requestFocus();
		//调用系统输入法
		InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService(Context
				.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et, 0);
	}

	/**
	 * Receives messages from UploadFaceImgTask, which is given this handler: 2 carries a text to
	 * toast, and 3 carries a JSON reply whose "msg" field picks the toast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Shows the photo and starts a face upload under strUid with a loading dialog.
				case 1:
					faceImg.setImageBitmap(photo);

					Dialog dialog2 = new LoadingDialog(AddCarActivity.this).AlertLoadingDialog("正在上传人脸中，请稍后...");
					UploadFaceImgTask task2 = new UploadFaceImgTask(photo, dialog2, "", strUid, "", "", handler);
					task2.execute();
					break;
				case 2:
					String strMsg2 = (String) msg.obj;
					if (strMsg2.length() > 0) {
						MyToast.toast(context, "" + strMsg2);
					}
					break;
				case 3:
					String msgStr3 = (String) msg.obj;
					try {
						JSONObject jObj = new JSONObject(msgStr3);
						if (!jObj.isNull("msg")) {
							String str2 = jObj.getString("msg");
							// "success" also broadcasts the "addFace" action so other screens can
							// react.
							if (str2.equals("success")) {
								MyToast.toast(context, "恭喜您，人脸数据上传成功！");

								Intent brocIntent = new Intent();
								brocIntent.setAction("addFace");
								sendBroadcast(brocIntent);
							} else if (str2.equals("house_limit")) {
								MyToast.toast(context, "当前用户注册人脸数已达上限！");
							} else {
								MyToast.toast(context, "人脸数据备份失败，请重试！");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				this.finish();
				break;
			case R.id.registerButton:
				// Checks run in order, and only the first missing item is reported: plate colour,
				// body colour, name, phone.
				if (TextUtils.isEmpty(firstColor)) {
					MyToast.toast(AddCarActivity.this, "请选择车牌颜色");
					return;
				}

				if (TextUtils.isEmpty(secondColor)) {
					MyToast.toast(AddCarActivity.this, "请选择车身颜色");
					return;
				}

				if (TextUtils.isEmpty(editName.getText().toString())) {
					MyToast.toast(AddCarActivity.this, "请输入车主姓名");
					return;
				}

				if (TextUtils.isEmpty(editPhone.getText().toString())) {
					MyToast.toast(AddCarActivity.this, "请输入车主电话");
					return;
				}

				String licenses = "";
				// An empty box only fails while fewer than seven characters are collected. So an
				// empty eighth box passes: 7 filled characters give length 7, and the check is
				// skipped.
				for (TextView textView : realLists.values()) {
					if (TextUtils.isEmpty(textView.getText().toString()) && licenses.length() < 7) {
						MyToast.toast(AddCarActivity.this, "请输入完整的车牌号码");
						return;
					}
					licenses += textView.getText().toString();
				}

				// A new car needs a photo; an edit may keep the existing picture.
				if (carListBean == null && TextUtils.isEmpty(fileName)) {
					MyToast.toast(AddCarActivity.this, "请选择或拍摄照片");
					return;
				}

				Dialog dialog = new LoadingDialog(AddCarActivity.this).AlertLoadingDialog("请求中...");
				dialog.show();

				Map<String, String> param = new HashMap<>();
				param.put("appuid", strUid);
				param.put("license", licenses);
				param.put("cpcolor", firstColor);
				param.put("cscolor", secondColor);

				Map<String, RequestBody> requestBodyMap = new HashMap<>();

				// The part key carries the file's name after the field name "file[]", and the file
				// is sent as image/jpeg.
				if (!TextUtils.isEmpty(fileName)) {
					File filefront = new File(fileName);
					requestBodyMap.put("file[]\";filename=\"" + filefront.getName(), RequestBody.create
							(MediaType.parse("image/jpeg"), filefront));
					if (requestBodyMap.size() < 1) {
						requestBodyMap.put("", RequestBody.create(null, ""));
					}
				}

				if (carListBean != null) {
					// Only the update request carries the car's id.
					requestBodyMap.put("id", toRequestBody(carListBean.getId().toString()));
				}
				requestBodyMap.put("appuid", toRequestBody(strUid));
				requestBodyMap.put("license", toRequestBody(licenses));
				requestBodyMap.put("cpcolor", toRequestBody(firstColor));
				requestBodyMap.put("cscolor", toRequestBody(secondColor));
				requestBodyMap.put("name", toRequestBody(editName.getText().toString()));
				requestBodyMap.put("mobile", toRequestBody(editPhone.getText().toString()));

				if (carListBean == null) {
					// Adding: a "success" message finishes the screen; any other message is shown
					// as is.
					SingleNetManager.getInstance().builder(BeiJingApi.class)
							.carlist3(requestBodyMap)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.doFinally(new Action() {
								@Override
								public void run() throws Exception {
									// Runs after success or error, so the loading dialog always
									// closes.
									dialog.dismiss();
								}
							})
							.subscribe(new Consumer<RuiViWrapBean>() {
								@Override
								public void accept(RuiViWrapBean ruiViWrapBean) throws Exception {
									if (!TextUtils.isEmpty(ruiViWrapBean.getMsg())) {
										if (ruiViWrapBean.getMsg().equals("success")) {
											MyToast.toast(AddCarActivity.this, "上传成功");
											AddCarActivity.this.finish();
										} else {
											MyToast.toast(AddCarActivity.this, ruiViWrapBean.getMsg());
										}
									}
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) throws Exception {
									MyToast.toast(AddCarActivity.this, "上传失败，请重试");
								}
							});
				} else {
					// The bean is updated locally so the caller can receive the new values through
					// the activity result.
					carListBean.setAppuid(strUid);
					carListBean.setCpcolor(firstColor);
					carListBean.setCscolor(secondColor);
					carListBean.setLicense(licenses);
					carListBean.setName(editName.getText().toString());
					carListBean.setMobile(editPhone.getText().toString());
					if (!TextUtils.isEmpty(fileName)) {
						carListBean.setPic(fileName);
					}

					SingleNetManager.getInstance().builder(BeiJingApi.class)
							.upusercar(requestBodyMap)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.doFinally(new Action() {
								@Override
								public void run() throws Exception {
									dialog.dismiss();
								}
							})
							.subscribe(new Consumer<RuiViWrapBean>() {
								@Override
								public void accept(RuiViWrapBean ruiViWrapBean) throws Exception {
									if (!TextUtils.isEmpty(ruiViWrapBean.getMsg())) {
										if (ruiViWrapBean.getMsg().equals("success")) {
											MyToast.toast(AddCarActivity.this, "更新成功");
											Intent mIntent = new Intent();
											mIntent.putExtra("bean", carListBean);
											// 设置结果，并进行传送
											setResult(RESULT_FIRST_USER, mIntent);
											AddCarActivity.this.finish();
										} else {
											MyToast.toast(AddCarActivity.this, ruiViWrapBean.getMsg());
										}
									}
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) throws Exception {
									MyToast.toast(AddCarActivity.this, "更新失败，请重试");
								}
							});
				}
				break;
		}
	}

	/**
	 * Wraps a plain string as a text/plain part for the multipart map.
	 */
	public static RequestBody toRequestBody(String value) {
		return RequestBody.create(MediaType.parse("text/plain"), value);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
