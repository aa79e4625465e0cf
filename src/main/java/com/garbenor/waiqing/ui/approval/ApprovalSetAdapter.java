/*
 * Shows an approval status ("1" passed, "2" under approval, "3" rejected) as text and colour.
 */
package com.garbenor.waiqing.ui.approval;

import android.widget.TextView;

import com.garbenor.core.R;

public class ApprovalSetAdapter {

	public static void setStatusForDetail(TextView tv, String status) {
		if (tv == null) {
			return;
		}
		if ("1".equals(status)) {
			tv.setText(R.string.approval_status_pass);
			tv.setTextColor(0xff2e7d32);
		} else if ("3".equals(status)) {
			tv.setText(R.string.approval_status_reject);
			tv.setTextColor(0xffc62828);
		} else {
			tv.setText(R.string.approval_status_wait);
			tv.setTextColor(0xffef6c00);
		}
	}
}
