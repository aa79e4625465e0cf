/*
 * The approval function of the login's function list: leave applications listed by status,
 * filled in, and passed or rejected by the approver on the approval screens. Brought up with the
 * app (the "wq_plugin_app" array), it registers the function's configuration and the runners of
 * its server paths.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;

import java.util.Arrays;
import java.util.List;

public class ApprovalManager {

	public static final String FunId = "approval";

	static final String List = "/leave/list";
	static final String Add = "/leave/add";
	static final String Detail = "/leave/detail";
	static final String Approve = "/leave/approve";
	static final String Delete = "/leave/del";
	static final String Types = "/leave/gettype";

	private static ApprovalManager instance = new ApprovalManager();

	public static ApprovalManager getInstance() {
		return instance;
	}

	private ApprovalManager() {
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(List, new SimpleGetListRunner(List, ApplyItem.class));
		em.registerEventRunner(Add, new ApprovalAddRunner(Add, ApplyItem.class));
		em.registerEventRunner(Detail, new SimpleGetDetailRunner(Detail, ApplyItem.class));
		em.registerEventRunner(Approve, new ApprovalFieldsDetailActivityPlugin.AgreeRunner(Approve));
		em.registerEventRunner(Delete, new SimpleRunner(Delete));
		FunctionManager.registerFunctionConfiguration(new FunctionConfiguration(FunId)
				.setListActivityClass(ApprovalListActivity.class)
				.setFillActivityClass(ApprovalFillActivity.class)
				.setDetailActivityClass(ApprovalApplyDetailActivity.class)
				.setFilterItemsCreator(new FunctionConfiguration.FilterItemsCreator() {
					@Override
					public List<FilterItem> createFilterItems(BaseActivity activity) {
						// the list's status: 0 waiting, 1 passed, 2 rejected
						return Arrays.<FilterItem>asList(new SimpleFilterItem("status", activity.getString(R.string.approval_status))
								.addOtherInfoItem(InfoItem.build("0", activity.getString(R.string.approval_status_wait)))
								.addOtherInfoItem(InfoItem.build("1", activity.getString(R.string.approval_status_pass)))
								.addOtherInfoItem(InfoItem.build("2", activity.getString(R.string.approval_status_reject))));
					}
				}));
	}
}
