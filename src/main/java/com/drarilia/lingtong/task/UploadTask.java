/*
 * Base for the upload tasks. onPreExecute shows the progress dialog on the main thread.
 * doInBackground builds a multipart form, lets the subclass add its parts, posts it with OkHttp
 * and keeps the status code. onPostExecute hides the dialog and sends a handler message filled by
 * reply. Subclasses change the outcome only through addParts, failure and reply.
 */
package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 各上传任务的共同部分：显示进度框，把子类填好的 multipart 表单 POST 到 url，记下 HTTP 返回码（连不上时为 0），
 * 关闭进度框，回复默认以 what 3 交给 handler（obj 为回复正文，失败时为 failure()）
 */
public abstract class UploadTask extends AsyncTask<String, Integer, String> {
	private static final MediaType JPEG = MediaType.parse("image/jpeg");
	private String url;
	private Dialog progressDialog;
	private Handler handler;
	/**
	 * Set in doInBackground and read by subclasses in reply; AsyncTask makes the background write
	 * visible in onPostExecute. It stays 0 if the call fails before a response.
	 */
	protected int code;

	protected UploadTask(String url, Dialog progressDialog, Handler handler) {
		this.url = url;
		this.progressDialog = progressDialog;
		this.handler = handler;
	}

	/** 往表单里加本任务的字段和文件 */
	protected abstract void addParts(MultipartBody.Builder form) throws IOException;

	/** 上传失败（连不上或返回码不是 2xx）时交给 handler 的 obj */
	protected String failure() {
		return "";
	}

	/** 填好交给 handler 的消息 */
	protected void reply(Message msg, String result) {
		msg.what = 3;
		msg.obj = result;
	}

	/** 图片压成 JPEG（质量 90） */
	protected static RequestBody jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return RequestBody.create(JPEG, out.toByteArray());
	}

	/** 图片文件原样上传 */
	protected static RequestBody jpeg(File file) {
		// The file is sent as is, labelled with the JPEG media type whatever its real format.
		return RequestBody.create(JPEG, file);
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
			// Any exception, from addParts, from building the request or from the network, lands
			// in the catch below and becomes failure().
			MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
			addParts(form);
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
			try {
				code = response.code();
				// A non-2xx status such as 500 still records the code, but returns failure()
				// instead of the body.
				return response.isSuccessful() ? response.body().string() : failure();
			} finally {
				// Closing releases the connection whether or not the body was read.
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return failure();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// obtain(handler) sets the target, so sendToTarget delivers the message to the caller's
		// handler.
		Message msg = Message.obtain(handler);
		reply(msg, result);
		msg.sendToTarget();
	}
}
