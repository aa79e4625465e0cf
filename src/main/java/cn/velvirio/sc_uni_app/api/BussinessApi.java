/*
 * Retrofit interface of the business server: push a camera stream to members, switch a device's
 * out state, and fetch the newest app package.
 */
package cn.velvirio.sc_uni_app.api;

import cn.velvirio.sc_uni_app.vo.video.PushExtraBean;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import velvirio.sc_network.basebean.BaseResponse;

public interface BussinessApi {

    @POST("business/video/pushVideo")
    Call<BaseResponse<PushExtraBean>> pushVideo(@Query("token") String token, @Query("baseUrl") String baseUrl,
                                                @Query("devType") String devType, @Query("rtspUrl") String rtspUrl);

    @POST("business/device/changeOutState")
    Call<BaseResponse> changeOutState(@Query("token") String token, @Query("deviceId") String deviceId,
                                      @Query("outState") String outState);

    @Streaming
    @GET("business/app/getLastApp")
    Call<ResponseBody> getLastApp(@Query("packageName") String packageName);
}
