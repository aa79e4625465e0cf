/*
 * A function-id plugin that can rename or hide a function of the list.
 */
package com.garbenor.waiqing.function;

public interface FunctionFilterPlugin{
	public String getFunName();
	public boolean isFilterFunction(String funId);
}
