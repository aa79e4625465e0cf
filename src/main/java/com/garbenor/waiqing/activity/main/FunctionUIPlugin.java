/*
 * A manager that draws the function grid its own way: the adapter of the function items, and the
 * list's adapter over it (null keeps the default grid).
 */
package com.garbenor.waiqing.activity.main;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.waiqing.model.LoginResult;

public interface FunctionUIPlugin extends AppBaseListener {

	SetBaseAdapter<LoginResult.FunItem> onCreateFunctionAdapter(BaseActivity activity);

	BaseAdapter onCreateListAdapter(BaseActivity activity, SetBaseAdapter<LoginResult.FunItem> functionAdapter);
}
