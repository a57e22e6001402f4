/*
 * Serializable record of an activity being added. The constructor sets every String field to an
 * empty string, so none starts as null, while bmcount and countPage start at 0.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class AddActionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int bmcount = 0;// 已报名人数
	public int countPage = 0;
	// 活动id
	public String actionId;// id
	public String uid;// 用户id
	public String subid;// 分类id
	public String subject;// 活动标题
	public String starttime;// 开始时间
	public String endtime;// 结束时间
	public String content;// 内容
	public String address;// 详细地址
	public String img;// 图片
	public String area;// 区域
	// 是否需要手机号
	public String needTel;
	// 发布时间
	public String datetime;

	public AddActionInfo() {
		super();
		actionId = "";
		uid = "";
		subid = "";
		subject = "";
		starttime = "";
		endtime = "";
		content = "";
		address = "";
		img = "";
		area = "";
		needTel = "";
		datetime = "";
	}

}
