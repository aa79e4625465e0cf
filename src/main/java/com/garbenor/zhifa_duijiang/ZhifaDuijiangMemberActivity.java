/*
 * Gives this package its own Activity_DuijiangMember subclass; onCreate just forwards to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.Activity_DuijiangMember;

public class ZhifaDuijiangMemberActivity extends Activity_DuijiangMember {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
