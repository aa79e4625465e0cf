/*
 * The guide shown once per new GuideVersion before the next screen; off unless a build turns
 * UseGuide on.
 */
package com.garbenor.waiqing.activity;

public class GuideActivity3 extends Guide2Activity {

	public static boolean UseGuide = false;

	public static final int GuideVersion = 1;
}
