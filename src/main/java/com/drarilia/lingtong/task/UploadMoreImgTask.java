/*
 * Posts a new forum thread with its pictures through UploadTask. flag picks the endpoint, and
 * every path in Bimp.drr is attached.
 */
package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.drarilia.lingtong.photo.Bimp;

import java.io.File;

import okhttp3.MultipartBody;

/**
 * 发帖：标题、正文、uid、版块 id 和 Bimp.drr 里选好的图片以 multipart 提交到城市论坛（flag 1）或小区论坛（flag 2），
 * 回复以 what 3 交给 handler，arg1 为响应码，obj 为回复正文（失败时为空）
 */
public class UploadMoreImgTask extends UploadTask {
	private static final String URL_CITY = "http://bbs.example:81/api/menjin/forum_upnewthread.php";
	private static final String URL_COMMUNITY = "http://bbs.example:81/api/menjin/forum_newthread.php";
	private String fid, title, content, uid;

	public UploadMoreImgTask(int flag, Dialog progressDialog, Handler handler, String fid, String title,
			String content, String uid) {
		// Only flag 2 picks the community endpoint; any other value, e.g. 1 or 0, goes to the city
		// one.
		super(2 == flag ? URL_COMMUNITY : URL_CITY, progressDialog, handler);
		this.fid = fid;
		this.title = title;
		this.content = content;
		this.uid = uid;
	}

	@Override
	protected void addParts(MultipartBody.Builder form) {
		form.addFormDataPart("uid", "" + uid)
				.addFormDataPart("fid", "" + fid)
				.addFormDataPart("subject", title)
				.addFormDataPart("message", content);
		// Each selected file is sent unscaled under the same "Filedata" name, in selection order.
		// With zero paths only the text fields are sent.
		for (String path : Bimp.drr) {
			File file = new File(path);
			form.addFormDataPart("Filedata", file.getName(), jpeg(file));
		}
	}

	@Override
	protected void reply(Message msg, String result) {
		super.reply(msg, result);
		// Adds the HTTP status to the default what 3 reply; it stays 0 when no response came back.
		msg.arg1 = code;
	}
}
