/*
 * The steps of an approval as rows: approvers, what they decided, when, and their remark.
 */
package com.garbenor.waiqing.ui.approval;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.waiqing.model.IdAndName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ApprovalStatusAdapter extends SetBaseAdapter<ApprovalInfo> {

	public void updateUI(ApprovalProcessDetail detail) {
		replaceAll(detail == null ? null : detail.process_list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		ApprovalInfo info = (ApprovalInfo) getItem(position);
		StringBuilder sb = new StringBuilder();
		for (IdAndName u : info.user) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(u.name);
		}
		int statusId = "1".equals(info.status) ? R.string.approval_agree
				: "3".equals(info.status) ? R.string.approval_disagree : R.string.approval_status_wait;
		sb.append("  ").append(parent.getContext().getString(statusId));
		if (info.time > 0) {
			sb.append("  ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(info.time * 1000)));
		}
		if (info.remark != null && info.remark.length() > 0) {
			sb.append('\n').append(info.remark);
		}
		tv.setText(sb);
		return tv;
	}
}
