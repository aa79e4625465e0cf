package com.caldanor.icity.ib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.IcityToast;

/**
 * 桌面快捷方式固定成功后的回调
 */
public class ShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogProxy.d("ShortcutReceiver", "shortcut pinned");
        IcityToast.getInstance().showToastShort(context, "已添加到桌面");
    }
}
