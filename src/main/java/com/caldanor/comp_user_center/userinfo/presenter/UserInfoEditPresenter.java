/*
 * Drives the user-info editing screen: each public method sends one request through the shared
 * ICity HTTP builder, parses the JSON reply on the main thread and reports the outcome to the
 * activity held in mView. Most replies share one shape: a "code" field, where "0000" means
 * success, followed by a "data" or "message" field. Avatar changes run as a chain:
 * onActivityResult passes a camera or gallery image to gotoClip, the crop result comes back to
 * onActivityResult, and the compressed file goes to updateUserPhoto. Alipay binding uses
 * getAlipayKeyInfo for the app keys, authAliPay for the SDK authorization and saveAlipayInfo to
 * send an auth code to the server. Name, sex and birthday edits all go through update.
 */
package com.caldanor.comp_user_center.userinfo.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alipay.sdk.app.AuthTask;
import com.caldanor.comp_user_center.userinfo.IsOpenLicenseListener;
import com.caldanor.comp_user_center.userinfo.activity.UserInfoEditActivity;
import com.caldanor.comp_user_center.userinfo.contract.UserInfoEditContract;
import com.caldanor.comp_user_center.userinfo.model.AppPersonalBean;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.util.image.BitmapUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.alipay.OrderInfoUtil2_0;
import com.caldanor.icity.ib.clip.ClipActivity;
import com.caldanor.icity.ib.util.PictureUtils;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no request state of its own: every call builds a fresh request, and results reach the
 * screen only through mView callbacks or the license listener.
 */
public class UserInfoEditPresenter implements UserInfoEditContract.Presenter {

    /**
     * Cast once in the constructor to the concrete activity, because the presenter needs more than
     * the View contract: the isChange flag, startActivityForResult, and the activity as a Context
     * for intents, toasts and path lookups.
     */
    private UserInfoEditActivity mView;
    /**
     * Null until setIsOpenLicenseListener is called; getIsOpenLicense calls it in every branch, so
     * it must be set first.
     */
    private IsOpenLicenseListener mIsOpenLicenseListener;

    private static final String TAG = "UserInfoEditPresenter";

    /**
     * Tags passed as the first argument to update, one per editable field.
     */
    private final String NAME = "name";
    private final String SEX = "sex";
    private final String BRITHDAY = "brithday";


    /**
     * The cast throws ClassCastException for any View implementation other than
     * UserInfoEditActivity.
     */
    public UserInfoEditPresenter(UserInfoEditContract.View view) {
        mView = (UserInfoEditActivity) view;
    }

    @Override
    public void getPersonalDataOfApp() {
        // The dialog is hidden first on both the success and the error path, so a reply or a
        // failure closes it.
        mView.showProgressDialog();
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.portal.example:8443/operation/app/getPersonalData.V.2.0").post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mView.hideProgressDialog();
                    // A reply that is not valid JSON makes this constructor throw; RxJava then
                    // routes the exception to the error consumer below, which reports failure.
                    JSONObject json = new JSONObject(response);
                    if (TextUtils.equals("0000", json.optString("code"))) {
                        // Any code other than "0000" reports failure with a null bean, whatever
                        // message the server sent.
                        AppPersonalBean personalData = FastJsonUtils.getObject(json.optString("data"), AppPersonalBean.class);
                        mView.showPersonalDataOfApp(true, personalData);
                    } else {
                        mView.showPersonalDataOfApp(false, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideProgressDialog();
                        mView.showPersonalDataOfApp(false, null);
                    }
                });
    }

    @Override
    public void unbindAliPay(String password) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        // The password goes out as Base64 of its bytes in the platform default charset, not as
        // plain text.
        arrayMap.put("inputPassword", EncryptUtil.base64Encode(password.getBytes()));
        // Retry is switched on with a limit of one before the error consumer sees the failure.
        builder.url("https://www.portal.example:8443/finance/wallet/unbound")
                .post()
                .params(arrayMap)
                .isHaveHeader(true)
                .retryWhenFailed(true).maxRetryTimes(1);
        builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    switch (json.optString("code")) {
                        case "0000":
                            mView.onUnbindAlipay(true, "解绑支付宝成功");
                            break;
                        // Only this code passes the server's own message to the view; every other
                        // non-success code gets the fixed failure text.
                        case "0601":
                            mView.onUnbindAlipay(false, json.optString("message"));
                            break;
                        default:
                            mView.onUnbindAlipay(false, "解绑支付宝失败");
                            break;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mView.onUnbindAlipay(false, "解绑支付宝失败");
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results need RESULT_OK, and the photo is read from the temp directory plus the
        // activity's image file name, not from the returned Intent.
        if (requestCode == UserInfoEditActivity.CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {//拍照
            gotoClip(FileUtils.getTempPath() + UserInfoEditActivity.IMAGE_FILE_NAME);
        } else if (requestCode == UserInfoEditActivity.GALLERY_REQUEST_CODE) {//从相册选取
            if (data == null) {
                return;
            }
            gotoClip(BitmapUtil.getPath(mView, data.getData()));
        } else if (requestCode == UserInfoEditActivity.CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {//调整裁剪尺寸
            // The crop screen returns the cropped file's path in the "path" extra; compressImage
            // gets that path as both source and target, and the path of the File it returns is
            // what gets uploaded.
            String path = data.getStringExtra("path");
            updateUserPhoto(PictureUtils.compressImage(path, path, 50).getPath());
        }
    }

    @Override
    public void gotoClip(String path) {
        // The rotation is read here and handed to ClipActivity along with the path; the crop
        // result returns to onActivityResult under CROP_REQUEST_CODE.
        int degree = BitmapUtil.readPictureDegree(path);
        Intent intent = new Intent(mView, ClipActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("degree", degree);
        mView.startActivityForResult(intent, UserInfoEditActivity.CROP_REQUEST_CODE);
    }

    @Override
    public void updateUserPhoto(String path) {
        mView.showProgressDialog();
        // Sends the file as the "imageFile" part with the file name "icity2.png".
        new ICityHttpOperation.ICityLoadFileRequestBuilder()
                .url("https://www.portal.example:8443/usercenter/userV21/changeUserHeadPortrait")
                .isHaveHeader(true)
                .from(path, "imageFile", "icity2.png").upload()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    LogProxy.w("tag", "jsonObject=" + response.toString());
                    // The upload stream emits a wrapper object: LOAD_STATE 1 marks the finished
                    // upload and VALUE holds the raw server body; emissions with any other state
                    // are ignored here.
                    int plestate = response.optInt("LOAD_STATE");
                    if (plestate == 1) {
                        mView.hideProgressDialog();
                        // isChange is set as soon as the upload finishes, before the body's code
                        // is checked.
                        mView.isChange = true;
                        // Line breaks are stripped from the body before it is parsed as JSON.
                        String result = response.optString("VALUE").replace("\r\n", "");
                        LogProxy.w("tag", "res:" + result);
                        JSONObject json = new JSONObject(result);
                        switch (json.optString("code")) {
                            case "0000":
                                JSONObject dataJson = json.optJSONObject("data");
                                mView.onUpdateUserPhoto(dataJson.optString("imageUrl"));
                                break;
                            // These codes show the server's message as a toast; any other
                            // non-success code shows nothing.
                            case "2001":
                            case "2006":
                            case "0003":
                                UIToolKit.getInstance().showToastShort(mView, json.optString("message"));
                                break;
                            default:

                                break;
                        }
                    }
                }, throwable -> {
                    mView.hideProgressDialog();
                    UIToolKit.getInstance().showToastShort(mView, "用户头像上传失败");
                });
    }

    @Override
    public void updateNickName(String nickName) {
        update(NAME, "nickerName", nickName);
    }

    @Override
    public void updateSex(String sex) {
        update(SEX, "gender", sex);
    }

    @Override
    public void bindWechat(String openId, String nickname, String imgUrl, String unionId) {
        // Sends the four WeChat fields under the keys the server expects; on success the view gets
        // an empty message.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("openId", openId);
        map.put("nickName", nickname);
        map.put("vxHeadImgUrl", imgUrl);
        map.put("unionId", unionId);
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.portal.example:8443/usercenter/wechat/bindForLoginStatus").post()
                .params(map)
                .isHaveHeader(true)
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    if (TextUtils.equals("0000", json.optString("code"))) {
                        mView.onBindWechat(true, "");
                    } else if (TextUtils.equals("0003", json.optString("code")) || TextUtils.equals("0009", json.optString("code"))) {
                        String message = json.optString("message");
                        mView.onBindWechat(false, !TextUtils.isEmpty(message) ? message : "人气太旺了");
                    } else {
                        mView.onBindWechat(false, "人气太旺了");
                    }
                }, throwable -> {
                    mView.onBindWechat(false, "人气太旺了");
                });
    }

    @Override
    public void getUserInfo() {
    }

    @Override
    public void onBindedWechat() {
    }

    @Override
    public void onBindedWechat(final boolean isShowProgress) {
        // Fetches personal data from a different endpoint than getPersonalDataOfApp and parses it
        // into UserPersonalBean; isShowProgress is not used here but passed unchanged to every
        // view callback.
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.portal.example:8443/usercenter/dazhou/getPersonalData.V.2.0")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    switch (json.optString("code")) {
                        case "0000":
                            UserPersonalBean personalData = FastJsonUtils.getObject(json.optString("data"), UserPersonalBean.class);
                            mView.showPersonalDataOfUser(true, personalData, isShowProgress);
                            break;
                        default:
                            mView.showPersonalDataOfUser(false, null, isShowProgress);
                            break;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.showPersonalDataOfUser(false, null, isShowProgress);
                    }
                });
    }

    @Override
    public void updateWechat() {
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.portal.example:8443/usercenter/wechat/isBinded").post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    if (TextUtils.equals("0000", json.optString("code"))) {
                        // optBoolean yields false when "data" is missing, so only a true value
                        // reports WeChat as bound.
                        boolean isHave = json.optBoolean("data");
                        mView.onUpdateWechat(isHave);
                    } else if (TextUtils.equals("0003", json.optString("code"))) {
                        mView.onUpdateWechat(false);
                    } else {
                        mView.onUpdateWechat(false);
                    }
                }, throwable -> {
                    mView.onUpdateWechat(false);
                });
    }

    @Override
    public void getAliPayStatus() {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://www.portal.example:8443/finance/wallet/getMyWallet")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .retryWhenFailed(true).maxRetryTimes(1);
        builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    switch (json.optString("code")) {
                        case "0000":
                            WalletInfoBean infoBean = FastJsonUtils.getObject(json.optString("data"), WalletInfoBean.class);
                            // Both flags are integers where 1 means yes; the third argument tells
                            // the view whether the status request itself succeeded, so (false,
                            // false, false) means unknown rather than unbound. Example:
                            // alipayBinding 0 with hasWalletPassword 1 gives (false, true, true).
                            if (infoBean.alipayBinding == 1) {
                                mView.onGetAliPayStatus(true, infoBean.hasWalletPassword == 1 ? true : false, true);
                            } else {
                                mView.onGetAliPayStatus(false, infoBean.hasWalletPassword == 1 ? true : false, true);
                            }
                            break;
                        default:
                            mView.onGetAliPayStatus(false, false, false);
                            break;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mView.onGetAliPayStatus(false, false, false);
                });
    }

    @Override
    public void saveAlipayInfo(String key) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        // The key argument is sent as the authCode field.
        arrayMap.put("authCode", key);
        builder.url("https://www.portal.example:8443/finance/alipayAuth/authUser")
                .post()
                .params(arrayMap)
                .isHaveHeader(true)
                .retryWhenFailed(true).maxRetryTimes(1);
        builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    switch (json.optString("code")) {
                        case "0000":
                            WalletInfoBean walletInfoBean = FastJsonUtils.getObject(json.optString("data"), WalletInfoBean.class);
                            mView.onSaveAlipayInfo(true, walletInfoBean, "绑定支付宝成功");
                            break;
                        // These three codes show the server's message; other codes use one fixed
                        // text, and a transport error uses a different fixed text.
                        case "0609":
                        case "0610":
                        case "0611":
                            mView.onSaveAlipayInfo(false, null, json.optString("message"));
                            break;
                        default:
                            mView.onSaveAlipayInfo(false, null, "保存支付宝用户信息失败");
                            break;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mView.onSaveAlipayInfo(false, null, "绑定支付宝失败");
                });
    }

    @Override
    public void getAlipayKeyInfo() {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://www.portal.example:8443/finance/alipayAuth/getAlipayAuthInfo")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .retryWhenFailed(true).maxRetryTimes(1);
        builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    switch (json.optString("code")) {
                        case "0000":
                            // AlipayInfo carries the pid, appID and rsa2PrivateKey fields that
                            // authAliPay reads.
                            AlipayInfo alipayInfo = FastJsonUtils.getObject(json.optString("data"), AlipayInfo.class);
                            mView.onGetAliPayInfo(true, alipayInfo, "获取支付宝信息成功");
                            break;
                        default:
                            mView.onGetAliPayInfo(false, null, "获取支付宝信息失败");
                            break;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mView.onGetAliPayInfo(false, null, "获取支付宝信息失败");
                });
    }

    @Override
    public void updateBrithday(String brithday) {
        update(BRITHDAY, "birthday", brithday);
    }

    @Override
    public void authAliPay(AlipayInfo alipayInfo) {
        LogProxy.i(TAG, "authAliPay: " + alipayInfo);
        // Builds the authorization parameters from the app's pid and appID; the same boolean is
        // passed to getSign below so both steps use one signing mode.
        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(alipayInfo.pid, alipayInfo.appID, "20141225xxxx", true);
        String orderInfo = OrderInfoUtil2_0.buildOrderParam(authInfoMap);
        // 将签名成功字符串格式化为订单字符串,请严格按照该格式
        String sign = OrderInfoUtil2_0.getSign(authInfoMap, alipayInfo.rsa2PrivateKey, true);
        // The order parameters and the signature are joined with '&' into the single string
        // AuthTask receives.
        final String authInfo = orderInfo + "&" + sign;
        LogProxy.i(TAG, "authAliPay: " + authInfo);
        // authV2 blocks until the user finishes in the Alipay flow, so it runs on the io scheduler
        // and the result is handled on the main thread.
        Observable.create(new ObservableOnSubscribe<AuthResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<AuthResult> observableEmitter) throws Exception {
                        // The view's Context must be an Activity; otherwise this cast throws, and
                        // the error consumer reports failure with a null result.
                        AuthTask authTask = new AuthTask((Activity) mView.getContext());
                        Map<String, String> result = authTask.authV2(authInfo, true);
                        AuthResult authResult = new AuthResult(result, true);
                        observableEmitter.onNext(authResult);
                        observableEmitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authResult -> {
                    // Success needs resultStatus "9000" and resultCode "200" together; any other
                    // combination still hands the result to the view, marked as a failure, so it
                    // can inspect the details.
                    if (TextUtils.equals(authResult.getResultStatus(), "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        mView.onAuthResult(true, authResult);
                    } else {
                        // 其他状态值则为授权失败
                        mView.onAuthResult(false, authResult);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mView.onAuthResult(false, null);
                });

    }

    @Override
    public void unbindWechat() {
        new ICityHttpOperation.ICityRequestBuilder().url("https://www.portal.example:8443/usercenter/wechat/unBindForLoginStatus")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    if (TextUtils.equals("0000", json.optString("code"))) {
                        mView.onUnBindWechat(true);
                    } else {
                        mView.onUnBindWechat(false);
                    }
                }, throwable -> {
                    mView.onUnBindWechat(false);
                });
    }

    @Override
    public void getIsOpenLicense() {
        new ICityHttpOperation.ICityRequestBuilder().url("https://www.portal.example:8443/usercenter/burialPoint/getMyQRCodeIfPwd")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    if (TextUtils.equals("0000", json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        // An absent "data" object makes optJSONObject return null and this call
                        // throw, which lands in the error consumer and reports three empty
                        // strings.
                        String isNeed = data.optString("isNeed");
                        String isNeedPassword = data.optString("isNeedPassword");
                        String url = data.optString("url");

                        // Arguments go in the order isNeed, url, isNeedPassword, which differs
                        // from the order the fields are read.
                        mIsOpenLicenseListener.isOpenLicense(isNeed, url, isNeedPassword);
                    } else {
                        mIsOpenLicenseListener.isOpenLicense("", "", "");
                    }
                }, throwable -> {
                    mIsOpenLicenseListener.isOpenLicense("", "", "");
                });
    }

    /**
     * Must be called before getIsOpenLicense, since every branch there calls the listener without
     * a null check.
     */
    public void setIsOpenLicenseListener(IsOpenLicenseListener isOpenLicenseListener) {
        mIsOpenLicenseListener = isOpenLicenseListener;
    }

    /**
     * Every editable field goes to the same endpoint; only paramsName and param differ. For
     * example, updateSex("1") posts {gender: "1"} and updateBrithday posts under "birthday".
     */
    public void update(final String tag, String paramsName, String param) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put(paramsName, param);
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.portal.example:8443/usercenter/userV21/changeNickName").isHaveHeader(true)
                .post()
                .params(arrayMap)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");

                    switch (code) {
                        case "0000":
                            // isChange is set only when the server accepts the change.
                            mView.isChange = true;
                            // markInfo is optional; when it is present, getString throws if "mark"
                            // or "isPop" is missing, and that exception reaches the error
                            // consumer, which shows the failure toast and calls
                            // onUpdateFinished(false).
                            if (json.has("markInfo")) {
                                JSONObject markInfo = json.optJSONObject("markInfo");
                                UIToolKit.getInstance().isShowIntegralToast(markInfo.getString("mark"), markInfo.getString("isPop"), mView);
                            }
                            mView.onUpdateFinished(true);
                            break;
                        // These codes show the server's message and report failure to the view.
                        case "2003":
                        case "2004":
                            UIToolKit.getInstance().showToastShort(mView, json.optString("message"));
                            mView.onUpdateFinished(false);
                            break;
                        // Other codes only show the fixed toast, without calling onUpdateFinished.
                        default:
                            UIToolKit.getInstance().showToastShort(mView, "昵称修改失败");
                            break;
                    }
                }, throwable -> {
                    UIToolKit.getInstance().showToastShort(mView, "昵称修改失败");
                    mView.onUpdateFinished(false);
                });
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }


}
