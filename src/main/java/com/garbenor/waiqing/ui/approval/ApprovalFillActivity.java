/*
 * The approval function's form: a leave application's reason and type (from the server's types),
 * sent to the user's approver.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;

import java.util.HashMap;

public class ApprovalFillActivity extends FillActivity {

	@Override
	protected void onAddFieldsItem() {
		new SimpleFieldsItem("explain", getString(R.string.approval_leave_reason)).setCanEmpty(false).addToBuild(this);
		FieldsItem type = new FieldsItem("type", getString(R.string.approval_leave_type));
		type.getFillInfoBuilder().launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider(ApprovalManager.Types));
		type.addToBuild(this);
	}

	@Override
	protected void onSubmit(Propertys values) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (String key : values.keySet()) {
			params.put(key, values.getStringValue(key));
		}
		pushEvent(ApprovalManager.Add, params);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode(ApprovalManager.Add) && event.isSuccess()) {
			onSubmitSuccess();
		}
	}
}
