/*
 * Holds the backend endpoint URLs for the face-verification flows as implicit public static final
 * String constants.
 */
package com.caldanor.icity.face;

public interface ServerUrl {

    //人脸识别获取Token
    String GET_FACE_VERIFY_TOKEN = "https://api.cityapp.example:8443/usercenter/user/getTokenForFaceCheck";

    //注销 接口
    String WITHDRAW_FACE = "https://api.cityapp.example:8443/usercenter/cancellation/cancellationByFaceCheck";

    //解绑身份证 接口
    String UNTIELD_CARD = "https://api.cityapp.example:8443/usercenter/dazhou/untieIdCard";

    //改密
    String CONFIRM_FACE = "https://api.cityapp.example:8443/usercenter/user/faceCheckForPwd";

    /**
     * This endpoint receives the liveness data and the encrypted ID in IdCardAuthHelper's upload
     * step.
     */
    String FACE_CHECK_FOR_CASH = "https://api.cityapp.example:8443/usercenter/user/faceCheckForApp";

    //实名认证
    String CHECK_FACE = "https://api.cityapp.example:8443/usercenter/dazhou/realNameAuth";
}
