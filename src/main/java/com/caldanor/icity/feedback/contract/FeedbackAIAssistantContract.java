package com.caldanor.icity.feedback.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.feedback.aiassistant.Visitable;

import org.json.JSONObject;

public interface FeedbackAIAssistantContract {
    interface View extends BaseView<Presenter> {
        void initTitle();

        void initView();

        void initIntent();

        /**
         * 答复；showPosition 为对应的加载行的标记
         */
        void showData(Visitable visitable, String showPosition);

        void showError(String errorMsg, String showPosition);

        void showItemLoading(String showPosition);

        void dismissItemLoading();

        /**
         * 开场的欢迎语和标签
         */
        void showFirstData(Visitable visitable);

        void onGetApplicationInfo(String id, JSONObject data);

        void showLoading();

        void hideLoading();
    }

    interface Presenter extends BasePresenter<View> {
        void getFirstData();

        /**
         * @param type "0" 提问，"1" 评价答复（已解决/未解决）
         */
        void getResponse(String question, String type);

        void tuCaoQuestion(String question);

        void getApplicationByGotoUrl(String gotoUrl, JSONObject info);
    }
}
