/*
 * Adapts contact records into talk-group member rows. Each PocMember wraps one DispMember together
 * with flags for host, external member and normal item, and an int state. Members built from an
 * OrgMember or from a bare name get a new DispMember whose id is -1.
 */
package cn.velvirio.sc_uni_app.vo;

import java.util.ArrayList;

import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.OrgMember;

public class PocMember {

	private boolean isNormalItem = true;

	public PocMember(OrgMember orgMember) {
		// Copies the org member's identity, level and phone fields into a new DispMember; id -1
		// marks it as not taken from a group member list.
		DispMember member = new DispMember();
		member.setId(-1L);
		member.setOrgMemId(orgMember.getId());
		member.setMemLevel(orgMember.getMemLevel());
		member.setMemName(orgMember.getMemName());
		member.setMemTel(orgMember.getMemTel());
		member.setMemTel2(orgMember.getMemTel2());
		member.setMemMobile(orgMember.getMemMobile());
		this.dispMember = member;
	}

	public PocMember(String name) {
		DispMember member = new DispMember();
		member.setId(-1L);
		// For a bare number or name, the same string serves as both name and tel, with orgMemId -1
		// and level 1.
		member.setOrgMemId(-1L);
		member.setMemLevel(1);
		member.setMemName(name);
		member.setMemTel(name);
		this.dispMember = member;
	}

	public PocMember(DispMember dispMemebr) {
		// Keeps the given DispMember itself rather than a copy.
		this.dispMember = dispMemebr;
	}

	public DispMember dispMember;

	private int state = 0;

	private boolean isHost = false;
	private boolean isExtMem = false;

	public boolean isExtMem() {
		return isExtMem;
	}

	public void setExtMem(boolean isExtMem) {
		this.isExtMem = isExtMem;
	}

	public boolean isHost() {
		return isHost;
	}

	public void setHost(boolean isHost) {
		this.isHost = isHost;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isNormalItem() {
		return isNormalItem;
	}

	public void setNormalItem(boolean isNormalItem) {
		this.isNormalItem = isNormalItem;
	}

	public static ArrayList<PocMember> dispMembers2PocMembers(ArrayList<DispMember> dispMembers) {
		// Wraps each DispMember in input order; the list must not be null.
		ArrayList<PocMember> pocMembers = new ArrayList<>(dispMembers.size());
		for (DispMember dispMember : dispMembers) {
			pocMembers.add(new PocMember(dispMember));
		}
		return pocMembers;
	}

	@Override
	public String toString() {
		return "{dispMember:" + dispMember + ", state:" + state + "}";
	}
}
