/*
 * Shop comment input; the constructor starts all four fields, ratingbar included, as empty
 * strings.
 */
package com.drarilia.lingtong.model;

public class AddShopCommentInfo {

	public String shopid;
	public String uid;
	public String message;
	public String ratingbar;

	public AddShopCommentInfo() {
		shopid = "";
		uid = "";
		message = "";
		ratingbar = "";
	}

}
