/*
 * Approval helpers.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;

import com.garbenor.waiqing.utils.WUtils;

public class ApprovalUtils {

	/** The id the function's default next approver is kept under. */
	public static String getDefaultNextApproverId(Activity activity) {
		return "next_approver_" + WUtils.getFunId(activity);
	}
}
