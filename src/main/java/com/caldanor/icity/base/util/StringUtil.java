package com.caldanor.icity.base.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串校验与脱敏
 */
public class StringUtil {

    /**
     * 为空、全是空白或是 "null" 时返回 true（即没有有效内容）
     */
    public static boolean isValidate(String str) {
        return str == null || str.trim().isEmpty() || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isPhone(String phone) {
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    /**
     * 注册密码：8-16 位，同时包含字母和数字
     */
    public static boolean isRegisterPwSafe(String pwd) {
        return pwd != null && Pattern.matches("^(?=.*[0-9])(?=.*[a-zA-Z]).{8,16}$", pwd);
    }

    /**
     * 新密码：8-16 位，字母、数字、符号至少两种
     */
    public static boolean isNewPwSafe(String pwd) {
        if (pwd == null || pwd.length() < 8 || pwd.length() > 16) {
            return false;
        }
        int kinds = 0;
        if (Pattern.compile("[0-9]").matcher(pwd).find()) kinds++;
        if (Pattern.compile("[a-zA-Z]").matcher(pwd).find()) kinds++;
        if (Pattern.compile("[^0-9a-zA-Z]").matcher(pwd).find()) kinds++;
        return kinds >= 2;
    }

    /**
     * 支付密码：6 位数字，不能全相同，不能连续
     */
    public static boolean isAccessSafePwd(String pwd) {
        if (pwd == null || !Pattern.matches("^\\d{6}$", pwd)) {
            return false;
        }
        boolean same = true, asc = true, desc = true;
        for (int i = 1; i < pwd.length(); i++) {
            int d = pwd.charAt(i) - pwd.charAt(i - 1);
            same &= d == 0;
            asc &= d == 1;
            desc &= d == -1;
        }
        return !(same || asc || desc);
    }

    public static boolean isContainChinese(String str) {
        return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    public static boolean isContainSpecial(String str) {
        return str != null && Pattern.compile("[^0-9a-zA-Z\u4e00-\u9fa5]").matcher(str).find();
    }

    /**
     * 城市号：字母开头，6-20 位字母、数字或下划线
     */
    public static boolean checkCityAccount(String account) {
        return account != null && Pattern.matches("^[a-zA-Z][a-zA-Z0-9_]{5,19}$", account);
    }

    public static boolean checkIfUrl(String url) {
        return url != null && Pattern.matches("^(https?|ftp|file)://.+", url.trim());
    }

    /**
     * 身份证号只留首尾各一位
     */
    public static String getStarIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() < 2) {
            return idCard;
        }
        StringBuilder sb = new StringBuilder().append(idCard.charAt(0));
        for (int i = 1; i < idCard.length() - 1; i++) sb.append('*');
        return sb.append(idCard.charAt(idCard.length() - 1)).toString();
    }

    /**
     * 姓名只留最后一个字
     */
    public static String getStarIdName(String name) {
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length() - 1; i++) sb.append('*');
        return sb.append(name.charAt(name.length() - 1)).toString();
    }
}
