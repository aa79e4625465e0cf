/*
 * The approval process of an item: who applied, the steps in order, and the edit mode the server
 * allows (1: the applicant may still modify; 2: the current approver may change the next one).
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApprovalProcessDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String uid;
	public String uname;
	public String status;
	public int editmode;
	public boolean is_show_next_approve;
	@JsonAnnotation(listItem = ApprovalInfo.class)
	public List<ApprovalInfo> process_list = new ArrayList<ApprovalInfo>();

	/** The first step still waiting, or null when none waits. */
	public ApprovalInfo getFirstWaitApproval() {
		for (ApprovalInfo info : process_list) {
			if (info.isWait()) {
				return info;
			}
		}
		return null;
	}

	public ApprovalInfo getLastApprovalInfo() {
		return process_list.isEmpty() ? null : process_list.get(process_list.size() - 1);
	}

	public void removeLastApprovalInfo() {
		if (!process_list.isEmpty()) {
			process_list.remove(process_list.size() - 1);
		}
	}

	/** The step before the first one of uid, or null. */
	public ApprovalInfo getPrevApprovalInfo(String uid) {
		for (int i = 1; i < process_list.size(); i++) {
			if (process_list.get(i).hasUser(uid)) {
				return process_list.get(i - 1);
			}
		}
		return null;
	}

	/** The waiting step is the user's. */
	public boolean isSelfCurrentApproval() {
		ApprovalInfo info = getFirstWaitApproval();
		return info != null && info.isSelf();
	}

	/** The user's step is the waiting one and the last of the process. */
	public boolean isSelfLastApproval() {
		ApprovalInfo info = getFirstWaitApproval();
		return info != null && info.isSelf() && info == getLastApprovalInfo();
	}

	/** Some step still waiting is the user's. */
	public boolean isSelfNeedApproval() {
		for (ApprovalInfo info : process_list) {
			if (info.isWait() && info.isSelf()) {
				return true;
			}
		}
		return false;
	}

	/** A step of the user's is done. */
	public boolean isSelfApproved() {
		for (ApprovalInfo info : process_list) {
			if (!info.isWait() && info.isSelf()) {
				return true;
			}
		}
		return false;
	}

	/** The applicant may modify the item while the server allows it. */
	public boolean canModify() {
		return editmode == 1 && IMKernel.isLocalUser(uid);
	}

	/** The current approver may change who approves next. */
	public boolean canModifyNextApprover() {
		return editmode == 2 && isSelfCurrentApproval();
	}
}
