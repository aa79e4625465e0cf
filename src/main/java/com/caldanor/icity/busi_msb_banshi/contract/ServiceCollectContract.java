/*
 * Defines the MVP pairing for collecting services. The presenter loads grouped business data,
 * looks up collected apps, adds or removes single square items and commits the collection. The
 * view receives each result through its callbacks and also exposes a Context the presenter can
 * use.
 */
package com.caldanor.icity.busi_msb_banshi.contract;

import android.content.Context;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;

import java.util.List;

public interface ServiceCollectContract {
    interface View extends BaseView<Presenter>{
        void onGetBusinessData(boolean success, List<ServiceGroupBean> groupList);
        void showCollectApp(boolean isManualClick,String custId);
        void onCollectedApps(boolean isCollect,ServiceBean serviceBean,String custId);
        void refreshSquareList();

        Context getViewContext();
    }

    interface Presenter extends BasePresenter<View>{
        void getBusinessData();
        void getCollectedApps(ServiceBean serviceBean);
        void addToCollection(ServiceBean.SquareItemBean itemBean);
        void removeFromCollection(ServiceBean.SquareItemBean itemBean);
        void collectApp();
    }
}
