/*
 * Data holder for one group record; the group activities pass Group.class to their request runners
 * so replies are built into this type.
 */
package com.garbenor.duijiang.group;

import com.garbenor.waiqing.activity.fun.BaseItem;

public class Group extends BaseItem{

	private static final long serialVersionUID = 1L;

	public String com_id;
	public String name;
	public String uids;
	public String leader_uids;
	public String create_uid;
	public String user_name;
	public boolean is_invited;
	public String boss_com_level;
	public String boss_uid;
	public boolean is_created_by_phone;
	public boolean is_single;
	public String create_time;
	public String expire_time;
	public String room_id;
	public String create_user_name;
	public boolean is_delete;

	/**
	 * The id goes to BaseItem, which holds it for getId().
	 */
	public Group(String id) {
		super(id);
	}
	
	
}
