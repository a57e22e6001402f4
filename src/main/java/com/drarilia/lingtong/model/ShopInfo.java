/*
 * Serializable shop entry. The constructor sets each of its fourteen String fields to an empty
 * string, so reading a field before it is set gives "" rather than null. type and countPage keep
 * their initializers of 0. ActionsInfo declares the same serialVersionUID.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * @类名 ShopInfo.java
 * @包名 com.drarilia.lingtong.model
 * @描述 社区商圈信息
 */
public class ShopInfo implements Serializable {

	private static final long serialVersionUID = 4120244847317198730L;

	public String imgUrl;
	public String name;
	// 商圈详情页加入12张图片
	public String arrayImgs;
	public String nstarts;
	public String comments;
	public String address;
	// 0 表示去商圈列表，1表示去预定,2表示去点评
	public int type = 0;
	// 总页数
	public int countPage = 0;
	// 距离
	public String distance;
	// 商家id
	public String id;
	// 商家电话号码
	public String tel;
	// 餐厅位置底部图片位置
	public String dist;
	// 餐厅介绍
	public String about;
	// 营业时间
	public String openTime;
	// 省份
	public String province;
	// 城市
	public String city;

	public ShopInfo() {
		super();
		this.imgUrl = "";
		this.name = "";
		this.arrayImgs = "";
		this.nstarts = "";
		this.comments = "";
		this.address = "";
		this.distance = "";
		this.id = "";
		this.tel = "";
		this.dist = "";
		this.about = "";
		this.openTime = "";
		this.province = "";
		this.city = "";
	}
}
