package com.caldanor.icity.feedback.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.feedback.contract.FeedbackRecordListContract;
import com.caldanor.icity.feedback.core.FeedbackCore;
import com.caldanor.icity.feedback.model.FeedbackRecordBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;

/**
 * 反馈记录列表：按页取本人的反馈
 */
public class FeedbackRecordListPresenter implements FeedbackRecordListContract.Presenter {
    private static final int PAGE_SIZE = 10;
    private final FeedbackRecordListContract.View mView;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    public FeedbackRecordListPresenter(FeedbackRecordListContract.View view) {
        mView = view;
    }

    @Override
    public void getRecordList(int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(PAGE_SIZE));
        mDisposable.add(new ICityHttpOperation.ICityRequestBuilder()
                .url(FeedbackCore.FEEDBACK_HISTORY)
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject object = new JSONObject(s);
                    if (TextUtils.equals(object.optString("code"), "0000")) {
                        mView.showData(FastJsonUtils.getObject(object.optString("data"), FeedbackRecordBean.class));
                    } else {
                        mView.showError(object.optString("message"));
                    }
                }, throwable -> mView.showError(throwable.getMessage())));
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        mDisposable.dispose();
    }
}
