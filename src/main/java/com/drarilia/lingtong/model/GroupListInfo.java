/*
 * Pair of an id and a name, both strings, with no default values.
 */
package com.drarilia.lingtong.model;

public class GroupListInfo {

	// 团控id
	public String id;
	// 团控名称
	public String name;

}
