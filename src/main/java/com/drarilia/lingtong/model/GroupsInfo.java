/*
 * Serializable group entry. Every field is text except mcount, an int count that defaults to 0.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class GroupsInfo implements Serializable {

	private static final long serialVersionUID = -7564859451152083731L;

	public String qid;// 群id
	public String qname;// 群名
	public String qinfo;// 简介
	public String qnotice;// 公告
	public int mcount;// 聊天用户数

}
