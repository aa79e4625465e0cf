package com.caldanor.icity.base.util;

import java.util.regex.Pattern;

/**
 * 实名信息校验
 */
public class VerifyUtil {
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18 位身份证号，校验位按 GB 11643
     */
    public static boolean verifyIdCard(String idCard) {
        if (idCard == null || !Pattern.matches("^\\d{17}[0-9Xx]$", idCard)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHT[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == CHECK[sum % 11];
    }

    /**
     * 中文姓名，2-20 字，可含间隔点
     */
    public static boolean verifyName(String name) {
        return name != null && Pattern.matches("^[\u4e00-\u9fa5][\u4e00-\u9fa5·]{0,18}[\u4e00-\u9fa5]$", name);
    }
}
