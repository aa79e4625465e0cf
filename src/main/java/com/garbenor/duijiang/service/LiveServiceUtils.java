/*
 * Rules of the talk service that the screens share: which group a broadcast reaches, which
 * group to enter by default, who may take the floor from whom, and whether the microphone may be
 * used. Priorities are numbers as text (empty counts 0); a higher one takes the floor from a
 * lower one, and the all-powerful member of a hale (LiveService.isHaleGroupAllpowerful) always.
 */
package com.garbenor.duijiang.service;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.BroadCastGroup;
import com.garbenor.duijiang.http.Group;

import java.util.ArrayList;
import java.util.List;

public class LiveServiceUtils {

	public static void changeGroup(LiveService service, Group group) {
		if (service != null && group != null) {
			service.changeGroup(group);
		}
	}

	private static boolean contains(BroadCastGroup broadcast, Group group) {
		return broadcast != null && broadcast.broadcast != null && group != null
				&& broadcast.broadcast.contains(group.getId());
	}

	/** The first group of the list the broadcast reaches, or null. */
	public static Group findToGroup(BroadCastGroup broadcast, List<Group> groups) {
		if (groups != null) {
			for (Group g : groups) {
				if (contains(broadcast, g)) {
					return g;
				}
			}
		}
		return null;
	}

	/** Every group of the list the broadcast reaches. */
	public static List<Group> findToMoreGroup(BroadCastGroup broadcast, List<Group> groups) {
		List<Group> ret = new ArrayList<Group>();
		if (groups != null) {
			for (Group g : groups) {
				if (contains(broadcast, g)) {
					ret.add(g);
				}
			}
		}
		return ret;
	}

	/** The broadcast among those given that reaches the group, or null. */
	public static BroadCastGroup checkContainBroadCast(List<BroadCastGroup> broadcasts, Group group) {
		if (broadcasts != null) {
			for (BroadCastGroup b : broadcasts) {
				if (contains(b, group)) {
					return b;
				}
			}
		}
		return null;
	}

	/** The received broadcast that reaches the service's current group, or null. */
	public static BroadCastGroup findCurrentBroadCast(LiveService service) {
		return checkContainBroadCast(service.broadCastGroups, service.currentgduijiangroup);
	}

	/** The first received broadcast, or null when there is none. */
	public static BroadCastGroup hasBroadCast(List<BroadCastGroup> broadcasts) {
		return broadcasts == null || broadcasts.isEmpty() ? null : broadcasts.get(0);
	}

	/** The selected group while it is still listed, else the most recently used one. */
	public static Group getDefaultEnterGroup(LiveService service) {
		List<Group> groups = service.getGrouplist();
		if (groups == null || groups.isEmpty()) {
			return null;
		}
		Group selected = service.currentselectduijiangroup;
		if (selected != null && groups.contains(selected)) {
			return selected;
		}
		return groups.get(0);
	}

	/** As getDefaultEnterGroup, among the groups no received broadcast reaches; null if none. */
	public static Group getDefaultEnterUnBroadCastGroup(LiveService service) {
		List<Group> groups = service.getGrouplist();
		if (groups == null) {
			return null;
		}
		Group selected = service.currentselectduijiangroup;
		if (selected != null && groups.contains(selected)
				&& checkContainBroadCast(service.broadCastGroups, selected) == null) {
			return selected;
		}
		for (Group g : groups) {
			if (checkContainBroadCast(service.broadCastGroups, g) == null) {
				return g;
			}
		}
		return null;
	}

	private static int priority(String p) {
		if (TextUtils.isEmpty(p)) {
			return 0;
		}
		try {
			return Integer.parseInt(p.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whether the speaker of priority {@code challenger} takes the floor from {@code holder}. */
	public static boolean isCanRobSpeack(LiveService service, String holderPriority, String challengerPriority) {
		return priority(challengerPriority) > priority(holderPriority);
	}

	/** As above, where the hale's all-powerful member always wins. */
	public static boolean isCanRobSpeack(LiveService service, String holderId, String holderPriority,
										 String challengerId, String challengerPriority) {
		if (service.isHaleGroupAllpowerful(challengerId)) {
			return true;
		}
		if (service.isHaleGroupAllpowerful(holderId)) {
			return false;
		}
		return isCanRobSpeack(service, holderPriority, challengerPriority);
	}

	public static boolean isVoicePermission() {
		return XApplication.getApplication().checkPermission(Manifest.permission.RECORD_AUDIO,
				android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
