package com.caldanor.busi_cert.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import io.reactivex.Observable;

public interface QRCodeContract {
    interface QRCodeUrlDataSource {
        Observable<String> getQRCodeUrlFromNet();
    }
}
