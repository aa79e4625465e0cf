package com.caldanor.icity.ib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用信息
 */
public class AppInfoUtil {

    /**
     * 清单 meta-data UMENG_CHANNEL 里的渠道名，没有时为 null
     */
    public static String getUmChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
            return channel == null ? null : String.valueOf(channel);
        } catch (Exception e) {
            return null;
        }
    }
}
