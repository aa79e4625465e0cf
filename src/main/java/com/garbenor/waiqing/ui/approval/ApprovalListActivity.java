/*
 * The approval function's list: the leave applications the user made or has to approve, each
 * with its applicant, reason and status; a tap opens the detail, the add button the form.
 */
package com.garbenor.waiqing.ui.approval;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.ListItemActivity;

public class ApprovalListActivity extends ListItemActivity<ApplyItem> {

	@Override
	public String onGetLoadEventCode() {
		return ApprovalManager.List;
	}

	@Override
	protected SetBaseAdapter<ApplyItem> onCreateSetAdapter() {
		return new SetBaseAdapter<ApplyItem>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.approval_adapter_apply);
				}
				ApplyItem item = (ApplyItem) getItem(position);
				((TextView) convertView.findViewById(R.id.tvName)).setText(item.uname);
				((TextView) convertView.findViewById(R.id.tvContent)).setText(item.explain);
				ApprovalSetAdapter.setStatusForDetail((TextView) convertView.findViewById(R.id.tvStatus), item.status);
				return convertView;
			}
		};
	}
}
