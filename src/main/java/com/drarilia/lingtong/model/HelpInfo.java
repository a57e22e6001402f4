/*
 * Serializable help-task entry. The constructor sets every String field to an empty string and
 * resets jdcount to 0, so a fresh instance holds no nulls. countPage keeps its initializer of 0.
 * Amounts such as price and star are kept as text.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class HelpInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	// 所需金额
	public String price;
	// 所需星数
	public String star;
	// 电话号码
	public String tel;
	// 所需人数
	public int jdcount = 0;
	// 帮任务id
	public String id;
	// 类型
	public String type;
	// 主题
	public String name;
	// 内容
	public String content;
	// 详细地址
	public String address;
	// 用户id
	public String uid;
	// 用户头像
	public String headImg;
	// 图片
	public String img;
	// 用户的城市
	public String city;
	// 状态
	public String zt;
	// 发布时间
	public String datetime;

	public int countPage = 0;

	public HelpInfo() {
		super();

		this.price = "";
		this.star = "";
		this.tel = "";
		this.jdcount = 0;
		this.id = "";
		this.type = "";
		this.name = "";
		this.content = "";
		this.address = "";
		this.uid = "";
		this.headImg = "";
		this.img = "";
		this.city = "";
		this.zt = "";
		this.datetime = "";
	}
}
