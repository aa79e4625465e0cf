/*
 * Sends login-password changes to the user-center server and turns each reply into a success flag
 * and message for the view. Both methods build the same form fields; the corporate variant adds a
 * corporate code and uses a different endpoint. Each method shows the loading dialog before the
 * request and dismisses it on every outcome. Replies are handled on the Android main thread, so
 * the view can update widgets directly.
 */
package com.caldanor.comp_user_center.safecenter.changepwd;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class SafeCenterLoginPresenter implements SafeCenterLoginContract.Presenter {

    private static final String TAG = "SafeCenterLoginPresente";

    private SafeCenterLoginContract.View mView;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private String IS_SUCCESS="isSuccess";
    private String MSG="msg";

    public SafeCenterLoginPresenter(SafeCenterLoginContract.View view) {
        this.mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mDisposables.clear();
    }
    
    /**
     * 修改登录密码
     * @param verifyCode
     * @param phone
     * @param newPassWord
     */
    public void modifyPwdByMsg(String verifyCode, String phone, String newPassWord) {
        mView.showLoadingDialog();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobilePhone", phone);
        map.put("verifyCode", verifyCode);
        map.put("type", "updatePassword");
        // The new password goes into the form only after passing through AESUtils.sm3Encrypt,
        // never as entered.
        map.put("password", AESUtils.sm3Encrypt(newPassWord));

        mDisposables.add(new ICityHttpOperation.ICityRequestBuilder()
                .url("https://api.example:8443/usercenter/city/updatePassword")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mView.dismissLoadingDialog();
                        // A body that is not JSON makes this constructor throw. RxJava then passes
                        // the exception to the error consumer, which reports the generic failure.
                        JSONObject data = new JSONObject(s);
                        // optString returns an empty string for a missing code, which lands in the
                        // default branch.
                        String code = data.optString("code");
                        switch (code){
                            case "0000":
                                mView.doModifyPwd(true,"密码修改成功");
                                break;
                            // For these codes the server's own message is shown; any other
                            // non-success code gets the generic failure text.
                            case "2215":
                            case "2001":
                            case "0003":
                                mView.doModifyPwd(false, data.optString("message"));
                                break;
                            default:
                                mView.doModifyPwd(false, "密码修改失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing failure: the dialog is still dismissed so it does not
                        // stay on screen.
                        mView.dismissLoadingDialog();
                        mView.doModifyPwd(false, "密码修改失败");
                    }
                }));
    }

    /**
     * 修改登录密码(企业)
     * @param verifyCode
     * @param phone
     * @param newPassWord
     * @param bossCode
     */
    public void modifyBossPwd(String verifyCode, String phone, String newPassWord,String bossCode){
        // Same request and reply handling as modifyPwdByMsg; only the endpoint and the extra
        // corporateCode field differ.
        mView.showLoadingDialog();
        ArrayMap<String,String> map=new ArrayMap<>();
        map.put("mobilePhone", phone);
        map.put("verifyCode", verifyCode);
        map.put("type", "updatePassword");
        map.put("password", AESUtils.sm3Encrypt(newPassWord));
        map.put("corporateCode",bossCode);
        mDisposables.add(new ICityHttpOperation.ICityRequestBuilder()
                .url("https://api.example:8443/usercenter/city/corporateUpdatePassword")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mView.dismissLoadingDialog();
                        JSONObject data = new JSONObject(s);
                        String code = data.optString("code");
                        // Reply codes are read exactly as in modifyPwdByMsg, so a change to one
                        // switch should be mirrored in the other.
                        switch (code){
                            case "0000":
                                mView.doModifyPwd(true,"密码修改成功");
                                break;
                            case "2215":
                            case "2001":
                            case "0003":
                                mView.doModifyPwd(false, data.optString("message"));
                                break;
                            default:
                                mView.doModifyPwd(false, "密码修改失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.dismissLoadingDialog();
                        mView.doModifyPwd(false, "密码修改失败");
                    }
                }));
    }
}
