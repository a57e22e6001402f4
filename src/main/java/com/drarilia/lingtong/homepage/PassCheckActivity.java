/*
 * Shows a resident's electronic pass screen and lets them apply for a pass or use an existing one.
 * On creation it reads the stored user and room values, asks the server whether a pass exists, and
 * shows one layout or another based on the reply. Every network reply comes back through one
 * shared handler keyed by message code: 0 for whether a pass exists, 1 for pass details, 2 for the
 * result of the upload task. A photo taken with the camera (after the permission check) or picked
 * from the album is decoded, resized, rotated and kept in photo, which the submit button uploads
 * with the trip type and company. Broadcasts update the chosen company and the in/out buttons, or
 * close the screen; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.drarilia.lingtong.homepage;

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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.HouseInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.UploadPassCheckImgTask;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.FileUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every clickable view that initView wires to this activity.
 */
public class PassCheckActivity extends Activity implements View.OnClickListener {
    /**
     * Root directory under which openCamera creates the folder for captured photos.
     */
    private String FILE_PATH = FileUtil.getSDPath();
    /**
     * True only after a camera result, false after an album or crop result; the upload-success
     * branch deletes the file only when this is true, so album pictures stay on the device.
     */
    private boolean bcamera;
    private FileUtil file;
    private Context context;

    /**
     * Path of the current image file, set by openCamera before the camera starts and by
     * getPhotoFromAlbum; getPhotoFromCamera reads it back, so it must still hold the capture path
     * when the CAMERA result arrives.
     */
    private String fileName;
    private LinearLayout userInforLayout;
    private LinearLayout tipLayout, successLayout, failLayout,modifyLayout;
    private TextView tipText;
    private Button backBtn, submitBtn;
    private TextView title;
    private ImageView headImg, statusImg;

    private TextView nickName;//姓名
    private TextView cardId;//身份证号码

    private RadioButton buyBtn, workBtn;//出行目的

    private Button getOutBtn, cominBtn, modifyBtn;//进出门

    private TextView passText, nextPassTime,currentVilliage;//当前是否可通行|| 下次通行时间
    private RoundedImageView canImg, notImg;

    private RelativeLayout nameLayout;//选择公司名称

    private TextView companyContent;//公司名称

    /**
     * Order matters: alertSelectImgDialog treats index 0 as camera and any higher index as album.
     */
    private String[] selectItems = {"拍照", "从手机相册选择"};

    /**
     * Request codes that tell the results apart in onActivityResult and
     * onRequestPermissionsResult.
     */
    private final int PHOTOS = 1;        //相册获取照片
    private final int CAMERA = 2;        //拍照
    private final int PHOTOS_RESULT = 3;
    private final int REQUEST_CODE_CAMERA = 4;
    private final String IMAGE_UNSPECIFIED = "image/*";
    private SharedPreferencesHelper system;
    /**
     * Stays null until a picture is decoded; submit refuses to upload while it is null.
     */
    private Bitmap photo = null;

    private String roomId;
    private RelativeLayout conentLayout,headLayout;
    private String uid;

    /**
     * Sent with the upload; the value "2" also requires a company before submit proceeds.
     */
    private String type = "1";//1买东西 2上班

    /**
     * Filled only by the selectCompany broadcast, and checked by submit when type is "2".
     */
    private String companyId = null;

    private String companyName;//公司名称

    /**
     * Pass id taken from the server's txzid field after an "ok" or "refuse" reply; passed to the
     * pass display and trip-change screens, and stays null until such a reply arrives.
     */
    private String passId = null;

    private String villiageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_check);
        context = this;
        file = new FileUtil(context);
        // Identity and address values come from the "system" preferences file, and are used as
        // read in the labels and request parameters.
        system = new SharedPreferencesHelper(context, "system");
        String villiage = system.getStringValue("village_name");
        String dong = system.getStringValue("build_name");
        String danyuan = system.getStringValue("unit_name");
        String address = system.getStringValue("room_name");

        uid = system.getStringValue("uid");
        roomId = system.getStringValue("room_id");

        villiageId = system.getStringValue("village_id");
        // Views must be bound before checkPass, because its reply is applied to these fields in
        // the handler.
        initView(villiage, dong, danyuan, address);

        // The request is asynchronous; its reply is handled in handler case 0.
        checkPass();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("selectCompany");
        intentFilter.addAction("getout");
        intentFilter.addAction("comein");
        intentFilter.addAction("modifyTrip");
        // Only senders holding Constant.BROADCAST_PERMISSION can reach this receiver, and it must
        // be unregistered in onDestroy.
        this.registerReceiver(SelectCompanyReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);

    }

    protected BroadcastReceiver SelectCompanyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            // Four actions are handled: the chosen company, the outcome of going out, the outcome
            // of coming in, and a finished trip change.
            if (actionString.equals("selectCompany")) {//选择公司的广播
                // The houseInfo extra carries the chosen company's id and name; both are kept for
                // submit and the name is shown in the company row.
                HouseInfo info = (HouseInfo) intent.getSerializableExtra("houseInfo");
                companyId = info.companyId;
                companyName = info.companyName;

                companyContent.setText(""+companyName);

            } else if (actionString.equals("getout")) {
                // After going out, the out button is disabled and the in button enabled. This is
                // the same state the handler sets for jczt "1".
                getOutBtn.setEnabled(false);
                getOutBtn.setBackgroundResource(R.drawable.bg_in_out_round);

                cominBtn.setEnabled(true);
                cominBtn.setBackgroundResource(R.drawable.bg_submit_round);

            } else if (actionString.equals("comein")) {

                // After coming in, both buttons are disabled. This is the same state the handler
                // sets for jczt "2".
                getOutBtn.setEnabled(false);
                getOutBtn.setBackgroundResource(R.drawable.bg_in_out_round);

                cominBtn.setEnabled(false);
                cominBtn.setBackgroundResource(R.drawable.bg_in_out_round);

            }else if(actionString.equals("modifyTrip")){
                // The trip change happens on another screen, so this one closes instead of
                // refreshing itself.
                finish();
            }
        }
    };

    /**
     * Binds the views, sets their fixed texts and sends their clicks to onClick. The four address
     * parts are joined with no separator for the address label.
     */
    private void initView(String villiage, String dong, String danyuan, String address) {
        userInforLayout = (LinearLayout) findViewById(R.id.userInforLayout);
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        successLayout = (LinearLayout) findViewById(R.id.successLayout);
        failLayout = (LinearLayout) findViewById(R.id.failLayout);
        modifyLayout = (LinearLayout)findViewById(R.id.modifyLayout);

        tipText = (TextView) findViewById(R.id.tipText);

        backBtn = (Button) findViewById(R.id.backButton);
        submitBtn = (Button) findViewById(R.id.submitButton);

        title = (TextView) findViewById(R.id.topTitle);
        TextView modifyImgText = (TextView) findViewById(R.id.modifyHeadImg);
        headImg = (ImageView) findViewById(R.id.face);
        statusImg = (ImageView) findViewById(R.id.statusImg);
        TextView village = (TextView) findViewById(R.id.address);
        nickName = (TextView) findViewById(R.id.nickName);
        cardId = (TextView) findViewById(R.id.cardId);

        // For example, the parts "A", "3", "2", "101" display as "A32101".
        village.setText(villiage + dong + danyuan + address);

        TextView tripTitle = (TextView) findViewById(R.id.tripTitle);
        buyBtn = (RadioButton) findViewById(R.id.buyBtn);
        workBtn = (RadioButton) findViewById(R.id.workBtn);

        getOutBtn = (Button) findViewById(R.id.getOutBtn);
        cominBtn = (Button) findViewById(R.id.cominBtn);
        modifyBtn = (Button) findViewById(R.id.modifyBtn);

        passText = (TextView) findViewById(R.id.passText);
        nextPassTime = (TextView) findViewById(R.id.nextPassTime);
        canImg = (RoundedImageView) findViewById(R.id.canImg);
        notImg = (RoundedImageView) findViewById(R.id.notImg);

        currentVilliage = (TextView)findViewById(R.id.currentVilliage);

        getOutBtn.setText("我要出门");
        cominBtn.setText("我要进门");
        modifyBtn.setText("修改出行目的");
        buyBtn.setText("采购");
        workBtn.setText("上班");
        tripTitle.setText("出行目的");

        submitBtn.setText("提交审核");

        //公司名称
        TextView companyTitle = (TextView) findViewById(R.id.companyTitle);
        companyContent = (TextView) findViewById(R.id.companyContent);
        nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);

        headLayout = (RelativeLayout)findViewById(R.id.headLayout);

        conentLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        companyTitle.setText("公司名称");
        companyContent.setHint("请选择所在公司名称");

        modifyImgText.setText("个人照片");
        title.setText("电子通行证");


        // Every listener here is this activity, so each view id needs a matching case in onClick
        // to do anything.
        backBtn.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        buyBtn.setOnClickListener(this);
        workBtn.setOnClickListener(this);

        getOutBtn.setOnClickListener(this);
        cominBtn.setOnClickListener(this);
        modifyBtn.setOnClickListener(this);

        modifyLayout.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        this.unregisterReceiver(SelectCompanyReceiver);
    }

    /**
     * 检测是否有通行证
     */
    private void checkPass() {
        // Posts the user id (appuid) and room id (fwid) to ask whether a pass exists. The
        // handler's case 0 reads the reply.
        RequestParams requestParams = new RequestParams();
        requestParams.add("appuid", "" + uid);
        requestParams.add("fwid", "" + roomId);
        RequestData requestData = new RequestData(context, requestParams, handler, "http://pass.example:81/menjin.php/fangkongapi/ishavetxz", 0);
        requestData.postData();
    }

    private void checkUserPass() {
        // Called only from handler case 0 once a pass id is known. It fetches that pass's details
        // with a GET keyed by txzid, and the reply goes to case 1.
        RequestParams requestParams = new RequestParams();
        requestParams.add("txzid", "" + passId);
        RequestData requestData = new RequestData(context, requestParams, handler, "http://pass.example:81/menjin.php/fangkongapi/istxinfo", 1);
        requestData.getData();
    }

    /**
     * 检测
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The msg field selects the state. "nofind" shows the application form with name
                // and ID number; "wait" shows the pending tip; "ok" shows the pass and fetches its
                // details; "refuse" shows the rejection tip. Any other value, or a missing msg,
                // changes nothing.
                case 0:
                    String result = (String) msg.obj;
                    if (result != null && !result.equals("")) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("msg")) {
                                String strMsg = jsonObject.getString("msg");
                                if (strMsg.equals("nofind")) {
                                    userInforLayout.setVisibility(View.VISIBLE);
                                    if (!jsonObject.isNull("data")) {
                                        String strData = jsonObject.getString("data");
                                        // The data field holds a nested JSON string, so it is
                                        // parsed again. From here jsonObject refers to that inner
                                        // object.
                                        jsonObject = new JSONObject(strData);
                                        if (!jsonObject.isNull("username")) {
                                            nickName.setText("姓名：" + jsonObject.getString("username"));
                                        }
                                        if (!jsonObject.isNull("sfz")) {
                                            cardId.setText("身份证号码：" + jsonObject.getString("sfz"));
                                        }
                                    }
                                } else if (strMsg.equals("wait")) {//审核中
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pass_checking);
                                    statusImg.setImageBitmap(bitmap);
                                    tipLayout.setVisibility(View.VISIBLE);
                                    tipText.setText("您的电子通行证正在审核中，请耐心等待");
                                } else if (strMsg.equals("ok")) {
                                    conentLayout.setVisibility(View.VISIBLE);
                                    if (!jsonObject.isNull("data")) {
                                        String strData = jsonObject.getString("data");
                                        jsonObject = new JSONObject(strData);
                                        if (!jsonObject.isNull("txzid")) {
                                            passId = jsonObject.getString("txzid");
                                        }
                                    }
                                    // Details are requested only when the reply carried a txzid,
                                    // so a reply of "ok" without one leaves the pass area
                                    // unfilled.
                                    if (passId!=null) {
                                        checkUserPass();
                                    }
                                } else if (strMsg.equals("refuse")) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pass_check_fail);
                                    statusImg.setImageBitmap(bitmap);
                                    tipLayout.setVisibility(View.VISIBLE);
                                    tipText.setText("您的电子通行证审核被拒绝");
                                    if (!jsonObject.isNull("data")) {
                                        String strData = jsonObject.getString("data");
                                        jsonObject = new JSONObject(strData);
                                        if (!jsonObject.isNull("txzid")) {
                                            // A rejected pass still stores its id, although only
                                            // the "ok" branch goes on to request details.
                                            passId = jsonObject.getString("txzid");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Only msg "ok" shows the passable image; any other msg value shows the
                // not-passable image instead.
                case 1:
                    String resultExit = msg.obj.toString();
                    if (resultExit != null && !resultExit.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultExit);
                            if (!jsonObject.isNull("msg")) {
                                String strMsg = jsonObject.getString("msg");
                                if (strMsg.equals("ok")) {
                                    canImg.setVisibility(View.VISIBLE);
                                    notImg.setVisibility(View.GONE);
                                    passText.setText("可通行");

                                } else {
                                    notImg.setVisibility(View.VISIBLE);
                                    canImg.setVisibility(View.GONE);
                                    passText.setText("不可通行");
                                }
                            }

                            if (!jsonObject.isNull("xqname")){
                                String strVillage = jsonObject.getString("xqname");
                                currentVilliage.setText(""+strVillage);
                            }

                            if (!jsonObject.isNull("nexttime")) {
                                String strTime = jsonObject.getString("nexttime");
                                nextPassTime.setText("下次通行时间：" + strTime);
                            }

                            // jczt "0" leaves only the out button active, "1" only the in button,
                            // and "2" neither, matching the states the getout and comein
                            // broadcasts set. Any other value leaves the buttons as they are.
                            if (!jsonObject.isNull("jczt")) {
                                String strStatus = jsonObject.getString("jczt");
                                if (strStatus.equals("0")) {
                                    getOutBtn.setBackgroundResource(R.drawable.bg_submit_round);
                                    cominBtn.setBackgroundResource(R.drawable.bg_in_out_round);
                                    cominBtn.setEnabled(false);
                                } else if (strStatus.equals("1")) {

                                    getOutBtn.setBackgroundResource(R.drawable.bg_in_out_round);
                                    getOutBtn.setEnabled(false);

                                    cominBtn.setBackgroundResource(R.drawable.bg_submit_round);
                                } else if (strStatus.equals("2")) {
                                    getOutBtn.setBackgroundResource(R.drawable.bg_in_out_round);
                                    cominBtn.setBackgroundResource(R.drawable.bg_in_out_round);
                                    getOutBtn.setEnabled(false);
                                    cominBtn.setEnabled(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Result of the photo upload. An empty reply, a msg other than "success", or
                // unparsable JSON shows the failure layout; a reply with no msg field shows
                // neither layout.
                case 2:
                    String resultCheck = msg.obj.toString();
                    if (resultCheck == null || resultCheck.equals("")) {
                        userInforLayout.setVisibility(View.GONE);
                        failLayout.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(resultCheck);
                            if (!jsonObject.isNull("msg")) {
                                String strMsg = jsonObject.getString("msg");
                                if (strMsg.equals("success")) {
                                    // The uploaded bitmap becomes the displayed avatar only after
                                    // the server accepts it.
                                    headImg.setImageBitmap(photo);
                                    // Only a camera capture is deleted, because that file was
                                    // created by openCamera; an album picture is left alone.
                                    if (bcamera){//判断是否是拍照
                                        File file = new File(fileName);
                                        if (file.exists()){
                                            file.delete();
                                        }

                                    }

                                    userInforLayout.setVisibility(View.GONE);
                                    successLayout.setVisibility(View.VISIBLE);
                                } else {
                                    userInforLayout.setVisibility(View.GONE);
                                    failLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            userInforLayout.setVisibility(View.GONE);
                            failLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.submitButton:
                // Submit needs a photo first, and trip type "2" also needs a chosen company. For
                // example, type "1" with a photo uploads with companyId still null.
                if (photo != null) {
                    if (type.equals("2")){
                        if (companyId==null || companyId.equals("")){
                            MyToast.toast(context,"请选择自己所在的公司！");
                            return;
                        }
                    }

                    // The loading dialog goes to the task along with the handler, and the upload
                    // result is handled in case 2.
                    LoadingDialog loadingDialog = new LoadingDialog(PassCheckActivity.this);
                    Dialog dialog = loadingDialog.AlertLoadingDialog("正在提交,请稍后...");
                    UploadPassCheckImgTask uploadPassCheckImgTask = new UploadPassCheckImgTask(dialog, handler, photo,villiageId,uid,roomId,type,companyId);
                    uploadPassCheckImgTask.execute();
                } else {
                    MyToast.toast(context, "请先上传头像！");
                }
                break;
            case R.id.buyBtn:
                // Shopping trips need no company, so the company row is hidden; the previously
                // chosen companyId is kept.
                type = "1";
                nameLayout.setVisibility(View.GONE);
                break;
            case R.id.workBtn:
                // Work trips need a company, so the company row is shown and submit will check for
                // one.
                type = "2";
                nameLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.getOutBtn://出门

                // Going out asks for confirmation first. Confirming opens the pass display with
                // tag "0" and the current pass id, and cancelling does nothing.
                String tip = "电子通行证需要当面展示给工作人员，您确定现在要展示吗？";
                MyDialog myDialog = new MyDialog(context,tip,"确定","取消");
                myDialog.setOnButtonClick(new MyDialog.onButtonClick() {
                    @Override
                    public void OnPositive() {
                        Intent intent = new Intent(PassCheckActivity.this, EPassCheckActivity.class);
                        intent.putExtra("tag","0");
                        intent.putExtra("passid",passId);
                        startActivity(intent);
                    }

                    @Override
                    public void OnNegative() {

                    }
                });


                break;
            case R.id.cominBtn:
                // Coming in opens the pass display directly with tag "1" and no confirmation.
                Intent intent = new Intent(PassCheckActivity.this, EPassCheckActivity.class);
                intent.putExtra("passid",passId);
                intent.putExtra("tag","1");

                startActivity(intent);
                break;
            // The modify button and the modify layout both open the trip-change screen for the
            // same pass id.
            case R.id.modifyBtn:
            case R.id.modifyLayout:
                Intent intentModify = new Intent(PassCheckActivity.this, ModifyTripActivity.class);
                intentModify.putExtra("passid",passId);
                startActivity(intentModify);
                break;
            case R.id.headLayout:
                alertSelectImgDialog();
                break;
            case R.id.nameLayout:
                // A company is chosen on the search screen; this screen only picks up the choice
                // through the selectCompany broadcast.
                Intent intent1 = new Intent(context,SearchCompanyActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 选择头像方式
     */
    private void alertSelectImgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PassCheckActivity.this);
        builder.setItems(selectItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the album opens the media picker. Choosing the camera goes through the
                // permission check, which opens the camera either right away or after the grant.
                if (which > 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
        // A cancelled or empty album pick leaves photo and fileName as they were.
        if (PHOTOS == requestCode && Activity.RESULT_OK == resultCode) {
            bcamera = false;
            if (null != data) {
                try {
                    getPhotoFromAlbum(data.getData());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

        // Camera and crop results are checked separately from the album branch. The crop branch
        // runs whatever the result code, and getImage handles null data.
        if (CAMERA == requestCode && Activity.RESULT_OK == resultCode) {
            bcamera = true;
            getPhotoFromCamera();
        } else if (PHOTOS_RESULT == requestCode) {
            bcamera = false;
            getImage(data);
        }
    }

    /**
     * 获取裁剪后的照片
     */
    private void getImage(Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Takes the bitmap from the "data" extra of the result, then posts an empty
                // message with code 1 to the handler.
                photo = extras.getParcelable("data");
                Message msg = Message.obtain(handler);
                msg.what = 1;
                msg.sendToTarget();
            }
        }
    }

    /**
     * 处理拍照得到的照片
     */
    private void getPhotoFromCamera() {
        // The camera wrote its image to fileName, set in openCamera. If that file is missing, the
        // user is told no photo was obtained and photo keeps its previous value.
        File file = new File(fileName);
        if (file.exists()) {
            photo = BitmapFactory.decodeFile(fileName);
            // The image is scaled with the 500 by 500 bounds passed to ImgUtil, then rotated by
            // the stored orientation when that angle is positive. For example, a portrait shot
            // tagged 90 degrees is rotated by 90.
            photo = ImgUtil.resizeImage(photo, 500, 500);
            int degree = ImgUtil.readPictureDegree(fileName);
            if (degree > 0) {
                photo = ImgUtil.rotateBitmap(photo, degree);
            }
            headImg.setImageBitmap(photo);
        } else {
            MyToast.toast(PassCheckActivity.this, "没有获取到照片");
        }
    }

    /**
     * 根据Uri获取照片
     */
    private void getPhotoFromAlbum(Uri photoUri) throws FileNotFoundException {
        // A URI without an authority, such as a plain file URI, is used as a path directly; any
        // other URI is looked up in the media store for its DATA column.
        String pre = photoUri.getAuthority();
        if (pre == null || pre.isEmpty()) {
            fileName = photoUri.getPath();
        }else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(photoUri, proj, null, null, null);
            int column_index = -1;
            if (cursor == null) {
                Toast.makeText(this, "图片没有找到", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // If the cursor has no rows, column_index stays -1, so fileName becomes null and
                // the "not found" toast is shown.
                if (cursor.moveToFirst()) {
                    column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                }
            }
            fileName = column_index >= 0 ? cursor.getString(column_index) : null;
            cursor.close();
            if (fileName == null) {
                Toast.makeText(this, "图片没有找到", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // If the resolved path does not exist, the method returns quietly and photo is left
        // unchanged.
        if ((new File(fileName)).exists()) {
            photo = BitmapFactory.decodeFile(fileName);

            photo = ImgUtil.resizeImage(photo, 500, 500);
            int degree = ImgUtil.readPictureDegree(fileName);
            if (degree > 0) {
                photo = ImgUtil.rotateBitmap(photo, degree);
            }
            headImg.setImageBitmap(photo);
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // Creates the capture folder if needed and names the file with the current time in
        // milliseconds, so each capture gets a new file.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(FILE_PATH, "abbc/head/image");
        if (!file.exists()) {
            file.mkdirs();
        }
        File outputImage = new File(file, System.currentTimeMillis() + ".jpg");
        // Recorded before the camera starts, so the result handler can find the file afterwards.
        fileName = outputImage.getPath();
        // Before Android N a file URI can be passed to the camera. From N on, passing file URIs to
        // other apps is blocked, so a media-store entry pointing at the same path is inserted and
        // its content URI passed instead.
        if (currentapiVersion < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, outputImage.getAbsolutePath());
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, CAMERA);
    }

    public boolean isGranted(String permission) {
        // Before Android M permissions are granted at install time, so they count as granted
        // without a runtime check.
        return !isMarshmallow() || isGranted_(permission);
    }

    private boolean isGranted_(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void requestPermission(String permission, int requestCode) {
        // Without the permission, a request is made and the answer arrives in
        // onRequestPermissionsResult; with it, the camera opens right away.
        if (!isGranted(permission)) {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission);
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    requestCode);
        } else {
            openCamera();
        }
    }

    /**
     * 查看权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial and shows the settings hint.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//成功
                    openCamera();
                } else {
                    MyToast.toastBottom(context, "相机权限未开启，请到设置-应用-邻通开启相机权限");
                }
                break;
        }
    }
}
