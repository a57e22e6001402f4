package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * @类名 DriverTeacherInfo.java
 * @包名 com.drarilia.lingtong.model
 * @描述 驾校教练
 */
public class DriverTeacherInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String headImg;
	public String name;
	// 评语
	public int comments = 0;
	// 科目
	public int subject = 0;
	// 通过率
	public int passRate = 0;
	public String jid;

	public String id;
	// 手机号
	public String tel;

	public int countpage = 0;

}
