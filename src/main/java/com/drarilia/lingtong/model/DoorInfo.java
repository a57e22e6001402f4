package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * wifi门实体
 */

public class DoorInfo implements Serializable {

	/**
	 * No explicit serialVersionUID, so adding or removing fields changes the serialized form.
	 */
	public String name;

	// 设备mac地址
	public String mac;

	// 状态(开始，开始扫描，连接中，成功，失败)
	public String status = "start";

	// 房间名称
	public String room;

	// 门岗名称
	public String positon;

	// 门岗类型（0 小区单元门，1小区门岗，2公司门岗）
	public String type;

}
