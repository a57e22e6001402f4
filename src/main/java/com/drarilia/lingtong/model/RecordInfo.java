/*
 * Record entry whose fields are all strings except countPage, which starts at 1.
 */
package com.drarilia.lingtong.model;

public class RecordInfo {
	public String id;
	public String type;
	public String name;
	public String username;
	public String visiterPhone;
	public String v2mjfacepic;
	// 小区名称
	public String xqname;
	// 头像
	public String headImg;
	public String date;
	public int countPage = 1;

}
