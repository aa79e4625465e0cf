/*
 * Conflict screen from the shared app base that only adds a log entry naming this activity when it
 * is created.
 */
package com.garbenor.duijiang.uis;

import android.os.Bundle;

import com.garbenor.app.AppConflictActivity;
import com.garbenor.core.FileLogger;

public class LoginConflictActivity extends AppConflictActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLogger.InfoLogger.log("LoginConflictActivity");
	}
}
