package com.caldanor.icity.scan.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.google.zxing.Result;
import io.reactivex.Observable;
import org.json.JSONObject;

public interface ScanContract {
    interface Presenter extends BasePresenter<ScanContract.View> {
        void checkUrl(String scanParam);
        void getScanHelpPageInfo();
        void addFriends(String token);
    }
    interface View extends BaseView<ScanContract.Presenter> {
        void checkUrlResult(boolean isValid, String type, String url, int level, int startShot);
        void onGetScanHelp(JSONObject contentJson);
        void onAddFriend(boolean success, String name);

    }
    interface ICheckUrlDataSource {
        Observable<String> checkUrlFromNet(String scanParam);
        Observable<String> getScanHelpPageInfo();
        Observable<String> addFriends(String token);
    }
}
