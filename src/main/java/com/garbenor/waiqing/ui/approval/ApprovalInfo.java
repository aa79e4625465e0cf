/*
 * One step of an approval: its approvers (the last one is the one who acts), status ("1" agreed,
 * "2" waiting, "3" rejected), remark and time (seconds).
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.model.IdAndName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApprovalInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonAnnotation(listItem = IdAndName.class)
	public List<IdAndName> user = new ArrayList<IdAndName>();
	public String status;
	public String remark;
	public long time;

	public ApprovalInfo() {
	}

	public ApprovalInfo(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}

	public boolean isWait() {
		return "2".equals(status);
	}

	public boolean hasUser(String uid) {
		for (IdAndName u : user) {
			if (u.id != null && u.id.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	public boolean isSelf() {
		return hasUser(IMKernel.getLocalUser());
	}
}
