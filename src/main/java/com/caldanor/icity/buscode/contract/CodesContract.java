/*
 * Defines the MVP contract for the code-list page. getCodes is answered by onGetCodes with a
 * success flag, an isRegisterPage flag and the module list. getHealthUrl takes that module list
 * and returns it through onGetHealthUrl together with the URL.
 */
package com.caldanor.icity.buscode.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.buscode.model.CodeItemBean;

import java.util.List;

public interface CodesContract {

    interface Presenter extends BasePresenter<View> {
        void getCodes();

        void getHealthUrl(List<CodeItemBean> moduleBeans);
    }

    interface View extends BaseView<Presenter> {
        void onGetCodes(boolean success, boolean isRegisterPage, List<CodeItemBean> moduleBeans);

        void onGetHealthUrl(boolean success, String url, List<CodeItemBean> moduleBeans);
    }
}
