/*
 * Sends a face photo with its owner's details to the face service through UploadTask. It supplies
 * the form fields, a null failure value and its own reply codes.
 */
package com.drarilia.lingtong.task;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import okhttp3.MultipartBody;

/**
 * 上传人脸：JPEG 图片和人脸信息以 multipart 提交。失败时以 what 2 交给 handler 一句提示，
 * 成功时以 what 3 交给 handler 服务器的 json
 */
public class UploadFaceImgTask extends UploadTask {
	private static final String URL = "http://door.service.example:81/menjin.php/renlianapi/addface";
	/**
	 * tstype starts at -1, so the short constructor sends "-1" for it while sftype and isteshu
	 * send "0" and the text fields send "".
	 */
	private int sftype, isteshu, tstype = -1;
	private String name = "", phoneNo = "", idNo = "";
	private Bitmap photo;
	private String faceId, uid, xqid, fwid;

	public UploadFaceImgTask(int sftype, int isteshu, int tstype, String name, String phoneNo, String idNo,
			Bitmap photo, Dialog progressDialog, String faceId, String uid, String xqid, String fwid, Handler handler) {
		// Delegates to the short constructor, whose super call runs the field initializers, then
		// overwrites those defaults with the given values.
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
		super(URL, progressDialog, handler);
		this.photo = photo;
		this.faceId = faceId;
		this.uid = uid;
		this.xqid = xqid;
		this.fwid = fwid;
	}

	@Override
	protected void addParts(MultipartBody.Builder form) {
		// uid is turned into text with "" +, so null is sent as the text "null". text() instead
		// sends "" for the other nullable strings.
		form.addFormDataPart("appuid", "" + uid)
				.addFormDataPart("faceid", text(faceId))
				.addFormDataPart("xqid", text(xqid))
				.addFormDataPart("fwid", text(fwid))
				.addFormDataPart("sftype", "" + sftype)
				.addFormDataPart("isteshu", "" + isteshu)
				.addFormDataPart("tstype", "" + tstype)
				.addFormDataPart("name", text(name))
				.addFormDataPart("phoneNo", text(phoneNo))
				.addFormDataPart("idNo", text(idNo))
				.addFormDataPart("file", "face.jpg", jpeg(photo));
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	@Override
	protected String failure() {
		return null;
	}

	@Override
	protected void reply(Message msg, String result) {
		// A failure, whether no connection or a non-2xx status, gives what 2 with a fixed message.
		// Success gives what 3 with the body.
		if (result == null) {
			msg.what = 2;
			msg.obj = "人脸上传失败，请检查网络后重试";
		} else {
			msg.what = 3;
			msg.obj = result;
		}
	}
}
