/*
 * Collects the keys that the app's modules agree on: command names passed across the native–H5
 * JavaScript bridge in both directions, activity request and result codes, intent extra and
 * broadcast action names, server flag values and verification-code types. Because this is an
 * interface, every field is implicitly public static final. Each String or int set from a literal
 * is a compile-time constant that javac copies into every class that reads it, so a changed value
 * takes effect only in classes recompiled against it. Nested interfaces group related keys, and
 * the same string often appears in several groups.
 */
package com.caldanor.icity.base.constant;

/**
 * 常量类
 */
public interface Constants {
    /**
     * Plain type tags. NEWS_TYPE holds the same "news" value as SearchType.NEWS,
     * NEWSTYPE.COMMON_NEWS and FLAG_TYPE.NEWS, so code that compares only the string cannot tell
     * which group a value came from.
     */
    String GOV_TYPE = "gov";
    String HOME_TYPE = "home";
    String NEWS_TYPE = "news";
    /*******************请求返回码*********************/
    int CODE_SUCCESS = 1000;

    /*******************搜索类型*********************/
    interface SearchType {
        /**
         * Search scopes used as strings. They are matched by equality on the value, not by the
         * field name, so each value must stay exactly as written.
         */
        String FULL = "full";// 全局搜索
        String APP = "app";
        String OPERATION = "operation";
        String NEWS = "news";
        String LOAN = "loan";
        String CHAIN_NEWS = "chain_news";// 区块链资讯
        String CHAIN_GOODS = "chain_goods";// 区块链商品 （现在就是领券）
    }

    /*******************NATIVE调JS方法的类型*********************/
    interface JSTYPE {
        /**
         * Event types that native code hands to H5 pages. Renaming a field changes nothing at run
         * time, but editing a value changes the string the page sees. REQ_DATA and QUIT repeat the
         * values in JSTYPE_TONATIVE, so one string names the same action in both directions.
         */
        String REQ_DATA = "reqdata";
        String QUIT = "quit";
        String USER = "user";                  //用户信息
        String DATA = "data";                  //数据
        String IMAGE = "image";                //图片
        String COMMON = "common";              //通用
        String PHONE_INFO = "phone";           //设备信息
        String OPEN_ID = "open_id";            //Open Id
        String REMIND = "remind";              //提醒
        String SQLITE = "sqlite";              //本地存储
        String ONRESUME = "onResume";          //界面回显
        /**
         * CROP_IMAGE shares "cut_avatar" with JSTYPE_TONATIVE.H5_REQUEST_PHOTO.
         */
        String CROP_IMAGE = "cut_avatar";      //截取头像
        String SHORT_VIDEO = "shortvideo";     //短视频
        String VIDEO = "video";                //小视频(录小视频并发给h5)
        String DEVICE_INFO = "deviceInfo";     //设备信息
        String NET_WORK = "network_info";      //网络信息
        String LOCATION = "location";          //位置
        String BASE_INFO = "baseInfo";         //用户基础信息
        String LICENSES_INFO = "licenseInfo";  //营业执照信息
        String REAL_INFO = "realInfo";         //实名认证信息
        String APPLY_SSCARD = "socialCard";         //社保卡申领、变更
        String PASSWORD_VER = "socialCardVer";      //密码校验
        String USE_SSCARD = "useSocialCard";        //社保卡启用、挂失、恢复、补卡
        String YJ_SDK = "YJ_SDK";              //宜家SDK相关功能
        String SQUARE_ACTIVED = "squareActived";//开户
        String IHEALTH = "ihealth";            //健康齐鲁
    }

    /*******************NATIVE调JS AKI方法的类型*********************/
    interface JSTYPE_TONATIVE {
        /**
         * Command names that H5 pages send to native code. Several fields share one value:
         * H5_REQUEST_CAMERA and CAM are both "cam", and H5_REQUEST_ALBUM and PHOTOLIB are both
         * "photolib". A dispatcher that switches on the incoming string therefore reaches one
         * branch for each pair, and which field the Java code names makes no difference at run
         * time.
         */
        String JS_SAFE = "safe";                                    //安全
        String H5_REQUEST_PHOTO = "cut_avatar";                             //H5请求拍照
        String H5_REQUEST_CAMERA = "cam";                            //H5请求录制视频
        String H5_REQUEST_ALBUM = "photolib";                            //H5请求相册
        String H5_REQUEST_IDCARD = "WebType_IdCardOcr";                // 对H5身份证拍照
        @Deprecated
        String H5_REQUEST_CLIP_STATE = "clippingState";                 //请求H5是否正在剪切状态
        @Deprecated
        String H5_REQUEST_SCALE = "scale";                                //请求H5缩放状态
        String H5_REQUEST_CASHIER = "WebType_iCityPay";                // 请求支付
        String WECHAT_PAY = "WebType_iCityPay_WeChatPay";              // 微信支付
        String H5_REQUEST_NOTICE_PERMISSION = "notice_permission";         //请求获取通知权限
        String SHARE = "share";                                    //调起分享
        String WALLET = "wallet";                                  //钱包
        String REQ_DATA = "reqdata";                               //原生请求数据，例如点css，js等渠道功能
        String SCHEME = "scheme";                                  //Scheme
        String HIDE_TOOLBAR = "hideTitleBar";                      //隐藏Toolbar
        String CLOSE = "close";                                   //关闭原生
        /**
         * CLOSE and QUIT carry different strings, "close" and "quit", although both are described
         * as closing the native page, so they stay two separate commands on the bridge.
         */
        String QUIT = "quit";                                     //关闭原生
        String DATACACHE = "dateCache";                            //数据缓存
        String SHARE_CONTENT = "share_content";                     //分享内容
        String AUDIO = "audio";                                  //录音
        String SHARE_SINGLE = "share_single";                   //单路分享
        String MESSAGE_FROM_H5 = "message_dazhou";              //特定H5项目向原生发的信息
        String DIALOG = "dialog";                                 //弹窗
        String LOCAL_STORAGE = "set_localstorage";               //储存参数
        String LOGIN = "login";                                   //跳转到登录页面
        String INVITE = "invite";                                   //邀请好友
        String PERSON_INFO = "gotopersoninfo";                           //跳转个人信息
        String UPGRADE = "upgrade";                                   //升级
        String SEARCH_FROM_H5 = "search";                    //H5跳转搜索页面
        String CAM = "cam";                                    //请求摄像头
        String CHECK_APP_EXIST = "app_check_exist";                                    //检测app是否存在
        String AI_HELPER = "aihelper";                             //跳转AI小美
        String FEED_BACK = "gowrite_aihelper";                             //跳转AI小美写文页面
        /**
         * Same value as JSTYPE.SQLITE, so the one string is used in both directions.
         */
        String SQLITE = "sqlite";                                // 数据库
        String FEEDBACK = "feedback";                            //跳转反馈页面
        String PHOTOLIB = "photolib";                             //调取相册,长按允许保存图片
        String SAVE_PHOTO_FROM_URL = "saveUrlPhoto";                 //saveUrlPhoto保存图片（参数是url地址）
        String SAVE_PHOTO = "savephoto";
        String OPEN_USER_ADDRESS = "openUserAddress";//个人收货地址
        String OPEN_ID = "open_id";
        String OPEN_TOKEN = "open_token";
        String OPEN_FILE = "openfile";                                   //查看文件
        String OPEN_WEB_VIEW = "openWebView";
        String LOADING = "loading";
        String HIDE_STATUS_BAR = "hide_status_bar";
        String HIDE_SKELETON = "hide_skeleton";
        String OPEN_APP = "openApp";                              //app
        String CHANGE_PHONE = "changephone";                           //变更手机号
        String CLOSE_SHARE = "close_share";                           //点关闭按钮去分享
        String CHECKPWD = "check_password";                           //老人校验密码
        String ODF = "view_odf";                         // 查看odf文件
        String TELEPHONE = "telephone";                         // 打电话
        String QILU_BANK = "QiluBankApplyForLoan";                         // 齐鲁银行贷款申请
        String OAUTH = "oauth";                                   //第三方登录  REQ_DATA类
        String AUTH_LIST = "auth_list";                                   //三方授权列表
        String CANCLE_AUTH = "cancel_auth";                                   //取消授权
        String ANYONE_VERIFICATION = "anyoneface_verification";// 老人拟态认证 REQ_DATA类
        String SHOW_SKELETON = "show_skeleton";
        String AIFEEDBACK = "aifeedback";                            //AI反馈入口
        String LIVE_VIDEO = "showLiveVideo";                          //直播弹窗
        String OPEN_BANK_CARD = "openBankCard";                          //申请银行卡
        String FACE_VERIFY = "face_verification";                   // 单人脸识别
        String WEB_HTTP_REQUEST = "WebHTTPRequest";                   // H5 调用原生
        String HIDE_BOTTOM_BAR = "hide_bottom_bar";              // 隐藏底部菜单
        String SHOW_BOTTOM_BAR = "show_bottom_bar";              // 显示底部菜单
        String STATUSBAR_SAFE_HEIGHT = "statusbar_safe_height";          // 原生状态栏的安全高度
        String STATUSBAR_THEME_COLOR = "statusbar_theme_color";         // 原生状态栏的主题颜色
        String SHOW_STATUS_BAR = "show_status_bar";              // 显示顶部状态栏
        String FOS_FACE_CHECK = "fos_face_check";            // 亲友代办检测
        String MULTI_SHARE = "multiShare";                          // 多渠道分享
        String WEB_TITLE = "webtitle";                          // 分享标题
        String BUS_CODE = "busCode";                          // 公交卡二维码
        String MULFACE_VERIFICATION = "mulface_verification";// 多人脸识别
        String H5_FOR_APPLET = "applet";                        // h5跳转小程序
        String H5_CONTROL_TITLE_BAR = "set_titlebar_btn";        // 控制是否添加分享按钮
        String NAVIGATOR = "navigator";                 // 地图导航
        String OPEN_NEWS = "openNews";                 //打开资讯
        String SHARE_DOCUMENT = "shareDocument";            //跨APP分享
        String IFLYSDK = "iflySDK";
        String REALNAME = "realname";                      //实名认证
        String REALNAMENEW = "realnameed";
        String SCAN = "scan";                              //扫一扫
        String WATCH_OA = "watch_oa";
    }

    /**
     * The nested interface JS_SAFE and the field JSTYPE_TONATIVE.JS_SAFE share a name but are
     * separate members: this one is a type holding "Anti_Spoofing", the other is the string
     * "safe".
     */
    interface JS_SAFE {
        String Anti_Spoofing = "Anti_Spoofing";             // 人脸防伪
    }

    /*******************结束返回类型*********************/
    interface OpenAppPlatform {
        /**
         * INTERNAL_APP and THIRD_APP are strings, while THIRD_APP_FLAG is the int -1, so each
         * comparison has to use the constant whose type matches the value being checked.
         */
        String INTERNAL_APP = "internal";
        String THIRD_APP = "thirdParty";
        int THIRD_APP_FLAG = -1;

    }

    /*******************结束返回类型*********************/
    int LOGIN_SUCCESS = 207; //跳转登录页面

    /**
     * 资讯列表类型
     */
    interface NEWSTYPE {
        /**
         * VIDEO's value is "vod", not "video", so lookups must reference the constant rather than
         * retype a word.
         */
        String COMMON_NEWS = "news";
        String SPECIAL = "special";
        String TUJI = "tuji";
        String LIV = "liv";
        String VIDEO = "vod";
    }

    /**
     * 资讯跳转BridgeBean的Scheme
     */
    interface NEWS_SCHEME {
        /**
         * SPECIAL and TUJI are "news_" plus the matching NEWSTYPE value. COMMON_NEWS is
         * "news_common" rather than "news_news", and LIV and VIDEO have no scheme in this group.
         */
        String COMMON_NEWS = "news_common";
        String SPECIAL = "news_special";
        String TUJI = "news_tuji";
    }

    /**
     * TYPE_APP repeats "app" from SearchType.APP, APP_TYPE and FLAG_TYPE.APP, and TYPE_WEB equals
     * FLAG_TYPE.WEB.
     */
    String TYPE_APP = "app";
    String TYPE_WEB = "web";

    /*******************Activity Request Code*********************/
    /**
     * 身份证识别
     */
    int LIFEWEB_FACE_REQ = 8899;

    /**
     * 请求证件表单管理页
     **/
    int LIFEWEB_SAFE2NAMEVERIFY_REQ = 107;

    /**
     * 从安全中心-》证件表单 页-》人脸识别
     */
    int LIFEWEB_SAFE2FACENAMEVERIFY_REQ = 307;

    /**
     * The request and result codes in this interface are all distinct: 103, 106–114, 133, 207,
     * 307, 308 and 8899. An activity that receives results from several flows can tell them apart
     * only by value, so a new code should avoid all of these. For startActivityForResult, Android
     * delivers a result only when the request code is zero or greater.
     */
    int LIFE_WEB_HUANG_GANG_FACEVERIFY_REQ = 308;
    /**
     * 评论页面到评论列表请求码
     */
    int COMMENT_LIST_TO_COMMENT_REQ_CODE = 109;

    /**
     * 评论列表到回复详情请求码
     */
    int COMMENT_LIST_TO_REPLY_DETAIL_REQ_CODE = 113;

    /**
     * 评论页到详情页的请求码
     */
    int RESULT_DETAIL_TO_COMMENT_REQ_CODE = 114;

    /**
     * 详情到评论页请求码
     */
    int DETAIL_TO_COMMENT_REQ_CODE = 103;

    /**
     * 详情到评论列表请求码
     */
    int DETAIL_TO_COMMENT_LIST_REQ_CODE = 111;
    /*******************Activity Result Code*********************/
    /**
     * 评论列表到评论页返回码
     */
    int COMMENT_LIST_BACK_CODE = 112;

    /**
     * 回复详情到详情返回码
     */
    int REPLY_DETAIL_BACK_CODE = 110;

    /**
     * 评论页到详情页返回码
     */
    int COMMENT_BACK_CODE = 108;

    /*******************用户基本信息*********************/
    /**
     * 用户cutsUserBean
     */
    String ICITY_BEAN = "icityBean";
    /**
     * 评论页传递参数
     */
    String COMMENT_COMMENT = "comment";

    /**
     * A separate extra key from COMMENT_COMMENT, so the screen that puts a value and the one that
     * reads it must use the same one of the two.
     */
    String COMMENT_REPLEY_COMMENT = "replyComment";         // 评论返回回复的内容


    /*******************授权错误码*********************/
    /**
     * 授权登录到登录页面
     */
    int LOGIN_CODE = 106;

    /**
     * 密码指纹验证
     */
    int PWD_FINGERPRINT_CHECK = 133;


    /*******************评论类型*********************/
    /**
     * 来自哪个页面
     */
    String COMEFROM = "comefrom";
    /**
     * LOGIN shares "login" with JSTYPE_TONATIVE.LOGIN and GetCodeType.LOGIN. They are
     * interchangeable at run time because only the string is carried.
     */
    String LOGIN = "login";
    /**
     * 后台trans类型
     */
    interface FLAG_TYPE {
        /**
         * Values of the trans flag. APP, WEB, NEWS, OPERATION and GOV repeat strings used by other
         * groups, so a value alone does not show which group produced it.
         */
        String APP = "app";
        String WEB = "web";
        String NONE = "none";
        String LAUNCH = "launch";
        String HOTNEWS = "hotNews";
        String NEWS = "news";
        String LIFE = "life";
        String OPERATION = "operation";
        String GOV = "gov";
    }

    /**
     * 后台来源标记
     */
    interface FLAG_COMEFROM {
        /**
         * Source markers compared as plain strings; the trailing comments name the source each one
         * marks.
         */
        String AD = "ad";//广告
        String NOTIFY = "notify";//通知信息
        String MSGLIST = "msglist";//消息列表
    }

    /**
     * 高德地图
     */
    String ACTION_LOCATION = "action.location.change";
    /*******************广播Action*********************/
    String ACTION_MSG_UPDATEUI = "action.msg.updateUI";   //刷新UI
    /**
     * IntentFilter matches broadcast actions as exact strings, so sender and receiver must share
     * the same constant. ACTION_LOCATION uses the same "action." prefix.
     */
    String ACTION_MSG_UPDATEMESSAGE = "action.msg.message";   //收到新消息

    /**
     * 新版本库以及软件更新
     **/
    String UPDATE_CONTENT = "update_content";
    String DISCOVERY_NEW_VERSION = "discovery_new_version";
    String PREPARE_INSTALL_NEW_APK = "install_new_apk";
    /**
     * Keys for the update flow. STATUS's value is "update_status", not "status", so the field must
     * be referenced rather than its name retyped.
     */
    String STATUS = "update_status";

    /**
     * open的类型
     **/
    String APP_TYPE = "app";
    String ANDROID = "android";

    /**
     * 1为在非Wifi模式下是否下载
     */
    int DOWNLOAD_ON_WIFI = 1;
    /**
     * Download preference values 1 and 2. Other ints here reuse small numbers, so these should
     * only be compared with values from the same preference.
     */
    int NEVER_DOWNLOAD = 2;

    /**
     * 静默认证类型
     */
    int ONLY_FACE = 1000;
    /**
     * Silent-verification types step by 1000 (1000, 2000, 3000). ONLY_FACE equals CODE_SUCCESS
     * numerically, so a value meant for one must not be read as the other.
     */
    int FACE_AND_NAME = 2000;
    int FACE_AND_PHONE = 3000;

    /**
     * 是否开启 auth/checkToken 接口来判断授权是否有效
     */
    String CHECKTOKEN_ON = "on";
    /**
     * Compared as strings, so a value that is neither "on" nor "off" matches neither constant.
     */
    String CHECKTOKEN_OFF = "off";

    /**
     * Keys named after the verification status and failure; their values are the camel-case
     * strings shown, not the field names.
     */
    String ACCOUNT_NAME_VERIFY_STATUS = "nameVerifyStatus";
    String ACCOUNT_NAME_VERIFY_FAILURE = "nameVerifyFailure";

    /**
     * 分享参数
     */
    String SHARE_TYPE = "shareType";
    /**
     * Share parameters. CONTENT_TITLE's value is "shareTitle", which differs from its field name.
     */
    String CONTENT_ID = "contentId";
    String CONTENT_TITLE = "shareTitle";
    String SHARE_STATE = "shareState";
    String SHARE_GOAL = "shareGoal";
    String MOBILE_PHONE = "mobilePhone";

    /**
     * ICITY IntentKey
     */
    interface IntentRequestCode {
        /**
         * Intent extra keys; a sender and receiver have to use the same constant for the extra to
         * be found.
         */
        String SCAN_RESULT = "scanResult";
        String NEED_RESULT = "needResult";
    }

    String VERIFY_FOR_CASH = "verifyForCash";

    /**
     * 修改密码/推出钱包/ 通过邮箱发送验证码
     */
    interface SendEmail {
        /**
         * FIND_WALLET_PWD has the same value, "findWalletPassword", as
         * GetCodeType.FIND_WALLET_PASSWORD, and FIND_PWD equals GetCodeType.FIND_PASSWORD, so the
         * two groups overlap on these purposes.
         */
        String BINDING = "binding";                                            //发送验证到之前的邮箱
        String RESET_BINDING = "resetBinding";                                 //重新绑定邮箱
        String FIND_PWD = "findPassword";                                      //忘记密码
        String FIND_WALLET_PWD = "findWalletPassword";                         //忘记钱包密码
    }

    /**设置密码/注册/免密登录 发送验证码类型*/
    interface GetCodeType {
        /**
         * WITHDRAW holds "cancellation" and VERIFY holds "check". Field names and values differ
         * here, and only the values are the strings actually passed on.
         */
        String WITHDRAW = "cancellation";//注销
        String BIND_MOBILE_PHONE = "bindMobilePhone";//绑定手机
        String FIND_WALLET_PASSWORD = "findWalletPassword";//找回钱包密码
        String REGISTER = "register";//注册
        String VERIFY = "check";//身份验证
        String FIND_PASSWORD = "findPassword";                             //找回密码
        String LOGIN = "login";                                            //登录
        String UPDATE_PASSWORD = "updatePassword";                             //修改密码
        String SET_PASSWORD = "setPassword";                          //设置密码
        String KEY_MODIFY = "key_modify";                          //密钥更改
    }

    /**三方授权*/
    String H5_WITH_CALLBACK = "h5_with_callback";    //直接返回H5的接口

    interface JSTYPE_REMIND {
        String OPEN = "open";
        String CLOSE = "close";
        /**
         * REMINDTYPE_NOTICE's value is "noctic". Comparisons must use this exact string, so code
         * should reference the constant rather than retype the word.
         */
        String REMINDTYPE_NOTICE = "noctic";
        String REMINDTYPE_MSG = "msg";
    }
}
