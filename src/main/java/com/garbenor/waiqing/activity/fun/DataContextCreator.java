/*
 * Makes a DataContext from a stored text value.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.DataContext;

public interface DataContextCreator{
	public DataContext createDataContext(String data);
}
