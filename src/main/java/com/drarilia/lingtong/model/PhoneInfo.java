/*
 * Title and phone number pair, both strings, with no defaults.
 */
package com.drarilia.lingtong.model;

public class PhoneInfo {

	// 节点
	public String title;

	// 电话
	public String tel;

}
