/*
 * Declares the Retrofit endpoints for login, token checks, heartbeat, device configuration,
 * monitor and dispatch groups, and third-party single sign-on. Each method returns a Call whose
 * JSON reply is wrapped in AuthBaseBean. Nothing is sent until a caller executes or enqueues the
 * Call, and AuthManageServiceImpl builds the shared implementation against one base URL. A path
 * without a leading slash is resolved under the base URL's path. A path starting with a slash
 * replaces that path and keeps only the scheme, host and port, which lets one interface reach
 * several server applications.
 */
package cn.velvirio.sc_uni_app.api;

import cn.velvirio.sc_uni_app.vo.GroupDetail;
import cn.velvirio.sc_uni_app.vo.authManage.AccountBean;
import cn.velvirio.sc_uni_app.vo.authManage.AuthBaseBean;
import cn.velvirio.sc_uni_app.vo.authManage.ThirdUserBean;
import cn.velvirio.sc_uni_app.vo.authManage.TokenBean;
import cn.velvirio.sc_uni_app.vo.authManage.UserBean;
import cn.velvirio.sc_uni_app.vo.deviceManage.DeviceConfig;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AuthManageService {

     @POST("system/authManage/loginTo")
     Call<AuthBaseBean<TokenBean>> getTokenBean143(@QueryMap Map<String, String> params);

     @POST("system/authManage/loginTo")
     Call<AuthBaseBean<String>> getTokenBean142(@QueryMap Map<String, String> params);



     @GET("system/authManage/getAccountStatus")
     Call<AuthBaseBean<UserBean>> getUserInfo(@QueryMap Map<String, String> params);

     @POST("/velvirio-app-manager/data/config/getConfigBySipTel")
     Call<AuthBaseBean<DeviceConfig>> getConfigBySipTel(@Query("token") String token, @Query("devType") int devType, @Query("sipTel") String sipTel);

     @GET("system/authManage/heartbeat")
     Call<AuthBaseBean<Object>> getHeartBeat(
             @Query("token") String token,
             @Query("deviceType") String deviceType,
             @Query("deviceId") String deviceId);

    /**
     * The raw AuthBaseBean type fixes no class for the data field, and groupIds travels as one
     * query string, so several ids must already be joined into it by the caller.
     */
    @POST("/poc-web/data/group/opMonitorGroup")
    Call<AuthBaseBean> opMonitorGroup(@Query("token") String token, @Query("groupIds") String groupIds,@Query("opType")int opType);
    @GET("/poc-web/data/group/listMonitorGroup")
    Call<AuthBaseBean<String>> listMonitorGroup(@Query("token") String token);


    // 根据MAC地址获取设备配置
    @GET("/velvirio-app-manager/data/config/getConfigByMac")
    Call<AuthBaseBean<DeviceConfig>> getDeviceConfig(@Query("token") String token, @Query("devType") int devType, @Query("mac") String macAddress);
    
    // 更新配置完成
    @GET("/velvirio-app-manager/data/config/ConfigUpdated")
    Call<AuthBaseBean<Void>> updateConfigComplete(@Query("token") String token, @Query("deviceId") String sipTel, @Query("deviceType") String devType);

    /**
     * 验证Token并登录
     * @param token
     */
    @GET("/dzcs-app-auth/auth/verify")
    Call<AuthBaseBean<TokenBean>> loginByToken(@Query("token") String token);

    /**
     * 校验Token是否有效
     * @param token
     */
    @GET("system/authManage/tokenVerify")
    Call<AuthBaseBean<Void>> verifyToken(@Query("token") String token);


    @GET("/velvirio-core-rest/data/dispatch/dispGroupManage/getDispGroupDetail")
    Call<AuthBaseBean<GroupDetail>> getDispGroupDetail(@Query("groupType") String groupType,
                                                       @Query("groupNo") int groupNo,
                                                       @Query("token") String token);

    // 获取业务信息
    @GET("system/authManage/getBusinessInfo")
    Call<AuthBaseBean<AccountBean>> getAccountBean(@QueryMap Map<String, String> params);

    // 根据第三方票据获取本地账号信息
    @GET("/ecis/data/sso/getLocalAccount")
    Call<AuthBaseBean<ThirdUserBean>> getLocalAccount(@Query("thirdToken") String thirdToken);

    // 根据第三方票据获取本地Token
    @GET("/ecis/data/sso/getLocalToken")
    Call<AuthBaseBean<String>> getToken(@Query("thirdToken") String thirdToken);


    // 第三方用户登录接口
    @POST("/ecis/data/third/login/loginTo")
    Call<AuthBaseBean<TokenBean>> getThirdLoginToken(@QueryMap Map<String, String> params);
}
