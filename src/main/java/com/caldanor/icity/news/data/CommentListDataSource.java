/*
 * Issues the comment-list requests for a news item: a page of comments, all replies under one root
 * comment, liking a comment and deleting one. Every method builds a fresh POST with the header
 * flag on and one retry allowed. Each returns the raw response string unparsed, for the presenter
 * to interpret. getInstance hands out one shared instance.
 */
package com.caldanor.icity.news.data;

import androidx.collection.ArrayMap;

import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.news.config.NewsConfig;
import com.caldanor.icity.news.contract.CommentListContract;

import io.reactivex.Observable;

public class CommentListDataSource implements CommentListContract.ICommentListDataSource {
    private static final CommentListDataSource instance = new CommentListDataSource();

    public static CommentListDataSource getInstance() {
        return instance;
    }

    @Override
    public Observable<String> getCommnetListFromNet(String objectId, int pageIndex) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("newsId", objectId);
        map.put("page", "" + pageIndex);
        map.put("limit", "" + 12);
        return builder.url(NewsConfig.COMMENTS_FOR_NES)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> getAllReplyFromNet(String commentId) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("rootCommentId", commentId);
        return builder.url(NewsConfig.SHOW_ALL_REPLAY_COMMENTS)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> doPraiseFromNet(int commentId) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("commentId", "" + commentId);
        return builder.url(NewsConfig.PRAISE)
                .isHaveHeader(true)
                .params(map)
                .post()
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> doDeleteFromNet(int commentId) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("commentId", "" + commentId);
        return builder.url(NewsConfig.DELETE_COMMENTS)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }
}
