/*
 * The next approver the user chose last time in a function, offered first next time.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.DataContext;

public class DefaultNextApprover extends IDObject {

	private static final long serialVersionUID = 1L;

	public DataContext mDataContext;

	public DefaultNextApprover(String id) {
		super(id);
	}
}
