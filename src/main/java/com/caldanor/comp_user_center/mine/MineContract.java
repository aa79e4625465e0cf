package com.caldanor.comp_user_center.mine;

import com.caldanor.comp_user_center.userinfo.model.AppPersonalBean;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.ib.el.IcityBasePresenter;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;

import java.util.List;

/**
 * “我的”页：动态模块、个人资料、亮证入口、邀请码、外籍认证、红点
 */
public interface MineContract {

    abstract class UserProfilePresenter extends IcityBasePresenter<UserProfileView> {
        public abstract void getModulesInfo();

        public abstract void getPersonalDataOfUser();

        public abstract void getPersonalDataOfApp();

        public abstract void getIsOpenLicense();

        public abstract void getUserInviteQrCode();

        public abstract void checkIfForeignerVerify();
    }

    interface UserProfileView extends BaseView<UserProfilePresenter> {
        void onGetModulesInfo(boolean success, List<ModuleInfoBean> modules);

        void showPersonalDataOfUser(boolean success, UserPersonalBean userPersonalBean);

        void showPersonalDataOfApp(boolean success, AppPersonalBean appPersonalBean);

        void onOpenLicenseGet(String isNeed, String url, String isNeedPassword);

        void onGetUserInviteQrCode(boolean success, String gotoUrl);

        void onCheckIfForeignerVerifyResult(boolean isForeigner, String msg);

        void showRedPoint(boolean show);

        void updateMine();
    }
}
