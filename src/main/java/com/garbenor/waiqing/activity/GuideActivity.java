/*
 * The first-install guide pages; off unless a build turns UseGuide on.
 */
package com.garbenor.waiqing.activity;

public class GuideActivity extends Guide2Activity {

	public static boolean UseGuide = false;

	public static final int GuideVersion = 1;
}
