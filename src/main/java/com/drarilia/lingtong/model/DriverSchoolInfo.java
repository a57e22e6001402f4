/*
 * Serializable driving-school list item with an id, image, name and address; countPage starts at
 * 0.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * @类名 DriverSchoolInfo.java
 * @包名 com.drarilia.lingtong.model
 * @描述 驾校
 */
public class DriverSchoolInfo implements Serializable {

	private static final long serialVersionUID = 673972076071814412L;

	public String id;
	public String img;
	public String name;
	public String address;

	public int countPage = 0;

}
