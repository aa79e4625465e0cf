/*
 * Decides whether a user may be picked: the user must pass the parent id filter and must not be
 * the report user. The report user defaults to the local user, and that default is then kept in
 * the field. Each rejection shows a toast giving its reason.
 */
package com.garbenor.waiqing.ui.approval;

import android.text.TextUtils;

import com.garbenor.core.R;
import com.garbenor.core.ToastManager;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.IdsChooseUserFilter;

public class ApprovalChooseUserFilter extends IdsChooseUserFilter{
	
	private static final long serialVersionUID = 1L;
	
	private String mReportUid;
	
	public ApprovalChooseUserFilter setReportUid(String uid){
		mReportUid = uid;
		return this;
	}
	@Override
	public boolean canChoose(BaseUser user) {
		if(super.canChoose(user)){
			if(TextUtils.isEmpty(mReportUid)){
				mReportUid = IMKernel.getLocalUser();
			}
			if(TextUtils.equals(mReportUid, user.getId())){
				// A different message is shown when the blocked user is the current user.
				if(IMKernel.isLocalUser(user.getId())){
					ToastManager.getInstance().show(R.string.toast_cannot_choose_self);
				}else{
					ToastManager.getInstance().show(R.string.toast_cannot_choose_reportuser);
				}
				return false;
			}
			return true;
		}
		ToastManager.getInstance().show(R.string.approval_toast_choose_report);
		return false;
	}
}
