/*
 * Makes a field's DataContext from the loose values of a loaded item.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

public interface ValuesDataContextCreator{
	public DataContext createDataContext(Propertys p);
}
