/*
 * Serializable post or notice entry. views and replies are kept as strings. The three pay counters
 * start at 0, isopen at "1", recommend at "0" and layoutType at 2.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * 社区甲贴子公告信息
 */
public class NewsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;// 帖子封面id
	public String pid;// 帖子主题id
	public String subject;// 主题
	public String content;// 内容
	public String img;// 图片地址
	public String authorname;// 用户
	// 帖子发布时间
	public String dateline;
	public String xltime;
	public String views;// 浏览量
	public String replies;// 回复量
	public String arrayImg;// 多图片地址
	public int countPage = 0;
	// 活动，商圈,公告,回复是否设置支付，回复总人数，回复付款后人数
	public int payMoney = 0;
	public int payShareNum = 0;
	public int payhaveShareNum = 0;

	// 公告置顶
	public String isopen = "1";

	public String recommend = "0";

	// 文章内容显示时使用的布局类型，默认为2
	public int layoutType = 2;

}
