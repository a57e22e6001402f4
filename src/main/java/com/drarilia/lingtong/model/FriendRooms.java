/*
 * Room entry with a name, subject and description, plus an int occupant count.
 */
package com.drarilia.lingtong.model;

public class FriendRooms {

	public String name;
	public String subject;
	public String description;
	// 好友：用于聊天处理
	public String strJid;
	public int occupants;

}
