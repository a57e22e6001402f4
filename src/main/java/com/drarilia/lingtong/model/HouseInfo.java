/*
 * Serializable location chain running from city through village, building and unit to room, each
 * with an int id and a name, plus company fields. unitTag starts at "1", while roomStatus and
 * check start at "0".
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class HouseInfo implements Serializable {

	public int cityId;
	public String cityName;

	public int villageId;
	public String villageName;

	public int buildId;
	public String buildName;

	public int unitId;
	/**
	 * 单元标志
	 */
	public String unitTag = "1";
	public String unitName;

	public int roomId;
	public String roomName;

	public String companyId;
	public String companyName;

	/**
	 * 房间状态
	 */
	public String roomStatus = "0";
	/**
	 * check记录用户选择的房间
	 */
	public String check = "0";

	public int countPage = 1;

	/**
	 * 类型，c，公司，v小区
	 */
	public String type = "";
}
