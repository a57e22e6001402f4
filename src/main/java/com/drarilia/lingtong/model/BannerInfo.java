package com.drarilia.lingtong.model;

/**
 * Plain holder with no defaults; every field is null until assigned.
 */
public class BannerInfo {
	// 广告id
	public String id;
	// 广告主id
	public String adid;
	// 广告图片
	public String pic;
	// 广告链接
	public String url;
}
