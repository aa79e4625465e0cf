/*
 * The approval of a detail screen: in a detail it lists the approval's steps (an
 * ApprovalStatusAdapter section) and adds the approve/reject/modify handling
 * (ApprovalFieldsDetailActivityPlugin) for the item the ApprovalInterface gives.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

import java.util.List;

public class ApprovalFieldsItem extends FieldsItem {

	private ApprovalFieldsDetailActivityPlugin.ApprovalInterface mApprovalInterface;
	private ApprovalFieldsDetailActivityPlugin.ApprovalSettingProvider mSettingProvider;

	public ApprovalFieldsItem(String id) {
		super(id);
	}

	public ApprovalFieldsItem setDetailApprovalInterface(ApprovalFieldsDetailActivityPlugin.ApprovalInterface i) {
		mApprovalInterface = i;
		return this;
	}

	public ApprovalFieldsItem setApprovalSettingProvider(ApprovalFieldsDetailActivityPlugin.ApprovalSettingProvider p) {
		mSettingProvider = p;
		return this;
	}

	@Override
	protected void onBuildDetailItems(DetailActivity activity, List<InfoItemAdapter.InfoItem> list) {
		if (mApprovalInterface == null || !activity.getPlugins(ApprovalFieldsDetailActivityPlugin.class).isEmpty()) {
			return;
		}
		ApprovalStatusAdapter statusAdapter = new ApprovalStatusAdapter();
		activity.getInfoItemSectionAdapter().addSection(statusAdapter);
		activity.registerPlugin(new ApprovalFieldsDetailActivityPlugin(mApprovalInterface, mSettingProvider, statusAdapter));
	}
}
