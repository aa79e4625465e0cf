/*
 * Holds the absolute endpoint addresses used for account, security and wallet requests. They are
 * constants of an interface, so each is implicitly public, static and final. All of them share one
 * host and port. Paths under usercenter cover identity, passwords, phone, email and third-party
 * binding, and paths under finance cover wallet accounts, wallet passwords and payment
 * authorisation. Each string is used whole, so a change of host or port must be made in every
 * constant. Neighbouring constants can differ by very little. CHECK_PWD and CHECK_PWD_FOR_MODIFY
 * differ by one path segment. SET_WALLET_PASSWORD and SET_WALLET_PSD_V1 share a doc comment but
 * end in different paths. GET_PERSONAL_DATA_OF_USER ends in ".V.2.0" while the others end in
 * ".v.2.0". Copy each one exactly.
 */
package com.caldanor.icity.ib.wallet;

/**
 * 钱包 相关接口
 */
public interface WalletServerUrl {
    /**
     * 校验用户是否存在
     */
    String CHECK_USER_EXIST = "https://www.city-app.example:8443/usercenter/dazhou/checkUserExist";
    /**
     * 获取验证码
     */
    String GET_CODE = "https://www.city-app.example:8443/usercenter/dazhou/sendVerificationCode";
    /**
     * 微信绑定流程去绑定接口，
     */
    String WECHAT_BIND = "https://www.city-app.example:8443/usercenter/dazhou/appThirdUserBind";
    /**
     * 校验密码
     */
    String CHECK_PWD = "https://www.city-app.example:8443/usercenter/dazhou/checkPassword";
    /**
     * 校验密码 密码修改时用
     */
    String CHECK_PWD_FOR_MODIFY = "https://www.city-app.example:8443/usercenter/checkPassword";
    /**
     * 修改手机号码
     */
    String UPDATE_PHONE_NO = "https://www.city-app.example:8443/usercenter/dazhou/updatePhone";
    /**
     * 校验密码 手机号码修改时用
     */
    String CHECK_PWD_FOR_MODIFY_PHONE_NO = "https://www.city-app.example:8443/usercenter/user/checkPwdForModifyPhoneNo.v.2.0";
    /**
     * 发送新的手机号码验证码
     */
    String SEND_VERIFY_CODE_FOR_MODIFY_PHONE_NO = "https://www.city-app.example:8443/usercenter/user/sendVerifyCodeForModifyPhoneNo.v.2.0";

    /**
     * 获取个人中心数据
     */
    String GET_PERSONAL_DATA_OF_USER = "https://www.city-app.example:8443/usercenter/dazhou/getPersonalData.V.2.0";
    /**
     * 微信是否已绑定
     */
    String IS_WECAHT_BINDED = "https://www.city-app.example:8443/usercenter/wechat/isBinded";
    /**
     * 钱包设置提问回答
     */
    String SET_SECURITY = "https://www.city-app.example:8443/usercenter/user/setSecurity.v.2.0";
    /**
     * 获取钱包密保信息
     */
    String GET_SECURITY = "https://www.city-app.example:8443/usercenter/user/getSecurity.v.2.0";
    /**
     * 登录状态下绑定微信
     */
    String BIND_WECAHT = "https://www.city-app.example:8443/usercenter/wechat/bindForLoginStatus";
    /**
     * 登录状态下解绑微信
     */
    String UNBIND_WECAHT = "https://www.city-app.example:8443/usercenter/wechat/unBindForLoginStatus";
    /**
     * 获取用户钱包账户信息
     */
    String GET_MY_WALLET = "https://www.city-app.example:8443/finance/wallet/getMyWallet";
    /**
     * 钱包重置密码
     */
    String RESET_WALLET_PASSWORD = "https://www.city-app.example:8443/finance/wallet/resetWalletPassword";
    /**
     * 钱包设置密码
     */
    String SET_WALLET_PASSWORD = "https://www.city-app.example:8443/finance/wallet/setWalletPassword";
    /**
     * 钱包设置密码
     */
    String SET_WALLET_PSD_V1 = "https://www.city-app.example:8443/finance/wallet/setWalletPasswordV1";

    /**
     * 判断用户是否已设置了密码
     */
    String SETED_SECRET = "https://www.city-app.example:8443/usercenter/user/isPwdSet";
    /**
     * This constant has no doc comment. It is the only unbind address under finance/wallet; the
     * other unbind address, UNBIND_WECAHT, sits under usercenter/wechat.
     */
    String UNBOUND = "https://www.city-app.example:8443/finance/wallet/unbound";
    /**
     * 授权接口
     */
    String AUTH_USER = "https://www.city-app.example:8443/finance/alipayAuth/authUser";
    /**
     * 获取支付宝授权数据配置信息
     */
    String GET_ALIPAY_AUTH_INFO = "https://www.city-app.example:8443/finance/alipayAuth/getAlipayAuthInfo";
    /**
     * 发送邮箱验证码
     */
    String SEND_EMAIL_VERIFICATION_CODE = "https://www.city-app.example:8443/usercenter/user/sendEmailVerificationCode.v.2.0";
    /**
     * 获取邮箱绑定信息
     */
    String GET_EMAIL_BIND_INFO = "https://www.city-app.example:8443/usercenter/user/getEmailBindInfo.v.2.0";
}
