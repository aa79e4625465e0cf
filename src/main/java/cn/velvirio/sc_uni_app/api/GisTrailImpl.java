/*
 * Sends keep-alive and location reports and fetches all activity states through GisTrailApi,
 * turning each asynchronous reply into a listener call. The constructor's token goes to BaseImpl's
 * saveToken and is also kept here, but only sendKeepAlive passes it as a query parameter. Each
 * method enqueues its call and returns at once. The listener gets onSuccess when the server code
 * is 0 and onError with the server's code and message when it is not. A parameterless onError
 * covers a missing response, a missing body or a network failure.
 */
package cn.velvirio.sc_uni_app.api;

import android.content.Context;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.contact.model.ActiveStateBean;
import velvirio.cn.contact.model.ListResponseBean;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_network.basebean.BaseResponse;
import velvirio.sc_network.http.BaseImpl;

public class GisTrailImpl  extends BaseImpl<GisTrailApi> {
        protected static final String TAG = GisTrailImpl.class.getName();
        /**
         * Set once in the constructor, so a different token needs a new instance.
         */
        private String token ;
        public GisTrailImpl(Context context, String baseUrl, String token) {
                super(context, baseUrl);
                saveToken(token);
                this.token = token;
        }



        /**
         * The appLabel query is fixed to the app's package string rather than taken from the
         * caller.
         */
        public void sendKeepAlive(boolean actived,String deviceId,Boolean first,final OnRemoteWithNoDataListener callback){
                SCLog.i(TAG, "sendKeepAlive: impl");
                mService.sendKeepAlive(actived ,deviceId  ,first ,"cn.velvirio.sc_uni_app",token).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                // A null callback means no one takes the result, so the reply is
                                // only logged with its request URL.
                                if(callback == null){
                                        SCLog.i(TAG, "sendKeepAlive: onResponse: " + call.request().url());
                                        SCLog.e(TAG, "sendKeepAlive: callback == null");
                                        return;
                                }
                                if(response == null){
                                        SCLog.i(TAG, "sendKeepAlive: onResponse: " + call.request().url());
                                        SCLog.e(TAG, "sendKeepAlive: response == null");
                                        callback.onError();
                                        return;
                                }
                                // Retrofit returns a null body for non-2xx statuses, so an HTTP
                                // error ends here as a parameterless onError and its status code
                                // is not passed on.
                                BaseResponse baseResponse = response.body();
                                if(baseResponse == null){
                                        SCLog.i(TAG, "sendKeepAlive: onResponse: " + call.request().url());
                                        SCLog.e(TAG, "sendKeepAlive: baseResponse == null");
                                        callback.onError();
                                        return;
                                }
                                // code is read as a field for the check and through getCode for
                                // the callback. A server code of 5, for example, reaches the
                                // caller as onError(5, message).
                                if(baseResponse.code == 0){
                                        SCLog.i(TAG, "sendKeepAlive: success! baseResponse.code == " + baseResponse.code);
                                        callback.onSuccess();
                                }else {
                                        SCLog.i(TAG, "sendKeepAlive: onResponse: " + call.request().url());
                                        SCLog.i(TAG, "sendKeepAlive: baseResponse.code == " + baseResponse.code);
                                        callback.onError(baseResponse.getCode(),baseResponse.getMessage());
                                }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                                // The URL is logged before the callback check, so failures are
                                // traced even when no callback is given.
                                SCLog.e(TAG, "sendKeepAlive: onFailure: " + call.request().url());
                                if(callback == null) {
                                        SCLog.e(TAG, "sendKeepAlive: onFailure: callback == null");
                                        return;
                                }
                                SCLog.e(TAG, t.toString());
                                callback.onError();
                        }
                });
        }

        /**
         * Uses the two-argument overload with the absolute path, so the stored token is not added
         * as a query parameter here. The reply handling mirrors sendKeepAlive step for step.
         */
        public void sendLocation(double longitude, double latitude,final OnRemoteWithNoDataListener callback){
                SCLog.i(TAG, "sendLocation: impl" );
                mService.sendLocation(longitude,latitude).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                if(callback == null){
                                        SCLog.i(TAG, "sendLocation: onResponse: " + call.request().url());
                                        SCLog.e(TAG, "sendLocation: callback == null");
                                        return;
                                }
                                if(response == null){
                                        SCLog.i(TAG, "sendLocation: onResponse: " + call.request().url());
                                        SCLog.e(TAG, "sendLocation: response == null");
                                        callback.onError();
                                        return;
                                }
                                BaseResponse baseResponse = response.body();
                                if(baseResponse == null){
                                        SCLog.i(TAG, "sendLocation: onResponse: " + call.request().url());
                                        SCLog.e(TAG, "sendLocation: baseResponse == null");
                                        callback.onError();
                                        return;
                                }
                                if(baseResponse.code == 0){
                                        SCLog.i(TAG, "sendLocation: success! baseResponse.code == " + baseResponse.code);
                                        callback.onSuccess();
                                }else {
                                        SCLog.i(TAG, "sendLocation: onResponse: " + call.request().url());
                                        SCLog.i(TAG, "sendLocation: baseResponse.code == " + baseResponse.code);
                                        callback.onError(baseResponse.getCode(),baseResponse.getMessage());
                                }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                                SCLog.e(TAG, "sendLocation: onFailure: " + call.request().url());
                                if(callback == null){
                                        SCLog.e(TAG, "sendLocation: onFailure: callback == null");
                                        return;
                                }
                                SCLog.e(TAG, t.toString());
                                callback.onError();
                        }
                });
        }

        /**
         * 获取所有活动状态
         */
        public void getAllActiveState(final ICallBack<List<ActiveStateBean>> callBack) {
                // Unlike the other two methods, this one reports to an ICallBack. It separates a
                // server-side failure (onFail with code and message) from missing data or a
                // transport error (onError with a Throwable).
                mService.getAllActiveState().enqueue(new Callback<ListResponseBean<ActiveStateBean>>() {
                        @Override
                        public void onResponse(Call<ListResponseBean<ActiveStateBean>> call, Response<ListResponseBean<ActiveStateBean>> response) {
                                if (callBack == null) {
                                        return;
                                }
                                // Only the body is checked, not the status code, so a non-2xx
                                // reply has a null body and becomes onError with "response is
                                // null".
                                ListResponseBean<ActiveStateBean> body = response.body();
                                if (body == null) {
                                        callBack.onError(new Throwable("response is null"));
                                        return;
                                }
                                if (body.getCode() == 0) {
                                        // On code 0, both the body's system time and its list go
                                        // to onSuccess, and the early return keeps onFail from
                                        // also firing.
                                        callBack.onSuccess(body.getSystemTime(), body.getList());
                                    return;
                                }
                                callBack.onFail(body.getCode(), body.getMessage());
                        }

                        @Override
                        public void onFailure(Call<ListResponseBean<ActiveStateBean>> call, Throwable t) {
                                if(callBack==null){
                                        return;
                                }
                                // The transport Throwable is passed through unchanged.
                                callBack.onError(t);
                        }
                });
        }
}
