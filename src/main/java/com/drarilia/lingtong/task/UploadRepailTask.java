/*
 * Files a repair request through UploadTask with contact details and the selected pictures. Each
 * picture is decoded at reduced size and re-encoded as JPEG.
 */
package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.drarilia.lingtong.photo.Bimp;

import java.io.IOException;

import okhttp3.MultipartBody;

/**
 * 提交报修：房屋、标题、描述、用户、联系人、手机号和 Bimp.drr 里选中的图片（缩小后的 JPEG）以 multipart 提交，
 * 结果以 what 3 交给 handler（arg1 为 HTTP 返回码，连不上时为 0；obj 为返回内容，失败时为 ""）
 */
public class UploadRepailTask extends UploadTask {
	private static final String URL = "http://api.example:81/menjin.php/Wyfwapi/addfwbx";
	private String roomId, title, content, uid, name, mobile;

	public UploadRepailTask(Dialog progressDialog, Handler handler, String roomId, String title, String content,
			String uid, String name, String mobile) {
		super(URL, progressDialog, handler);
		this.roomId = roomId;
		this.title = title;
		this.content = content;
		this.uid = uid;
		this.name = name;
		this.mobile = mobile;
	}

	@Override
	protected void addParts(MultipartBody.Builder form) throws IOException {
		form.addFormDataPart("fwid", "" + roomId)
				.addFormDataPart("title", "" + title)
				.addFormDataPart("content", "" + content)
				.addFormDataPart("uid", "" + uid)
				.addFormDataPart("linkname", "" + name)
				.addFormDataPart("mobile", "" + mobile);
		for (String path : Bimp.drr) {
			// revitionImageSize keeps both sides at most 1000 pixels, and a null result from an
			// undecodable file is skipped. An IOException thrown here ends addParts and makes
			// UploadTask report failure.
			Bitmap bitmap = Bimp.revitionImageSize(path);
			if (bitmap != null) {
				// Every picture is sent with the same part name and file name.
				form.addFormDataPart("pic", "repair.jpg", jpeg(bitmap));
			}
		}
	}

	@Override
	protected void reply(Message msg, String result) {
		super.reply(msg, result);
		// arg1 carries the status code, which stays 0 when the request never got a response.
		msg.arg1 = code;
	}
}
