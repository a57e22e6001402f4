/*
 * Serializable photo album entry. Counts and ids are held as strings; only countPage is an int.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class MyPhotoInfo implements Serializable {

	private static final long serialVersionUID = -951155295908825518L;

	public String dateline;
	public String count;
	public String maxPhotos;
	public String picids;
	public String photos;
	public String content;
	public String isOpen;
	public int countPage;

}
