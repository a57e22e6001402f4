/*
 * Walks a new user through choosing a profile picture, uploading it, and then logging in. The
 * picture comes from the camera (after a runtime permission check) or from the gallery, then goes
 * to the system crop screen, which returns a 320×320 bitmap. That bitmap is stored in photo and
 * handed, through the shared handler, to an upload task. Login starts after a successful parse of
 * the upload result, or from the finish button. A "finish" broadcast or the back button closes the
 * screen. The handler also receives the push-tag request started in onCreate.
 */
package com.drarilia.lingtong.loginregister;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.UploadImgTask;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CheckNetwork;
import com.drarilia.lingtong.util.FileUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @类名: RegisterFourActivity
 * @包名: com.drarilia.lingtong.loginregister
 */
public class RegisterFourActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener {

    private Button backButton, finishButton;
    private ImageView headImg; // 设置头像
    private Context context;
    private FileUtil file;
    private SharedPreferencesHelper system;

    /**
     * Directory for head.jpg; the camera writes its capture there and the upload step deletes and
     * rewrites it.
     */
    private String FILE_PATH = FileUtil.getSDPath();
    /**
     * These four values tell onActivityResult and onRequestPermissionsResult which step just
     * returned.
     */
    private final int PHOTOS = 1; // 相册中获取照片
    private final int CAMERA = 2; // 照相获取照片
    private final int PHOTOS_RESULT = 3; // 结果
    private final int REQUEST_CODE_CAMERA = 4;
    private final String IMAGE_UNSPECIFIED = "image/*";
    private final String HEAD_IMG = "head.jpg";
    /**
     * Shared by the camera and gallery paths; it holds the last resolved image file path, or null
     * when the gallery query finds no row.
     */
    private String fileName = "";
    private String strUid, strCity;
    /**
     * The index order matters: alertSelectImgDialog treats index 0 as camera and any higher index
     * as gallery.
     */
    private String[] selectItems = new String[]{"拍照", "从手机相册选择"};
    /**
     * Stays null until a crop result arrives, so the finish button uses it to tell whether an
     * avatar was chosen.
     */
    private Bitmap photo = null;

    public int screenWidth = 0, screenHeight = 0;

    /**
     * Dispatches on msg.what: 0 and 1 leave the screen, 2 starts the upload, 3 parses the upload
     * reply, and 4 is the request code given to submitPushInfo.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 expects the loading dialog in obj and dismisses it before opening the
                    // main screen.
                    Dialog pdialog = (Dialog) msg.obj;
                    pdialog.dismiss();
                    gotoMainActivity();
                    break;
                case 1:
                    Intent mainIntent = new Intent(RegisterFourActivity.this,
                            LoginActivity.class);
                    startActivity(mainIntent);
                    finish();
                    break;
                case 2: // 上传头像
                    // The loading dialog goes to UploadImgTask together with this handler, the
                    // cropped bitmap and the uid from the intent.
                    LoadingDialog loadingDialog2 = new LoadingDialog(
                            RegisterFourActivity.this);
                    Dialog pdialog2 = loadingDialog2
                            .AlertLoadingDialog("正在上传头像,请稍后...");
                    UploadImgTask uploadImgTask = new UploadImgTask(pdialog2,
                            RegisterFourActivity.this.handler, photo, strUid);
                    uploadImgTask.execute(new String[0]);
                    break;
                case 3: // 上传图片结果
                    // Parses only replies that are not "error" and mention "flag"; a JSONException
                    // skips login, so the user stays here.
                    String result = msg.obj.toString();
                    if (result != null && !result.equals("error")
                            && result.contains("flag")) {
                        JSONTokener jsonParser = new JSONTokener(result);
                        try {
                            JSONObject JH = (JSONObject) jsonParser.nextValue();
                            int flag = JH.getInt("flag");
                            if (1 == flag) {
                                // A flag of 1 means success: the file at FILE_PATH/head.jpg is
                                // removed, the new bitmap is shown, and saveBitmap writes it under
                                // the same name.
                                if (new File(FILE_PATH + "/" + HEAD_IMG).exists())
                                    new File(FILE_PATH, HEAD_IMG).delete();
                                headImg.setImageBitmap(photo);
                                // 保存图片
                                try {
                                    file.saveBitmap(HEAD_IMG, photo);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs for any parsed flag value, not only 1, so a failed upload still
                            // proceeds to login.
                            logining();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    // The reply to the push-tag request; both branches are empty, so the result
                    // has no effect.
                    String resultPush = (String) msg.obj;
                    if (resultPush == null || resultPush.equals("")) {
                    } else if (resultPush.contains("ret_code")) {
                    }
                    break;
            }
        }
    };

    /**
     * 登录
     */
    private void logining() {
        // Reuses the credentials stored in the "system" preferences and passes this activity's
        // handler to Login, so its replies arrive in handleMessage.
        LoadingDialog alerDialog = new LoadingDialog(RegisterFourActivity.this);
        Dialog pdialog = alerDialog.AlertLoadingDialog(getString(R.string.logining_text));
        String username = system.getStringValue("username"); // 获取用户名
        String password = system.getStringValue("password"); // 获取密码
        RequestParams params = new RequestParams();
        params.add("userlogin", username);
        params.add("password", password);
        Login login = new Login(handler, system, password, params,
                RegisterFourActivity.this, pdialog);
        login.logining(false); // 提交登录
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_four);

        Intent intent = getIntent();
        // uid is needed for the avatar upload and city becomes the push label; both are null if
        // the caller omitted them.
        strUid = intent.getStringExtra("uid");
        strCity = intent.getStringExtra("city");
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("finish");
        // Because of the permission argument, only broadcasters holding
        // Constant.BROADCAST_PERMISSION can close this screen; onDestroy must unregister the
        // receiver.
        registerReceiver(Receiver, mfilter, Constant.BROADCAST_PERMISSION, null);

        context = RegisterFourActivity.this;
        system = new SharedPreferencesHelper(this, "system");
        backButton = (Button) findViewById(R.id.backButton);
        finishButton = (Button) findViewById(R.id.finishButton);
        headImg = (ImageView) findViewById(R.id.headImg);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        headImg.setOnTouchListener(this);
        file = new FileUtil(this);

        getWindowWH(); // 获取窗口宽高
        // Sent once per creation, with the stored token and the city as label; its reply comes
        // back as what 4.
        submitPushInfo();
    }

    /**
     * 提交推送相关
     */
    private void submitPushInfo() {
        String token = system.getStringValue("token");
        RequestParams params = new RequestParams();
        params.add("label", strCity); // 标签
        params.add("token", token); // 令牌
        RequestData requestData = new RequestData(context, params, handler,
                "http://www.app-server.example//api/android/xinge/userlabel.php", 4);
        requestData.getData();
    }

    /**
     * 获取窗口宽高
     */
    private void getWindowWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 跳转到 主页面
     */
    private void gotoMainActivity() {
        // NEW_TASK plus finish() makes the main screen replace this one instead of stacking above
        // it.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    // 界面关闭监听
    protected BroadcastReceiver Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the screen on the "finish" action, so a sender can close the registration
            // screens with one broadcast.
            if (intent.getAction().equals("finish")) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver.
        unregisterReceiver(Receiver); // 销毁
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.finishButton:
                // Without network the user still reaches the main screen, only skipping login.
                if (photo != null) { // 已设置头像
                    if (CheckNetwork.checkNetwork(context)) {
                        logining(); // 登录
                    } else {
                        gotoMainActivity();
                    }
                } else {
                    MyToast.toast(context, "请点击头像上传图片");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result that comes back with no intent is ignored.
        if (PHOTOS == requestCode) { // 从相册获取
            if (data != null) {
                Uri uri = null;
                try {
                    uri = data.getData();
                    getPhotoFromAlbum(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (CAMERA == requestCode) { // 从拍摄获取
            // The camera returns no intent with the image, so success is judged only by RESULT_OK
            // and by the file getPhotoFromCamera checks.
            if (resultCode == RESULT_OK)
                getPhotoFromCamera();
        } else if (PHOTOS_RESULT == requestCode) { // 获取结果
            // A cancelled crop sends null data, which getImage ignores.
            getImage(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 照相获取图片
     */
    private void getPhotoFromCamera() {
        // Reads the same FILE_PATH/head.jpg that openCamera passed as EXTRA_OUTPUT.
        fileName = FILE_PATH + "/" + HEAD_IMG;
        if (new File(fileName).exists()) {
            File picture = new File(fileName);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // Android 7.0之前
                Uri uri = Uri.fromFile(picture);
                setPhotoZoom(uri);
            } else {
                FileUtil fileUtil = new FileUtil(context);
                Uri contentUri = fileUtil.getImageContentUri(context, picture);
                setPhotoZoom(contentUri);
            }
        } else {
            MyToast.toast(context, "无法获取到照片");
        }
    }

    /**
     * 从相册获取图片
     */
    private void getPhotoFromAlbum(Uri uri) throws FileNotFoundException {
        String authority = uri.getAuthority(); // 获取Uri的authority
        if(authority != null && !authority.isEmpty()) {
            Cursor cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // An empty cursor leaves fileName null, so no crop starts.
                fileName = cursor.moveToFirst()
                        ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
                cursor.close();
            }
        } else {
            fileName = uri.getPath();
        }

        // The existence check uses the resolved path, but the crop screen gets the original URI.
        if (fileName != null && new File(fileName).exists())
            setPhotoZoom(uri);
    }

    /**
     * 获取图片，剪切图片
     */
    private void getImage(Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // With no network, the cropped bitmap is dropped and only a toast is shown, so
                // photo keeps its earlier value.
                if(CheckNetwork.checkNetwork(context)) {
                    // The crop screen returns the bitmap under "data" because setPhotoZoom sets
                    // return-data.
                    photo = extras.getParcelable("data"); // 处理返回后逻辑
                    Message message = Message.obtain(handler);
                    message.what = 2;
                    message.sendToTarget();
                } else {
                    MyToast.toastTop(context);
                }
            }
        }
    }

    /**
     * 跳转到裁剪照片
     */
    public void setPhotoZoom(Uri uri) {
        // Asks the system crop screen for a square crop scaled to 320×320; its result returns as
        // PHOTOS_RESULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 宽高比
        intent.putExtra("aspectY", 1);
        int width = 320, height = 320; // 裁剪区宽高
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // Returns the bitmap inside the result intent instead of writing a file, which keeps the
        // output small at 320 pixels.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTOS_RESULT); // 返回结果
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.headImg:
                alertSelectImgDialog();
                break;
        }
        // Returning false leaves the touch event unconsumed.
        return false;
    }


    /**
     * 弹框选择头像
     */
    private void alertSelectImgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(selectItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is 0 for "拍照" (take photo) and 1 for "从手机相册选择" (choose from album), so 1
                // opens the gallery.
                if (which > 0) { // 从相册获取图片
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PHOTOS);
                } else { // 拍照获取头像
                    // The camera opens here at once if permission is already held; otherwise it
                    // opens in onRequestPermissionsResult.
                    requestPermission(Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
                }
            }
        });
        builder.create().show();
    }

    private void openCamera() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 获取拍照
        // Before API 24 a file URI goes straight to the camera. Later versions insert a MediaStore
        // row for the same path and pass its content URI.
        if (currentapiVersion < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_PATH, HEAD_IMG)));// 直接获取原始图片
        } else {// Android 7.0
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA,new File(FILE_PATH, HEAD_IMG).getAbsolutePath());
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, CAMERA);
    }

    /**
     * 申请权限 判断权限是否已经被授予
     *
     * @param permission
     * @return true 如果权限已经被授予 或者API版本小于23
     */
    public boolean isGranted(String permission) {
        // Below API 23 permissions are granted at install time, so this returns true without
        // asking.
        return !isMarshmallow() || isGranted_(permission);
    }

    /**
     * 申请权限
     *
     * @param permission
     * @return true表示权限已经被授予，false表示权限未被授予
     */
    private boolean isGranted_(String permission) {
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * API版本是否大于等于23
     *
     * @return API版本是否大于等于23
     */
    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 请求权限
     */
    private void requestPermission(String permission, int requstCode) {
        // If permission is missing, the system prompt is shown whatever
        // shouldShowRequestPermissionRationale returns.
        if (!isGranted(permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            } else {
            }
            // 直接申请权限
            ActivityCompat.requestPermissions(this, new String[]{permission}, requstCode);
        } else {
            openCamera();   // 已被授予权限，直接打开照相功能
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty grantResults, as when the prompt is dismissed, counts as denied and shows
            // the settings hint.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                MyToast.toastBottom(context, "相机权限未开启，请到设置-应用-邻通开启相机权限");
            }
        }
    }
}
