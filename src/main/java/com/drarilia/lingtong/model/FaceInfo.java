/*
 * Face record entry. The six-argument constructor fills only the id, name, head image URL, date,
 * type and status code. It leaves the identity, phone, region and user-type fields at their
 * defaults, and tstype, an Integer, stays null.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * 好友动态
 */
public class FaceInfo implements Serializable {

	public int isteshu;
	// 是否是登记用户
	public Integer tstype;
	// 门禁类型(业主、租客、家庭成员)
	public int usertype;
	// 地区编号
	public String cityid;
	// 身份证
	public String idNo;
	// 电话
	public String phoneNo;
	public String date;

	public String faceId;// id号

	public String strName;// 人脸名字

	public String headImgUrl;// 头像

	public String type;// 类型(老人、小孩、职员、好友)

	public int facetz_code;// 状态

	public String username;// 用户名

	public FaceInfo() {
	}

	public FaceInfo(String faceId, String strName, String headImgUrl, String date,
			String type, int facetz_code) {
		this.faceId = faceId;
		this.strName = strName;
		this.headImgUrl = headImgUrl;
		this.date = date;
		this.type = type;
		this.facetz_code = facetz_code;
	}
}
