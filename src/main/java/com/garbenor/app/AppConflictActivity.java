/*
 * Changes the conflict dialog's button handling: for auto-login accounts it logs out and returns
 * to the host main screen instead of using the inherited behaviour.
 */
package com.garbenor.app;

import android.content.DialogInterface;
import android.os.Bundle;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.ConflictActivity;
import com.garbenor.waiqing.WQApplication;

public class AppConflictActivity extends ConflictActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
        // The event runs before logout and the host launch, and only then are the dialog and this
        // activity closed.
        if (AppAccountManager.isAutoLogin()) {
        	AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched);
			XApplication.Logout();
			AppAccountManager.launchHostMain();
			dialog.dismiss();
			finish();
		}else{
			super.onClick(dialog, which);
		}
    }

    @Override
    protected void logout() {
    	WQApplication.Logout();
    }

}
