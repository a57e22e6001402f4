/*
 * Submits a pass application through UploadTask. It sends the photo as JPEG plus village, user,
 * room and type ids, with an optional company id.
 */
package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import okhttp3.MultipartBody;

/**
 * 申请电子通行证：个人照片（JPEG）与小区、用户、房屋、出行目的、公司以 multipart 提交，
 * 结果（json，失败时为 ""）以 what 2 交给 handler
 */
public class UploadPassCheckImgTask extends UploadTask {
	private static final String URL = "http://pass.example:81/menjin.php/fangkongapi/addtxz";
	private Bitmap photo;
	private String villiageId, uid, roomId, type, companyId;

	public UploadPassCheckImgTask(Dialog progressDialog, Handler handler, Bitmap photo, String villiageId,
			String uid, String roomId, String type, String companyId) {
		super(URL, progressDialog, handler);
		this.photo = photo;
		this.villiageId = villiageId;
		this.uid = uid;
		this.roomId = roomId;
		this.type = type;
		this.companyId = companyId;
	}

	@Override
	protected void addParts(MultipartBody.Builder form) {
		form.addFormDataPart("xqid", "" + villiageId)
				.addFormDataPart("appuid", "" + uid)
				.addFormDataPart("fwid", "" + roomId)
				.addFormDataPart("type", "" + type)
				.addFormDataPart("file", "pass.jpg", jpeg(photo));
		// The company field is sent only when an id was given; otherwise the form has no qyid part
		// at all.
		if (companyId != null) {
			form.addFormDataPart("qyid", companyId);
		}
	}

	/**
	 * Replaces the default so both success and failure use what 2. The handler tells them apart by
	 * obj, which is "" on failure.
	 */
	@Override
	protected void reply(Message msg, String result) {
		msg.what = 2;
		msg.obj = result;
	}
}
