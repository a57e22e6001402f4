package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared. count defaults to 1, num and xgnum to 0, and isAdd to "0".
 */
public class GroupActionInfo implements Serializable {

	// 产品id
	public String id;
	// 价格
	public float price = 0.00f;
	// 限购数量
	public int xgnum = 0;
	// 购物车没有限投数
	public int num = 0;
	// 用户名称
	public String userName;
	// 用户电话
	public String userTel;
	// 用户详细地址
	public String userAddress;
	// 商家名称
	public String shopName;
	// 商家图片
	public String shopImgUrl;
	// 商品描述
	public String shopTitle;
	// 是否已经在购物车
	public String isAdd = "0";
	// 购物车的数量
	public int count = 1;
	// 满多少免运费
	public String sMoney = "";

	// 订单id
	public String orderId = "";

}
