/*
 * Wraps a FingerprintIdentify instance to start, pause and resume fingerprint identification, and
 * keeps per-user fingerprint settings in preferences. The settings are a JSON array of
 * FingerprintUserBean records under KEY_FINGERPRINT_USER, matched by the logged-in user's phone.
 * getCurrentUser reads the match, setCurrentUser updates or appends it and rewrites the whole
 * array, and getCurrentUnLoginUser falls back to the last record when nobody is logged in. A
 * separate encrypted phone number lives under KEY_FACE_USER.
 */
package com.caldanor.icity.ib.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.util.LoginUtil;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.ArrayList;
import java.util.List;

public class FingerprintUtil {

    private FingerprintIdentify fingerprintIdentify;

    /**
     * The library is configured before init is called; exceptions it hands to the listener are
     * only logged with their localized message.
     */
    public FingerprintUtil(Context context) {
        fingerprintIdentify = new FingerprintIdentify(context);
        fingerprintIdentify.setSupportAndroidL(true);
        fingerprintIdentify.setExceptionListener(new BaseFingerprint.ExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                LogProxy.e("FingerprintUtil：", exception.getLocalizedMessage());
            }
        });
        fingerprintIdentify.init();
    }

    public FingerprintIdentify getIdentifier() {
        if (null == fingerprintIdentify) {
            throw new RuntimeException("FingerprintUtil must be instanced first!");
        }
        return fingerprintIdentify;
    }

    public boolean isFingerprintEnable() {
        return getIdentifier().isFingerprintEnable();
    }

    public boolean isHardwareEnable() {
        return getIdentifier().isHardwareEnable();
    }

    public boolean isRegisteredFingerprint() {
        return getIdentifier().isRegisteredFingerprint();
    }

    /**
     * Attempts allowed per session; the dialog's default callback counts down from the same 5.
     */
    private static final int MAX_TIMES = 5;

    /**
     * Each call starts a fresh session of MAX_TIMES attempts, reporting through the given
     * listener.
     */
    public void startIdentify(BaseFingerprint.IdentifyListener identifyListener) {
        getIdentifier().startIdentify(MAX_TIMES, identifyListener);
    }

    /**
     * Paired with resumeIdentify: the dialog cancels here on pause and resumes on the next resume
     * rather than starting again.
     */
    public void cancelIdentify() {
        getIdentifier().cancelIdentify();
    }

    public void resumeIdentify() {
        getIdentifier().resumeIdentify();
    }


    /**
     * Clears the flag set after a successful match, then rereads the current user record.
     */
    public static void resetUserData() {
        FingerprintUserBean.isPersonalChecked = false;
        FingerprintUtil.getCurrentUser();
    }

    public interface FaceLoginCallback {
        void faceLogin();
    }


    /**
     * Returns a record only for a logged-in user whose phone equals a stored one; the first match
     * wins. Otherwise, including when nothing is stored, it returns a new unsaved placeholder with
     * phone USER_UNLOGIN, intOpen and loginOpen 0 and intFirstTime 1. Example: with phones A and B
     * stored, logging in as B gives B's record, while C gives the placeholder.
     */
    public static FingerprintUserBean getCurrentUser() {
        FingerprintUserBean fingerprintUserBean = null;
        if (LoginUtil.getInstance().isLogin()) {
            String phone = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
            String json = SpHelper.getInstance().readStringPreference(FingerprintUserBean.KEY_FINGERPRINT_USER);
            if (!TextUtils.isEmpty(json)) {
                List<FingerprintUserBean> fingerprintUserBeans = FastJsonUtils.getArray(json, FingerprintUserBean.class);
                for (FingerprintUserBean fingerprintUser : fingerprintUserBeans) {
                    if (TextUtils.equals(fingerprintUser.getPhone(), phone)) {
                        fingerprintUserBean = fingerprintUser;
                        break;
                    }
                }
            }
        }
        if (fingerprintUserBean == null) {
            fingerprintUserBean = new FingerprintUserBean(FingerprintUserBean.USER_UNLOGIN, 0, 0, 1);
        }
        return fingerprintUserBean;
    }

    /**
     * When nobody is logged in, returns the last stored record, the one setCurrentUser appended
     * most recently: after saving A then B it returns B. When logged in or nothing is stored, it
     * returns an unsaved record with an empty phone, zeros and intFirstTime 1.
     */
    public static FingerprintUserBean getCurrentUnLoginUser() {
        FingerprintUserBean fingerprintUserBean = null;
        if (!LoginUtil.getInstance().isLogin()) {
            String json = SpHelper.getInstance().readStringPreference(FingerprintUserBean.KEY_FINGERPRINT_USER);
            if (!TextUtils.isEmpty(json)) {
                List<FingerprintUserBean> fingerprintUserBeans = FastJsonUtils.getArray(json, FingerprintUserBean.class);
                if (fingerprintUserBeans != null && !fingerprintUserBeans.isEmpty()) {
                    fingerprintUserBean = fingerprintUserBeans.get(fingerprintUserBeans.size() - 1);
                }
            }
        }
        if (fingerprintUserBean == null) {
            fingerprintUserBean = new FingerprintUserBean("", 0, 0, 1);
        }
        return fingerprintUserBean;
    }

    /**
     * Only intOpen, intFirstTime and loginOpen come from the argument; the phone always comes from
     * the stored user info. Example: stored [A] with current user B becomes [A, B], while current
     * user A is updated in place.
     */
    public static void setCurrentUser(FingerprintUserBean fingerprintUserBean) {
        FingerprintUserBean fingerprintUser = null;
        List<FingerprintUserBean> fingerprintUserBeans = new ArrayList<>();
        String phone = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
        String json = SpHelper.getInstance().readStringPreference(FingerprintUserBean.KEY_FINGERPRINT_USER);
        // Without stored JSON the list starts empty, so the first save writes a one-element array.
        if (!TextUtils.isEmpty(json)) {
            fingerprintUserBeans = FastJsonUtils.getArray(json, FingerprintUserBean.class);
            for (FingerprintUserBean user : fingerprintUserBeans) {
                if (TextUtils.equals(user.getPhone(), phone)) {
                    fingerprintUser = user;
                    break;
                }
            }
        }
        if (fingerprintUser != null) {
            fingerprintUser.setIntOpen(fingerprintUserBean.getIntOpen());
            fingerprintUser.setIntFirstTime(fingerprintUserBean.getIntFirstTime());
            fingerprintUser.loginOpen = fingerprintUserBean.loginOpen;
        } else {
            fingerprintUser = new FingerprintUserBean();
            fingerprintUser.setPhone(phone);
            fingerprintUser.setIntOpen(fingerprintUserBean.getIntOpen());
            fingerprintUser.setIntFirstTime(fingerprintUserBean.getIntFirstTime());
            fingerprintUser.loginOpen = fingerprintUserBean.loginOpen;
            fingerprintUserBeans.add(fingerprintUser);
        }
        // The whole list is written back, so records for other phones survive every save.
        String result = JSON.toJSONString(fingerprintUserBeans);
        SpHelper.getInstance().writeToPreferences(FingerprintUserBean.KEY_FINGERPRINT_USER, result);
        LogProxy.d("ContentValues", "setCurrentUser: " + SpHelper.getInstance().readStringPreference(FingerprintUserBean.KEY_FINGERPRINT_USER));
    }

    /**
     * Kept encrypted under KEY_FACE_USER, apart from the JSON array of settings.
     */
    public static void setPhone(String phone) {
        SpHelper.getInstance().writeToPreferences(FingerprintUserBean.KEY_FACE_USER, AESUtils.userInfoEncrypt(phone));
    }

    /**
     * Returns the decrypted phone, or an empty string when nothing is stored or decryption yields
     * an empty or null value, so it never returns null.
     */
    public static String getPhone() {
        String faceLoginPhone = SpHelper.getInstance().readStringPreference(FingerprintUserBean.KEY_FACE_USER);
        if (!TextUtils.isEmpty(faceLoginPhone)) {
            String phone = AESUtils.userInfoDecrypt(faceLoginPhone);
            if (!TextUtils.isEmpty(phone)) {
                return phone;
            }
        }
        return "";
    }
}
