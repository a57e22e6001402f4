/*
 * Lets a resident take a face photo with the system camera, shrink it, and upload it together with
 * the registration details from the starting Intent. A tap on the register button checks a stop
 * flag in the "system" preferences and asks for permissions. It then calls openCamera, which
 * starts the capture with request code 1001 and keeps the output Uri in imageUri. onActivityResult
 * passes only RESULT_OK results to handleResult, which compresses the picture twice, applies its
 * rotation and posts message 1 to handler. handler then starts UploadFaceImgTask with photo and
 * itself, and handles messages 2 and 3 by showing text or, on a "success" reply, broadcasting
 * "addFace" and closing.
 */
package com.drarilia.lingtong;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.face.FaceIntentBean;
import com.drarilia.lingtong.face.FileAppUtil;
import com.drarilia.lingtong.face.PathUtils;
import com.drarilia.lingtong.face.RxPermissionManager;
import com.drarilia.lingtong.face.luban.Luban;
import com.drarilia.lingtong.face.luban.OnCompressListener;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.UploadFaceImgTask;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.FileUtil;
import com.drarilia.lingtong.util.ImgUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ASRegisterFaceActivity extends Activity implements View.OnClickListener {

    private String FILE_PATH = FileUtil.getSDPath();
    private final int PHOTOS = 1;
    private final int CAMERA = 2;
    private final int REQUEST_CODE_CAMERA = 4;
    /**
     * Path of the picture being processed: handleResult sets it to the capture's path, the
     * compression callback replaces it with the re-encoded copy, and getPhotoFromCamera and
     * getPhotoFromAlbum also read or set it.
     */
    private String fileName = "";
    private Button backButton, registerBtn;
    private TextView title;
    private Bitmap photo = null;
    /**
     * Chooses the permission set in onClick: 0 asks for the camera as well as storage, any other
     * value asks only for storage; it starts at 0 and nothing in this class changes it.
     */
    int photoType = 0;
    private Context context;
    private ImageView faceImg;
    private SharedPreferencesHelper system;
    /**
     * Set by openCamera (a file Uri below Android 7.0, a MediaStore Uri from 7.0 on) or by a 1002
     * result, and read by handleResult; it keeps its last value between requests.
     */
    private Uri imageUri;    //用于表示图片的uri
    private File tempFile;//创建一个空文件
    /**
     * User id read from the "system" preferences in onCreate and sent with every upload.
     */
    private String strUid;
    /**
     * Registration details from the starting Intent's "faceIntentBean" extra; every upload reads
     * its getters, so the extra must be present.
     */
    FaceIntentBean faceIntentBean;


    /**
     * Built as a field while the activity is constructed, so its messages run on that thread,
     * where the view and toast calls below are made. what 1 starts an upload, 2 shows obj as a
     * toast, and 3 parses obj as the server's JSON reply.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    faceImg.setImageBitmap(photo);
                    UploadFaceImgTask task;
                    // A new dialog and a new task are built for each what=1 message, so posting 1
                    // twice starts two uploads.
                    LoadingDialog loadingDialog = new LoadingDialog(ASRegisterFaceActivity.this);
                    Dialog dialog = loadingDialog.AlertLoadingDialog("正在上传人脸中，请稍后...");
                    task = new UploadFaceImgTask(faceIntentBean.getSftype(), faceIntentBean.getIsteshu(),
                            faceIntentBean.getTstype(), faceIntentBean.getName(), faceIntentBean.getPhoneNo(),
                            faceIntentBean.getIdNo(), photo, dialog, "",
                            strUid, "", "", handler);
                    task.execute();
                    break;
                case 2:
                    String strMsg = (String) msg.obj;
                    // An empty text shows nothing; obj is cast and dereferenced, so a sender of
                    // what=2 must pass a non-null String.
                    if (strMsg.length() > 0) {
                        MyToast.toast(context, "" + strMsg);
                    }
                    break;
                case 3:
                    String result = (String) msg.obj;
                    Log.e("测试", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without "msg" ends with no feedback, and malformed JSON is only
                        // printed.
                        if (!jsonObject.isNull("msg")) {
                            strMsg = jsonObject.getString("msg");
                            Log.e("测试1", strMsg);
                            if (strMsg.equals("success")) {
                                MyToast.toast(context, "恭喜您，人脸数据上传成功！");
                                Intent intent = new Intent();
                                intent.setAction("addFace");
                                // The broadcast and finish() happen only for "success"; every
                                // other reply leaves the screen open so the user can try again.
                                sendBroadcast(intent);
                                finish();
                            } else if (strMsg.equals("house_limit")) {
                                MyToast.toast(context, "当前用户注册人脸数已达上限！");
                            } else {
                                MyToast.toast(context, strMsg + "  请重试！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asregister_face);

        faceIntentBean = (FaceIntentBean) getIntent().getSerializableExtra("faceIntentBean");
        context = this;
        system = new SharedPreferencesHelper(this, "system");
        // Read once here, so a uid stored while this screen is open is not picked up.
        strUid = system.getStringValue("uid");
        backButton = (Button) findViewById(R.id.backButton);
        registerBtn = (Button) findViewById(R.id.registerButton);
        title = (TextView) findViewById(R.id.topTitle);
        faceImg = (ImageView) findViewById(R.id.faceImg);
        TextView tipFace = (TextView) findViewById(R.id.tipFaceText);
        TextView hideText = (TextView) findViewById(R.id.hideText);
        TextView angleText = (TextView) findViewById(R.id.angleText);
        TextView proneText = (TextView) findViewById(R.id.proneText);

        tipFace.setText("请遵照要求对准正脸拍摄本人面部照片，否则会影响人脸识别开门");
        hideText.setText("不可遮挡脸部");
        angleText.setText("不可仰拍");
        proneText.setText("不可俯拍");

        title.setText("添加人脸");
        registerBtn.setText("开始拍照");
        backButton.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.registerButton:

                // A stored "1" blocks capture. The value from getStringValue is dereferenced, so
                // it must not be null.
                if (system.getStringValue("is_stop_open_door").equals("1")) {
                    MyToast.toast(context, "物业已停止你的开门权限，请联系物业！");
                    break;
                }

                // Emits whether the permissions were granted. The filter drops false, so a refusal
                // does nothing, while an error is shown as a toast with its message.
                RxPermissionManager.hasGetSinglePermission(this,
                        (photoType == 0 ? new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        } : new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }))
                        .filter(new Predicate<Boolean>() {
                            // 过滤器
                            @Override
                            public boolean test(Boolean aBoolean) throws Exception {
                                return aBoolean;
                            }
                        })
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                openCamera(ASRegisterFaceActivity.this);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MyToast.toast(ASRegisterFaceActivity.this, throwable.getMessage());
                            }
                        })
                ;

                break;
        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without mounted storage the intent gets no output Uri and imageUri keeps its previous value.
     * With storage, the output is a JPEG in the external storage root named from the
     * yyyy_MM_dd_HH_mm_ss time stamp.
     */
    public void openCamera(Activity activity) {
        //获得当前系统的版本sdk是否大于7.0，对获得的uri进行不同的处理
        int currentapiVersion = Build.VERSION.SDK_INT;
        //用于拍照打开系统自带相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//此处是跳转到相机照相
        if (hasSdcard()) {//判读是否有SD卡
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            tempFile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
            //相机拍摄的图片保存到该文件
            if (currentapiVersion < Build.VERSION_CODES.N) {
                // 从文件中创建uri
                imageUri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                //兼容android7.0 使用共享文件的形式
                ContentValues contentValues = new ContentValues(1);
                // From Android 7.0 on, a MediaStore row whose DATA column holds the temp file's
                // path supplies the content Uri handed to the camera.
                contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                // Without write permission the method returns before the camera starts, leaving
                // imageUri unchanged.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ASRegisterFaceActivity.this, "请开启存储权限", Toast.LENGTH_SHORT).show(); //若无打开权限，则直接返回
                    return;
                }
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
        }
        // 1001 is the request code handleResult treats as a camera capture; the result comes back
        // through onActivityResult.
        activity.startActivityForResult(intent, 1001); //跳转界面传回拍照所得数据
    }

    /**
     * Writes the bitmap as a JPEG named by the current milliseconds into a "lingtong" folder on
     * external storage, and returns its absolute path, or null on any exception.
     */
    public static String compressBitmapToPath(Bitmap bitmap) {
        File file;
        String dirStr = Environment.getExternalStorageDirectory() + File.separator + "lingtong";
        File appDir = new File(dirStr);
        // mkdir creates only this one folder, so its parent must already exist.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            int options = 90;
            // Quality drops by 10, down to 0, while the encoded size is above 500 KB. Example: 700 KB
            // at 100, then 450 KB at 90 ends the loop, and the 90 encode is written.
            while (baos.toByteArray().length * 1.0f / 1024 > 500 && options >= 0) {
                baos.reset();//清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }

            // The file is copied from baos, so it holds the last encode; when the first encode is
            // already 500 KB or less, the file is written at 100.
            baos.writeTo(fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Any failure is logged and null is returned, so a missing or partial file is not used.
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
     * 1002 takes the image Uri from the result data and falls through into the 1001 path; any
     * other request code is ignored.
     */
    public void handleResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            case 1002:
                // A 1002 result without data falls through with whatever imageUri already held.
                if (data != null) {
                    imageUri = data.getData();
                }
            case 1001:
                if (imageUri == null) {
                    MyToast.toast(context, "没有获取到照片");
                    break;
                }
                // targetPath is the folder that receives Luban's output; fileName becomes the
                // filesystem path resolved from imageUri.
                final String targetPath = FileAppUtil.getAppPath(null, 1);
                fileName = PathUtils.getPath(this, imageUri);
                // launch() starts the work, and the result arrives in onSuccess or onError below.
                Luban.with(this)
                        .load(fileName)   //传入原图
                        .ignoreBy(100)
                        .setTargetDir(targetPath)                        //缓存压缩图片路径
                        .setCompressListener(new OnCompressListener() { //设置回调

                            @Override
                            public void onSuccess(File file) {
                                // The Luban output is decoded and re-encoded by
                                // compressBitmapToPath to bring it to about 500 KB or less where
                                // quality allows; if it cannot be decoded, fileName stays the
                                // original capture path.
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                if (bitmap != null) {
                                    fileName = compressBitmapToPath(bitmap);
                                }
                                photo = BitmapFactory.decodeFile(fileName);
                                if (photo == null) {
                                    MyToast.toast(ASRegisterFaceActivity.this, "本地读取照片失败");
                                } else {
                                    // A positive degree from ImgUtil.readPictureDegree rotates the
                                    // bitmap by that many degrees before it is shown and uploaded.
                                    int degree = ImgUtil.readPictureDegree(fileName);
                                    if (degree > 0) {
                                        photo = ImgUtil.rotateBitmap(photo, degree);
                                    }
                                    // Only the re-encoded copy is deleted; when bitmap was null,
                                    // fileName is the original capture, and that file is kept.
                                    if (bitmap != null) {
                                        new File(fileName).delete();
                                    }
                                    faceImg.setImageBitmap(photo);
                                    // Message 1 makes the handler start the upload with photo.
                                    Message msg = Message.obtain(handler);
                                    msg.what = 1;
                                    msg.sendToTarget();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                MyToast.toast(ASRegisterFaceActivity.this, "本地读取照片失败");
                            }
                        }).launch();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 判断是否是返回码
        if (resultCode != RESULT_OK) {
            return;
        }
        handleResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decodes fileName, rotates it by its stored degree, deletes the file and posts message 1;
     * when the file is missing, it only shows a toast.
     */
    private void getPhotoFromCamera() {
        File f = new File(fileName);
        if (f.exists()) {

            photo = BitmapFactory.decodeFile(fileName);
            int degree = ImgUtil.readPictureDegree(fileName);
            if (degree > 0) {
                photo = ImgUtil.rotateBitmap(photo, degree);
            }
            f.delete();
            Message msg = Message.obtain(handler);
            msg.what = 1;
            msg.sendToTarget();
        } else {
            MyToast.toast(context, "没有获取到照片");
        }
    }

    /**
     * Resolves uri to a path, using the first row's DATA column when the Uri has an authority and
     * the Uri's own path otherwise. An existing file is decoded, rotated and posted as message 1
     * without being deleted; a missing file does nothing.
     */
    private void getPhotoFromAlbum(Uri uri) throws FileNotFoundException {
        if (!uri.getAuthority().isEmpty()) {
            Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);

            if (cursor == null) {
                Toast.makeText(this, "图片没有找到", Toast.LENGTH_SHORT).show();
                return;
            }
            cursor.moveToFirst();
            fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            cursor.close();
        } else {
            fileName = uri.getPath();
        }
        File file = new File(fileName);
        if (file.exists()) {
            photo = BitmapFactory.decodeFile(fileName);
            int degree = ImgUtil.readPictureDegree(fileName);
            if (degree > 0) {
                photo = ImgUtil.rotateBitmap(photo, degree);
            }
            Message msg = Message.obtain(handler);
            msg.what = 1;
            msg.sendToTarget();
        }
    }


}
