package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * @类名 CommentInfo.java
 * @包名 com.drarilia.lingtong.model
 * @描述 活动，商圈内容评论信息
 */
public class CommentInfo implements Serializable {

	/**
	 * Keep serialVersionUID fixed. nstart starts "0", msg "", countPage 1 and sum 0.
	 */
	private static final long serialVersionUID = -1493034479613732933L;
	// 评论用户名
	public String name;
	// 评论内容
	public String content;
	// 评论时间
	public String date;
	// 评分
	public String nstart = "0";
	// 评论的用户id
	public String uid;
	public String imgs;

	// 错误信息
	public String msg = "";

	public int countPage = 1;

	public int sum = 0;

}
