/*
 * Serializable post entry whose ids and author details are all kept as strings; only countPage is
 * an int, defaulting to 0.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class PostDetailsInfo implements Serializable {

	private static final long serialVersionUID = -951155295908825518L;

	public String pid;
	public String name;
	public String uid;
	public String fid;
	public String tid;
	public String subject;
	public String headImg;
	public String gender;
	public String dateline;
	public String member;
	public String xiaoqu;
	public String message;
	public int countPage;

}
