package com.caldanor.icity.feedback.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.feedback.contract.FeedbackDetailContract;
import com.caldanor.icity.feedback.core.FeedbackCore;
import com.caldanor.icity.feedback.fdetail.DetailAppendBean;
import com.caldanor.icity.feedback.fdetail.DetailItemBean;
import com.caldanor.icity.feedback.fdetail.Visitable;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈详情：提问、其后的补充与答复（按时间），末尾是“补充反馈”
 */
public class FeedbackDetailPresenter implements FeedbackDetailContract.Presenter {
    private final FeedbackDetailContract.View mView;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    public FeedbackDetailPresenter(FeedbackDetailContract.View view) {
        mView = view;
    }

    @Override
    public void getDetail(String id) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", id);
        mDisposable.add(new ICityHttpOperation.ICityRequestBuilder()
                .url(FeedbackCore.FEEDBACK_DETAIL)
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .map(s -> {
                    JSONObject object = new JSONObject(s);
                    if (!TextUtils.equals(object.optString("code"), "0000")) {
                        throw new IllegalStateException(object.optString("message"));
                    }
                    return toRows(object.getJSONObject("data"));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::showData, throwable -> mView.showError(throwable.getMessage())));
    }

    static List<Visitable> toRows(JSONObject data) {
        List<Visitable> rows = new ArrayList<>();
        DetailItemBean ask = new DetailItemBean();
        ask.content = data.optString("title") + "\n" + data.optString("requestContent");
        ask.imgUrl = data.optString("imgUrl");
        ask.createTime = data.optLong("createTime");
        rows.add(ask);
        JSONArray appends = data.optJSONArray("appendList");
        for (int i = 0; appends != null && i < appends.length(); i++) {
            JSONObject a = appends.optJSONObject(i);
            DetailItemBean item = new DetailItemBean();
            item.isReply = a.has("reply");
            item.content = item.isReply ? a.optString("reply") : a.optString("requestContent");
            item.imgUrl = a.optString("imgUrl");
            item.createTime = a.optLong("createTime");
            rows.add(item);
        }
        DetailAppendBean append = new DetailAppendBean();
        append.id = data.optString("id");
        append.applyId = data.optString("applyId");
        append.title = data.optString("title");
        rows.add(append);
        return rows;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        mDisposable.dispose();
    }
}
