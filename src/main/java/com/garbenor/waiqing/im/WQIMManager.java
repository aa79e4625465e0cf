/*
 * The field-staff app's IM: logs in to the IM server the login answer named (kept as im_url and
 * im_port by LoginRunner), under the IM domain; passes IM notices of functions on as unread items.
 */
package com.garbenor.waiqing.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.IMManager;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;

public class WQIMManager extends IMManager {

	public static final String IM_DOMAIN = "im.example";

	private static WQIMManager sInstance;

	public static synchronized WQIMManager getInstance() {
		if (sInstance == null) {
			sInstance = new WQIMManager();
		}
		return sInstance;
	}

	private WQIMManager() {
		IMKernel.getInstance().initial(XApplication.getApplication());
	}

	@Override
	public IMLoginInfo createIMLoginInfo(String user, String pwd) {
		return new IMLoginInfo(user, pwd, IM_DOMAIN,
				WQSharedPreferenceDefine.getStringValue("im_url", ""),
				WQSharedPreferenceDefine.getIntValue("im_port", 0));
	}

	/**
	 * Every notice is passed on (IM_MessageNotice); a notice of a function (its type is the
	 * function id) counts as an unread item of it.
	 */
	@Override
	public void onHandleIMNotice(IMNotice notice) {
		AndroidEventManager.getInstance().runEvent(WQEventCode.IM_MessageNotice, notice);
		if (WQApplication.getFunctionInfo(notice.mType) != null) {
			WQApplication.addFunctionSubUnread(notice.mType,
					notice.mAttributes.containsKey("id") ? notice.mAttributes.get("id") : String.valueOf(notice.mTime));
		}
	}
}
