package com.caldanor.icity.busi_msb_banshi.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import android.view.View;
import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;
import com.caldanor.icity.busi_msb_banshi.model.MsbBusinessModuleBean;
import java.util.List;

public interface MsbBusinessContract {
    interface MsbBusinessPresenter extends BasePresenter<MsbBusinessContract.MsbBusinessView> {
        void getBusinessData();
    }
    interface MsbBusinessView extends BaseView<MsbBusinessContract.MsbBusinessPresenter> {
        void onGetBusinessData(boolean isSuccess, List<MsbBusinessModuleBean> data);
    }
}
