/*
 * Drives the news detail screen by asking NewsDeatailDataSource to favorite or unfavorite a news
 * item and to load its details, and separately reports a share to the server. Every response is
 * read on the main thread and must carry code "0000" before NewsDetailActivity is told to change.
 * Failures in the favorite calls are silent, while a failed detail request hands the activity
 * null. All subscriptions live in one CompositeDisposable, which unSubscribe clears and then sets
 * to null.
 */
package com.caldanor.icity.news.presenter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.news.R;
import com.caldanor.icity.news.contract.NewsDetailContract;
import com.caldanor.icity.news.data.NewsDeatailDataSource;
import com.caldanor.icity.news.model.NewsBean;
import com.caldanor.icity.news.view.NewsDetailActivity;
import com.caldanor.icity.share.MarkBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class NewsDetailPresenter implements NewsDetailContract.Presenter {

    private static final String TAG = "NewsDetailPresenter";
    private NewsDeatailDataSource mNewsDeatailDataSource;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Cast from the view given to the constructor, so the presenter works only with
     * NewsDetailActivity. It serves both for view callbacks and as the Context for toasts and
     * string lookups.
     */
    private NewsDetailActivity mNewsDetailActivity;

    public NewsDetailPresenter(NewsDetailContract.View iNewsDetailView) {
        mNewsDetailActivity = (NewsDetailActivity) iNewsDetailView;
        mNewsDeatailDataSource = NewsDeatailDataSource.getInstance();
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (null != mCompositeDisposable) {
            mCompositeDisposable.clear();
            // A second unSubscribe finds the field null and does nothing.
            mCompositeDisposable = null;
        }
    }

    @Override
    public void doCollection(int newsId, String newsType) {
        Disposable subscribe = mNewsDeatailDataSource.doCollectionFromNet(newsId, newsType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        if (TextUtils.equals("0000", code)) {
                            // The view changes only on a "0000" code. Any other code, and any
                            // network error, leaves the favorite state on screen unchanged.
                            mNewsDetailActivity.doCollectionView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
        mCompositeDisposable.add(subscribe);
    }

    @Override
    public void cancelCollection(int newsId, String type) {

        Disposable subscribe = mNewsDeatailDataSource.cancelCollectionFromNet(newsId, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        if (TextUtils.equals("0000", code)) {
                            mNewsDetailActivity.cancelCollectionView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
        // Same pattern as doCollection, but success calls cancelCollectionView instead.
        mCompositeDisposable.add(subscribe);
    }

    @Override
    public void getNewsData(int newsId, String newsType) {
        Disposable subscribe = mNewsDeatailDataSource.getNewsDataFromNet(newsId, newsType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        if (TextUtils.equals("0000", code)) {
                            // The "data" field is read as a string and parsed into a NewsBean. A
                            // non-"0000" code makes no call to showNewsData at all, whereas the
                            // error path passes null.
                            NewsBean newsData = FastJsonUtils.getObject(object.optString("data"), NewsBean.class);
                            mNewsDetailActivity.showNewsData(newsData);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a request error the activity receives null, so showNewsData must
                        // handle a null NewsBean.
                        mNewsDetailActivity.showNewsData(null);
                    }
                });
        mCompositeDisposable.add(subscribe);
    }

    @Override
    public void sharedToServer(JSONObject params, String type) {
        try {
            JSONObject shareParams = new JSONObject();
            shareParams.put("params", params);
            Disposable subscribe = new ICityHttpOperation.ICityRequestBuilder()
                    .url("https://www.news-portal.example:8443/operation-activity-share/share/share")
                    .post()
                    .params(shareParams)
                    .isHaveHeader(true)
                    .execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            JSONObject object = new JSONObject(s);
                            String code = object.optString("code");
                            switch (code) {
                                case "0000":
                                    MarkBean markBean = FastJsonUtils.getObject(object.optJSONObject("data").optString("markInfo"), MarkBean.class);
                                    // With type "1" and a markInfo whose isPop is 1, a two-colour
                                    // toast shows the mark value. With type "1" otherwise, a plain
                                    // success toast is shown, and any other type shows nothing.
                                    if (TextUtils.equals("1", type) && markBean != null && markBean.isPop == 1) {
                                        SpannableString string = new SpannableString("五彩石+" + markBean.mark);
                                        ForegroundColorSpan white = new ForegroundColorSpan(Color.parseColor("#ffffff"));
                                        // The first three characters form the fixed label and get
                                        // white, while the "+" and the mark get orange. For mark
                                        // 5, the text "五彩石+5" has length 5, so white covers 0 to 3
                                        // and orange covers 3 to 5.
                                        string.setSpan(white, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        ForegroundColorSpan oringe = new ForegroundColorSpan(Color.parseColor("#fc901d"));
                                        string.setSpan(oringe, 3, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        // The share_success string resource is passed together
                                        // with the coloured text to the one-shot toast.
                                        IcityToast.getInstance().makeOneShotToast(ResourcesUtil.getString(mNewsDetailActivity, R.string.share_success), string);
                                    } else if (TextUtils.equals("1", type)) {
                                        IcityToast.getInstance().showToastShort(mNewsDetailActivity, ResourcesUtil.getString(mNewsDetailActivity, R.string.share_success));
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
            mCompositeDisposable.add(subscribe);
        } catch (Exception e) {
            // Only the exception message is logged under TAG, and nothing is rethrown, so the
            // caller gets no sign that the share was not sent.
            LogProxy.w(TAG, e.getMessage());
        }

    }
}
