/*
 * The detail of one leave application: its reason, pictures and approval steps; to the approver
 * it waits for, a suggestion box with pass and reject at the bottom.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;

public class ApprovalApplyDetailActivity extends ApprovalDetailActivity
		implements ApprovalFieldsDetailActivityPlugin.ApprovalButtonProvider,
		ApprovalFieldsDetailActivityPlugin.SuggestionEditTextProvider {

	private View mViewApproval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mViewApproval = SystemUtils.inflate(this, R.layout.approval_detail_bottom);
		mViewApproval.setVisibility(View.GONE);
		super.onCreate(savedInstanceState);
		addContentView(mViewApproval, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		for (ApprovalFieldsDetailActivityPlugin p : getPlugins(ApprovalFieldsDetailActivityPlugin.class)) {
			p.setApprovalButtonprovider(this).setSuggestionEditTextProvider(this);
		}
	}

	@Override
	protected void onAddFieldsItem() {
		new SimpleFieldsItem("explain", getString(R.string.approval_leave_reason)).addToBuild(this);
		addCommonAdapter();
	}

	@Override
	public String getDetailEventCode() {
		return ApprovalManager.Detail;
	}

	@Override
	public String getApproveEventCode() {
		return ApprovalManager.Approve;
	}

	@Override
	public String getModifyEventCode() {
		return null;
	}

	@Override
	public String getDeleteEventCode() {
		return ApprovalManager.Delete;
	}

	@Override
	public void setPassButtonClickListener(View.OnClickListener l) {
		mViewApproval.findViewById(R.id.btnPass).setOnClickListener(l);
	}

	@Override
	public void setNoPassButtonClickListener(View.OnClickListener l) {
		mViewApproval.findViewById(R.id.btnNoPass).setOnClickListener(l);
	}

	@Override
	public void setButtonEnable(boolean enable) {
		mViewApproval.findViewById(R.id.btnPass).setEnabled(enable);
	}

	@Override
	public void setIsShow(boolean show) {
		mViewApproval.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isShow() {
		return mViewApproval.getVisibility() == View.VISIBLE;
	}

	@Override
	public EditText getSuggestionEditText() {
		return (EditText) mViewApproval.findViewById(R.id.etSuggestion);
	}
}
