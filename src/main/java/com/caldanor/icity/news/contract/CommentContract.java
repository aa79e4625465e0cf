package com.caldanor.icity.news.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

import io.reactivex.Observable;

/**
 * 发表评论与回复评论
 */
public interface CommentContract {

    interface View extends BaseView<Presenter> {
        void addCommentView(boolean isSuccess, String message);

        void addReplyCommentView(boolean isSuccess, String message);
    }

    interface Presenter extends BasePresenter<View> {
        void addComment(String comment, String type, String objectId);

        void addReplyComment(String comment, String type, String commentId, String objectId);
    }

    interface CommentDataSource {
        Observable<String> addCommentToNet(String comment, String objectType, String objectId);

        Observable<String> addReplyCommentToNet(String comment, String objectType, String commentId, String objectId);
    }
}
