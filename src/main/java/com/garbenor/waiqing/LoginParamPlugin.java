/*
 * Hook that lets a listener add its own fields to a login request's parameters, along with a flag
 * the caller supplies.
 */
package com.garbenor.waiqing;

import com.garbenor.core.http.RequestParams;
import com.garbenor.core.module.AppBaseListener;

public interface LoginParamPlugin extends AppBaseListener{
	void onAddLoginParam(RequestParams params,boolean isCheck);
}
