/*
 * The approver field of an approval form: the people chooser is opened to pick one person from
 * the organisation.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;

import com.garbenor.waiqing.addressbooks.OrgActivity;

public class ApprovalFieldsFillActivityPlugin {

	/** The chooser's extras: choose one person, no departments, from the whole organisation. */
	public static Bundle buildLaunchChooseBundle(Bundle bundle) {
		bundle.putBoolean("choose", true);
		bundle.putBoolean("multichoose", false);
		bundle.putBoolean(OrgActivity.Extra_NeedAll, true);
		bundle.putBoolean("departselect", false);
		return bundle;
	}
}
