/*
 * Serializable community activity record. The constructor sets its five text fields to empty
 * strings, while countPage starts at 1, isAddphone at "0", type at "1" and xgnum at 0.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * @类名 ActionsInfo.java
 * @包名 com.drarilia.lingtong.model
 * @描述 社区活动信息
 */
public class ActionsInfo implements Serializable {
	private static final long serialVersionUID = 4120244847317198730L;

	public String imgUrl;
	public String name;
	public String id;
	public String startTime;
	public String endTime;
	public int countPage = 1;
	public String isAddphone = "0";
	// 活动类型字段
	public String type = "1";

	// 限购
	public int xgnum = 0;

	public ActionsInfo() {
		super();
		this.imgUrl = "";
		this.name = "";
		this.id = "";
		this.startTime = "";
		this.endTime = "";
	}

}
