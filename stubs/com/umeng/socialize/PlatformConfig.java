/* Stand-in for the Umeng share SDK (com.umeng.socialize, not served): keeps each platform's app keys and file-provider authority. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, String> PROVIDERS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
        KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{appId, appSecret});
    }

    public static void setWXFileProvider(String authority) {
        PROVIDERS.put(SHARE_MEDIA.WEIXIN, authority);
        PROVIDERS.put(SHARE_MEDIA.WEIXIN_CIRCLE, authority);
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
        KEYS.put(SHARE_MEDIA.QZONE, new String[]{appId, appKey});
    }

    public static void setQQFileProvider(String authority) {
        PROVIDERS.put(SHARE_MEDIA.QQ, authority);
        PROVIDERS.put(SHARE_MEDIA.QZONE, authority);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret, redirectUrl});
    }

    /** Keys set for a platform, or null when none were set. */
    public static String[] getKeys(SHARE_MEDIA platform) {
        return KEYS.get(platform);
    }

    public static String getFileProvider(SHARE_MEDIA platform) {
        return PROVIDERS.get(platform);
    }
}
