/*
 * Drawable ids for organisation avatars and check states, kept in non-final static fields so other
 * code can substitute different images at run time.
 */
package com.garbenor.waiqing;

import com.garbenor.core.R;

public class WaiQingResConstant {
	
	public static int CompanyOrgResId = R.drawable.message_profilephoto_bumen;
	
	public static int OrgGroupAvatarResId = R.drawable.default2_avatar_discuss;
	
	public static int CheckDisable = R.drawable.message_wfbj;
	
	public static int Checked = R.drawable.message_xz;
	
	public static int UnCheck = R.drawable.message_wxz;
	
}
