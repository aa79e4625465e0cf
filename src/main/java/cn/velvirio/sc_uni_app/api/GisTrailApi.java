/*
 * Declares the Retrofit calls for reading all activity states, sending a keep-alive and reporting
 * a position. The two sendLocation overloads differ in path and token: one is relative to the base
 * URL and takes a token query, while the other uses an absolute path on the host and sends only
 * the coordinates.
 */
package cn.velvirio.sc_uni_app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import velvirio.cn.contact.model.ActiveStateBean;
import velvirio.cn.contact.model.ListResponseBean;
import velvirio.sc_network.basebean.BaseResponse;

public interface GisTrailApi {
    /**
     * 获取所有活动状态
     */
    @GET("/velvirio-app-msg/gis/getAllActionState")
    Call<ListResponseBean<ActiveStateBean>> getAllActiveState();

     /**
     * 发送一个保活请求
     * @param actived 心跳是否活动
     * @param deviceId 设备ID
     * @param first 是否第一次请求
     * @param appLabel 应用标识
     * @param token
     */
    @GET("gis/keepAlive")
    Call<BaseResponse> sendKeepAlive(@Query("actived") boolean actived,
                                     @Query("deviceId") String deviceId,
                                     @Query("first") Boolean first,
                                     @Query("appLabel") String appLabel,
                                     @Query("token") String token);

    /**
     * 发送一个位置请求
     * @param longitude 经度
     * @param latitude  纬度
     */
    @GET("gis/updateGis")
    Call<BaseResponse> sendLocation(@Query("longitude") double longitude,
                                    @Query("latitude") double latitude,
                                    @Query("token") String token);
    /**
     * 发送一个位置请求
     * @param longitude 经度
     * @param latitude  纬度
     */
    @GET("/velvirio-app-msg/gis/updateGis")
    Call<BaseResponse> sendLocation(@Query("longitude") double longitude,
                                    @Query("latitude") double latitude);
}
