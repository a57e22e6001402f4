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
 * 申请电子通行证：个人照片（JPEG）与小区、用户、房屋、出行目的、公司以 multipart 提交，
 * 结果（json，失败时为 ""）以 what 2 交给 handler
 */
public class UploadPassCheckImgTask extends AsyncTask<String, Integer, String> {
	private static final String URL = "http://pass.example:81/menjin.php/fangkongapi/addtxz";
	private Dialog progressDialog;
	private Handler handler;
	private Bitmap photo;
	private String villiageId, uid, roomId, type, companyId;

	public UploadPassCheckImgTask(Dialog progressDialog, Handler handler, Bitmap photo, String villiageId,
			String uid, String roomId, String type, String companyId) {
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.photo = photo;
		this.villiageId = villiageId;
		this.uid = uid;
		this.roomId = roomId;
		this.type = type;
		this.companyId = companyId;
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
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("xqid", "" + villiageId)
					.addFormDataPart("appuid", "" + uid)
					.addFormDataPart("fwid", "" + roomId)
					.addFormDataPart("type", "" + type)
					.addFormDataPart("file", "pass.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
			if (companyId != null) {
				builder.addFormDataPart("qyid", companyId);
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
		msg.what = 2;
		msg.obj = result;
		msg.sendToTarget();
	}
}
