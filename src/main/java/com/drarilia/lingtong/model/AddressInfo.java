/*
 * Serializable address and contact entry; the coordinates lng and lat are held as strings, not
 * numbers.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class AddressInfo implements Serializable {

	private static final long serialVersionUID = -4032830291854294191L;
	public String name;
	public String address;
	public String tel;
	// 确定位置得到的坐标经纬度
	public String lng;
	public String lat;

}
