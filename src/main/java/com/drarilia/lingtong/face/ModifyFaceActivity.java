/*
 * Lets the user register a new face or edit the details of an existing one: whether the face
 * belongs to the account holder or to someone else, that person's name, ID and phone number, and
 * an optional care group. onCreate reads the "faceInfo" extra. If it is absent, the screen is in
 * registration mode and the submit button hands a FaceIntentBean to ASRegisterFaceActivity. If it
 * is present, the screen is in edit mode and submit posts an update whose reply reaches the
 * handler as what 9003. onCreate also requests the care-group list (reply 9001), which fills
 * typeList for the grid; tapping a cell sets specialType. Photos taken with the camera or picked
 * from the gallery are decoded into photo, and a what-1 message starts UploadFaceImgTask. A
 * successful save broadcasts "addFace", and the registered receiver then finishes this screen.
 */
package com.drarilia.lingtong.face;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.ASRegisterFaceActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.FaceInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.UploadFaceImgTask;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.FileUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyFaceActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; the handler's toasts use it because inside the Handler
     * subclass "this" is the handler, not the activity.
     */
    private Context context;
    private Button backButton;
    private Button registerBtn;

    /**
     * Preferences named "system"; supplies the uid for uploads and the "is_stop_open_door" flag
     * checked before any submit.
     */
    private SharedPreferencesHelper system;
    private TextView title;

    /**
     * "1" selects rb_first and hides the personal-info inputs; any other value selects rb_second
     * and shows them.
     */
    String usertype;
    EditText nameEd, idCardEd, phoneEd;

    RadioButton rb_first, rb_second;

    /**
     * Holds a single choice, so index 0 takes the camera-permission path in alertSelectImgDialog
     * and a gallery pick would need an index above 0.
     */
    private String[] items = new String[]{"拍照(请尽量使用后置摄像头)"};
    /**
     * Base directory under which openCamera creates "abbc/face" for the captured image file.
     */
    private String FILE_PATH = FileUtil.getSDPath();
    /**
     * PHOTOS and CAMERA tag the activity results in onActivityResult; REQUEST_CODE_CAMERA tags the
     * permission result in onRequestPermissionsResult.
     */
    private final int PHOTOS = 0x001;
    private final int CAMERA = 0x002;
    private final int REQUEST_CODE_CAMERA = 0x004;
    /**
     * Path of the image to decode: openCamera sets it before the capture starts so
     * getPhotoFromCamera can find the file, and getPhotoFromAlbum overwrites it with the resolved
     * gallery path.
     */
    private String fileName = "";
    /**
     * Decoded and rotation-corrected bitmap that handler case 1 passes to UploadFaceImgTask.
     */
    private Bitmap photo = null;

    LinearLayout typeContainerLl;

    PeopleAdapter peopleAdapter;

    SlideButton slideButton;
    LinearLayout specialLl;

    /**
     * -1 means no care group is chosen; onClick refuses to submit while the switch is on and this
     * is still -1. It is preset from faceInfo.tstype in edit mode and changed by a tap on a grid
     * cell.
     */
    int specialType = -1;

    private ImageView faceImg;

    /**
     * Null means registration mode; non-null means edit mode, and its cityid and faceId identify
     * the record to update.
     */
    FaceInfo faceInfo;
    private String strUid;
    /**
     * Finishes the screen when any "addFace" broadcast arrives, including the ones this activity
     * sends itself after a successful upload or update. onCreate registers it with
     * Constant.BROADCAST_PERMISSION, so only senders holding that permission reach it.
     */
    protected BroadcastReceiver AddFaceReceiver = new

            BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("addFace")) {
                        finish();
                    }
                }
            };

    /**
     * Every asynchronous result arrives here, on the main thread, keyed by msg.what: 1 starts an
     * upload, 2 and 3 come back from the upload task, and 9001 and 9003 come back from
     * RequestData.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    Dialog dialog = new LoadingDialog(ModifyFaceActivity.this).AlertLoadingDialog("正在上传人脸中，请稍后...");
                    // Encodes the choices as flags: rb_first gives 0 and rb_second 1, and the
                    // switch gives 1 when on. The blank strings fill parameters of
                    // UploadFaceImgTask that this screen does not use.
                    UploadFaceImgTask uploadFaceImgTask = new UploadFaceImgTask(rb_first.isChecked() ? 0 : 1,
                            slideButton.getChecked() ? 1 : 0, specialType,
                            nameEd.getText().toString(), phoneEd.getText().toString(), idCardEd.getText().toString(),
                            photo, dialog, "", strUid, "", "", handler);
                    uploadFaceImgTask.execute();
                    break;
                case 2:
                    String strMsg = (String) msg.obj;
                    // The message text from the upload task is shown only when it is non-empty.
                    if (strMsg.length() > 0) {
                        MyToast.toast(context, "" + strMsg);
                    }
                    break;
                case 3:
                    String result = (String) msg.obj;
                    Log.e("测试", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The screen finishes only when a "msg" key is present. It shows a success
                        // toast and broadcasts "addFace" for "success", a limit toast for
                        // "house_limit" and a retry toast for anything else. A reply without "msg"
                        // or with invalid JSON leaves the screen open.
                        if (!jsonObject.isNull("msg")) {

                            String sta = jsonObject.getString("msg");
                            Log.e("测试2", sta);
                            if (sta.equals("success")) {
                                MyToast.toast(context, "恭喜您，人脸数据上传成功！");

                                Intent intent1 = new Intent();
                                intent1.setAction("addFace");
                                sendBroadcast(intent1);
                            } else if (sta.equals("house_limit")) {
                                MyToast.toast(context, "当前用户注册人脸数已达上限！");
                            } else {
                                MyToast.toast(context, "人脸数据备份失败，请重试！");
                            }
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 9001:
                    String result1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result1);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Rebuilds the list from scratch on each reply and skips entries without a
                        // name. The entry whose id equals specialType starts out checked, so in
                        // edit mode the saved group is highlighted; for example, with specialType
                        // 3 and ids 1 and 3 in data, only the second entry is checked.
                        typeList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectData = (JSONObject) jsonArray.opt(i);

                            if (!jsonObjectData.isNull("name")) {
                                String name = jsonObjectData.getString("name");
                                Type type = new Type();
                                type.name = name;
                                type.id = jsonObjectData.getInt("id");
                                if (specialType == type.id) {
                                    type.isChecked = true;
                                } else {
                                    type.isChecked = false;
                                }
                                typeList.add(type);
                            }

                        }
                        // Shows the care-group section only when at least one type arrived; in
                        // edit mode with isteshu 1, onCreate has already made it visible.
                        if (typeList.size() > 0) {
                            specialLl.setVisibility(View.VISIBLE);
                        }
                        // Needed because the switch listener keeps the container hidden while
                        // typeList is null; if the switch was turned on before this reply arrived,
                        // the grid appears now.
                        if (slideButton.getChecked()) {
                            typeContainerLl.setVisibility(View.VISIBLE);
                        }
                        peopleAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        MyToast.toast(ModifyFaceActivity.this, "获取数据失败");
                    }
                    break;

                case 9003:
                    String jsonDataStr = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonDataStr);
                        // On "success" the "addFace" broadcast also reaches this activity's own
                        // receiver, which finishes it too. Any other status, or JSON that cannot
                        // be parsed, keeps the screen open with a failure toast.
                        String status = jsonObject.getString("msg");
                        if (status.equals("success")) {


                            Intent intent1 = new Intent();
                            intent1.setAction("addFace");
                            sendBroadcast(intent1);

                            MyToast.toast(ModifyFaceActivity.this, "更新成功");
                            finish();
                        } else {

                            MyToast.toast(ModifyFaceActivity.this, "更新失败");
                        }
                    } catch (JSONException e) {
                        MyToast.toast(ModifyFaceActivity.this, "更新失败");
                    }
                    break;
            }
        }
    };
    /**
     * identityLl is hidden in edit mode so the owner choice cannot change; inputContainerLl is
     * visible only while rb_second is checked.
     */
    LinearLayout identityLl;
    LinearLayout inputContainerLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_face_modify);
        context = this;
        system = new SharedPreferencesHelper(this, "system");
        identityLl = findViewById(R.id.identityLl);
        backButton = findViewById(R.id.backButton);
        slideButton = findViewById(R.id.slideButton);
        // The colours passed to setBigCircleModel style the switch in its off and on states.
        slideButton.setBigCircleModel(Color.parseColor("#cccccc"), Color.parseColor("#34c759"), Color.parseColor("#e9e9eb"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        GridView gridView = findViewById(R.id.gridviewU);
        peopleAdapter = new PeopleAdapter(this);
        gridView.setAdapter(peopleAdapter);
        title = findViewById(R.id.topTitle);
        title.setText("人脸信息");
        backButton.setOnClickListener(this);
        inputContainerLl = findViewById(R.id.inputContainerLl);
        rb_first = findViewById(R.id.rb_first);
        rb_second = findViewById(R.id.rb_second);
        registerBtn = findViewById(R.id.registerButton);
        registerBtn.setOnClickListener(this);

        nameEd = findViewById(R.id.nameEd);
        idCardEd = findViewById(R.id.idCardEd);
        phoneEd = findViewById(R.id.phoneEd);
        specialLl = findViewById(R.id.specialLl);
        typeContainerLl = findViewById(R.id.typeContainerLl);

        strUid = system.getStringValue("uid");

        // Whether this extra is present decides between registration and edit mode for the rest of
        // the screen.
        faceInfo = (FaceInfo) getIntent().getSerializableExtra("faceInfo");

        if (faceInfo == null) {
            usertype = getIntent().getStringExtra("usertype");
        } else {
            registerBtn.setText("确认");
            identityLl.setVisibility(View.GONE);
            // Converted to a String so that the "1" comparison below works the same way in both
            // modes.
            usertype = faceInfo.usertype + "";
            if (!TextUtils.isEmpty(faceInfo.username)) {
                nameEd.setText(faceInfo.username);
            }
            if (!TextUtils.isEmpty(faceInfo.idNo)) {
                idCardEd.setText(faceInfo.idNo);
            }
            if (!TextUtils.isEmpty(faceInfo.phoneNo)) {
                phoneEd.setText(faceInfo.phoneNo);
            }
            // isteshu 1 shows the care-group section at once and restores the saved group. tstype
            // is only copied when non-null, otherwise specialType stays -1.
            if (faceInfo.isteshu == 1) {
                specialLl.setVisibility(View.VISIBLE);
                if (faceInfo.tstype != null) {
                    specialType = faceInfo.tstype;
                }

            }
            slideButton.setChecked(faceInfo.isteshu == 1);
        }
        // Both branches above assign usertype before this comparison runs.
        if (usertype.equals("1")) {
            rb_first.setChecked(true);
            inputContainerLl.setVisibility(View.GONE);

        } else {
            rb_second.setChecked(true);
            inputContainerLl.setVisibility(View.VISIBLE);
        }

        // Each radio listener acts only when its own button becomes checked, so the unchecked
        // event of the other button does not change the visibility a second time.
        rb_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    inputContainerLl.setVisibility(View.GONE);
                }
            }
        });
        rb_second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    inputContainerLl.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs after specialType has been restored so that the 9001 handler can mark the saved
        // group as checked.
        getSpecialInfo();

        // 监听
        slideButton.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChangeListener(boolean isChecked) {
                // While the list has not arrived yet (typeList is null), switching on keeps the
                // container hidden; the 9001 handler shows it later if the switch is still on.
                if (isChecked && typeList != null) {
                    typeContainerLl.setVisibility(View.VISIBLE);
                } else {
                    typeContainerLl.setVisibility(View.GONE);
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("addFace");
        registerReceiver(AddFaceReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.registerButton:

                // Name, ID number and phone are only required for rb_second; the owner choice
                // (rb_first) submits without them.
                if (rb_second.isChecked()) {
                    if (TextUtils.isEmpty(nameEd.getText().toString())) {
                        MyToast.toast(this, "请先输入姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(idCardEd.getText().toString())) {
                        MyToast.toast(this, "请先输入身份证号码");
                        return;
                    }

                    if (TextUtils.isEmpty(phoneEd.getText().toString())) {
                        MyToast.toast(this, "请先输入手机号码");
                        return;
                    }
                }
                // A care group must be picked whenever the switch is on, in both modes.
                if (slideButton.getChecked() && specialType == -1) {
                    MyToast.toast(this, "请先选择关爱的人群类型");
                    return;
                }
                // When the stop flag is "1", both registration and editing are blocked.
                if (system.getStringValue("is_stop_open_door").equals("1")) {
                    MyToast.toast(context, "物业已停止你的开门权限，请联系物业！");
                    return;
                }
                if (faceInfo != null) {
                    updateFaceInfo();
                } else {
                    // Carries the same encodings as the upload task: sftype 0 for rb_first and 1
                    // for rb_second, isteshu 1 when the switch is on, and tstype -1 when no group
                    // is chosen.
                    FaceIntentBean faceIntentBean = new FaceIntentBean();
                    faceIntentBean.setSftype(rb_first.isChecked() ? 0 : 1);
                    faceIntentBean.setIsteshu(slideButton.getChecked() ? 1 : 0);
                    faceIntentBean.setName(nameEd.getText().toString());
                    faceIntentBean.setIdNo(idCardEd.getText().toString());
                    faceIntentBean.setPhoneNo(phoneEd.getText().toString());
                    faceIntentBean.setTstype(specialType);

                    Intent intent = new Intent(this, ASRegisterFaceActivity.class);
                    intent.putExtra("faceIntentBean", faceIntentBean);
                    startActivity(intent);
                }


                break;
        }
    }

    /**
     * Index 0 goes through requestPermission, which opens the camera once permission is granted;
     * any higher index launches a gallery pick that returns under PHOTOS.
     */
    private void alertSelectImgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int idx) {
                if (idx > 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PHOTOS);
                } else {
                    requestPermission(Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
                }

            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Before Android M, permissions are granted at install time, so the check always passes there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isGranted(String permission) {
        return !isMarshmallow() || isGranted_(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isGranted_(String permission) {
        int hasPermission = ContextCompat.checkSelfPermission(this, permission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isMarshmallow() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 请求授权
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission(String permission, int requestCode) {

        if (!isGranted(permission)) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

        } else {
            openCamera();
        }
    }

    //复写onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //是否有权限申请通过
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // Only one permission is requested under this code, so index 0 holds its result.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    MyToast.toastBottom(context, "相机权限未开启，请到设置-应用-邻通开启相机权限");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates the target directory if needed, names the file by the current time in milliseconds
     * and stores its path in fileName before the capture starts. Below Android N a file URI is
     * passed. From N on, a MediaStore row with the file path is inserted and its content URI is
     * passed instead, since the platform rejects file URIs shared with other apps on N and later.
     */
    private void openCamera() {
        //检测sdk版本
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        //启动相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mdir = new File(FILE_PATH, "abbc/face");
        if (!mdir.exists()) {
            mdir.mkdirs();
        }
        File out = new File(mdir, System.currentTimeMillis() + ".jpg");
        fileName = out.getPath();
        if (currentapiVersion < Build.VERSION_CODES.N) {
            // 从文件中创建uri
            Uri uri = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            //兼容android7.0 使用共享文件的形式
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, out.getAbsolutePath());
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        startActivityForResult(intent, CAMERA);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick or capture leaves photo and the screen
        // unchanged.
        if (PHOTOS == requestCode && Activity.RESULT_OK == resultCode) {//相册
            if (data != null) {
                try {
                    getPhotoFromAlbum(data.getData());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (CAMERA == requestCode && Activity.RESULT_OK == resultCode) {//拍照
            getPhotoFromCamera();
        }

    }

    /**
     * Decodes the captured file and rotates it by the EXIF degree when that is above 0. The
     * temporary file is deleted once the bitmap is in memory, and then a what-1 message starts the
     * upload.
     */
    private void getPhotoFromCamera() {
        File file = new File(fileName);
        if (!file.exists()) {
            MyToast.toast(context, "没有获取到照片");
        } else {
            photo = BitmapFactory.decodeFile(fileName);
            int degree = ImgUtil.readPictureDegree(fileName);
            if (degree > 0) {
                photo = ImgUtil.rotateBitmap(photo, degree);
            }
            file.delete();
            Message message = Message.obtain(handler);
            message.what = 1;
            message.sendToTarget();
        }
    }

    /**
     * Content URIs with an authority are resolved to a file path through the DATA column. A null
     * cursor, an empty cursor or a missing column shows a toast and stops. URIs without an
     * authority use their path directly. If the resolved file does not exist, nothing further
     * happens.
     */
    private void getPhotoFromAlbum(Uri uri) throws FileNotFoundException {
        //内存卡里的绝对路径
        if (uri.getAuthority() != null && !uri.getAuthority().isEmpty()) {
            ContentResolver cr = ModifyFaceActivity.this.getContentResolver();
            Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (null == cursor) {
                Toast.makeText(ModifyFaceActivity.this, "图片没有找到", Toast.LENGTH_SHORT).show();
                return;
            }
            // -1 stands for "no row", so with an empty cursor fileName becomes null and the
            // not-found toast is shown.
            int column_index = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
            fileName = column_index >= 0 ? cursor.getString(column_index) : null;
            cursor.close();
            if (fileName == null) {
                Toast.makeText(ModifyFaceActivity.this, "图片没有找到", Toast.LENGTH_SHORT).show();
                return;
            }

        } else {
            fileName = uri.getPath();
        }
        File file = new File(fileName);
        if (file.exists()) {

            photo = BitmapFactory.decodeFile(fileName);
            int degree = com.drarilia.lingtong.util.ImgUtil.readPictureDegree(fileName);
            if (degree > 0) {
                photo = com.drarilia.lingtong.util.ImgUtil.rotateBitmap(photo, degree);
            }
            Message message = Message.obtain(handler);
            message.what = 1;
            message.sendToTarget();
        }
    }

    /**
     * One care-group entry: its id is what becomes specialType, and isChecked drives the
     * highlighting in the grid.
     */
    class Type {
        public String name;
        public boolean isChecked;
        public int id;
    }

    /**
     * Reads the activity's typeList directly, so the grid reports zero cells until the first 9001
     * reply has replaced the list.
     */
    private class PeopleAdapter extends BaseAdapter {

        private Context mContext;

        public PeopleAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return typeList == null ? 0 : typeList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the tag of a recycled view, so findViewById runs only
            // once per inflated cell.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.
                        layout_people_grid_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.peopleTv = convertView.findViewById(R.id.people_tv);
                viewHolder.containerLl = convertView.findViewById(R.id.containerId);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A checked cell gets the selected background with white text; every other cell gets
            // the plain background with grey text.
            if (typeList.get(position).isChecked) {
                viewHolder.containerLl.setBackgroundResource(R.drawable.people_type_shape_sel);
                viewHolder.peopleTv.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                viewHolder.containerLl.setBackgroundResource(R.drawable.people_type_shape);
                viewHolder.peopleTv.setTextColor(Color.parseColor("#666666"));
            }
            // Clears every entry, checks the tapped one and records its id, so at most one cell is
            // selected at a time, then refreshes the grid to repaint it.
            viewHolder.containerLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < typeList.size(); i++) {

                        typeList.get(i).isChecked = false;
                    }
                    specialType = typeList.get(position).id;
                    typeList.get(position).isChecked = true;
                    PeopleAdapter.this.notifyDataSetChanged();
                }
            });

            viewHolder.peopleTv.setText(typeList.get(position).name);

            return convertView;
        }

        class ViewHolder {
            TextView peopleTv;
            LinearLayout containerLl;
        }

    }

    /**
     * Null until the first 9001 reply and replaced as a whole on each reply; the adapter and the
     * switch listener both test it for null.
     */
    List<Type> typeList;

    class People {

        public String name;
        public Boolean isChecked;

        public People(String name, Boolean isChecked) {
            this.name = name;
            this.isChecked = isChecked;
        }

    }

    /**
     * Always sends cityid and faceid from faceInfo. Name, ID and phone are sent only when
     * non-empty, so clearing a field omits it rather than blanking it. isteshu is sent as "1" or
     * "0" and tstype always, as -1 when no group is chosen. The reply reaches the handler as 9003
     * and the dialog is handed to RequestData.
     */
    private void updateFaceInfo() {
        Dialog dialog = new LoadingDialog(this).AlertLoadingDialog("请求中...");
        RequestParams requestParams = new RequestParams();
        requestParams.add("cityid", faceInfo.cityid + "");
        requestParams.add("faceid", faceInfo.faceId + "");
        if (!TextUtils.isEmpty(nameEd.getText().toString())) {
            requestParams.add("name", nameEd.getText().toString() + "");
        }
        if (!TextUtils.isEmpty(idCardEd.getText().toString())) {
            requestParams.add("idNo", idCardEd.getText().toString() + "");
        }
        if (!TextUtils.isEmpty(phoneEd.getText().toString())) {
            requestParams.add("phoneNo", phoneEd.getText().toString() + "");
        }
        requestParams.add("isteshu", slideButton.getChecked() ? 1 + "" : 0 + "");
        requestParams.add("tstype", specialType + "");
        RequestData requestData = new RequestData(this, requestParams, dialog, handler,
                "http://doorapi.example:81/menjin.php/renlianapi/upfaceinfo", 9003);

        requestData.postData();
    }

    /**
     * Sends a request with no parameters for the care-group list; the reply reaches the handler as
     * 9001 and fills typeList.
     */
    private void getSpecialInfo() {
        Dialog dialog = new LoadingDialog(this).AlertLoadingDialog("请求中...");
        RequestParams requestParams = new RequestParams();

        RequestData requestData = new RequestData(this, requestParams, dialog, handler,
                "http://doorapi.example:81/menjin.php/renlianapi/tstype", 9001);

        requestData.getData();
    }
}
