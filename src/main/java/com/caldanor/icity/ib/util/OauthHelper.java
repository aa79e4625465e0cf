package com.caldanor.icity.ib.util;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.model.IcityBean;

/**
 * 需要用户授权的 H5 应用：未授权时先打开授权页
 */
public class OauthHelper {
    public static final String OAUTH_PATH = "/oauth/OauthActivity";

    /**
     * 授权记录的键：应用地址 + 城市 + 用户 + "oauth" 的摘要
     */
    public static String cacheKey(IcityBean bean) {
        UserInfoBean user = SpHelper.getInstance().getUserInfoBean();
        return IcityStringUtil.getHash(bean.getGotoUrl() + user.getCityCode() + user.getCustId() + "oauth");
    }

    /**
     * @return true 表示已转去授权页，调用方不再打开应用
     */
    public static boolean dealOauth(IcityBean bean, String cityCode, boolean needRtn) {
        if (bean == null || !"1".equals(bean.getIsH5Oauth())) {
            return false;
        }
        if (OauthDbHelper.getInstance().getIsOauth(cacheKey(bean)) == 1) {
            return false;
        }
        Postcard postcard = ARouter.getInstance().build(OAUTH_PATH)
                .withParcelable("icityBean", bean)
                .withString("cityCode", cityCode)
                .withBoolean("needRtn", needRtn);
        try {
            LogisticsCenter.completion(postcard);
        } catch (Exception e) {
            LogProxy.d("OauthHelper", "no oauth page in this build: " + e.getMessage());
            return false;
        }
        postcard.navigation();
        return true;
    }
}
