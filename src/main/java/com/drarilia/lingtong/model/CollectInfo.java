/*
 * Serializable collected item; tid is an int while favid is a String, and countPage starts at 0.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class CollectInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String favid;
	public int tid;
	public String title;
	public String dateline;

	public int countPage = 0;
}
