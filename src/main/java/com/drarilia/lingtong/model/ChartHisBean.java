/*
 * Chat and notice history entry. status takes READ or UNREAD, and noticeType takes ADD_FRIEND,
 * SYS_MSG or CHAT_MSG. UNREAD and ADD_FRIEND share the value 1, so a value is read only through
 * the field that holds it. noticeType starts as null.
 */
package com.drarilia.lingtong.model;

public class ChartHisBean {

	public static final int READ = 0;
	public static final int UNREAD = 1;

	public static final int ADD_FRIEND = 1;
	public static final int SYS_MSG = 2;
	public static final int CHAT_MSG = 3;

	public String id;
	public String from;
	public String name;
	public String to;
	public String title;
	public String content;
	public Integer status;
	public String isDel;
	public Integer noticeSum = 0;

	public String noticeTime;
	public Integer noticeType = null;
	
	// 小区属性标记
	public String isProperty = "false";
	public String imgUrl;

	public ChartHisBean() {
		super();
		this.isDel = "";
	}

}
