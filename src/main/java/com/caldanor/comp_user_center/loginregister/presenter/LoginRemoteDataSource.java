/*
 * Process-wide gateway to the user-center and wallet endpoints used by the login and registration
 * presenters. Each method fills an ArrayMap of form fields, configures an ICityRequestBuilder with
 * headers and POST, and returns the resulting Observable without subscribing, so callers pick the
 * observing thread and own the subscription. Login and registration calls attach the device id
 * read from the "DEVICE_ID" preference. Secrets are transformed per endpoint: AESUtils.Encrypt for
 * the login account and company code, MD5 for the change and reset passwords, sm3Encrypt for the
 * registration password; the login password and boss password are sent as given.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;

import org.json.JSONObject;

public class LoginRemoteDataSource implements LoginDataSource {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking or null check.
     */
    public static LoginRemoteDataSource instance = new LoginRemoteDataSource();

    private LoginRemoteDataSource() {

    }

    public static LoginRemoteDataSource getInstance() {
        return instance;
    }

    @Override
    public Observable<String> getCode(String mPhone, String type) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobilePhone", mPhone);
        map.put("type", type);
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/dazhou/sendVerificationCode")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    @Override
    public Observable<String> checkVerificationCode(String mPhone, String verifyCode) {
        // The type is fixed to "updatePassword", so this check only validates codes sent for the
        // password flow.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobilePhone", mPhone);
        map.put("verifyCode", verifyCode);
        map.put("type", "updatePassword");
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/dazhou/validPhoneMsgCode")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    @Override
    public Observable<JSONObject> passwordLogin(String account, String password, String verifyCode, String weixinId, String alipayId) {
        // Only the account is AES-encrypted; the password and verify code go out as passed, and
        // the reply is parsed to a JSONObject by executeForJson rather than returned as text.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobilePhone", AESUtils.Encrypt(account, "AES_KEY_PLACEHOLDER"));
        map.put("password", password);
        map.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        map.put("verifyCode", verifyCode);
        map.put("weixinId", weixinId);
        map.put("alipayId", alipayId);
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/dazhou/custLogin")
                .post()
                .params(map)
                .isHaveHeader(true)
                .executeForJson();
    }

    @Override
    public Observable<String> quicklyLogin(final String mPhone, String code) {
        // Posts to the same custLogin endpoint as passwordLogin, but with the phone in plain form,
        // a verification code instead of a password, and a String reply.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobilePhone", mPhone);
        map.put("verifyCode", code);
        map.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/dazhou/custLogin")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    // 更换手机号获取验证码
    @Override
    public Observable<String> getNewPhoneVerifyCode(String oldPhone, String newPhone, String checkKey) {
        // The face check key links this request to an earlier face verification, and SmsCityCode
        // is a fixed constant here rather than the stored city code used elsewhere.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("oldPhoneNo", oldPhone);
        map.put("newPhoneNo", newPhone);
        map.put("faceCheckKey", checkKey);
        map.put("SmsCityCode", "511700");
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/user/getMsgCodeForCheckNewPhoneNo")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    @Override
    public Observable<JSONObject> bossLogin(String password, String companyCode) {
        // Company login sends no account field: the corporate code is AES-encrypted, the password
        // is sent unchanged, and the reply comes back as a JSONObject.
        ArrayMap<String, String> map = new ArrayMap<>();

        map.put("password", password);
        map.put("corporateCode", AESUtils.Encrypt(companyCode, "AES_KEY_PLACEHOLDER"));
        map.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/dazhou/corporatelogin")
                .post()
                .params(map)
                .isHaveHeader(true)
                .executeForJson();
    }

    @Override
    public Observable<String> getVerifyCodeForWallet() {
        // The map stays empty, so the request carries no form fields at all.
        ArrayMap<String, String> map = new ArrayMap<>();
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/finance/wallet/getVerifyCode")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    @Override
    public Observable<String> verifyCodeForWallet(String verifyCode) {
        // Capacity 1 matches the single verifyCode entry.
        ArrayMap<String, String> map = new ArrayMap<>(1);
        map.put("verifyCode", verifyCode);
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/finance/wallet/checkVerifyCode")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    // 注册
    @Override
    public Observable<String> doRegister(String account, String verifyCode, String inviteCode) {
        // Sends the phone under "mobile" rather than "mobilePhone" and posts to the new-user check
        // endpoint; no device id is attached.
        ArrayMap<String, String> map = new ArrayMap<>();

        map.put("mobile", account);
        map.put("verifyCode", verifyCode);
        map.put("inviteCode", inviteCode);
        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/user/checkUserIsNew.v.2.0")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    // 重置密码
    @Override
    public Observable<String> doModifyPwd(String oldPwd, String newPwd) {
        ArrayMap<String, String> map = new ArrayMap<>();

        // A null or empty old password is sent as "" instead of being hashed;
        // MsgChangeNextPresenter always passes "" to set a password without the old one.
        if (TextUtils.isEmpty(oldPwd)) {
            map.put("oldPassWord", "");
        } else {
            map.put("oldPassWord", EncryptUtil.md5(oldPwd));
        }

        // The new password is always MD5-hashed, whatever the old password branch did.
        map.put("newPassWord", EncryptUtil.md5(newPwd));

        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/user/changePassword.v.2.0")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    // 找回密码
    @Override
    public Observable<String> findPassword(String mPhone, String password) {
        // Field names "mobile" and "passWord" must keep this exact casing, which differs from the
        // "mobilePhone" and "password" used by the login calls.
        ArrayMap<String, String> map = new ArrayMap<>();

        map.put("mobile", mPhone);
        map.put("passWord", EncryptUtil.md5(password));
        map.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));

        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/user/reSetPassword.v.2.0")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    /**
     * 密码注册
     *
     * @param mobile     手机号
     * @param password   密码
     * @param verifyCode 验证码
     */
    @Override
    public Observable<String> passwordRegister(String mobile, String password, String verifyCode) {
        // The registration password goes through sm3Encrypt, not the MD5 used by the change and
        // reset calls.
        ArrayMap<String, String> map = new ArrayMap<>();

        map.put("mobilePhone", mobile);
        map.put("verifyCode", verifyCode);
        map.put("password", AESUtils.sm3Encrypt(password));
        map.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));

        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/dazhou/userRegister")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    /**
     * 获取IMEI是否有领取广告推送的资格
     */
    @Override
    public Observable<String> sendImei(String imei) {
        ArrayMap<String, String> map = new ArrayMap<>();

        // Only the device identifier is sent; no customer id is attached.
        map.put("uniqueId", imei);

        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/operation/app/isAdvertUser")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    /**
     * 更新IMEI
     */
    @Override
    public Observable<String> updateImei(String imei) {
        // Unlike sendImei, this request ties the identifier to the customer id from the stored
        // user info bean and marks the platform as "Android".
        ArrayMap<String, String> map = new ArrayMap<>();

        map.put("uniqueId", imei);
        map.put("custId", String.valueOf(SpHelper.getInstance().getUserInfoBean().custId));
        map.put("type", "Android");

        return new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/usercenter/uniqueDevice/create ")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute();
    }

    @Override
    public Observable<String> upLoadUserRealLocation() {
        // The customer id comes from the "custId" int preference with default 0, so a missing
        // preference sends "0"; this differs from updateImei, which reads custId from the user
        // info bean.
        String locationCode = SpHelper.getInstance().getUserInfoBean().getRealCityCodeForUpLoad();
        ArrayMap map = new ArrayMap();
        String custId = SpHelper.getInstance().readIntPreference("custId", 0) + "";
        map.put("custId", custId);
        map.put("cityCode", locationCode);
        return new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://app.example:8443/usercenter/burialPoint/addCustFootPrint")
                .params(map)
                .post()
                .execute();
    }


}
