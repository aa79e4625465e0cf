/*
 * Gives this package its own Activity_DuijiangDispatch subclass; onCreate just forwards to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.Activity_DuijiangDispatch;

public class ZhifaDuijiangDispatchActivity extends Activity_DuijiangDispatch {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
