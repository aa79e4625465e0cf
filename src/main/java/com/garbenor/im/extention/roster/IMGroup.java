/*
 * A group chat (a room of the conference service): its members, each with a role ("1" for the
 * room's owners and admins, "0" for the others).
 */
package com.garbenor.im.extention.roster;

import com.garbenor.core.NameObject;
import com.garbenor.im.IMKernel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMGroup extends NameObject {
	private static final long serialVersionUID = 1L;

	private final Map<String, IMContact> mMembers = new LinkedHashMap<String, IMContact>();
	private final Map<String, String> mRoles = new LinkedHashMap<String, String>();

	public IMGroup(String id, String name) {
		super(id, name);
	}

	public synchronized void putMember(IMContact member, String role) {
		mMembers.put(member.getId(), member);
		mRoles.put(member.getId(), role);
	}

	public synchronized void removeMember(String id) {
		mMembers.remove(id);
		mRoles.remove(id);
	}

	public synchronized boolean hasMember(String id) {
		return mMembers.containsKey(id);
	}

	public synchronized List<IMContact> getMembers() {
		return new ArrayList<IMContact>(mMembers.values());
	}

	public synchronized int getMemberCount() {
		return mMembers.size();
	}

	public synchronized String getMemberRole(String id) {
		return mRoles.get(id);
	}

	public boolean isSelfAdmin() {
		return "1".equals(getMemberRole(IMKernel.getLocalUser()));
	}
}
