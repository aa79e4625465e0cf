/*
 * Dialog shown when the user's role changes: confirming logs the user out and reopens the login
 * screen, then lets the base dialog finish its own click handling.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.core.R;
import com.garbenor.common.DialogActivity;
import com.garbenor.waiqing.WQApplication;

public class RoleChangeActivity extends DialogActivity{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WQApplication.Logout();
		Class<?> clazz = WQApplication.getLoginClass();
		if(clazz != null){
			try{
				Intent intent = new Intent(this, clazz);
				// CLEAR_TOP finishes any activities above an existing login screen in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onClick(dialog, which);
	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context, RoleChangeActivity.class);
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("content", context.getString(R.string.rolechange_dialog_msg));
		intent.putExtra("yes", context.getString(R.string.ok));
		context.startActivity(intent);
	}
}
