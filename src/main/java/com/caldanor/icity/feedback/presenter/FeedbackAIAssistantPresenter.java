package com.caldanor.icity.feedback.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.feedback.aiassistant.bean.AIAssistantResponseBean;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantResponseBean;
import com.caldanor.icity.feedback.contract.FeedbackAIAssistantContract;
import com.caldanor.icity.feedback.core.FeedbackCore;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能小助手：开场、提问（每次提问先放一行带序号的加载行，答复按序号替换它）、吐槽与应用跳转
 */
public class FeedbackAIAssistantPresenter implements FeedbackAIAssistantContract.Presenter {
    private final FeedbackAIAssistantContract.View mView;
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private int mAsked;

    public FeedbackAIAssistantPresenter(FeedbackAIAssistantContract.View view) {
        mView = view;
    }

    private static JSONObject dataOf(String s) throws Exception {
        JSONObject object = new JSONObject(s);
        if (!TextUtils.equals(object.optString("code"), "0000")) {
            throw new IllegalStateException(object.optString("message"));
        }
        return object.optJSONObject("data");
    }

    @Override
    public void getFirstData() {
        mView.showItemLoading("first");
        mDisposable.add(new ICityHttpOperation.ICityRequestBuilder()
                .url(FeedbackCore.JINAN_WELCOME)
                .post()
                .params(new ArrayMap<>())
                .isHaveHeader(true)
                .execute()
                .map(s -> {
                    JSONObject data = dataOf(s);
                    JiNanAIAssistantResponseBean bean = new JiNanAIAssistantResponseBean();
                    bean.setGreeting(data.optString("greeting"));
                    List<JiNanAIAssistantResponseBean.Label> labels = new ArrayList<>();
                    JSONArray tags = data.optJSONArray("tags");
                    for (int i = 0; tags != null && i < tags.length(); i++) {
                        JiNanAIAssistantResponseBean.Label label = new JiNanAIAssistantResponseBean.Label();
                        label.setLabel(tags.optString(i));
                        label.setType("none");
                        labels.add(label);
                    }
                    bean.setLabels(labels);
                    return bean;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::showFirstData, throwable -> mView.showError(throwable.getMessage(), "first")));
    }

    @Override
    public void getResponse(String question, String type) {
        String position = String.valueOf(++mAsked);
        mView.showItemLoading(position);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("question", question);
        params.put("type", type);
        mDisposable.add(new ICityHttpOperation.ICityRequestBuilder()
                .url(FeedbackCore.ASK_QUESTION)
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .map(s -> {
                    JSONObject data = dataOf(s);
                    AIAssistantResponseBean bean = new AIAssistantResponseBean();
                    bean.setQuestion(question);
                    bean.setAnswer(data.optString("answer"));
                    boolean matched = data.optBoolean("matched");
                    // 提问得到答案后请用户评价（页面开场问的“开始语”不是用户的提问）；没有答案时可去反馈；评价本身不再追问
                    bean.setLast(matched && "0".equals(type) && !"开始语".equals(question));
                    bean.setFeedback(!matched && "0".equals(type));
                    return bean;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> mView.showData(bean, position), throwable -> mView.showError(throwable.getMessage(), position)));
    }

    @Override
    public void tuCaoQuestion(String question) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("question", question);
        mDisposable.add(new ICityHttpOperation.ICityRequestBuilder()
                .url(FeedbackCore.TUCAO_QUESTION)
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .subscribe(s -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void getApplicationByGotoUrl(String gotoUrl, JSONObject info) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("gotoUrl", gotoUrl);
        mDisposable.add(new ICityHttpOperation.ICityRequestBuilder()
                .url(FeedbackCore.GET_APPLICATION)
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .map(FeedbackAIAssistantPresenter::dataOf)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> mView.onGetApplicationInfo(info.toString(), data), throwable -> {
                    mView.hideLoading();
                    mView.showError(throwable.getMessage(), "");
                }));
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        mDisposable.dispose();
    }
}
