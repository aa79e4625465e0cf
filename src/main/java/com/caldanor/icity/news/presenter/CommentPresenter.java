/*
 * Connects the comment screen to CommentDataSource by sending a new comment or a reply, then
 * mapping the server's code field to a callback on CommentActivity. Responses are observed on the
 * Android main thread, so the activity can update its views directly. Each subscription goes into
 * a CompositeDisposable, which unSubscribe clears and then sets to null. After unSubscribe, the
 * add methods must not be called again.
 */
package com.caldanor.icity.news.presenter;

import com.caldanor.icity.news.contract.CommentContract;
import com.caldanor.icity.news.data.CommentDataSource;
import com.caldanor.icity.news.view.CommentActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class CommentPresenter implements CommentContract.Presenter {

    private CommentDataSource mCommentDataSource;
    private CompositeDisposable mCompositeDisposable;
    /**
     * The view passed to the constructor is cast to CommentActivity, so any other
     * CommentContract.View fails with a ClassCastException at construction.
     */
    private CommentActivity mCommentActivity;

    public CommentPresenter(CommentContract.View iCommentView) {
        mCommentActivity = (CommentActivity) iCommentView;
        mCommentDataSource = CommentDataSource.getInstance();
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (null != mCompositeDisposable) {
            // clear disposes every pending request so that no callback reaches the activity
            // afterwards. A second unSubscribe finds the field null and does nothing.
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void addComment(String comment, String type, String objectId) {
        Disposable subscribe = mCommentDataSource.addCommentToNet(comment, type, objectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        // Code "0000" is reported as success and "1101" as a sensitive-word
                        // rejection. Any other code is reported through addCommentView with false
                        // and the generic failure text.
                        switch (code) {
                            case "0000":
                                mCommentActivity.addCommentView(true, "评论成功");
                                break;
                            case "1101":
                                mCommentActivity.addCommentView(false, "评论中有敏感词汇，请检查后重新评论");
                                break;
                            default:
                                mCommentActivity.addCommentView(false, "评论失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mCommentActivity.addCommentView(false, "评论失败");
                    }
                });
        // The disposable is registered as soon as subscribe returns, so a later clear cancels the
        // request if it is still in flight.
        mCompositeDisposable.add(subscribe);
    }

    @Override
    public void addReplyComment(String comment, String type, String commentId, String objectId) {
        Disposable subscribe = mCommentDataSource.addReplyCommentToNet(comment, type, commentId, objectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        switch (code) {
                            case "0000":
                                mCommentActivity.addReplyCommentView(true, "回复评论成功");
                                break;
                            case "1101":
                                // For a reply, the sensitive-word message goes through
                                // addCommentView, the same view method used for top-level
                                // comments.
                                mCommentActivity.addCommentView(false, "评论中有敏感词汇，请检查后重新评论");
                                // falls through to the reply failure
                            default:
                                mCommentActivity.addReplyCommentView(false, "回复评论失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mCommentActivity.addReplyCommentView(false, "回复评论失败");
                    }
                });
        mCompositeDisposable.add(subscribe);
    }
}
