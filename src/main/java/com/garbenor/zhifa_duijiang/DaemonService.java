/*
 * Daemon of the walkie-talkie plug-in, started by the plug-in runtime on install: a foreground
 * service that, while a talk user is logged in, keeps the talk service (LiveService) running.
 */
package com.garbenor.zhifa_duijiang;

import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.compat.FocegroundService;
import com.garbenor.compat.ServiceCompat;
import com.tencent.qcloud.suixinbo.QavsdkApplication;

public class DaemonService extends FocegroundService {

	static {
		ZhifaDuijiangApplication.setup();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (!TextUtils.isEmpty(QavsdkApplication.getUid())) {
			ServiceCompat.startForegroundService(this, new Intent(this, QavsdkApplication.service));
		}
		return START_STICKY;
	}
}
