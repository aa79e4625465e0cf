package com.caldanor.icity.face.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import android.view.View;

public interface WithDrawFaceContract {
    interface View extends BaseView<WithDrawFaceContract.Presenter> {
        void onGetBizToken(boolean isSuccess, String bizToken);
        void onWithDrawFace(boolean isSuccess, String msg);
    }
    interface Presenter extends BasePresenter<WithDrawFaceContract.View> {
        void getBizToken(String realName, String idCard);
        void withDrawFace(String bizToken, String megliveData, String realName, String idCard);
    }
}
