/* Stand-in for the Umeng share SDK (com.umeng.socialize, share-core/share-wx are not served): third-party sign-in through WeChat. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    /** Package of the app that carries out this platform's sign-in. */
    public String getPackageName() {
        return packageName;
    }
}
