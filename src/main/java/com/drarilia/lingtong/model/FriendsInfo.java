package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * Keep serialVersionUID fixed. number starts at -1, tag and countPage at 0, and totalNum is text.
 */
public class FriendsInfo implements Serializable {
	private static final long serialVersionUID = 3918920344079573582L;

	public String uid;
	// 电话号码
	public String userName;
	// 头像
	public String imgUrl;
	// 昵称
	public String nickName;
	// 性别
	public String gender;
	// 年龄
	public String age;
	// 星座
	public String constellation;
	// 生肖
	public String zodiac;
	// 老家
	public String homeTown;
	// 小区id
	public String villiageId;
	// 小区名称
	public String buildName;
	// 职位
	public String occupation;
	// 公司名称
	public String unitName;
	// 现居住地址
	public String nowaddress;
	// 学校名称
	public String sightml;
	// 朋友圈关联小区名称
	public String plot;
	// 好友备注
	public String note;

	// 距离
	public String distance;
	// 找回密码标识
	public int tag = 0;

	public int countPage;
	public int number = -1;
	public String totalNum;

}
