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
 * 上传人脸：JPEG 图片和人脸信息以 multipart 提交。失败时以 what 2 交给 handler 一句提示，
 * 成功时以 what 3 交给 handler 服务器的 json
 */
public class UploadFaceImgTask extends AsyncTask<String, Integer, String> {
	private static final String URL = "http://door.service.example:81/menjin.php/renlianapi/addface";
	private int sftype, isteshu, tstype = -1;
	private String name = "", phoneNo = "", idNo = "";
	private Bitmap photo;
	private Dialog progressDialog;
	private String faceId, uid, xqid, fwid;
	private Handler handler;

	public UploadFaceImgTask(int sftype, int isteshu, int tstype, String name, String phoneNo, String idNo,
			Bitmap photo, Dialog progressDialog, String faceId, String uid, String xqid, String fwid, Handler handler) {
		this(photo, progressDialog, faceId, uid, xqid, fwid, handler);
		this.sftype = sftype;
		this.isteshu = isteshu;
		this.tstype = tstype;
		this.name = name;
		this.phoneNo = phoneNo;
		this.idNo = idNo;
	}

	public UploadFaceImgTask(Bitmap photo, Dialog progressDialog, String faceId, String uid, String xqid,
			String fwid, Handler handler) {
		this.photo = photo;
		this.progressDialog = progressDialog;
		this.faceId = faceId;
		this.uid = uid;
		this.xqid = xqid;
		this.fwid = fwid;
		this.handler = handler;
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
					.addFormDataPart("appuid", "" + uid)
					.addFormDataPart("faceid", text(faceId))
					.addFormDataPart("xqid", text(xqid))
					.addFormDataPart("fwid", text(fwid))
					.addFormDataPart("sftype", "" + sftype)
					.addFormDataPart("isteshu", "" + isteshu)
					.addFormDataPart("tstype", "" + tstype)
					.addFormDataPart("name", text(name))
					.addFormDataPart("phoneNo", text(phoneNo))
					.addFormDataPart("idNo", text(idNo))
					.addFormDataPart("file", "face.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()))
					.build();
			Response response = new OkHttpClient().newCall(new Request.Builder().url(URL).post(body).build()).execute();
			try {
				return response.isSuccessful() ? response.body().string() : null;
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Message msg = Message.obtain(handler);
		if (result == null) {
			msg.what = 2;
			msg.obj = "人脸上传失败，请检查网络后重试";
		} else {
			msg.what = 3;
			msg.obj = result;
		}
		msg.sendToTarget();
	}
}
