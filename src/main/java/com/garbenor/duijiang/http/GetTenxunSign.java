/*
 * Fetches live-SDK credentials with an empty request and stores them globally. App id, account
 * type and third-party app id go through Constants.saveConstants; identifier and user signature go
 * to QavsdkApplication.
 */
package com.garbenor.duijiang.http;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.Constants;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class GetTenxunSign extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jsonObject = doPost(event, DuijiangURLUtils.GetSign, null);
		VedioLiveDebugLog.write("GetTenxunSign:" + jsonObject.toString());
		// Missing numeric keys become 0 and missing strings become empty.
		Constants.saveConstants(jsonObject.optInt("sdkAppId"), jsonObject.optInt("accountType"), jsonObject.optString("appIdAt3rd"));
		QavsdkApplication.setIdentifier(jsonObject.optString("identifier"));
		QavsdkApplication.setUsersig(jsonObject.optString("user_sig"));
		event.setSuccess(true);
	}

}
