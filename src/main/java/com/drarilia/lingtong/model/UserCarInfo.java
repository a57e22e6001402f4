/*
 * Serializable holder for car-related user data exposed as public fields; countpage and replay
 * start at 0, community at an empty string, and every other field at null.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

public class UserCarInfo implements Serializable {
	private static final long serialVersionUID = -8661154486655422477L;
	public String uid;
	public String name;
	public String carType;
	public String carBrand;
	public String carNumber;
	public String date;
	public String id;
	public String img;
	public String splace;
	public String eplace;
	public String isCar;
	public String type;
	public String content;
	public String time;
	public int countpage = 0;
	public String headImg;
	public String community = "";
	public int replay = 0;

}
