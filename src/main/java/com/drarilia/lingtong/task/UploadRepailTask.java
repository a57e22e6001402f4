package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.drarilia.lingtong.photo.Bimp;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 提交报修：房屋、标题、描述、用户、联系人、手机号和 Bimp.drr 里选中的图片（缩小后的 JPEG）以 multipart 提交，
 * 结果以 what 3 交给 handler（arg1 为 HTTP 返回码，连不上时为 0；obj 为返回内容，失败时为 ""）
 */
public class UploadRepailTask extends AsyncTask<String, Integer, String> {
	private static final String URL = "http://api.example:81/menjin.php/Wyfwapi/addfwbx";
	private Dialog progressDialog;
	private Handler handler;
	private String roomId, title, content, uid, name, mobile;
	private int code;

	public UploadRepailTask(Dialog progressDialog, Handler handler, String roomId, String title, String content,
			String uid, String name, String mobile) {
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.roomId = roomId;
		this.title = title;
		this.content = content;
		this.uid = uid;
		this.name = name;
		this.mobile = mobile;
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
					.addFormDataPart("fwid", "" + roomId)
					.addFormDataPart("title", "" + title)
					.addFormDataPart("content", "" + content)
					.addFormDataPart("uid", "" + uid)
					.addFormDataPart("linkname", "" + name)
					.addFormDataPart("mobile", "" + mobile);
			for (String path : Bimp.drr) {
				Bitmap bitmap = Bimp.revitionImageSize(path);
				if (bitmap != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					builder.addFormDataPart("pic", "repair.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
				}
			}
			Response response = new OkHttpClient().newCall(new Request.Builder().url(URL).post(builder.build()).build()).execute();
			try {
				code = response.code();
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
		msg.arg1 = code;
		msg.obj = result;
		msg.sendToTarget();
	}
}
