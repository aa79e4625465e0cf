/*
 * Defines a minimal MVP contract: the presenter's single getBusCode request is answered by
 * onGetCode with a success flag and a URL.
 */
package com.caldanor.icity.buscode.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface DaZhouCodeContract {

    interface DaZhouCodePresenter extends BasePresenter<DaZhouCodeView> {
        void getBusCode();
    }

    interface DaZhouCodeView extends BaseView<DaZhouCodePresenter> {
        void onGetCode(boolean success, String url);
    }
}
