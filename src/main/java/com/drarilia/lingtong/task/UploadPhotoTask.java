package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.drarilia.lingtong.photo.Bimp;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传相册照片：说明文字、用户名、是否公开（"0" 公开，"1" 私密）和 Bimp.drr 里选好的图片以 multipart 提交，
 * 回复（json，失败时为空）以 what 3 交给 handler
 */
public class UploadPhotoTask extends AsyncTask<String, Integer, String> {
	private static final String URL = "http://app.example:81/api/menjin/jiayuan.php?mod=space&do=album&ac=upload";
	private Dialog progressDialog;
	private Handler handler;
	private String content, uid, isOpen;

	public UploadPhotoTask(Dialog progressDialog, Handler handler, String content, String uid, String isOpen) {
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.content = content;
		this.uid = uid;
		this.isOpen = isOpen;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("username", "" + uid)
					.addFormDataPart("title", content)
					.addFormDataPart("isclose", isOpen);
			for (String path : Bimp.drr) {
				File file = new File(path);
				if (file.exists()) {
					builder.addFormDataPart("Filedata", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
				}
			}
			Response response = new OkHttpClient().newCall(new Request.Builder().url(URL).post(builder.build()).build()).execute();
			try {
				return response.isSuccessful() ? response.body().string() : "";
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Message msg = Message.obtain(handler);
		msg.what = 3;
		msg.obj = result;
		msg.sendToTarget();
	}
}
