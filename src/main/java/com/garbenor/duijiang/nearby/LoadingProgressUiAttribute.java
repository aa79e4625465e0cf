/*
 * Holds the colours and drawable ids for a radar-style loading view. The two presets share a black
 * 170-alpha background and differ only in main colour and radar images. The fields are
 * package-private, so classes in this package read them directly.
 */
package com.garbenor.duijiang.nearby;

import android.graphics.Color;

import com.garbenor.duijiang_core.R;

public class LoadingProgressUiAttribute {
	
	int loadingViewBgColor;
	
	int mainColor;
	
	int radar_bg;
	int radar_pointer;
	int radar_btn;

	public static LoadingProgressUiAttribute createDistributeAttribute(){
		LoadingProgressUiAttribute attribute = new LoadingProgressUiAttribute();
		// An alpha of 170 out of 255 makes the black backdrop about two-thirds opaque.
		attribute.loadingViewBgColor = Color.argb(170, 0, 0, 0);
		attribute.mainColor = Color.rgb(139, 216, 141);
		attribute.radar_bg = R.drawable.radar_bg;
		attribute.radar_pointer = R.drawable.radar_pointer;
		attribute.radar_btn = R.drawable.radar_btn;
		return attribute;
	}
	
	public static LoadingProgressUiAttribute createRealtimeAttribute(){
		LoadingProgressUiAttribute attribute = new LoadingProgressUiAttribute();
		attribute.loadingViewBgColor = Color.argb(170, 0, 0, 0);
		attribute.mainColor = Color.rgb(43, 194, 253);
		attribute.radar_bg = R.drawable.radar_bg1;
		attribute.radar_pointer = R.drawable.radar_pointer1;
		attribute.radar_btn = R.drawable.radar_btn1;
		return attribute;
	}
}
