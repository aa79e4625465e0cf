/*
 * Wraps a contact-module DispGroup with live talk-group state: current speaker and when it
 * changed, chairman, member and online lists, external members and group status. The DispGroup is
 * fixed at construction and supplies the group number, the temp-group checks and the sort level.
 * The setters carry state pushed in from elsewhere, and setPocState copies all of it from another
 * instance of the same group. compareTo orders groups by status, then level, highest first. Each
 * instance gets a random uuid so toString output can tell copies apart.
 */
package cn.velvirio.sc_uni_app.vo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import velvirio.cn.contact.model.DispGroup;

/**
 * 群组
 */
public class PocGroup implements Comparable {
	public final String uuid = UUID.randomUUID().toString();
	private boolean speaking;
	private long lastSpeakingTime;
	public final DispGroup dispGroup;
	private int groupState;

	/**
	 * 群组状态，离线
	 */

	public static int GROUP_STATUS_offline = 0;
	public static int GROUP_STATUS_online = 1;

	/**
	 * 未标记【member】的广播组时
	 */
	public static int GROUP_STATUS_INNER = 2;

	public void setPocState(PocGroup src) {
		setSpeaker(src.getSpeaker());
		// Assigned after setSpeaker so the source's timestamp overwrites the current time
		// setSpeaker may have just stamped.
		lastSpeakingTime = src.lastSpeakingTime;
		setChairman(src.getChairman());
		setGroupState(src.getGroupState());
		// getMembers already returns a list copy, and setMembers clones the array again before
		// storing it.
		setMembers(src.getMembers().toArray(new String[0]));
		setOnlines(src.getOnlines());
		innerMemberCount = src.innerMemberCount;
		setExtMember(src.getExtMember());
	}

	/**
	 * 获取群组号码
	 */
	public String getGroupTel() {
		// Empty string when no DispGroup is wrapped.
		return dispGroup == null ? "" : dispGroup.getGroupNo();
	}

	/**
	 * 是否发言人
	 */
	public boolean checkIsSpeaker(String speaker) {
		return TextUtils.equals(speaker, this.speaker);
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		// Stamps the time only when the speaker actually changes, including to or from null, so
		// repeated reports of the same speaker keep the original start time.
		if (!TextUtils.equals(this.speaker, speaker)) {
			lastSpeakingTime = System.currentTimeMillis();
		}
		this.speaker = speaker;
	}

	public long getLastSpeakingTime() {
		return lastSpeakingTime;
	}

	private String speaker;

	public boolean isSpeaking() {
		// Derived from the speaker name alone: null or empty means nobody is speaking.
		return !TextUtils.isEmpty(speaker);
	}

	public void setSpeaking(boolean speaking) {
		this.speaking = speaking;
	}

	public String getChairman() {
		return chairman;
	}

	public void setChairman(String chairman) {
		this.chairman = chairman;
	}

	private String chairman;
	private int maxNumActive;


	public int getMaxNumActive() {
		// 0 means unset, so the DispGroup's member limit is returned instead; e.g. a limit of 50
		// gives 50 until setMaxNumActive stores a non-zero value.
		if (maxNumActive == 0 && dispGroup != null) {
			return dispGroup.getMaxMemNum(); // 未设置时取组成员人数上限
		}
		return maxNumActive;
	}

	public void setMaxNumActive(int maxNumActive) {
		this.maxNumActive = maxNumActive;
	}

	/**
	 * 临时组 - 外部成员
	 */
	private HashSet<String> ext_poc_memSet = new HashSet<>();

	/**
	 * 对讲组 - 临时讲话组 - 单次临时呼叫 - 等待成员被邀请加入中导线号码
	 */
	private HashSet<String> waitTmpGroupInviteTels = new HashSet<>();

	public HashSet<String> getExt_poc_memSet() {
		return ext_poc_memSet;
	}

	public void setExt_poc_memSet(HashSet<String> ext_poc_memSet) {
		this.ext_poc_memSet = ext_poc_memSet;
	}

	/**
	 * 调度组 - 临时讲话组 - 在线成员
	 */
	private HashSet<String> onlineMembSet = new HashSet<>();

	public HashSet<String> getOnlineMembSet() {
		return onlineMembSet;
	}

	public void setOnlineMembSet(HashSet<String> onlineMembSet) {
		this.onlineMembSet = onlineMembSet;
	}

	public int getGroupState() {
		return groupState;
	}

	public void setGroupState(int groupState) {
		this.groupState = groupState;
	}

	private String[] members;
	private int innerMemberCount;

	public List<String> getMembers() {
		// Returns a list over a copy of the array, so callers cannot change the stored members; a
		// list that was never set gives a new empty list.
		return members == null ? new ArrayList<String>() : Arrays.asList(members.clone());
	}

	public void setMembers(String[] members) {
		synchronized (this) {
			// Null is stored as an empty array, so after any call here the member array is never
			// null.
			this.members = members != null ? members.clone() : new String[0];
		}
	}

	public void setInnerMemberCount(int innerMemberCount) {
		this.innerMemberCount = innerMemberCount;
	}

	public int getInnerCount() {
		// Uses the member array length when members are known, otherwise the count given to
		// setInnerMemberCount; e.g. no members and a count of 12 gives 12.
		return members == null || members.length == 0 ? innerMemberCount : members.length;
	}

	private String[] leaves;

	public String[] getLeaves() {
		return leaves;
	}

	public void setLeaves(String[] leaves) {
		this.leaves = leaves;
	}

	private String[] onlines;

	public String[] getOnlines() {
		return onlines;
	}

	public void setOnlines(String[] onlines) {
		// Stores a clone, with null becoming an empty array, while getOnlines hands out the stored
		// array itself.
		this.onlines = onlines != null ? onlines.clone() : new String[0];
	}

	public int getOnlineCount() {
		return onlines == null ? 0 : onlines.length;
	}

	/**
	 * 群组是为true，否为false
	 */
	private boolean monitorGroup;

	public boolean isMonitorGroup() {
		return monitorGroup;
	}

	public void setMonitorGroup(boolean monitorGroup) {
		this.monitorGroup = monitorGroup;
	}

	public String[] getExtMember() {
		return extMember;
	}

	public void setExtMember(String[] extMember) {
		this.extMember = extMember != null ? extMember.clone() : new String[0];
	}

	public boolean isTempGroup() {
		// Temporary when the id is -1 (the case isCacheTempGroup tests alone) or when accId is set
		// and non-zero.
		return dispGroup != null && (dispGroup.getId() == -1 ||
				(dispGroup.getAccId() != null && dispGroup.getAccId() != 0));
	}

	public boolean isCacheTempGroup() {
		return dispGroup != null && dispGroup.getId() == -1;
	}

	/**
	 * 对讲组 - 临时讲话组 - 单次临时呼叫 - 等待成员被邀请加入中导线号码
	 */
	public boolean removeWaitTmpGroupInviteTel(String tel) {
		// True only if the number was in the waiting set.
		return waitTmpGroupInviteTels.remove(tel);
	}

	public int getWaitTmpGroupInviteTelSize() {
		return waitTmpGroupInviteTels.size();
	}

	/**
	 * 外部成员
	 */
	private String[] extMember;

	public PocGroup(DispGroup dispGroup) {
		this.dispGroup = dispGroup;
	}

	public static ArrayList<PocGroup> dispGroups2PocGroups(ArrayList<DispGroup> dispGroups) {
		// Each DispGroup gets a fresh PocGroup with default state, in input order; the list must
		// not be null.
		ArrayList<PocGroup> pocGroups = new ArrayList<>(dispGroups.size());
		for (DispGroup dispGroup : dispGroups) {
			pocGroups.add(new PocGroup(dispGroup));
		}
		return pocGroups;
	}

	@Override
	public int compareTo(Object obj) {
		// A higher groupState sorts first, then a higher groupLevel. E.g. online (1) comes before
		// offline (0), and at equal state level 3 comes before level 2. Equal state and level give
		// 0, and any non-PocGroup argument compares as equal.
		if (obj instanceof PocGroup) {
			if (this.getGroupState() > ((PocGroup) obj).getGroupState()) {
				return -1;
			} else if (this.getGroupState() == ((PocGroup) obj).getGroupState()) {
				if (this.dispGroup.getGroupLevel() > ((PocGroup) obj).dispGroup.getGroupLevel()) {
					return -1;
				} else if (this.dispGroup.getGroupLevel().equals(((PocGroup) obj).dispGroup.getGroupLevel())) {
					return 0;
				}
			}
			return 1;
		}
		return 0;
	}

	@Override
	public String toString() {
		// Starts with the per-instance uuid, so two wrappers of the same DispGroup are told apart
		// in logs.
		return "PocGroup(" + uuid + "){" +
				"dispGroup=" + getDispGroutString() +
				", groupState=" + groupState +
				", speaking=" + isSpeaking() +
				", onlineMems='" + getOnlineCount() + "'" +
				'}';
	}

	private String getDispGroutString() {
		if (dispGroup == null) {
			return "null";
		}
		return "DispGroup{" +
				"id=" + dispGroup.getId() +
				", centerId=" + dispGroup.getCenterId() +
				", groupName='" + dispGroup.getGroupName() + '\'' +
				", groupLevel=" + dispGroup.getGroupLevel() +
				", groupType=" + dispGroup.getGroupType() +
				", groupNo='" + dispGroup.getGroupNo() + '\'' +
				'}';
	}
}
