/*
 * Gives this package its own ReceiveBroadCastActivity subclass; onCreate just forwards to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.broadcast.ReceiveBroadCastActivity;

public class ZhifaDuijiangReceiveBroadCastActivity extends ReceiveBroadCastActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
