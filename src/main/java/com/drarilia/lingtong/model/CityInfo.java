/*
 * Region entry whose fields, ids and display order included, are all held as strings.
 */
package com.drarilia.lingtong.model;

public class CityInfo {

	public String id;
	public String name;
	public String level;
	public String upid;
	public String usetype;
	public String displayorder;

}
