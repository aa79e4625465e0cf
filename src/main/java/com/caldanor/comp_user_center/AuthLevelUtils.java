/*
 * Turns the stored user profile into a display label: 四级 only for an AuthUserInfoBean whose
 * faceRealNameCheck is true, and 未实名 otherwise, including when no profile is stored, since
 * instanceof is false for null.
 */
package com.caldanor.comp_user_center;

import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;

public class AuthLevelUtils {
    public static String getAuthLevel(){
        //判断是否实名
        UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
        if (userInfoBean instanceof AuthUserInfoBean && ((AuthUserInfoBean) userInfoBean).faceRealNameCheck){
            return "四级";
        }else {
            return "未实名";
        }
    }
}
