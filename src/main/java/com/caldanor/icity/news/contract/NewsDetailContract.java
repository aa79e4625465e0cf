package com.caldanor.icity.news.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.news.model.NewsBean;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * 新闻详情：收藏、取消收藏、详情数据、分享上报
 */
public interface NewsDetailContract {

    interface View extends BaseView<Presenter> {
        void doCollectionView();

        void cancelCollectionView();

        void showNewsData(NewsBean newsBean);
    }

    interface Presenter extends BasePresenter<View> {
        void doCollection(int newsId, String newsType);

        void cancelCollection(int newsId, String type);

        void getNewsData(int newsId, String newsType);

        void sharedToServer(JSONObject params, String type);
    }

    interface NewsDeatailDataSource {
        Observable<String> doCollectionFromNet(int newsId, String newsType);

        Observable<String> cancelCollectionFromNet(int newsId, String newsType);

        Observable<String> getNewsDataFromNet(int newsId, String newsType);
    }
}
