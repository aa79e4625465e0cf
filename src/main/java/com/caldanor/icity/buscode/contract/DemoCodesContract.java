/*
 * Defines the MVP contract for a demo code page that combines two requests. getCodes returns the
 * module list through onGetCodes, and getDaZhouCode returns a success flag and URL through
 * onGetDaZhouCode.
 */
package com.caldanor.icity.buscode.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.buscode.model.CodeItemBean;

import java.util.List;

public interface DemoCodesContract {
    interface Presenter extends BasePresenter<View> {
        void getCodes();
        void getDaZhouCode();
    }

    interface View extends BaseView<Presenter> {
        void onGetCodes(boolean success, boolean isRegisterPage, List<CodeItemBean> moduleBeans);
        void onGetDaZhouCode(boolean success, String url);

    }
}
