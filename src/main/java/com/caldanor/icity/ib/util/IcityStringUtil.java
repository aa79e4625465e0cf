package com.caldanor.icity.ib.util;

import android.text.TextUtils;

import com.caldanor.icity.base.util.EncryptUtil;

/**
 * 字符串处理
 */
public class IcityStringUtil {

    public static final String IMAGE_HOST = "https://www.icity.example:8443";

    /**
     * 内容的 MD5 摘要，作为缓存键
     */
    public static String getHash(String content) {
        return EncryptUtil.md5(content == null ? "" : content);
    }

    /**
     * 相对地址补全为图片服务地址
     */
    public static String getImgUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file:") || url.startsWith("data:")) {
            return url;
        }
        return IMAGE_HOST + (url.startsWith("/") ? url : "/" + url);
    }
}
