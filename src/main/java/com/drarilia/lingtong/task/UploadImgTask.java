/*
 * Uploads a profile picture. UploadTask posts the uid field and the bitmap compressed to JPEG as
 * "Filedata", and the default reply passes what 3 to the handler.
 */
package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;

import okhttp3.MultipartBody;

/**
 * 上传头像：JPEG 图片和 uid 以 multipart 提交，结果（json 或 "error"）以 what 3 交给 handler
 */
public class UploadImgTask extends UploadTask {
	private static final String URL = "http://server.example:81/api/menjin/uploadavatar.php";
	private Bitmap photo;
	private String uid;

	public UploadImgTask(Dialog progressDialog, Handler handler, Bitmap photo, String uid) {
		super(URL, progressDialog, handler);
		this.photo = photo;
		this.uid = uid;
	}

	@Override
	protected void addParts(MultipartBody.Builder form) {
		form.addFormDataPart("uid", "" + uid)
				.addFormDataPart("Filedata", "head.jpg", jpeg(photo));
	}

	@Override
	protected String failure() {
		return "error";
	}
}
