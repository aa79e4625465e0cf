/*
 * A manager told of each login answer, after it was read.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.waiqing.model.LoginResult;

public interface LoginResultHandlePlugin extends AppBaseListener {
	void onHandleLoginResult(LoginResult result, boolean isAuto);
}
