package com.drarilia.lingtong.model;

/**
 * num starts at 0, so a slot is unavailable until set to 1.
 */
public class TestDateInfo {

	// 课目
	public String kemu;
	// 教练id
	public String jid;
	// id
	public String id;

	// 年
	public String year;
	// 月
	public String month;
	// 日
	public String day;
	// 0,表示该教练当前时间不可选择，1表示教练当前时间可选择
	public int num = 0;

}
