/*
 * Minimal MVP pairing: the presenter's getBusinessData request is answered by one view callback
 * carrying a success flag and the grouped service list.
 */
package com.caldanor.icity.busi_msb_banshi.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;

import java.util.List;

public interface ServiceContract {
    interface ServiceView extends BaseView<ServicePresenter>{
        void onGetBusinessData(boolean isSuccess,List<ServiceGroupBean> groupList);
    }

    interface ServicePresenter extends BasePresenter<ServiceView>{
        void getBusinessData();
    }
}
