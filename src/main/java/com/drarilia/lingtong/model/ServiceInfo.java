package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared; star defaults to 0.
 */
public class ServiceInfo implements Serializable {

	// 服务商id
	public String id;
	//图片
	public String imgUrl;
	//名称
	public String name;
	//星级
	public float star = 0.0f;
	//关联个工单id
	public String repailId;
	//简介
	public String introduce;
	//手机号码
	public String mobile;

}
