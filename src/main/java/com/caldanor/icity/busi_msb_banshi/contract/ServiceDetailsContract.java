/*
 * MVP pairing for a details screen: the presenter loads data for a given type string and answers
 * through one callback with a success flag and grouped items.
 */
package com.caldanor.icity.busi_msb_banshi.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.kunminx.linkage.bean.ServiceGroupedItem;

import java.util.List;

public interface ServiceDetailsContract {
    interface ServiceDetailsView extends BaseView<ServiceDetailsPresenter>{
        void onGetData(boolean isSuccess, List<ServiceGroupedItem> data);
    }

    interface ServiceDetailsPresenter extends BasePresenter<ServiceDetailsView>{
        void getData(String type);
    }
}
