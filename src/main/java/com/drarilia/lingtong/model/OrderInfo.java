package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * @类名 OrderInfo.java
 * @包名 com.drarilia.lingtong.model
 * @描述 活动，商圈订单信息
 */
public class OrderInfo implements Serializable {

	// 活动，商圈图片
	public String imgUrl;
	// 活动，商圈名称
	public String name;
	// 活动状态或者付款状态（活动0，活动名1，价钱2，电话3，商圈4，商圈名称5，商圈属于6，商圈属于名称7）
	public String title;
	// 活动id
	public String id;
	// 活动个人id
	public String actionId;
	// 订单id
	public String orderId;
	// 活动页数
	public int countPage = 1;
	
	//订单状态
	public String type = "";
	// 订单收款图标显示
	public float price = 0.00f;
	//订单附加选项总数
	public int count = 0;
	//每个附加选项的金额 
	public String smoney = "";
	//订单是否有效，1 为无效
	public String isInvalid = "0";
	
	/**
	 * Only these six fields are emptied. price starts at 0, count at 0, isInvalid at "0" and type
	 * at "".
	 */
	public OrderInfo() {
		super();
		this.imgUrl = "";
		this.name = "";
		this.title = "";
		this.id = "";
		this.actionId = "";
		this.orderId = "";
	}

}
