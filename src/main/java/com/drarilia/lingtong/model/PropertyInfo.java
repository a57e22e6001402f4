/*
 * Serializable item with an id, title, content, date and url as strings, plus a countPage int.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class PropertyInfo implements Serializable {

	private static final long serialVersionUID = 4190084809081376742L;

	public String id;
	public String title;
	public String content;
	public String date;
	public String url;
	public int countPage;

}
