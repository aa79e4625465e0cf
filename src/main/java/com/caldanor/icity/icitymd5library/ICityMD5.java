package com.caldanor.icity.icitymd5library;

import com.caldanor.icity.base.util.EncryptUtil;

/**
 * MD5 摘要（小写十六进制）
 */
public class ICityMD5 {

    public static String MD5Message(String message) {
        return EncryptUtil.md5(message);
    }
}
