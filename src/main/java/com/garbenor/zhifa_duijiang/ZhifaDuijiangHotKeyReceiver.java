/*
 * Gives this package its own HotKeyReceiver subclass; onReceive passes context and intent to the
 * parent unchanged.
 */
package com.garbenor.zhifa_duijiang;

import android.content.Context;
import android.content.Intent;

import com.tencent.qcloud.suixinbo.views.HotKeyReceiver;

public class ZhifaDuijiangHotKeyReceiver extends HotKeyReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
