/*
 * Holds string constants that name screens and fragments by path. As interface members they are
 * implicitly public static final. Most follow a two-segment '/group/Name' form, and related
 * entries share the first segment, such as '/user' or '/wallet'. A few entries are complete HTTPS
 * addresses instead. Values are ordinary case-sensitive strings, so two entries that differ in one
 * segment or in letter case are different keys.
 */
package com.caldanor.icity.ib.util;

/**
 * 路由帮助类
 */
public interface RouteHelper {

    //主页面
    String MAIN_ACTIVITY = "/app/MainActivity";

    //登录页
    String LOGIN_ACTIVITY = "/login/LoginActivity";

    /**
     * Fragments use the same '/group/Name' form as activities. The group here is 'message', while
     * MESSAGE_ACTIVITY further down sits under 'msg'.
     */
    String MESSAGE_FRAGMENT = "/message/MessageFragment";

    /**
     * Shares the last segment 'NewsFragment' with HJ_NEWSFRAGMENT, but the '/news' and '/hj'
     * groups make the two values distinct.
     */
    String NEWS_FRAGMENT = "/news/NewsFragment";

    String HOME_FRAGMENT = "/home/HomeFragment";

    String SQUARE_FRAGMENT = "/square/SquareFragment";

    String MINE_FRAGMENT = "/mine/MineFragment";

    String EMPTY_FRAGMENT = "/empty/EmptyFragment";

    String OLDER_ACTIVITY = "/older/ElderCareActivity";
    String OLDER_SEARCH_ACTIVITY = "/older/ElderSearchActivity";

    String AUTH_ACTIVITY = "/auth/NormalAccountVerifyActivity";

    //找回密码页
    String FIND_PASSWORD_ACTIVITY = "/user/FindPasswordActivity";

    //选择城市
    String CHOOSE_CITY_ACTIVITY = "/city/CityChoseNewActivity";

    //帮助与反馈
    String FEEDBACK_ACTIVITY = "/unfeedback/FeedbackAIAssistantActivity";

    /**
     * The name has no ACTIVITY suffix, yet the value ends in 'Activity'; USER_ADDRESS, SAFE_CENTER
     * and others follow the same pattern. The constant's suffix is therefore no guide to the kind
     * of target.
     */
    String ACCOUNT_NUMBER = "/user/AccountNumberShowActivity";

    //用户积分
    String USER_INTEGRAL = "/wallet/UserIntegralActivity";

    //用户编辑页
    String USER_EDIT_ACTIVITY = "/user/UserInfoEditActivity";

    String CHECK_PASSWORD_ACTIVITY = "/user/CheckPwdActivity";

    String USER_ADDRESS = "/user/AddressActivity";

    String SAFE_CENTER = "/user/SafeCenterActivity";

    String BASE_PERMISSION_ACTIVITY = "/base/BasePermissionRemindActivity";

    String H5_PERMISSION_ACTIVITY = "/h5/H5PermissionRemindActivity";

    String CGSP_AUTH_ACTIVITY = "/gov/CgspAuthActivity";

    String MULTI_WEB = "/gov/MultiWebviewActivity";

    /**
     * WEB_FRAGMENT and NMG_WEB_FRAGMENT share the '/web' group with the web activities below, so
     * one group can mix fragments and activities.
     */
    String WEB_FRAGMENT = "/web/WebFragment";

    String NMG_WEB_FRAGMENT = "/web/NMGWebviewFragment";

    String NEWS_ACTIVITY = "/news/NewsDetailActivity";

    String MESSAGE_ACTIVITY = "/msg/MessageActivity";

    String WEB_ACTIVITY = "/web/WebviewActivity";

    String WEB_INVITE = "/web/InviteWebView";

    String COMMON_AUTH = "/gov/CommonAuthActivity";//公共的实名认证页

    String CIECUM_ACTIVITY = "/cir/CircumActivity";

    String ODF = "/odf/ReadActivity";
    //钱包页面
    String USER_WALLET = "/wallet/NewWalletActivity";

    //账户实名认证——首页
    String AUTH_HOME = "/auth/AccountVerifyHomeActivity";

    String COLLECT_ACTIVITY = "/banshi/CollectActivity";

    /**
     * Both segments are lower case, and the last one does not follow the class-name pattern used
     * elsewhere; it is still an ordinary path string.
     */
    String QUICK_LOGIN = "/quicklogin/quicklogin";

    //扫码
    String SCAN_ACTIVITY = "/scan/ScanActivity";

    String WALLET_PSD_PHONE_CHECK_ACTIVITY = "/wallet/WalletPsdPhoneCheckActivity";

    String QRCODE_ACTIVITY = "/cert/QRCodeActivity";

    String QRCODE_CERT_ACTIVITY = "/cert/QRCodeAndCertActivity";

    /**
     * The three entries share the '/oauth' group and differ only in their last segment.
     */
    String OAUTH_OAUTH = "/oauth/OauthActivity";
    String OAUTH_AUTONYM = "/oauth/AutonymActivity";
    String OAUTH_LOGIN = "/oauth/LoginOauthActivity";

    String WEB_WARING = "/web/WarningWebViewActivity";

    String SEARCH_ACTIVITY = "/isearch/IcitySearchActivity";

    String SEARCH_MORE_ACTIVITY = "/isearch/SearchMoreActivity";

    String HJ_TUJI = "/hj/TujiNewsDetailActivity";
    String HJ_COMMONNEWS = "/hj/CommonNewsDetailActivity";
    String HJ_SUBJECT = "/hj/SubjectActivity";
    String HJ_NEWSFRAGMENT = "/hj/NewsFragment";

    String CIRCUM_FRAGMENT = "/circum/CircumFragment";

    //关于页面
    String ABOUT_ACTIVITY = "/upgrade/AboutActivity";

    String MAJOR_EVENT = "/major/MajorEventActivity";

    String SETTING_ACTIVITY = "/setting/SettingNewActivity";

    String FORGET_WALLET_PWD = "/user/ForgetWalletPasswordActivity";

    String SET_WALLET_PSD_ACTIVITY = "/wallet/SetWalletPsdActivity";

    String COLORFUL_CITY = "/wallet/PreColorfulCityActivity";

    String GET_VERIFY = "/user/GetVerifyActivity";

    String PAY_CODE = "/bus/PayCodeActivity";

    String BUS_CODE = "/bus/BusCodeActivity";

    String CONFIRM_PASSWORD = "/bus/ConfirmPasswordActivity";

    String USER_GOV_DIRECT = "/user/GovDirectActivity";

    String DIRECT_FACE_RECOGNIZE = "/direct/DirectFaceRecognitionActivity";

    String FACE_VERIFY_ACTIVITY = "/direct/FaceAccountVerifyActivity";
    String HUANG_GANG_DIRECT_FACE_RECOGNIZE = "/direct/HuangGangDirectFaceVerifyActivity";

    /**
     * Ends in the same 'VerifyCodeActivity' as VERIFY_CODE_ACTIVITY below, but under '/unuser'
     * rather than '/user', so the two constants hold different values.
     */
    String VERIFY_CODE = "/unuser/VerifyCodeActivity";
    //验证码页面
    String VERIFY_CODE_ACTIVITY = "/user/VerifyCodeActivity";

    //邀请好友有礼
    String INVITATION_FRIENDS = "https://www.city-portal.example:8443/icity/apps/invitationFriends/index.html";

    //是否调用兑换接口
    String IS_EXCHANGE_QCS = "https://www.city-portal.example:8443/operation/mark.2.0/isExchangedQcs";

    /**
     * Like the two entries above it, this is a full HTTPS address with host, port and path rather
     * than a '/group/Name' path.
     */
    String IS_OPEN_LICENSE = "https://www.city-portal.example:8443/usercenter/burialPoint/getMyQRCodeIfPwd";


    //下载更新App
    String UPDATE_APP_ACTIVITY = "/update/UpdateAppActivity";

    //微信绑定
    String WECHAT_BIND = "/qlogin/WeChatBindActivity";

    String SQUARE_ACTIVITY = "/square/SquareActivity";

    String LIVE_LIST_ACTIVITY = "/livevideo/LiveListActivity";
    String LIVE_VIDEO_ACTIVITY = "/livevideo/LiveVideoActivity";

    /**
     * The group here is 'liveVideo' with a capital V, unlike the '/livevideo' used by the two
     * entries above. As case-sensitive strings these are separate groups.
     */
    String LIVE_VIDEO_GONGZHI = "/liveVideo/VideoActivity";

    String HJ_CHANNEL_NEED = "/needhj/NewsChannelManagerActivity";

    String HJ_COMMENT_NEED = "/needhj/CommentDialogActivity";

    String VIDEO_RECORD = "/video/VideoRecordActivity";

    String CONTINUE_FACE_VERIFY = "/verify/continueFaceVerify";

    //反馈记录界面
    String FEEDBACK_RECORD = "/feedback/FeedbackRecordListActivity";

    //提现中心
    String WITHDRAW_ACTIVITY = "/withdraw/WithDrawActivity";

    String WITHDRAW_ID_ACTIVITY = "/withdraw/WithDrawIDCardActivity";

    String CODE_FRAGMENT = "/health/CodeFragment";

    /**
     * Like MSB_BUSINESS_FRAGMENT, its last segment is a short lower-case word rather than a class
     * name, under the shared '/business' group.
     */
    String DZ_SERVICE_FRAGMENT = "/business/service";

    String DZ_CODE_FRAGMENT = "/health/DZCodeFragment";

    String BUSCODE_FRAGMENT = "/health/BusCodeFragment";

    String FAILURE_FRAGMENT = "/health/FailureFragment";

    //政务服务页面
    String GOV_SERVICE_FRAGMENT = "/gov_service/GovServiceFragment";

    String MSB_BUSINESS_FRAGMENT = "/business/business";
    String FEEDBACK_INFOMATION = "/feedback/FeedbackInformationActivity";
    //隐私弹窗
    String Privacy = "/privacy/PrivacyRemindActivity";
    String Privacy_logout = "/privacy/PrivacyLogoutActivity";
    String ROUTE_ACTIVITY = "/map/RouteActivity";
    String FRIEND_REQ_LIST = "/friend/FriendsReqListActivity";
    String MYFRIEND_ACTIVITY = "/friend/MyFriendsActivity";
    String SEARCH_FRIEND_BY_CODE = "/friend/SearchFriendByCodeActivity";
    //反馈详情页
    String FEEDBACK_DETAIL = "/feedback/FeedbackDetailActivity";
    //微信隐私弹窗
    String WECHAT_REMIND = "/wechat/WechatRemindActivity";
    String FINGER_ACTIVITY = "/login/FingerBindActivity";

    String WITHDRAW_RESULT_ACTIVITY = "/withdraw/WithDrawResultActivity";

    /**
     * Has the same last segment as WITHDRAW_ACTIVITY but sits under '/user' instead of
     * '/withdraw', so the values differ.
     */
    String WITHDRAW_ACCOUNT_ACTIVITY = "/user/WithDrawActivity";

    String SET_BOSS_PASSWORD_ACTIVITY = "/user/BossSetPasswordActivity";

    String FIND_BOSS_PASSWORD_ACTIVITY = "/user/BossFindPasswordActivity";

    String WITHDRAW_FACE_ACTIVITY = "/faceDraw/WithDrawFaceActivity";
}
