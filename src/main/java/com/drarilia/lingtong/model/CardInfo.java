package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * countPage defaults to 1 and bool to true, so a new card counts for search until cleared.
 */
public class CardInfo implements Serializable {
	private static final long serialVersionUID = 3035269339417577710L;

	// 名片id
	public String id;
	// 用户id
	public String uid;
	// 昵称
	public String nickname;
	// 电话号码
	public String telephone;
	// 详细地址
	public String address;
	// 时间
	public String ctime;
	// 距离
	public String distance;
	// 经度
	public String lng;
	// 纬度
	public String lat;
	// 总页数
	public int countPage = 1;
	// 头像
	public String headUrl;

	// 搜索使用判断
	public boolean bool = true;

}
