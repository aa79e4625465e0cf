/*
 * Routes a clicked item, described by an IcityBean, to the matching screen through ARouter paths.
 * doJumpWithCheck and doJump branch on the bean's app type and type string. Native codes go
 * through doJumpNative's code table. Web and app items pass through doJumpFingerprint, which
 * applies login, fingerprint and password gates before doJumpWebWithOauth and doJumpWeb open the
 * web view. One shared instance holds the tab-switch listener and module name read by later jumps,
 * so the listener must be set before a home or square code is routed; the QR code and points
 * entries pick their target only when a server response arrives on the main thread.
 */
package com.caldanor.icity.ib.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.R;
import com.caldanor.icity.ib.fingerprint.FingerprintAuthDialogFragment;
import com.caldanor.icity.ib.fingerprint.FingerprintUserBean;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.ib.model.IcityBean;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

/**
 * Static helpers are one-call jumps to fixed paths, while the instance methods read the listener
 * and module name fields, so callers reach them through getInstance.
 */
public class ClickHelperUtil {

    /**
     * Receives tab-switch requests from doJumpNative, position 1 for CODE_NEWS and position 3 for
     * CODE_SQUARE; it is assigned only through setChangeFragmentListener.
     */
    private ChangeFragmentListener mChangeFragmentListener;
    /**
     * Sent as the "module_code" extra on both branches of doJumpWeb.
     */
    private String moduleName;

    /**
     * The JVM initialises this holder class, and so builds the single instance, on the first
     * getInstance call rather than when the outer class loads.
     */
    public static class LAZY_INSTANCE {
        static ClickHelperUtil clickHelperUtil = new ClickHelperUtil();
    }

    public static ClickHelperUtil getInstance() {
        return LAZY_INSTANCE.clickHelperUtil;
    }

    private final static String TAG = "ClickHelperUtil";


    /**
     * These codes are matched against IcityBean.getCode() in doJumpNative; a code missing from
     * that switch reaches its default branch, which calls LoginUtil.toLogin.
     */
    private final static String CODE_GOVERMENT_SERVICE = "N_govAggre";          //政务服务

    //----------------
    private final static String CODE_WALLET = "N_wallet";      //钱包
    private final static String CODE_CIRCUM = "N_Around";      //周边
    public final static String CODE_NEWS = "N_news";          //首页
    public final static String CODE_SQUARE = "N_square";      //摇摇
    public final static String CODE_SQUARE_NEW_TYPE = "N_NEW_square";      //摇摇-新类型
    private final static String CODE_SCAN = "N_scan";          //扫一扫
    private final static String CODE_COLLECTION = "N_collection";  //收藏
    private final static String CODE_FEEDBACK = "N_HelpFeedback";  //意见反馈
    private final static String CODE_FEEDBACK2 = "N_feedback";  //意见反馈
    private final static String CODE_INVITE = "N_invite";      //邀请好友
    private final static String CODE_MESSAGE = "N_message";    //消息
    private final static String CODE_POINT = "N_point";        //积分
    private final static String CODE_SETTING = "N_Setting";    //设置
    private final static String CODE_OLDPERSON = "N_oldperson";//关怀长辈
    private final static String CODE_MY_FRIEND = "N_myfriend";  //我的好友
    private final static String CODE_LIVE_PLAY = "N_LIVE_PLAY";  //直播(拉流)
    private final static String CODE_LIVE_STREAM = "N_LIVE_STREAM";  //直播(推流)
    /****用户信息 开始*****/
    private final static String CODE_USER_QRCODE = "N_MineQRCode";            // 我的二维码
    private final static String CODE_USER_AVATOR = "N_UploadHeadIcon";        // 修改头像
    private final static String CODE_USER_NICKNAME = "N_Nickname";           // 修改昵称
    private final static String CODE_USER_CITYCODE = "N_CityCode";          // 切换城市
    private final static String CODE_USERINFO_ENTER = "N_PersonalInformation";// 用户信息入口
    private final static String CODE_USER_DELIVER_ADDRESS = "N_ReceivingAddress";// 收货地址
    /****用户信息 结束*****/

    /****账户认证 开始*****/
    public final static String CODE_ACCOUNT_VERIFY_ENTER = "N_RealNameAuthentication"; // 账户信息认证
    private final static String CODE_ACCOUNT_FACE_VERIFY = "N_FaceAuthentication";// 人脸信息认证
    private final static String CODE_ACCOUNT_PHONE_VERIFY = "N_PhoneAuthentication";
    /****账户认证 结束*****/

    /****安全中心 开始*****/
    private final static String CODE_SAFE_CENTER = "N_SecurityCenter";
    /****安全中心 结束*****/
    private final static String CODE_TAB_SECOND = "N_tabbarSecond";

    /**
     * smc code 类型说明
     */
    public static final String TYPE_NEWS = "news";                   //新闻类型
    /**
     * These values are matched against IcityBean.getType() in doJump; a value with no case,
     * TYPE_SOCIAL_CARD included, takes the default branch into doJumpFingerprint with needRtn
     * forced to false.
     */
    public static final String TYPE_APP = "app";                     //标准应用
    public static final String TYPE_NATIVE = "native";               //原生页面
    public static final String TYPE_WEB = "web";                     //普通web
    public static final String TYPE_WX_APPLET = "applet";           //微信跳转
    public static final String TYPE_ADVERT = "advert";               //广告
    public static final String TYPE_SOCIAL_CARD = "A_social";        //随e行卡片
    public static final String TYPE_WEB_WARNING = "web_warning";     //预警信息

    private static final String KEY_IS_SHOW_VERIFIED = "keyIsVerified";

    /**
     * Opens any routed path with the bean as the "icityBean" parcelable; no activity or request
     * code is given, so no result comes back to the caller.
     */
    public static void doJumpWebNoResult(String path, final IcityBean bean) {
        ARouter.getInstance().build(path)
                .withParcelable("icityBean", bean)
                .navigation();
    }

    public static void doJumpWebNoResult(final IcityBean bean) {
        ARouter.getInstance().build("/web/WebviewActivity")
                .withParcelable("icityBean", bean)
                .navigation();
    }

    /**
     * Same target as the previous overload, with cityCode added as an extra.
     */
    public static void doJumpWebNoResult(final IcityBean bean, String cityCode) {
        ARouter.getInstance().build("/web/WebviewActivity")
                .withParcelable("icityBean", bean)
                .withString("cityCode", cityCode)
                .navigation();
    }

    /**
     * Sends only the integer id; doJumpNewsDetail uses the same path but also adds title and
     * source page.
     */
    public static void doJumpOldNewsDetail(int newsId) {
        ARouter.getInstance().build("/news/NewsDetailActivity")
                .withInt("newsId", newsId)
                .navigation();
    }

    public static void doJumpFeedback() {
        ARouter.getInstance().build("/feedback/FeedbackInformationActivity")
                .navigation();
    }

    public static void doJumpFeedbackDetail(String id) {
        ARouter.getInstance().build("/feedback/FeedbackDetailActivity")
                .withString("id", id)
                .navigation();
    }

    public static void doJumpMyFriends() {
        ARouter.getInstance().build("/friend/MyFriendsActivity")
                .navigation();
    }

    public static void doJumpFriendsReq() {
        ARouter.getInstance().build("/friend/FriendsReqListActivity")
                .navigation();
    }

    /**
     * Because the activity and requestCode are passed to navigation, the scan result returns to
     * that activity's onActivityResult; needResult is forwarded as an extra.
     */
    public static void doJumpScan(Activity activity, boolean needResult, int requestCode) {
        ARouter.getInstance().build("/scan/ScanActivity")
                .withBoolean("needResult", needResult)
                .navigation(activity, requestCode);
    }

    /**
     * The "type" extra is always "home" whatever the path.
     */
    public static void doJumpSearch(String path) {
        ARouter.getInstance().build(path)
                .withString("type", "home").navigation();
    }

    public static void doJumpCityChose(String comeFrom) {
        ARouter.getInstance().build("/city/CityChoseNewActivity")
                .withString("comeFrom", comeFrom).navigation();
    }

    /**
     * This overload takes a route path; the private overload below takes a bean and picks the path
     * from its code.
     */
    public void doJumpNative(String path) {
        ARouter.getInstance().build(path).navigation();
    }

    /**
     * Request code used when doJumpWeb starts the web view for a result on the top activity.
     */
    private static final int USER_PROFILE_REFRESH = 103;
    private static final int QRCODE_SCAN = 103;

    /**
     * A "thirdParty" app type goes through the OAuth route with needRtn forced true; any other
     * type goes to doJump. The closePre check runs after the jump has been started, so the screen
     * on top is closed behind the new page.
     */
    public void doJumpWithCheck(IcityBean bean, String cityCode, boolean needRtn) {
        if (TextUtils.equals(bean.getAppType(), "thirdParty")) {
            doJumpWebWithOauth(bean, cityCode, true);
        } else {
            doJump(bean, cityCode, needRtn);
        }
        if (TextUtils.equals(bean.closePre, "1")) {
            BaseApplication.getTopActivity().finish();
        }
    }

    /**
     * OauthHelper.dealOauth returning true means it has handled the jump itself; the plain web
     * view opens only when it returns false.
     */
    private void doJumpWebWithOauth(final IcityBean bean, String cityCode, boolean needRtn) {
        if (OauthHelper.dealOauth(bean, cityCode, needRtn)) {
            return;
        }
        doJumpWeb(bean,cityCode, needRtn);

    }

    private void doJumpWeb(IcityBean bean, String cityCode, boolean needRtn) {
        // When StringUtil.isValidate reports true for gotoUrl, the application toast is shown and
        // no page opens.
        if (StringUtil.isValidate(bean.gotoUrl)) {
            IcityToast.getInstance().showToast(BaseApplication.getTopActivity(),
                    ResourcesUtil.getString(BaseApplication.getInstance(), R.string.bicity_appliocation_toast));
            return;
        }

        // With needRtn the page starts from the top activity under USER_PROFILE_REFRESH so the
        // result returns there, and cityCode is not sent on this branch; without it the jump is
        // fire-and-forget and carries cityCode.
        if (needRtn) {
            ARouter.getInstance().build("/web/WebviewActivity")
                    .withParcelable("icityBean", bean)
                    .withString("module_code", moduleName)
                    .navigation(BaseApplication.getTopActivity(), USER_PROFILE_REFRESH);
        } else {
            ARouter.getInstance().build("/web/WebviewActivity")
                    .withParcelable("icityBean", bean)
                    .withString("module_code", moduleName)
                    .withString("cityCode", cityCode)
                    .navigation();
        }
    }

    /**
     * Overload with no city code; a "thirdParty" type skips OAuth and goes straight to doJumpWeb
     * with needRtn true and an empty city code.
     */
    public void doJump(IcityBean bean, boolean needRtn) {
        if (TextUtils.equals(bean.getAppType(), "thirdParty")) {
            doJumpWeb(bean, "",true);
        } else {
            doJump(bean, "",needRtn);
        }
    }

    /**
     * Main dispatcher: it screens items from the "广场" source, then switches on the bean type, so
     * getType() decides the route and getCode() matters only for native items.
     */
    public void doJump(final IcityBean bean, String cityCode, boolean needRtn) {
        String code = bean.getCode();

        // An item whose comefrom is "广场" is rejected with a toast when isValidate(code) is false
        // and the code starts with none of H, W or N. Example: code "A12" from that source shows
        // the toast, while "N_scan" continues.
        if ("广场".equals(bean.getComefrom()) && !StringUtil.isValidate(code) && !code.startsWith("H") && !code.startsWith("W") && !code.startsWith("N")) {
            IcityToast.getInstance().showToast(BaseApplication.getTopActivity(),
                    ResourcesUtil.getString(BaseApplication.getInstance(), R.string.bicity_appliocation_toast));
            return;
        }
        String type = bean.getType();
        // A bean without a type has no route, so the call returns without any message.
        if (type == null)
            return;
        switch (type) {
            case TYPE_NATIVE:
                doJumpNative(bean);
                break;
            case TYPE_NEWS:
                doJumpNewsDetail(bean);
                break;
            case TYPE_APP:
            case TYPE_WEB:
                // A non-empty disableTip blocks the item and is shown as a toast instead of
                // opening anything.
                if (TextUtils.isEmpty(bean.disableTip)) {
                    doJumpFingerprint(bean, cityCode,needRtn);
                } else {
                    IcityToast.getInstance().showToast(BaseApplication.getInstance(), bean.disableTip);
                }
                break;
            case TYPE_ADVERT:
                // Adverts skip the login and security gates and always use an empty city code.
                doJumpWeb(bean, "", needRtn);
                break;
            case TYPE_WX_APPLET:
                // appletId is sent under the "userName" key, with path and tag passed unchanged.
                ARouter.getInstance().build("/wechat/WechatRemindActivity")
                        .withString("userName", bean.appletId)
                        .withString("path", bean.path)
                        .withString("tag", bean.tag).navigation();
                break;
            case TYPE_WEB_WARNING:
                doJumpWarning(bean);
                break;
            // The three news subtypes share one rule: the common detail takes the int id, while
            // tuji and special receive it as a String built by ""+id.
            case "news_common":
                doJumpToNewsDetail(bean.getId(),bean);
                break;
            case "news_tuji":
                doJumpTuJi(""+bean.getId());
                break;
            case "news_special":
                doJumpSpecial(""+bean.getId());
                break;
            default:
                doJumpFingerprint(bean, cityCode,false);
                break;
        }
    }


    /**
     * Gates a web or app item before it opens. A logged-out user, or fingerprint security on a
     * device with no registered fingerprint, goes straight to doJumpWebWithOauth. Otherwise the
     * current user's intOpen and the bean's security string choose between the fingerprint dialog,
     * the password page and a direct open. Each direct branch repeats the closePre check itself
     * because it returns or ends here.
     */
    private void doJumpFingerprint(final IcityBean bean, String cityCode, boolean needRtn) {
        int intOpen;
        if (!LoginUtil.getInstance().isLogin()) {
            doJumpWebWithOauth(bean, cityCode,needRtn);
            if (TextUtils.equals(bean.closePre, "1")) {
                BaseApplication.getTopActivity().finish();
            }
            return;
        }
        // 判断指纹授权
        FingerprintUtil utils = new FingerprintUtil(BaseApplication.getTopActivity());
        String security = bean.getSecurity();
        if (!utils.isRegisteredFingerprint() && TextUtils.equals(security, "fingerprint")) {
            doJumpWebWithOauth(bean, cityCode,needRtn);
            if (TextUtils.equals(bean.closePre, "1")) {
                BaseApplication.getTopActivity().finish();
            }
            return;
        }
        // intOpen is read once into a local. The dialog shows only for intOpen 2 with
        // "fingerprint" security and isPersonalChecked false; for example, intOpen 1 with
        // "fingerprint" security falls to the final else and opens directly.
        if ((intOpen = FingerprintUtil.getCurrentUser().intOpen) > 0) {

            if (TextUtils.equals(security, "fingerprint") && !FingerprintUserBean.isPersonalChecked && intOpen == 2) {
                // A copy marked "normal" goes into the dialog's arguments, so the caller's bean
                // keeps its own security.
                IcityBean authBean = copyBean(bean);
                authBean.setSecurity("normal");
                FingerprintAuthDialogFragment fingerprintAuthDialogFragment = new FingerprintAuthDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("icityBean", authBean);
                fingerprintAuthDialogFragment.setArguments(bundle);
                // With no current AppCompatActivity the dialog is not shown and nothing opens;
                // this branch never checks closePre.
                if (BaseApplication.getCurrentAppCompatActivity() != null) {
                    fingerprintAuthDialogFragment.show(BaseApplication.getCurrentAppCompatActivity().getSupportFragmentManager(), "finger_print_app");
                }
            } else if (TextUtils.equals(security, "password")) {
                IcityBean pwdBean = copyBean(bean);
                pwdBean.setSecurity("normal");//防止回来死循环
                ARouter.getInstance().build("/user/CheckPwdActivity").withString("title", "验证身份")
                        .withParcelable("icityBean", pwdBean).withString("type", "type_pwd_4_nothing").navigation();
                if (TextUtils.equals(bean.closePre, "1")) {
                    BaseApplication.getTopActivity().finish();
                }
            } else {
                doJumpWebWithOauth(bean, cityCode,needRtn);
                if (TextUtils.equals(bean.closePre, "1")) {
                    BaseApplication.getTopActivity().finish();
                }
            }
        } else {
            // intOpen of zero or less means fingerprint is never asked; only the password gate
            // still applies.
            if (TextUtils.equals(security, "password")) {
                IcityBean pwdBean = copyBean(bean);
                pwdBean.setSecurity("normal");//防止回来死循环
                ARouter.getInstance().build("/user/CheckPwdActivity").withString("title", "验证身份")
                        .withParcelable("icityBean", pwdBean).withString("type", "type_pwd_4_nothing").navigation();
                if (TextUtils.equals(bean.closePre, "1")) {
                    BaseApplication.getTopActivity().finish();
                }
            } else {
                doJumpWebWithOauth(bean,cityCode,needRtn);
                if (TextUtils.equals(bean.closePre, "1")) {
                    BaseApplication.getTopActivity().finish();
                }
            }
        }
    }


    private static IcityBean copyBean(IcityBean bean) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(bean, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(IcityBean.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Unlike doJumpOldNewsDetail, this sends the bean's name as "title" and its source page as
     * "frompage".
     */
    private void doJumpNewsDetail(final IcityBean bean) {
        ARouter.getInstance()
                .build("/news/NewsDetailActivity")
                .withInt("newsId", bean.getId())
                .withString("title", bean.getName())
                .withString("frompage", bean.getFromPage())
                .navigation();
    }

    /**
     * 预警跳转
     */
    private void doJumpWarning(IcityBean bean) {
        doJumpWebNoResult("/web/WarningWebViewActivity", bean);
    }

    /**
     * Maps a native code to a tab switch or a route path; the code must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    private void doJumpNative(final IcityBean bean) {
        String code = bean.getCode();

        switch (code) {

            /**
             * 跳转到首页
             */
            case CODE_NEWS:
                // Tab switches go through the listener rather than a route, so the listener has to
                // be set before these codes arrive.
                mChangeFragmentListener.toChangeFragment(1);
                break;
            /**
             * 跳转到摇摇
             */
            case CODE_SQUARE:
                mChangeFragmentListener.toChangeFragment(3);
                break;
            /**
             * 摇摇-新类型
             */
            case CODE_SQUARE_NEW_TYPE:
                doJumpNative("/square/SquareActivity");
                break;
            /**
             * 跳转到钱包
             */
            case CODE_WALLET:
                doJumpNative("/wallet/NewWalletActivity");
                break;
            /**
             *设置
             */
            case CODE_SETTING:
                doJumpNative("/setting/SettingNewActivity");
                break;
            /**
             *关怀长辈
             */
            case CODE_OLDPERSON:
                doJumpNative("/older/ElderCareActivity");
                break;
            /**
             *扫一扫
             */
            case CODE_SCAN:
                // The watcher is registered before the reminder page is launched, so its callback
                // is in place in time. The scan page opens only when the callback reports true for
                // requestId 2, the same number sent as "type".
                PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
                    @Override
                    public void onPermissionStateChanged(int requestId, boolean panDuan) {
                        if (panDuan && requestId == 2) {
                            doJumpNative("/scan/ScanActivity");
                        }
                    }
                });
                // The reminder page is started with NEW_TASK and CLEAR_TOP flags and uses the
                // item's name as its title.
                ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                        .withString("title", bean.getName())
                        .withInt("type", 2)
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                break;

            /**
             * 反馈
             */
            case CODE_FEEDBACK:
            case CODE_FEEDBACK2:
                doJumpFeedback();
                break;
            /**
             *积分
             */
            case CODE_POINT:
                // A logged-out user is sent to the login page; otherwise getIsExchangeQCS asks the
                // server which page to open.
                if (!LoginUtil.getInstance().isLogin()) {
                    doJumpNative("/login/LoginActivity");
                } else {
                    getIsExchangeQCS();
                }
                break;
            /**
             * 消息
             */
            case CODE_MESSAGE:
                if (LoginUtil.getInstance().isLogin()) {
                    ARouter.getInstance().build("/msg/MessageActivity").navigation();
                } else {
                    // Unlike the default branch, this calls toLogin with an empty argument.
                    LoginUtil.getInstance().toLogin("");
                }

                break;
            /**
             * 我的二维码
             */
            case CODE_USER_QRCODE:
                // 判断是否设置二维码密码
                dealIsGetLicense();
                break;
            case CODE_MY_FRIEND:
                doJumpMyFriends();
                break;
            /**
             * 更改头像
             */
            case CODE_USER_AVATOR:
            // The avatar, user info and nickname codes all open the same edit page.
            case CODE_USERINFO_ENTER:// 用户信息入口
            case CODE_USER_NICKNAME:
                doJumpNative("/user/UserInfoEditActivity");
                break;

            /**
             * 周边
             */
            case CODE_CIRCUM:
                ARouter.getInstance().build("/cir/CircumActivity")
                        .navigation();
                break;
            /**
             * 安全中心
             */
            case CODE_SAFE_CENTER:
                doJumpNative("/user/SafeCenterActivity");
                break;
            /**
             * 账户信息认证跳转
             */
            case CODE_ACCOUNT_VERIFY_ENTER:
                startActivityWithAuth(CODE_ACCOUNT_VERIFY_ENTER);
                break;
            /**
             * 人脸信息认证
             */
            case CODE_ACCOUNT_FACE_VERIFY:
                startActivityWithAuth(CODE_ACCOUNT_FACE_VERIFY);
                break;
            case CODE_ACCOUNT_PHONE_VERIFY:
                startActivityWithAuth(CODE_ACCOUNT_PHONE_VERIFY);
                break;
            case CODE_USER_DELIVER_ADDRESS:
                doJumpNative("/user/AddressActivity");
                break;
            /**
             * 政务服务大厅
             */
            case CODE_GOVERMENT_SERVICE:
                doJumpNative("/gov/MultiWebviewActivity");
                break;
            // This code deliberately falls through to nothing, so no page opens and login is not
            // requested.
            case CODE_TAB_SECOND:
                break;

            case "news_tuji":
                doJumpTuJi(""+bean.getId());
                break;
            case "news_special":
                doJumpSpecial(""+bean.getId());
                break;

            case "news_common":
                doJumpToNewsDetail(bean.getId(),bean);
                break;
            default:
                // Any code without its own case asks LoginUtil to log in, passing "ClickHelper".
                LoginUtil.getInstance().toLogin("ClickHelper");
                break;
        }


    }

    /**
     * Posts an empty JSON body with headers. A "0000" code passes data's isNeed, url and
     * isNeedPassword to dealWithQRCode; any other code, or a failed request, passes three empty
     * strings, which leads to the personal QR page because isNeed is not "1".
     */
    private void dealIsGetLicense() {
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.city-app.example:8443/usercenter/burialPoint/getMyQRCodeIfPwd")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject response = new JSONObject(s);
                    //0000:情求成功
                    if (TextUtils.equals("0000", response.optString("code"))) {
                        JSONObject data = response.optJSONObject("data");
                        String isNeed = data.optString("isNeed");
                        String isNeedPassword = data.optString("isNeedPassword");
                        String url = data.optString("url");
                        dealWithQRCode(isNeed, url, isNeedPassword);
                    } else {
                        dealWithQRCode("", "", "");
                    }
                }, s -> dealWithQRCode("", "", ""));
    }

    /**
     * Only isNeed "1" leads to the URL route, and then only when isValidate(url) is false; for
     * isNeed "1" with a url that fails that check, nothing opens at all.
     */
    private void dealWithQRCode(String isNeed, String url, String isNeedPassword) {
        if (TextUtils.equals("1", isNeed)) {
            if (!StringUtil.isValidate(url)) {
                // The bean is built as a level 2 TYPE_APP item with "normal" security, so the
                // fingerprint and password gates in doJumpFingerprint do not stop it again.
                IcityBean iCityBean = new IcityBean();
                iCityBean.setLevel(2);
                iCityBean.setGotoUrl(url);
                iCityBean.setType(TYPE_APP);
                iCityBean.setSecurity("normal");
                // isNeedPassword "1" hands the bean to the password check page; otherwise doJump
                // routes it as an app item with no result expected.
                if (TextUtils.equals("1", isNeedPassword)) {
                    ARouter.getInstance().build("/user/CheckPwdActivity")
                            .withString("title", "验证身份")
                            .withString("type", "type_pwd_4_nothing")
                            .withParcelable("icityBean", iCityBean).navigation();
                } else {
                    doJump(iCityBean, false);
                }
            }
        } else {
            //显示个人二维码
            ARouter.getInstance().
                    build("/cert/QRCodeActivity")
                    .withBoolean("isNeed", false)
                    .withString("imgpath", SpHelper.getInstance().getUserInfoBean().getImgUrl())
                    .withString("nickname", SpHelper.getInstance().getUserInfoBean().getNickName())
                    .navigation();
        }
    }

    /**
     * Picks the verification page from the stored user's authenticate flag and the code. A
     * verified user on the account entry sees the verify home page filled from AuthUserInfoBean;
     * the face and phone codes always need a login and otherwise open the face verification page.
     * An unverified user is sent to face verification, or to login, for all three codes.
     */
    private void startActivityWithAuth(String type) {
        boolean isUserInfoVerified = BaseApplication.getUserInfo().isAuthenticate();

        if (isUserInfoVerified) {
            switch (type) {
                case CODE_ACCOUNT_VERIFY_ENTER:
                    // The stored user info is cast to AuthUserInfoBean here to read the real name,
                    // ID number and phone.
                    AuthUserInfoBean authUserInfoBean = (AuthUserInfoBean) BaseApplication.getUserInfo();
                    ARouter.getInstance().build("/auth/AccountVerifyHomeActivity")
                            .withString("myCustName", authUserInfoBean.realName)
                            .withString("myCustIdCard", authUserInfoBean.idNum)
                            .withString("myCustCheckPhone", authUserInfoBean.realPhoneNum)
                            .withBoolean("nameVerifyStatus", true)
                            .navigation();
                    break;
                case CODE_ACCOUNT_FACE_VERIFY:
                case CODE_ACCOUNT_PHONE_VERIFY:
                    if (LoginUtil.getInstance().isLogin()) {
                        ARouter.getInstance().build("/direct/FaceAccountVerifyActivity")
                                .navigation();
                    } else {
                        doJumpNative("/login/LoginActivity");
                    }
                    break;
                default:
                    break;

            }
        } else {
            switch (type) {
                case CODE_ACCOUNT_VERIFY_ENTER:
                case CODE_ACCOUNT_FACE_VERIFY:
                case CODE_ACCOUNT_PHONE_VERIFY:
                    if (LoginUtil.getInstance().isLogin()) {
                        ARouter.getInstance().build("/direct/FaceAccountVerifyActivity")
                                .navigation();
                    } else {
                        doJumpNative("/login/LoginActivity");
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Replaces any earlier listener; the single shared instance keeps only the latest one.
     */
    public void setChangeFragmentListener(ChangeFragmentListener changeFragmentListener) {
        mChangeFragmentListener = changeFragmentListener;
    }

    /**
     * Implemented by the host screen to switch tabs by position, 1 or 3 as used in doJumpNative.
     */
    public interface ChangeFragmentListener {
        void toChangeFragment(int pos);
    }

    /**
     * 判断是否可以进入七彩小镇
     */
    public void getIsExchangeQCS() {

        // Posts an empty body with headers and decides on the main thread. With isExchangeDeadline
        // 1, isShowAlertForExchange 1 opens the intro page and otherwise the server URL opens;
        // with it 0, isExchangedQcs true opens the URL and otherwise the points page. Example:
        // deadline 0 and isExchangedQcs false open UserIntegralActivity.
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.city-app.example:8443/operation/mark.2.0/isExchangedQcs")
                .post().isHaveHeader(true).params(new JSONObject())
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject response = new JSONObject(s);
                    JSONObject data = response.optJSONObject("data");
                    //七彩小镇入口是否开启
                    boolean isAbled = data.optBoolean("isExchangedQcs", false);
                    //倒计时是否结束
                    boolean isDeadline = data.optInt("isExchangeDeadline", 0) == 1;
                    //点击七彩小镇入口 是否显示提示页面
                    boolean isShowAlertForExchange = data.optInt("isShowAlertForExchange", 0) == 1;
                    IcityBean mIcityBean = new IcityBean();
                    // The target bean defaults to level 2 with top title and shortcut both "1"
                    // when the response leaves those fields out.
                    mIcityBean.setType(TYPE_APP);
                    mIcityBean.setGotoUrl(data.optString("url", ""));
                    mIcityBean.setName(ResourcesUtil.getString(BaseApplication.getInstance(), R.string.bicity_colorful_city));
                    mIcityBean.setLevel(data.optInt("level", 2));
                    mIcityBean.isShowTopTitle = data.optString("isShowTopTitle","1");
                    mIcityBean.isSupportShortcut = data.optString("isSupportShortcut","1");

                    IcityBean mIcityBeanSignIn = new IcityBean();
                    mIcityBeanSignIn.setGotoUrl( data.optString("markUrl", ""));
                    mIcityBeanSignIn.setLevel(2);
                    mIcityBeanSignIn.setType(TYPE_APP);
                    mIcityBeanSignIn.setName(ResourcesUtil.getString(BaseApplication.getInstance(), R.string.bicity_signin));
                    mIcityBeanSignIn.isShowTopTitle = "1";
                    mIcityBeanSignIn.isSupportShortcut = "0";
                    if (isDeadline) {
                        if (isShowAlertForExchange) {
                            doJumpNative("/wallet/PreColorfulCityActivity");
                        } else {
                            doJump(mIcityBean,false);
                        }
                    } else {
                        if (isAbled) {
                            doJump(mIcityBean,false);
                        } else {
                            doJumpNative("/wallet/UserIntegralActivity");
                        }
                    }
                }, throwable -> {
                    doJumpNative("/wallet/UserIntegralActivity");
                });


    }

    /**
     * Changes the caller's bean in place, hiding the top title and setting level 2, before sending
     * it along with the id.
     */
    public void doJumpToNewsDetail(int id,IcityBean bean) {
        bean.isShowTopTitle= "0";
        bean.setLevel(2);
        ARouter.getInstance()
                .build("/hj/CommonNewsDetailActivity")
                .withInt("id", id)
                .withParcelable("icityBean", bean).navigation();
    }

    /**
     * The id travels as a String, unlike the int id used for common news details.
     */
    public void doJumpTuJi(String id) {
        ARouter.getInstance()
                .build("/hj/TujiNewsDetailActivity")
                .withString("id", id).navigation();
    }

    public void doJumpSpecial(String id) {
        ARouter.getInstance()
                .build("/hj/SubjectActivity")
                .withString("id", id).navigation();
    }
}
