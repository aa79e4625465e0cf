/*
 * Wraps BussinessApi calls for pushing a camera stream, switching a device's out state and
 * downloading the latest app package, and turns each Retrofit reply into listener callbacks.
 * mService and mContext come from BaseImpl, which is built from the context and base URL passed
 * here. Every call is enqueued, so each method returns at once and results arrive later in the
 * Retrofit callbacks. A network failure only shows a toast and logs; the listener is not told.
 */
package cn.velvirio.sc_uni_app.api;

import android.content.Context;
import android.widget.Toast;

import cn.velvirio.sc_uni_app.vo.video.PushExtraBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_network.OnRemoteDataListener;
import velvirio.sc_network.OnRemoteDataListsListener;
import velvirio.sc_network.OnRemoteFileDataListener;
import velvirio.sc_network.basebean.BaseResponse;
import velvirio.sc_network.http.BaseImpl;
import velvirio.sc_network.utils.HttpStatusUtil;

public class BussinessApiImpl  extends BaseImpl<BussinessApi>  {

    private final String TAG=BussinessApiImpl.class.getCanonicalName();
    private   String  baseUrl;
    public BussinessApiImpl(Context context, String baseUrl) {
        super(context, baseUrl);
        this.baseUrl=baseUrl;
    }

    /**
     * The baseUrl parameter, not the field, is what gets sent to the server. rtspUrl is trimmed
     * before sending, so it must not be null.
     */
    public void pushVideo(String token,String baseUrl, String devType, String rtspUrl,final OnRemoteDataListsListener  mCallBack) {

        Call<BaseResponse<PushExtraBean>> s = mService.pushVideo(token,baseUrl,devType,(rtspUrl.trim()));
        s.enqueue(new Callback<BaseResponse<PushExtraBean>>(){

            @Override
            public void onResponse(Call<BaseResponse<PushExtraBean>> call, Response<BaseResponse<PushExtraBean>> response) {

                if (mCallBack == null) return;
                // Only exactly 200 counts as success, so any other status, even another 2xx, goes
                // to onError with dealHttpCode's text. For example, 404 gives onError(404,
                // dealHttpCode(404)).
                if (response.code() != 200) {
                    mCallBack.onError(response.code(),HttpStatusUtil.dealHttpCode(response.code()));
                } else {
                    // A body code of 0 means success, and the PushExtraBean data is dropped
                    // because onSuccess gets null. Any other code, say 3, yields onError(3,
                    // "推送失败3").
                    if(response.body().getCode()==0){
                        mCallBack.onSuccess(null);
                    }else {
                        mCallBack.onError(response.body().getCode(),"推送失败"+ response.body().getCode());
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<PushExtraBean>> call, Throwable t) {
                // Retrofit on Android runs callbacks on the main thread, so the toast can be shown
                // directly here. mCallBack is not called on this path.
                Toast.makeText(mContext, "推送摄像头异常", Toast.LENGTH_SHORT).show();
                SCLog.e(TAG, t.getMessage());
                SCLog.e(TAG, "推送摄像头异常");
            }
        });
    }
    /**
     * Follows the same status and body-code rules as pushVideo, including the same error message
     * prefix, and passes null to onSuccess.
     */
    public void changeOutState(String token,String deviceId, String outState,final OnRemoteDataListsListener  mCallBack) {
        Call<BaseResponse> s = mService.changeOutState(token,deviceId,outState);
        s.enqueue(new Callback<BaseResponse>(){

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                if (mCallBack == null) return;
                if (response.code() != 200) {
                    mCallBack.onError(response.code(),HttpStatusUtil.dealHttpCode(response.code()));
                } else {
                    if(response.body().getCode()==0){
                        mCallBack.onSuccess(null);
                    }else {
                        mCallBack.onError(response.body().getCode(),"推送失败"+ response.body().getCode());
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(mContext, "更换外出状态异常", Toast.LENGTH_SHORT).show();
                SCLog.e(TAG, t.getMessage());
                SCLog.e(TAG, "更换外出状态异常");
            }
        });
    }
    public void downApk(String  filePath,String fileName, OnRemoteFileDataListener listener) {

        // The app's package name is the only request parameter.
        Call<ResponseBody> s= mService.getLastApp(mContext.getPackageName());
        s.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (listener == null) return;
                if (response.code() != 200) {
                    listener.onError(HttpStatusUtil.dealHttpCode(response.code()));
                } else {
                    // The body is copied on a new thread because onResponse runs on the main
                    // thread and disk writes would block it. As a result, the listener's callbacks
                    // arrive on this background thread, not the main one.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream inputStream = null;
                            byte[] data = new byte[2048];
                            int len = 0;
                            FileOutputStream fileOutputStream = null;
                            inputStream = response.body().byteStream();
                            // FileOutputStream without append truncates any existing file of that
                            // name, so an earlier download is overwritten.
                            File file = new File(filePath,fileName);
                            try {
                                fileOutputStream = new FileOutputStream(file);
                                // Each read fills up to 2048 bytes and only len of them are
                                // written. A 5000-byte body could therefore go out as 2048, 2048
                                // and 904 bytes before read returns -1.
                                while ((len = inputStream.read(data)) != -1) {
                                    fileOutputStream.write(data, 0, len);//写入文件
                                }
                                fileOutputStream.flush();//清理缓冲
                                listener.onSuccess(file.getAbsolutePath());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                listener.onError("写入文件路径不存在");
                            } catch (IOException e) {
                                listener.onError("写入文件失败");
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (fileOutputStream != null) fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                response.body().close();
                            }
                        }
                    }).start();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(mContext, "下载版本异常", Toast.LENGTH_SHORT).show();
                SCLog.e(TAG, t.getMessage());
                SCLog.e(TAG, "下载版本异常");
            }
        });
    }

    public void updateVersion(OnRemoteDataListener mCallBack) {

    }
}
