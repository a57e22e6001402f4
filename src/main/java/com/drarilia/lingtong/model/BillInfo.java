package com.drarilia.lingtong.model;

public class BillInfo {

	// 帐单id
	public String id;
	// 业务id
	public String fwid;
	// 创建日期
	public String addTime;
	// 开始日期
	public String startTime;
	// 截至日期
	public String endTime;
	// 金额
	public String sum;
	// 类型
	public String type;

	/**
	 * Defaults to 0, while the amount in sum is kept as text.
	 */
	public int countPage = 0;
}
