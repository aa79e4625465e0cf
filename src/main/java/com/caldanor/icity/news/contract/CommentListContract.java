package com.caldanor.icity.news.contract;

import io.reactivex.Observable;

/**
 * 评论列表：分页、全部回复、点赞、删除
 */
public interface CommentListContract {

    interface ICommentListDataSource {
        Observable<String> getCommnetListFromNet(String objectId, int pageIndex);

        Observable<String> getAllReplyFromNet(String commentId);

        Observable<String> doPraiseFromNet(int commentId);

        Observable<String> doDeleteFromNet(int commentId);
    }
}
