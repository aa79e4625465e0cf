/*
 * Fetches camera layer lists over Retrofit and hands each result to an OnRemoteDataListsListener.
 * Both fetch methods enqueue the same getLayerVideoList call and differ only in the id they send.
 * They share one response path: a non-200 HTTP status becomes onError with a message from
 * HttpStatusUtil, and a body code of 0 with an empty list becomes onNullData. A body code of 0
 * with a non-empty list is first saved through VideoDataManager and then passed to onSuccess,
 * while any other body code becomes onError with an empty message. Network failures show a
 * toast, log, and become onError with code -1 and an empty message, as the toast already told
 * the user.
 */
package velvirio.sc_video.service.impl;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_network.OnRemoteDataListsListener;
import velvirio.sc_network.http.BaseImpl;
import velvirio.sc_network.utils.HttpStatusUtil;
import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.VideoLayerInfo;
import velvirio.sc_video.model.VideoResponse;
import velvirio.sc_video.service.VideoService;

public class VideoServiceImpl extends BaseImpl<VideoService> {
    private final String TAG = VideoServiceImpl.class.getCanonicalName();

    /**
     * The token is set up here in the constructor, so it is in place before either fetch method
     * can enqueue a request.
     */
    public VideoServiceImpl(Context mContext, String baseUrl, String token) {
        super(mContext, baseUrl);
        saveToken(token);
        setUseToken(true);
    }



    /**
     * Sends id 0 for the top layer and otherwise behaves like getChildVideoData, apart from the
     * toast and log text on failure.
     */
    public void getTopVideoData(final OnRemoteDataListsListener<VideoLayerInfo> mCallBack) {
        mService.getLayerVideoList(0l).enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                // A null listener drops the response entirely, so nothing is saved to
                // VideoDataManager either.
                if (mCallBack == null) return;
                else if (response.code() != 200) {
                    mCallBack.onError(response.code(), HttpStatusUtil.dealHttpCode(response.code()));
                } else if (response.body().getCode() == 0) {
                    if (response.body().getList().size() == 0)
                        mCallBack.onNullData();
                    else {
                        // The list is saved in one transaction before onSuccess runs, so a
                        // listener that reads from VideoDataManager already finds these rows.
                        VideoDataManager.getInstance().getVideoLayerInfoManager().insertOrReplaceInTx(response.body().getList());
                        mCallBack.onSuccess(response.body().getList());
                    }
                } else
                    mCallBack.onError(response.body().getCode(), "");
            }

            @Override
            public void onFailure(Call<VideoResponse> call, Throwable t) {
                Toast.makeText(mContext, "获取顶层摄像头数据异常", Toast.LENGTH_SHORT).show();
                SCLog.e(TAG,t.getMessage());
                SCLog.e(TAG, "获取顶层摄像头数据异常");
                if (mCallBack != null) mCallBack.onError(-1, "");
            }
        });
    }

    public void getChildVideoData(long id, final OnRemoteDataListsListener<VideoLayerInfo> mCallBack) {
        mService.getLayerVideoList(id).enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                if (mCallBack == null) return;
                else if (response.code() != 200) {
                    mCallBack.onError(response.code(), HttpStatusUtil.dealHttpCode(response.code()));
                } else if (response.body().getCode() == 0) {
                    if (response.body().getList().size() == 0)
                        mCallBack.onNullData();
                    else {
                        VideoDataManager.getInstance().getVideoLayerInfoManager().insertOrReplaceInTx(response.body().getList());
                        mCallBack.onSuccess(response.body().getList());
                    }
                } else
                    mCallBack.onError(response.body().getCode(), "");
            }

            @Override
            public void onFailure(Call<VideoResponse> call, Throwable t) {
                Toast.makeText(mContext, "获取子摄像头数据异常", Toast.LENGTH_SHORT).show();
                SCLog.e(TAG, "获取子摄像头数据异常:" + t.toString());
                if (mCallBack != null) mCallBack.onError(-1, "");
            }
        });
    }

}
