package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * 社区帖子内容
 */
public class ThemeInfo implements Serializable {

	/**
	 * Keep serialVersionUID fixed. flag defaults to "bbs_flag" and isopen to "1".
	 */
	private static final long serialVersionUID = -6085862820732228825L;

	public String authorname;// 用户名
	// 时间
	public String dateline;
	public String lastPost;// 最后回复时间
	public int replies;// 回复
	public int views;// 浏览量
	public int tid;// 帖子id
	public int fid;// 帖子主题id
	public String uid;// 用户id
	public String subject;// 帖子主题
	public String content;// 帖子内容
	public String headImg;// 头像
	public String userId;
	public int countPage;
	// 默认的图片
	public String img = "";
	public String fidName;
	// 帖子活动排序标记
	public int order = 0;

	// 表示活动，商圈,公告,回复是否设置支付，回复总人数，回复付款后人数
	public int payMoney = 0;
	public int payShareNum = 0;
	public int payhaveShareNum = 0;

	public String flag = "bbs_flag";
	// 公告置顶
	public String isopen = "1";

}
