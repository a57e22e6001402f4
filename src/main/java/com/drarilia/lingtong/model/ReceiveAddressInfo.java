package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * @类名 ReceiveAddressInfo.java
 * @包名 com.drarilia.lingtong.model
 * @描述 收货地址
 */
public class ReceiveAddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 地址id
	public String id;
	// 用户id
	public String uid;
	// 省
	public String province;
	// 市
	public String city;
	// 区
	public String district;
	// 详细地址
	public String address;
	// 是否默认地址（"1" 默认）
	public String ismoren;
}
