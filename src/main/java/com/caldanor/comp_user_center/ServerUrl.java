/*
 * Holds the constant endpoint URLs for login, registration, profile, account security, address,
 * update, wallet and message features. Every entry uses the same host and port, so moving servers
 * means editing each string. The path prefix shows which backend service handles the call, such as
 * usercenter, icityapp, operation, finance, message, accumulationfund or socialinsurance.
 * QUICKLY_LOGIN and PASSWORD_LOGIN hold the identical custLogin URL, so both reach the same server
 * method.
 */
package com.caldanor.comp_user_center;

/**
 * 用户接口
 */
public interface ServerUrl {
    /**
     * 密码登录
     */
    String QUICKLY_LOGIN = "https://www.city-portal.example:8443/usercenter/dazhou/custLogin";

    /**
     * 密码登录
     */
    String PASSWORD_LOGIN = "https://www.city-portal.example:8443/usercenter/dazhou/custLogin";

    /**
     * 获取验证码
     */
    String GET_CODE = "https://www.city-portal.example:8443/usercenter/dazhou/sendVerificationCode";

    /**
     * 注册
     */
    String PASS_WORD_REGISTER = "https://www.city-portal.example:8443/usercenter/dazhou/userRegister";

    /**
     * 支付宝登陆
     */
    String ALI_LOGIN_NEW = "https://www.city-portal.example:8443/usercenter/thirdLogin/custAlipayLogin";


    //-------------------------------------个人中心-----------------------------

    /**
     * 用户信息以及各个模块入口地址
     */
    String MINE_GET_MODULE_INFO = "https://www.city-portal.example:8443/icityapp/mine/getDynamicMine.v.2.0";

    /**
     * 修改用户头像
     */
    String CHANGE_USER_HEAD_PORTRAIT = "https://www.city-portal.example:8443/usercenter/userV21/changeUserHeadPortrait";

    /**
     * 修改用户昵称
     */
    String CHANGE_NICK_NAME = "https://www.city-portal.example:8443/usercenter/userV21/changeNickName";
    /**
     * 注销
     */
    String CANCLE_USER = "https://www.city-portal.example:8443/usercenter/dazhou/cancellationByPassword";


    /**
     * 获取用户个人资料
     */
    String GET_PERSONAL_DATA_OF_USER = "https://www.city-portal.example:8443/usercenter/dazhou/getPersonalData.V.2.0";

    /**
     * 查询微信是否需要绑定
     */
    String WECHAT_CHECK_BIND = "https://www.city-portal.example:8443/usercenter/wechat/isNeedBind";

    /**
     * 一键登录
     */
    String MOBILE_QUICK_LOGIN = "https://www.city-portal.example:8443/usercenter/oneClickLogin/oneClickLogin";


    /**
     * 一键绑定
     */
    String MOBILE_QUICK_BIND = "https://www.city-portal.example:8443/usercenter/wechat/oneClickBind";

    /**
     * 人脸登录
     */
    String FACE_LOGIN = "https://www.city-portal.example:8443/usercenter/dazhou/faceLogin";

    /**
     * 获取人脸识别token
     */
    String FACE_TOKEN = "https://www.city-portal.example:8443/usercenter/user/getTokenForFaceCheck";

    /**
     * 查询用户是否已实名及绑定邮箱
     */
    String ISNAMED_EMAILED = "https://www.city-portal.example:8443/usercenter/user/isUserRealNameAndBindingEmail";

    /**
     * Corporate-user login under the dazhou path, the counterpart of BOSS_REGISTER and
     * GET_BOSS_PHONE just below.
     */
    String BOSS_LOGIN = "https://www.city-portal.example:8443/usercenter/dazhou/corporatelogin";
    /**
     * 企业用户注册
     */
    String BOSS_REGISTER = "https://www.city-portal.example:8443/usercenter/dazhou/corporateRegister";

    /**
     * 获取企业用户手机号码
     */
    String GET_BOSS_PHONE = "https://www.city-portal.example:8443/usercenter/dazhou/getCorporateMobilePhone";

    /**
     * 设置密码
     */
    String SET_PASSWORD = "https://www.city-portal.example:8443/usercenter/user/setPwd";

    /**
     * 校验验证码
     */
    String CHECK_VERIFICATION_CODE = "https://www.city-portal.example:8443/usercenter/dazhou/validPhoneMsgCode";


    /**
     * Account cancellation by SMS code, under the cancellation service path rather than the dazhou
     * path used by CANCLE_USER's password-based cancellation.
     */
    String WITHDRAW_VERIFICATION_CODE = "https://www.city-portal.example:8443/usercenter/cancellation/cancellationByVerifyCode";
    /**
     * Cancellation variant that checks an identity card number instead of an SMS code; it shares
     * the cancellation prefix with the line above.
     */
    String WITHDRAW_ID = "https://www.city-portal.example:8443/usercenter/cancellation/cancellationByIdCard";
    /**
     * Password check under the dazhou path, separate from CHECK_PWD_FOR_BIND_EMAIL, which checks
     * the password under the versioned user path.
     */
    String CHECK_PWD = "https://www.city-portal.example:8443/usercenter/dazhou/checkPassword";

    /**
     * 设置同城账户
     */
    String SET_CITY_ACCOUNT = "https://www.city-portal.example:8443/usercenter/user/setCityAccount.v.2.0";

    /**
     * 判断是否为新用户
     */
    String CHECK_USER_IS_NEW = "https://www.city-portal.example:8443/usercenter/user/checkUserIsNew.v.2.0";

    /**
     * 检查手机号码
     */
    String PHONE_CHECK = "https://www.city-portal.example:8443/usercenter/userV21/phoneCheck";

    /**
     * 检查用户是否存在
     */
    String CHECK_USER_EXIST = "https://www.city-portal.example:8443/usercenter/dazhou/checkUserExist";

    /**
     * 设置指纹
     */
    String SET_FINGER = "https://www.city-portal.example:8443/usercenter/dazhou/fingerprintBinding";

    /**
     * 指纹登录
     */
    String FINGER_LOGIN = "https://www.city-portal.example:8443/usercenter/dazhou/fingerprintLogin";

    /**
     * 获取支付宝认证信息
     */
    String GET_ALIPAY_AUTH_INFO = "https://www.city-portal.example:8443/usercenter/alipayAuth/getAlipayAuthInfo";

    /**
     * 获取新手机号短信验证码
     */
    String GET_NEW_PHONE__CODE = "https://www.city-portal.example:8443/usercenter/user/getMsgCodeForCheckNewPhoneNo";


    /**
     * 通过同城账户获取手机号码
     */
    String GET_PHONE_BY__CITY = "https://www.city-portal.example:8443/usercenter/user/getMobilePhoneByCityAccount";


    /**
     * 重置密码
     */
    String RESET_PASSWORD = "https://www.city-portal.example:8443/usercenter/user/reSetPassword.v.2.0";

    /**
     * 绑定邮箱前校验密码
     */
    String CHECK_PWD_FOR_BIND_EMAIL = "https://www.city-portal.example:8443/usercenter/user/checkPwdForBindEmail.v.2.0";

    /**
     *  银行卡验证
     */
    String BACK_CARD_CHECK = "https://www.city-portal.example:8443/usercenter/user/bankCardCheck.v.2.0";

    /**
     * 修改密码
     */
    String CHANGE_PASSWORD = "https://www.city-portal.example:8443/usercenter/user/changePassword.v.2.0";

    /**
     * 重置手机号密码
     */
    String RESET_PASSWORD_AND_PHONE = "https://www.city-portal.example:8443/usercenter/user/resetPhoneNoAndPwd";

    /**
     * 根据cust_id获取收货地址列表
     */
    String ADDRESS_LIST = "https://www.city-portal.example:8443/operation/consigneeAddress/getAddressesByCustId";


    /**
     * 添加/编辑收货地址
     */
    String ADDRESS_ADD_OR_EDIT = "https://www.city-portal.example:8443/operation/consigneeAddress/edit";

    /**
     * 删除收货地址信息
     */
    String ADDRESS_DELETE = "https://www.city-portal.example:8443/operation/consigneeAddress/remove";



    /******---------------------更新模块----------------------***/

    /**
     * 版本更新信息
     */
    String VERSION_UPDATE_INFO = "https://www.city-portal.example:8443/icityapp/mobileAppVersion/getVersionInfo";

    /**
     * 检测版本更新
     */
    String MOBILE_APP_VERSION = "https://www.city-portal.example:8443/icityapp/mobileAppVersion/version.v.2.0";

    //----------------------------------设备唯一标识-------------------------------------
    String UPDATE_IEMI = "https://www.city-portal.example:8443/usercenter/uniqueDevice/create ";

    //----------------------------------上传定位-------------------------------------
    String UPLOAD_USER_REAL_LOCATION = "https://www.city-portal.example:8443/usercenter/burialPoint/addCustFootPrint";


    /******-----------------------获取邀请二维码相关信息--------------------*/
    String GET_USER_INVITE_QRCODE = "https://www.city-portal.example:8443/usercenter/burialPoint/getIsShowQRCode";
    /**
     * Sits under the same burialPoint prefix as GET_USER_INVITE_QRCODE; its path names the
     * personal QR code request that goes with a password.
     */
    String IS_OPEN_LICENSE = "https://www.city-portal.example:8443/usercenter/burialPoint/getMyQRCodeIfPwd";



    /*****钱包账户相关******/
    String GET_VERIFY_CODE_FOR_WALLET = "https://www.city-portal.example:8443/finance/wallet/getVerifyCode";
    /**
     * Pairs with GET_VERIFY_CODE_FOR_WALLET: one asks the finance wallet service to send a code,
     * and this one checks the code the user entered.
     */
    String VERIFY_CODE_FOR_WALLET = "https://www.city-portal.example:8443/finance/wallet/checkVerifyCode";

    /*****待办事项******/
    String GET_USER_UNREAD_NUM = "https://www.city-portal.example:8443/prod_handle_matter/system/matterinfo/gainCurrUserNoReadNum";
    /*****消息中心未读消息数量******/
    String GET_UNREAD_MESSAGE_COUNT = "https://www.city-portal.example:8443/message/notif/queryUnReadCount";;

    /**
     * Uses the operation/app prefix, the same service as GET_PERSONAL_DATA_OF_APP, not the
     * usercenter service used by most user entries.
     */
    String IS_ADVERT_USER = "https://www.city-portal.example:8443/operation/app/isAdvertUser";


    // 获取个人公积金账户
    String GET_PERSONAL_HOUSE = "https://www.city-portal.example:8443/accumulationfund/api/accumulationfund/individualaccountnew";

    // 获取医保账户
    String GET_PERSONAL_MEDICAL = "https://www.city-portal.example:8443/socialinsurance-mengsuban/socialInsurance/getPerMedicalAccount";

    /**
     * Same method name and version suffix as GET_PERSONAL_DATA_OF_USER, but served by
     * operation/app instead of usercenter/dazhou, so the two constants are not interchangeable.
     */
    String GET_PERSONAL_DATA_OF_APP = "https://www.city-portal.example:8443/operation/app/getPersonalData.V.2.0";
    /**
     * Points at a static HTML page under icity/apps rather than a service method, unlike every
     * other entry here.
     */
    String POWER_MANAGER = "https://www.city-portal.example:8443/icity/apps/standards/license-manage/index.html";

}
