/*
 * A function's plugin that gives the buttons of its card in the function list, and may rename it.
 */
package com.garbenor.waiqing.activity.main;

import com.garbenor.core.BaseActivity;

import java.util.List;

public interface FunctionCardProvider {

	String getFunName();

	void onCreateFunctionCardButtonInfo(String funId, BaseActivity activity, List<FunctionCardButtonInfo> list);
}
