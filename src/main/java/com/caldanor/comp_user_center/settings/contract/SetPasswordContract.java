package com.caldanor.comp_user_center.settings.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

/**
 * 首次设置登录密码（短信验证码 + 新密码）
 */
public interface SetPasswordContract {
    interface View extends BaseView<Presenter> {
        void updatePassword(boolean result, String msg);
    }

    interface Presenter extends BasePresenter<View> {
        void setPassword(String code, String pwd);
    }
}
