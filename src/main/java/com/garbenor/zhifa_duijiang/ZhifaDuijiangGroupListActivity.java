/*
 * Gives this package its own GroupListActivity subclass; onCreate just forwards to the parent
 * unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.group.GroupListActivity;

public class ZhifaDuijiangGroupListActivity extends GroupListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
