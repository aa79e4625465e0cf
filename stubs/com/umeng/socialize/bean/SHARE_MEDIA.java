/* Stand-in for the Umeng share SDK (com.umeng.socialize, share-core/share-wx are not served): the share platforms and the app that serves each. */
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    /** Package of the app that carries out this platform's sign-in. */
    public String getPackageName() {
        return packageName;
    }

    /** The share-board entry for this platform. */
    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mPlatform = this;
        platform.mKeyword = name().toLowerCase();
        return platform;
    }
}
