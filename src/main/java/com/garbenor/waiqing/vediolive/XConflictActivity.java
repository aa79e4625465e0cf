/*
 * Puts up a logout dialog that cannot be cancelled, whose confirm button sends the user back to
 * login. With auto-login enabled, the login setup activity is launched through VedioLiveLogin.
 * Otherwise the activity registered under ActivityType 21 is opened with FLAG_ACTIVITY_CLEAR_TOP.
 * Either way, LoginActivityLaunched is run, naming this screen (the recorder signs out on its own
 * conflict screen only), and this activity finishes.
 */
package com.garbenor.waiqing.vediolive;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.FileLogger;
import com.garbenor.core.module.LoginActivityInstance;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.library.R;

public class XConflictActivity extends BaseActivity implements LoginActivityInstance{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FileLogger.InfoLogger.log("XConflictActivity");
		
		showYesNoDialog(R.string.ok, 0, R.string.dialogmessage_logout, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(AppAccountManager.isAutoLogin()){
				    FileLogger.InfoLogger.log("lunchSetActivityForResult");
					VedioLiveLogin.lunchSetActivityForResult(XConflictActivity.this);
				}else{
					Class<?> cls = ActivityType.getActivityClass(ActivityType.LoginActivity);
					if(cls != null){
						// A failed launch is only printed, so the event still runs and the
						// activity still finishes.
						try {
							Intent intent = new Intent(XConflictActivity.this, cls);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched, XConflictActivity.this);
				XConflictActivity.this.finish();
			}
		}).setCancelable(false);
	}

}
