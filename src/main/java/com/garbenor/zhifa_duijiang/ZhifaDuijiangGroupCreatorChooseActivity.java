/*
 * Gives this package its own GroupCreatorChooseActivity subclass; onCreate just forwards to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.group.GroupCreatorChooseActivity;

public class ZhifaDuijiangGroupCreatorChooseActivity extends GroupCreatorChooseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
