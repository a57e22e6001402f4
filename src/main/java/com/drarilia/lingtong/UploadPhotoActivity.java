/*
 * Collects photos and an optional caption and hands them to an upload task. Photo file paths come
 * from the camera or a picker screen and go into the shared static list Bimp.drr. A background
 * thread decodes each pending path into Bimp.bmp, advances the shared index Bimp.max and posts
 * message 1 so the grid redraws. Submitting starts UploadPhotoTask with the caption, stored user
 * name and visibility flag. A String result handled as message 3 either finishes the screen with
 * isUploadPhotos set or shows a failure toast. onDestroy resets the shared Bimp state.
 */
package com.drarilia.lingtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.adapter.GridAdapter;
import com.drarilia.lingtong.custom.MyGridView;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.photo.Bimp;
import com.drarilia.lingtong.photo.ShowImageActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.task.UploadPhotoTask;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传
 */
public class UploadPhotoActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context context;// 上下文变量

    private Button backButton;
    private Button topButton;
    private TextView title;
    private CheckBox checkbox;

    private EditText edit;

    private GridAdapter adapter;// 自定义的适配器
    private MyGridView noScrollgridview;

    private final int PHOTOS = 1;
    private final int CAMERA = 2;

    private FileUtil fileUtil;// 文件工具类
    private String[] str = new String[]{"拍照", "从手机相册选择"};

    private String imgFileName;

    private SharedPreferencesHelper system;
    private String strUid;

    /**
     * Visibility flag passed unchanged to UploadPhotoTask: "0" while the checkbox is checked, "1"
     * after it is unchecked.
     */
    private String isOpen = "0";// 0：公开

    private TextView shown;

    /**
     * Static, so its value outlives this activity. It is reset to false on every onCreate and set
     * to true only after a "success" reply, just before finish().
     */
    public static boolean isUploadPhotos = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can cause this activity to be recreated. Without restoring the pending
        // file name, getPhotoFromCamera would build a path ending in "null".
        if (savedInstanceState != null) {
            imgFileName = savedInstanceState.getString("imgFileName");
        }
        setContentView(R.layout.activity_up_load_photo);
        isUploadPhotos = false;
        context = this;
        system = new SharedPreferencesHelper(this, "system");
        strUid = system.getStringValue("username");

        fileUtil = new FileUtil(context);
        backButton = (Button) findViewById(R.id.backButton);
        topButton = (Button) findViewById(R.id.topButton);
        title = (TextView) findViewById(R.id.topTitle);
        shown = (TextView) findViewById(R.id.shownText);
        edit = (EditText) findViewById(R.id.contentEdit);
        checkbox = (CheckBox) findViewById(R.id.myCheckBox);

        noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The PHOTOS constant is passed to the adapter here as well as being used as a request
        // code. The grid's item count drives both Init and the refresh in message 1.
        adapter = new GridAdapter(context, PHOTOS);
        noScrollgridview.setAdapter(adapter);
        // Starts a decoding pass right away, so any paths already in the static Bimp.drr are
        // turned into bitmaps before the user adds more.
        Init();

        topButton.setText("提交");
        backButton.setText("");
        title.setText("上传图片");
        backButton.setOnClickListener(this);
        topButton.setOnClickListener(this);
        noScrollgridview.setOnItemClickListener(this);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked means public ("0", open_text label). Unchecked means private ("1",
                // secret_text label). The initial "0" assumes the checkbox starts checked.
                if (checkbox.isChecked()) {
                    isOpen = "0";
                    shown.setText(getString(R.string.open_text));
                } else {
                    isOpen = "1";
                    shown.setText(getString(R.string.secret_text));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                this.finish();
                break;
            case R.id.topButton:
                uploadPhoto();
                break;
        }
    }

    /**
     * Empty or null replies are ignored, and so is any reply that lacks "msg". getString throws
     * JSONException when "msg" occurs only as text rather than as a key; the handler catches it.
     * Example: {"msg":"success"} finishes the screen, while {"msg":"error"} shows the retry toast.
     */
    private void paresResult(String result) throws JSONException {
        if (result == null || result.equals("")) {
            return;
        }
        if (result.contains("msg")) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("msg").equals("success")) {
                isUploadPhotos = true;
                finish();
            } else {
                MyToast.toast(context, "图片上传失败,请重试!");
            }
        }
    }

    /**
     * Nothing starts when both the trimmed caption and the decoded bitmap list are empty. A
     * caption alone or a photo alone is enough to start an upload.
     */
    private void uploadPhoto() {
        String content = edit.getText().toString().trim();

        LoadingDialog dialog = new LoadingDialog(this);
        final Dialog progressDialog = dialog.AlertLoadingDialog("正在上传图片,请稍后...");
        if (content.isEmpty() && Bimp.bmp.isEmpty()) {
        } else {
            // The task gets the loading dialog and this activity's handler. Case 3 of that handler
            // is where a String result is parsed.
            UploadPhotoTask task = new UploadPhotoTask(progressDialog, handler,
                    content, strUid, isOpen);
            task.execute();
        }
    }

    /**
     * Decodes any new paths on a worker thread. If the grid has more than one item, it only
     * notifies the adapter. Otherwise the adapter is set again so the grid rebuilds from scratch.
     */
    public void Init() {
        loading();
        if (1 < adapter.getCount()) {
            adapter.notifyDataSetChanged();
        } else {
            noScrollgridview.setAdapter(adapter);
        }
    }

    /**
     * Created on the main thread, so handleMessage runs on the UI thread. This lets the loading
     * thread request grid refreshes safely. Messages: 1 refreshes the grid, 2 reruns Init, 3
     * parses an upload result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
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
                    String result = (String) msg.obj;
                    try {
                        paresResult(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the picker or camera may have added paths to Bimp.drr. Posting 2 runs
        // another decoding pass and refreshes the grid.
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
        // Bimp's fields are static. Clearing them keeps the next upload screen from starting with
        // this screen's photos or a stale index.
        if (Bimp.max > 0) {
            Bimp.max = 0;
        }
        if (!Bimp.drr.isEmpty()) {
            Bimp.drr.clear();
        }
        if (Bimp.bmp == null || Bimp.bmp.isEmpty()) {
        } else {
            Bimp.bmp.clear();
        }
    }

    public void loading() {
        new Thread(new Runnable() {
            public void run() {
                // Locking on Bimp.class keeps a pass started by onCreate and one started by
                // onRestart from decoding the same index at the same time.
                synchronized (Bimp.class) {
                while (true) {
                    // For each index below Bimp.max, Bimp.bmp holds the bitmap decoded from the
                    // same index of Bimp.drr. The loop ends once every path has been consumed.
                    if (Bimp.max == Bimp.drr.size()) {
                        break;
                    } else {
                        try {
                            String path = Bimp.drr.get(Bimp.max);
                            Bitmap bm = Bimp.revitionImageSize(path);
                            Bimp.bmp.add(bm);
                            Bimp.max
                                    += 1;
                            // One refresh per decoded photo, so the grid fills in while later
                            // photos are still decoding.
                            handler.sendEmptyMessage(1);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // A path that fails is removed, so the next path slides into the same
                            // index and the loop still ends. Example: three paths with max 1:
                            // index 1 decodes (max becomes 2), index 2 fails and is removed, size
                            // 2 equals max, and the loop stops.
                            Bimp.drr.remove(Bimp.max);
                        }

                    }
                }
                // Posted even when nothing new was decoded, so the grid is refreshed after every
                // pass.
                handler.sendEmptyMessage(1);
                }
            }
        }).

                start();

    }

    private void alertSelectImgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 ("拍照") opens the camera. Item 1 ("从手机相册选择") opens ShowImageActivity with
                // tag 0 and type true.
                if (which > 0) {
                    Intent intent = new Intent(UploadPhotoActivity.this,
                            ShowImageActivity.class);
                    intent.putExtra("tag", 0);
                    intent.putExtra("type", true);
                    startActivity(intent);
                } else {
                    Intent getImageByCamera = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    // The name is kept in a field because the camera returns no path, and
                    // getPhotoFromCamera rebuilds it from this name after RESULT_OK.
                    imgFileName = DateUtil.getSystemSecond() + ".jpg";
                    String strDir = fileUtil.getUploadDirectory();
                    // Creates the upload directory if it is missing, so the camera has somewhere
                    // to write the file.
                    if (!fileUtil.isFileExists(strDir)) {
                        File folderFile = new File(strDir);
                        if (!folderFile.exists()) {
                            folderFile.mkdirs();
                        }
                    }
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        getImageByCamera.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(strDir, imgFileName)));
                    } else {
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, new File(strDir, imgFileName).getAbsolutePath());
                        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(getImageByCamera, CAMERA);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the position just past the last decoded bitmap opens the chooser. With two
        // bitmaps that is position 2; taps on existing photos do nothing.
        if (position == Bimp.bmp.size()) {
            alertSelectImgDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA) {
            // 取消拍照时没有生成图片文件
            if (resultCode == RESULT_OK) {
                // Only the path is recorded here. Decoding happens in a later loading pass, such
                // as the one posted from onRestart.
                getPhotoFromCamera();
            }
        } else if (requestCode == PHOTOS) {
            try {
                if (data != null) {
                    // A null result Intent means no selection, so nothing is added.
                    getPhotoFromAlbum(data.getData());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从手机相册选择并返回照片
     *
     * @param uri 照片的路径
     * @throws java.io.FileNotFoundException
     */
    @SuppressWarnings("deprecation")
    private void getPhotoFromAlbum(Uri uri) throws FileNotFoundException {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Reads the file path from the DATA column of the first row of the returned Uri.
        // managedQuery leaves the cursor's lifecycle to the activity.
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String fileName = cursor.getString(column_index);

        Bimp.drr.add(fileName);
    }

    /**
     * 启动照相机拍照返回图片
     */
    private void getPhotoFromCamera() {
        // Rebuilds the same directory and file name that were handed to the camera.
        String fileName = fileUtil.getUploadDirectory() + "/" + imgFileName;
        Bimp.drr.add(fileName);
    }
}
