package com.caldanor.icity.feedback.data;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * 意见反馈的数据源
 */
public interface FeedbackDataSource {
    Observable<JSONObject> userFeedback(String msg, String[] picArray);

    Observable<JSONObject> informationUpload(String[] picArray, String value);

    Observable<JSONObject> photoUpload(String photoPath);

    Observable<String> submitFeedback(String requester, String title, String bodyText, String[] pictures);

    Observable<String> appendFeedback(String caseNo, String bodyText, String[] pictures);
}
