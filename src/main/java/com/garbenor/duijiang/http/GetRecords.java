/*
 * Fetches a page of recorded voice messages for an intercom group and turns each entry into an
 * XMessage that is already marked sent, uploaded and downloaded. The request body comes from the
 * event's HashMap parameter. An optional Group parameter gives the "conductor" bubble to speakers
 * who are commanders in that group. The list is sorted oldest first and returned together with the
 * reply's hasmore flag and offset, for paging.
 */
package com.garbenor.duijiang.http;

import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.aliyun.AliyunKey;
import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecords extends XHttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, Object> map = event.findParam(HashMap.class);
		RequestParams params = new RequestParams(map);
		JSONObject jsonobject = doPost(event, DuijiangURLUtils.GetRecord, params);
		List<XMessage> list = new ArrayList<XMessage>();
		if (jsonobject.has("list")) {
			JSONArray jsonarray = jsonobject.getJSONArray("list");
			// May be null; then no bubble marking happens.
			Group group = event.findParam(Group.class);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject2 = jsonarray.getJSONObject(i);
				XMessage xmesage = new XMessage(jsonobject2.optString("id"), XMessageTypes.VOICE);
				xmesage.setFromType(2);
				xmesage.setGroupId(jsonobject2.optString("intercom_id"));
				xmesage.setVoiceDownloadUrl(jsonobject2.optString("url"));
				xmesage.setVoiceFrameCount(jsonobject2.optInt("size"));
				// The reply gives seconds and this turns them into milliseconds, e.g. 90 becomes
				// 90000.
				xmesage.setSendTime(jsonobject2.optLong("send_time") * 1000);
				xmesage.setSendSuccess(true);
				xmesage.setUploadSuccess(true);
				xmesage.setDownloaded();
				xmesage.setPlayed(jsonobject2.optBoolean("played", false));
				// Entries without create_user are skipped and never reach the returned list.
				if (jsonobject2.has("create_user")) {
					JSONObject jsonobject_create_user = jsonobject2.getJSONObject("create_user");
					String uid = jsonobject_create_user.optString("uid");
					xmesage.setFromSelf(IMKernel.isLocalUser(uid));
					xmesage.setUserId(uid);
					xmesage.setUserName(jsonobject_create_user.optString("name"));
					String url = jsonobject_create_user.optString("avatar");
					if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
						url = "http://" + AliyunKey.OSS_BUCKET_NAME + "." + AliyunKey.OSS_HOST + url;
						xmesage.setExtString(url);
					}else 
						xmesage.setExtString(url);
					if (group != null) {
						PicUrlObjectWithLocation online = group.usersmap.get(uid);
						if (online != null) {
							if (online.is_command()) {
								xmesage.setBubbleId("conductor");
							}
						}
					}
					list.add(xmesage);
				}
			}
		}
		VedioLiveDebugLog.write("getrecords:" + jsonobject.toString());
		Collections.sort(list, new Comparator<XMessage>() {

			@Override
			public int compare(XMessage sortModel1, XMessage sortModel2) {
				// Orders ascending by send time, so the oldest message comes first.
				return sortModel1.getSendTime() > sortModel2.getSendTime() ? 1
						: (sortModel1.getSendTime() < sortModel2.getSendTime() ? -1 : 0);
			}
		});
		// Callers read the return params by position: list, then hasmore, then offset.
		event.addReturnParam(list);
		event.addReturnParam(jsonobject.optBoolean("hasmore"));
		event.addReturnParam(jsonobject.optInt("offset"));
		event.setSuccess(true);
	}

}
