package com.caldanor.icity.square.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import io.reactivex.Observable;

public interface SquareContract {
    interface SquareDataSource {
        Observable<String> getAppLstByCityForSquare();
        Observable<String> getListFromDisk();
        Observable<String> collectApp(String appIds);
        Observable<String> getMessageCount();
    }
}
