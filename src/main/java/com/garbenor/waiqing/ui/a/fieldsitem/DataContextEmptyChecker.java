/*
 * Says whether a field's DataContext counts as not filled.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;

public interface DataContextEmptyChecker{
	public boolean onCheckEmpty(DataContext dataContext);
}
