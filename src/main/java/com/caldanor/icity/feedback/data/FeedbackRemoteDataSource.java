/*
 * Builds the feedback module's network requests. Each method fills a parameter map, picks an
 * endpoint from FeedbackCore and returns the Observable from the builder's execute call. The
 * multipart methods attach every picture path as an imageFile part. submitFeedback and
 * appendFeedback instead join picture references with semicolons and wrap all fields in one JSON
 * string, sent as the form field json. One lazily created instance is shared through getInstance.
 */
package com.caldanor.icity.feedback.data;

import androidx.collection.ArrayMap;

import com.caldanor.icity.feedback.core.FeedbackCore;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;

import org.json.JSONObject;

public class FeedbackRemoteDataSource implements FeedbackDataSource {

    /**
     * Created on the first getInstance call and then reused by every later call.
     */
    private static FeedbackRemoteDataSource INSTANCE;

    private FeedbackRemoteDataSource() {
    }

    public static FeedbackRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FeedbackRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<JSONObject> userFeedback(String msg, String[] picArray) {
        ArrayMap<String, String> arrayPucas = new ArrayMap<>();
        arrayPucas.put("msg",msg);
        ICityHttpOperation.ICityLoadFileRequestBuilder builder = new ICityHttpOperation.ICityLoadFileRequestBuilder()
                .url(FeedbackCore.FEED_BACK)
                .upload()
                .params(arrayPucas)
                .isHaveHeader(true);
        // Each path serves as both the file source and the part's file name. A null picArray
        // throws NullPointerException before any request is returned; an empty one sends only the
        // msg field.
        for (String pic : picArray){
            builder =  builder.from(pic, "imageFile", pic);
        }
        return builder.execute();
    }

    @Override
    public Observable<JSONObject> informationUpload(String[] picArray,String value) {
        ArrayMap<String, String> arrayPucas = new ArrayMap<>();
        arrayPucas.put("value",value);
        ICityHttpOperation.ICityLoadFileRequestBuilder builder = new ICityHttpOperation.ICityLoadFileRequestBuilder()
                .url(FeedbackCore.INFORMATION_UPLOAD)
                .upload()
                .params(arrayPucas)
                .isHaveHeader(true);

        for (String pic : picArray){
            builder =  builder.from(pic, "imageFile", pic);
        }
        return builder.execute();
    }

    @Override
    public Observable<JSONObject> photoUpload(String photoPath) {
        // Unlike the other uploads, this one sends no text parameters, only one file under the
        // part name file.
        return new ICityHttpOperation.ICityLoadFileRequestBuilder()
                .url(FeedbackCore.FEEDBACK_UPLOAD_PHOTOS)
                .upload()
                .isHaveHeader(true)
                .from(photoPath, "file", photoPath)
                .execute();
    }

    @Override
    public Observable<String> submitFeedback(String requester,String title,String bodyText,String[] pictures) {
        // Stays empty when there are no pictures, so imgUrl is sent as an empty string rather than
        // left out.
        String pictureText = "";
        if (pictures != null && pictures.length > 0) {
            StringBuilder builder = new StringBuilder();
            int len = pictures.length;
            for (int i = 0; i < len; i++) {
                builder.append(pictures[i]);
                builder.append(";");
            }
            String str = builder.toString();
            // Drops the trailing separator: pictures {a, b} build a;b; and end up as a;b.
            pictureText = str.substring(0, str.length() - 1);
        }
        ArrayMap<String, String> headers = new ArrayMap<>();
        // Form encoding is set explicitly because the JSON travels as a single form field, not as
        // the request body.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        ArrayMap<String, String> arrayPucas = new ArrayMap<>();
        ArrayMap<String, String> requstPucas = new ArrayMap<>();
        requstPucas.put("title", title);
        // The caller's requester is sent under the key source.
        requstPucas.put("source", requester);
        requstPucas.put("requestContent", bodyText);
        requstPucas.put("imgUrl", pictureText);
        // The JSONObject built from the map escapes the values, and its string becomes the only
        // form parameter.
        JSONObject jsonParam = new JSONObject(requstPucas);
        arrayPucas.put("json", jsonParam.toString());

       return new ICityHttpOperation.ICityRequestBuilder()
                .headers(headers)
                .url(FeedbackCore.FEEDBACK_ADD)
                .post()
                .params(arrayPucas)
               .isHaveHeader(true)
                .execute();
    }

    @Override
    public Observable<String> appendFeedback(String caseNo,String bodyText,String[] pictures){
        // Same joining as in submitFeedback: null or no pictures gives an empty imgUrl, otherwise
        // the paths are separated by semicolons.
        String pictureText = "";
        if (pictures != null && pictures.length > 0) {
            StringBuilder builder = new StringBuilder();
            int len = pictures.length;
            for (int i = 0; i < len; i++) {
                builder.append(pictures[i]);
                builder.append(";");
            }
            String str = builder.toString();
            pictureText = str.substring(0, str.length() - 1);
        }
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        ArrayMap<String, String> arrayPucas = new ArrayMap<>();
        ArrayMap<String, String> requstPucas = new ArrayMap<>();
        // The case number is sent under applyId, next to the new text and pictures.
        requstPucas.put("applyId", caseNo);
        requstPucas.put("requestContent", bodyText);
        requstPucas.put("imgUrl", pictureText);
        JSONObject jsonParam = new JSONObject(requstPucas);
        arrayPucas.put("json", jsonParam.toString());
        return new ICityHttpOperation.ICityRequestBuilder()
                .headers(headers)
                .url(FeedbackCore.FEEDBACK_APPEND)
                .post()
                .params(arrayPucas)
                .isHaveHeader(true)
                .execute();
    }

}
