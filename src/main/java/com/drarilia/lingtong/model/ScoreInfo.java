package com.drarilia.lingtong.model;

/**
 * Plain holder; score is held as text and every field starts null.
 */
public class ScoreInfo {

	// 分值
	public String score;
	// 内容
	public String content;
	// 图片
	public String imgUrl;
	// 类型
	public String type;
	// id
	public String id;
}
