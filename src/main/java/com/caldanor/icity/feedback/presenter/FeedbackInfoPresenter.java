package com.caldanor.icity.feedback.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.feedback.contract.FeedbackInfoContract;
import com.caldanor.icity.feedback.core.FeedbackCore;
import com.caldanor.icity.feedback.data.FeedbackDataSource;
import com.caldanor.icity.feedback.data.FeedbackRemoteDataSource;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 填写反馈：先逐张上传图片，再用图片地址提交（或补充）反馈；注销申请前校验密码
 */
public class FeedbackInfoPresenter implements FeedbackInfoContract.Presenter {
    private final FeedbackInfoContract.View mView;
    private final FeedbackDataSource mDataSource = FeedbackRemoteDataSource.getInstance();
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private Context mContext;

    public FeedbackInfoPresenter(FeedbackInfoContract.View view) {
        mView = view;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** 上传全部图片，得到它们的地址（无图片时为 null） */
    private Observable<List<String>> uploadImages(String[] images) {
        if (images == null || images.length == 0) {
            return Observable.just(new ArrayList<>());
        }
        return Observable.fromArray(images)
                .concatMap(mDataSource::photoUpload)
                .map(json -> {
                    if (!TextUtils.equals(json.optString("code"), "0000")) {
                        throw new IllegalStateException(json.optString("message"));
                    }
                    return json.optString("data");
                })
                .toList()
                .toObservable();
    }

    private static String[] orNull(List<String> urls) {
        return urls.isEmpty() ? null : urls.toArray(new String[0]);
    }

    @Override
    public void addFeedback(String source, String title, String description, String[] images) {
        submit(uploadImages(images).concatMap(urls -> mDataSource.submitFeedback(source, title, description, orNull(urls))));
    }

    @Override
    public void appendFeedback(String applyId, String description, String[] images) {
        submit(uploadImages(images).concatMap(urls -> mDataSource.appendFeedback(applyId, description, orNull(urls))));
    }

    private void submit(Observable<String> request) {
        mDisposable.add(request.observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            JSONObject object = new JSONObject(s);
            if (TextUtils.equals(object.optString("code"), "0000")) {
                JSONObject data = object.optJSONObject("data");
                mView.showFeedbackMsg(true, data == null ? "" : data.optString("id"));
            } else {
                mView.showFeedbackMsg(false, object.optString("message"));
            }
        }, throwable -> mView.showFeedbackMsg(false, throwable.getMessage())));
    }

    @Override
    public void verifyPassword(String password) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("password", password);
        mDisposable.add(new ICityHttpOperation.ICityRequestBuilder()
                .url(FeedbackCore.VERIFY_PASSWORD)
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject object = new JSONObject(s);
                    boolean ok = TextUtils.equals(object.optString("code"), "0000") && object.optBoolean("data");
                    mView.onVerifyPassword(ok, ok ? "" : "密码错误");
                }, throwable -> mView.onVerifyPassword(false, throwable.getMessage())));
    }

    /**
     * 注销申请提交后退出登录
     */
    @Override
    public void logout() {
        LoginUtil.getInstance().withdraw(mContext);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        mDisposable.dispose();
    }
}
