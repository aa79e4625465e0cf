/*
 * Pairs the screen callback that receives the fetched app list and a success flag with the
 * presenter call that starts the fetch.
 */
package com.caldanor.comp_user_center.safecenter.govdirect.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.ib.model.IcityBean;

import java.util.ArrayList;

public interface GovDirectContract {

    interface View extends BaseView<Presenter> {
        void onAppPublicByModule(boolean success, ArrayList<IcityBean> list);
    }

    interface Presenter extends BasePresenter<GovDirectContract.View> {
        void getPublicAppByModule();
    }
}
