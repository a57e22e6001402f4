/*
 * Shop details to add. The constructor sets all twelve String fields to empty strings, so a partly
 * filled instance holds no nulls.
 */
package com.drarilia.lingtong.model;

public class AddShopInfo {
	public String uid;
	public String name;
	public String province;
	public String city;
	public String district;
	public String address;
	public String tel;
	public String type;
	// 营业时间
	public String time;
	// 人均价格
	public String point;
	// 附加位置
	public String level;
	public String about;

	public AddShopInfo() {
		uid = "";
		name = "";
		province = "";
		city = "";
		district = "";
		address = "";
		tel = "";
		type = "";
		time = "";
		point = "";
		level = "";
		about = "";
	}

}
