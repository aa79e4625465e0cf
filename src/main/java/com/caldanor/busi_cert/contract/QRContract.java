package com.caldanor.busi_cert.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import io.reactivex.Observable;

import com.caldanor.busi_cert.bean.LicensesBean;

import org.json.JSONObject;

import java.util.List;

public interface QRContract {
    interface QRPresenter extends BasePresenter<QRContract.QRView> {
        void verifyLoginPwd(String username, String loginPwd);
        void getQRCodeUrl();
        void getHasLicenses();
        void pollRequest();
    }
    interface QRView extends BaseView<QRContract.QRPresenter> {
        void dismissLoadingDialog();

        void handleLoginPwd(boolean isSuccess, String msg);

        void showQRCode(String url);

        void isHasLicense(boolean isSuccess, boolean noApprove, List<LicensesBean.CardsBean> cards, String content);

        void dealWithPoll(boolean isSuccess, JSONObject result);
    }
    interface QRDataSource {
        Observable<String> getHasLicenses();
        Observable<String> getQRCodeUrlFromNet();
        Observable<String> pollRequest();
        Observable<String> verifyLoginPwd(String username, String loginPwd);
    }
}
