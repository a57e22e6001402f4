/*
 * Checks the server for a newer build and then reports it, offers a download, or stays silent.
 * checkUpdate sends the request, and the private handler receives the result as CHECKED. onChecked
 * compares the returned version with the running build; confirming the dialog starts download. The
 * download's worker thread posts progress, done and failure messages back to the same handler,
 * which updates the progress dialog or launches install. The handler is created with the object,
 * so build it on a thread that has a Looper.
 */
package com.drarilia.lingtong.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.drarilia.lingtong.BuildConfig;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：向服务器查询最新版本，比当前版本新时提示下载安装
 */
public class UpdateManager {

    private static final String VERSION_URL = "http://app.example:81/menjin.php/appapi/version";
    /**
     * what codes for the private handler; HAVE_NEW goes to the caller's mHandler instead.
     */
    private static final int CHECKED = 0;
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOADED = 2;
    private static final int DOWNLOAD_FAILED = 3;
    /** 告诉调用者有新版本（关于页显示“新版本”） */
    private static final int HAVE_NEW = 4;

    private Handler mHandler;
    private Context mContext;
    /** 0 主页自动检查，1 关于页点击检查，2 关于页打开时检查（只标出有新版本） */
    private int mType;
    /** 1 时已是最新版本不提示 */
    private int mQuiet;
    /**
     * Created only in download. Its only users are the DOWNLOADING, DOWNLOADED and DOWNLOAD_FAILED
     * cases, which only the download thread sends.
     */
    private ProgressDialog progressDialog;

    public UpdateManager(Handler handler, Context context, int type) {
        mHandler = handler;
        mContext = context;
        mType = type;
    }

    /**
     * Any non-zero quiet suppresses the failure and already-latest toasts; a newer version is
     * still reported.
     */
    public void checkUpdate(int quiet) {
        mQuiet = quiet;
        RequestParams params = new RequestParams();
        params.add("type", "android");
        // The CHECKED case below casts msg.obj to String and treats null or "" as a failed check.
        RequestData data = new RequestData(mContext, params, handler, VERSION_URL, CHECKED);
        data.getData();
    }

    /**
     * Handler() binds to the Looper of the thread that builds this object. Messages from the
     * download thread are therefore handled there, where the dialogs may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECKED:
                    onChecked((String) msg.obj);
                    break;
                case DOWNLOADING:
                    progressDialog.setProgress(msg.arg1);
                    break;
                case DOWNLOADED:
                    progressDialog.dismiss();
                    install((File) msg.obj);
                    break;
                case DOWNLOAD_FAILED:
                    progressDialog.dismiss();
                    MyToast.toast(mContext, "下载失败，请稍后重试！");
                    break;
                default:
                    break;
            }
        }
    };

    private void onChecked(String result) {
        if (result == null || result.equals("")) {
            if (mQuiet == 0) {
                MyToast.toast(mContext, "检查更新失败！");
            }
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            int versionCode = obj.getInt("version");
            // Only a strictly greater version counts as new: server 12 against running 12 reports
            // already latest.
            if (versionCode <= BuildConfig.VERSION_CODE) {
                if (mQuiet == 0) {
                    MyToast.toast(mContext, "当前已是最新版本");
                }
            } else if (mType == 2) {
                mHandler.sendEmptyMessage(HAVE_NEW);
            } else {
                // A missing content shows as "". A missing name or url throws and ends in the
                // failure toast below.
                showNoticeDialog(obj.getString("name"), obj.optString("content"), obj.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mQuiet == 0) {
                MyToast.toast(mContext, "检查更新失败！");
            }
        }
    }

    private void showNoticeDialog(String name, String content, final String url) {
        MyDialog dialog = new MyDialog(mContext, "发现新版本 " + name + "\n" + content, "立即更新", "以后再说");
        dialog.setOnButtonClick(new MyDialog.onButtonClick() {
            @Override
            public void OnPositive() {
                // Only the positive button starts the download; the negative one does nothing.
                download(url);
            }

            @Override
            public void OnNegative() {
            }
        });
    }

    private void download(final String url) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本");
        // Not cancelable, so the dialog stays until the download thread reports done or failure.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // A fixed name in the app cache, so each download overwrites the previous file.
                File apk = new File(mContext.getCacheDir(), "lingtong.apk");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the server gives no length; then no progress messages are
                    // sent and the bar stays at 0.
                    int length = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        int count = 0;
                        // read returns -1 at end of stream, which ends the loop.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            count += n;
                            if (length > 0) {
                                // The long multiply keeps large files from overflowing int:
                                // 30,000,000 of 40,000,000 bytes gives 3,000,000,000 / 40,000,000
                                // = 75.
                                handler.obtainMessage(DOWNLOADING, (int) (count * 100L / length), 0).sendToTarget();
                            }
                        }
                    }
                    // Sent only after both streams have closed, so the installer sees the whole
                    // file.
                    handler.obtainMessage(DOWNLOADED, apk).sendToTarget();
                } catch (Exception e) {
                    // Any failure in connecting, reading or writing ends in this same message.
                    handler.sendEmptyMessage(DOWNLOAD_FAILED);
                }
            }
        }.start();
    }

    private void install(File apk) {
        // getUriForFile throws unless this authority is registered as a FileProvider whose paths
        // cover the cache directory.
        Uri uri = FileProvider.getUriForFile(mContext, BuildConfig.APPLICATION_ID + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
