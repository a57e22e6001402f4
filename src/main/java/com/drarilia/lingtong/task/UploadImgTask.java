package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传头像：JPEG 图片和 uid 以 multipart 提交，结果（json 或 "error"）以 what 3 交给 handler
 */
public class UploadImgTask extends AsyncTask<String, Integer, String> {
	private static final String URL = "http://server.example:81/api/menjin/uploadavatar.php";
	private Dialog progressDialog;
	private Handler handler;
	private Bitmap photo;
	private String uid;

	public UploadImgTask(Dialog progressDialog, Handler handler, Bitmap photo, String uid) {
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.photo = photo;
		this.uid = uid;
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
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("uid", "" + uid)
					.addFormDataPart("Filedata", "head.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()))
					.build();
			Response response = new OkHttpClient().newCall(new Request.Builder().url(URL).post(body).build()).execute();
			try {
				return response.isSuccessful() ? response.body().string() : "error";
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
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
