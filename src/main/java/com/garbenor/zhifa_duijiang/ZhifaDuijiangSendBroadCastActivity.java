/*
 * Gives this package its own SendBroadCastActivity subclass; onCreate just forwards to the parent
 * unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.uis.broadcast.SendBroadCastActivity;

public class ZhifaDuijiangSendBroadCastActivity extends SendBroadCastActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
