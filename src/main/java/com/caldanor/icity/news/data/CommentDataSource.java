/*
 * Builds the requests that post a new comment or a reply to a comment, both against the same
 * ADD_COMMENT endpoint. One shared instance serves all callers, and each call makes a fresh
 * builder and form map, so calls share no request state. Each method returns an Observable of the
 * raw response body, which the presenter subscribes to and parses.
 */
package com.caldanor.icity.news.data;

import androidx.collection.ArrayMap;

import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.news.config.NewsConfig;
import com.caldanor.icity.news.contract.CommentContract;

import io.reactivex.Observable;

public class CommentDataSource implements CommentContract.CommentDataSource {
    private static final CommentDataSource instance = new CommentDataSource();

    public static CommentDataSource getInstance() {
        return instance;
    }

    @Override
    public Observable<String> addCommentToNet(String comment, String objectType, String objectId) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("objectType", objectType);
        map.put("objectId", objectId);
        map.put("comment", comment);
        return builder.url(NewsConfig.ADD_COMMENT)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> addReplyCommentToNet(String comment, String objectType, String commentId, String objectId) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("objectType", objectType);
        map.put("objectId", objectId);
        map.put("comment", comment);
        map.put("commentId", commentId);
        return builder.url(NewsConfig.ADD_COMMENT)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }
}
