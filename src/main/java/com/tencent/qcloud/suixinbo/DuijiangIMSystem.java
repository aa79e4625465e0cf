/*
 * Empty Android Service whose onBind returns null, so clients cannot bind to it.
 */
package com.tencent.qcloud.suixinbo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DuijiangIMSystem extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
