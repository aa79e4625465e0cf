package com.caldanor.icity.face.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.face.model.MarkBean;
import com.caldanor.icity.face.model.VerifyBean;

public interface ContinueVerifyContract {
    interface ContinueVerifyView extends BaseView<ContinueVerifyContract.ContinueVerifyPrensenter> {
        void confirmFace(boolean isSuccess,String msg);
        void onGetBizToken(boolean isSuccess, String code);
        void onVerify(boolean isSuccess, VerifyBean verifyBean, MarkBean markBean,String msg);
    }
    interface ContinueVerifyPrensenter extends BasePresenter<ContinueVerifyContract.ContinueVerifyView> {
        void getBizToken(String realName, String idCard);
        void verify(String phone, String bizToken, String megliveData, String realName, String idCard);
        void confirmFace(String phone, String bizToken, String megliveData);
    }
}
