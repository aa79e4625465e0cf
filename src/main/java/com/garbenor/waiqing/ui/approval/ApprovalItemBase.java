/*
 * An item that goes through approval: its process (the approvers in turn) and its status
 * ("1" passed, "2" under approval, "3" rejected).
 */
package com.garbenor.waiqing.ui.approval;

public interface ApprovalItemBase {

	ApprovalProcessDetail getProcessDetail();

	void setStatus(String status);
}
