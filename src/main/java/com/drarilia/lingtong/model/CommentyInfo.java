/*
 * Comment entry with author profile fields, all held as strings. comment starts empty, and the
 * counters countpage and totalNum start at 0.
 */
package com.drarilia.lingtong.model;

public class CommentyInfo {

	public String uid;
	public String fid;
	public String tid;
	public String pid;
	public String img;
	public String username;
	public String nickname;
	public String gender;
	public String constellation;
	public String birthyear;
	public String date;
	public String address;
	public String xiaoqu;
	public String member;

	public String content;

	public String comment = "";
	public int countpage = 0;
	public int totalNum = 0;

}
