/*
 * Serializable entry whose fields are all strings except countPage, which starts at 0; fwsid holds
 * its node code as text.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class RepairInfo implements Serializable {

	// 节点id：(1-报修,2-咨询,3-申诉)
	public String fwsid;
	public String fwsmobile;
	public String villiageName;
	// 描述
	public String content;
	// 联系方式
	public String mobile;
	// 进度
	public String status;
	// 时间
	public String date;
	// 回复内容
	public String title;
	// 关联id
	public String id;

	public int countPage = 0;

}
