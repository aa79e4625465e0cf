/*
 * Supplies IM login credentials built from a user id and password.
 */
package com.garbenor.im;

import com.garbenor.core.module.AppBaseListener;

public interface IMLoginInfoProvider extends AppBaseListener{
	
	IMLoginInfo createIMLoginInfo(String imUserId,String password);

}
