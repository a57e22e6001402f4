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
 * 发帖：标题、正文、uid、版块 id 和 Bimp.drr 里选好的图片以 multipart 提交到城市论坛（flag 1）或小区论坛（flag 2），
 * 回复以 what 3 交给 handler，arg1 为响应码，obj 为回复正文（失败时为空）
 */
public class UploadMoreImgTask extends AsyncTask<String, Integer, String> {
	private static final String URL_CITY = "http://bbs.example:81/api/menjin/forum_upnewthread.php";
	private static final String URL_COMMUNITY = "http://bbs.example:81/api/menjin/forum_newthread.php";
	private int flag;
	private Dialog progressDialog;
	private Handler handler;
	private String fid, title, content, uid;
	private int code = 0;

	public UploadMoreImgTask(int flag, Dialog progressDialog, Handler handler, String fid, String title,
			String content, String uid) {
		this.flag = flag;
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.fid = fid;
		this.title = title;
		this.content = content;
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
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("uid", "" + uid)
					.addFormDataPart("fid", "" + fid)
					.addFormDataPart("subject", title)
					.addFormDataPart("message", content);
			for (String path : Bimp.drr) {
				File file = new File(path);
				builder.addFormDataPart("Filedata", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
			}
			Request request = new Request.Builder().url(2 == flag ? URL_COMMUNITY : URL_CITY).post(builder.build()).build();
			Response response = new OkHttpClient().newCall(request).execute();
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
