/*
 * Uploads album pictures through UploadTask. It sends the caption, user name, privacy flag and
 * each selected file from Bimp.drr, and replies with UploadTask's default what 3.
 */
package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.os.Handler;

import com.drarilia.lingtong.photo.Bimp;

import java.io.File;

import okhttp3.MultipartBody;

/**
 * 上传相册照片：说明文字、用户名、是否公开（"0" 公开，"1" 私密）和 Bimp.drr 里选好的图片以 multipart 提交，
 * 回复（json，失败时为空）以 what 3 交给 handler
 */
public class UploadPhotoTask extends UploadTask {
	private static final String URL = "http://app.example:81/api/menjin/jiayuan.php?mod=space&do=album&ac=upload";
	private String content, uid, isOpen;

	public UploadPhotoTask(Dialog progressDialog, Handler handler, String content, String uid, String isOpen) {
		super(URL, progressDialog, handler);
		this.content = content;
		this.uid = uid;
		this.isOpen = isOpen;
	}

	@Override
	protected void addParts(MultipartBody.Builder form) {
		form.addFormDataPart("username", "" + uid)
				.addFormDataPart("title", content)
				.addFormDataPart("isclose", isOpen);
		for (String path : Bimp.drr) {
			File file = new File(path);
			// Paths whose file is gone are skipped and the upload continues with the rest. If none
			// remain, only the text fields are sent.
			if (file.exists()) {
				form.addFormDataPart("Filedata", file.getName(), jpeg(file));
			}
		}
	}
}
