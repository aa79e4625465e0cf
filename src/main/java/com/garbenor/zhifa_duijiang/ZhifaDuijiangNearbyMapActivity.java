/*
 * Gives this package its own NearbyMapActivity subclass; onCreate just forwards to the parent
 * unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.os.Bundle;

import com.garbenor.duijiang.nearby.NearbyMapActivity;

public class ZhifaDuijiangNearbyMapActivity extends NearbyMapActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
