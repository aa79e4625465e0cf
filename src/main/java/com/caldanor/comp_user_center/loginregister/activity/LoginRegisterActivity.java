/*
 * Hosts the login and registration fragments in one container and keeps at most three of them in a
 * stack that drives forward navigation and the back button. Before finishing, it reports the
 * outcome to the caller through setResult. Intent extras read in onCreate decide whether fragments
 * are told that an H5 caller needs a callback. It also runs two alternative logins: fingerprint
 * auth leads to presenter.fingerLogin, and face login moves from a permission screen through the
 * face token and the MegLive pre-detect and detect steps to presenter.faceLogin, with the progress
 * dialog shown across the asynchronous steps.
 */
package com.caldanor.comp_user_center.loginregister.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.comp_user_center.loginregister.fragment.BossRegisterFragment;
import com.caldanor.comp_user_center.loginregister.fragment.LoginBaseFragment;
import com.caldanor.comp_user_center.loginregister.fragment.LoginCodeFragment;
import com.caldanor.comp_user_center.loginregister.fragment.LoginPwdFragment;
import com.caldanor.comp_user_center.loginregister.fragment.RegisterFragment;
import com.caldanor.comp_user_center.loginregister.fragment.RegisterNextFragment;
import com.caldanor.comp_user_center.loginregister.presenter.LoginCheckPresenter;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.toast.ToastUtils;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.fingerprint.FingerprintAuthDialogFragment;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PermissionResult;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

@Route(path = "/login/LoginActivity")
public class LoginRegisterActivity extends LoginBaseActivity
        implements LoginUtil.LoginStateWatcher, LoginContract.WeChatCheckView, FingerprintAuthDialogFragment.FingerprintAuthCallback,
        FingerprintAuthDialogFragment.FingerprintCancelCallback, FingerprintUtil.FaceLoginCallback, PreCallback, DetectCallback {
    /**
     * Request code for the find-password flow; a RESULT_OK reply to it finishes this screen
     * without setting a result.
     */
    public static final int REQ_FIND_PWD = 0x65;
    public static final String LOGIN_PWD = "login_pwd";
    public static final String LOGIN_CODE = "login_code";
    public static final String REGISTER_NEXT = "register_next";
    public static final String REGISTER = "register";
    public static final String BOSS_REGISTER = "boss_register";
    String className;
    public static final String LOGIN = "login";
    public static final String QUICK_LOGIN = "quick_login";
    /**
     * Holds the navigation history, never more than three entries, because putFragmentIntoStack
     * replaces the top once three are held.
     */
    private Stack<Fragment> fragments = new Stack<>();
    private LoginCheckPresenter presenter;
    public static final int DELAY_DURATION = 250;
    /**
     * The fragment the next showFragment call removes from the container before adding the new
     * one; null means nothing is removed.
     */
    private Fragment preFragment;
    private LoginCodeFragment loginCodeFragment;
    private LoginPwdFragment loginPwdFragment;
    private RegisterNextFragment registerNextFragment;
    private RegisterFragment registerFragment;
    private BossRegisterFragment boosRegisterFragment;
    public String strPhone;

    boolean isH5NeedCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_activity_login_register);
        // Must run before jumpTo, because getFragmentFromCode copies isH5NeedCallback into the
        // arguments of newly built fragments.
        initIntent();
        if (savedInstanceState != null) {
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored.getId() == R.id.activity_login_fl) {
                    getSupportFragmentManager().beginTransaction().remove(restored).commitAllowingStateLoss();
                }
            }
        }
        jumpTo(LOGIN_PWD);
        // Registered here and unregistered in onDestroy, so login-state changes reach this screen
        // for its whole lifetime.
        LoginUtil.getInstance().registerLoginStateWatcher(this);
        // The presenter exists only from here on; onAuthCallback checks it for null, while the
        // face-login paths call it directly.
        presenter = new LoginCheckPresenter(this, this);
    }
    private void initIntent(){
        Intent intent = getIntent();
        if( intent != null){
            className = intent.getStringExtra("comefrom");
            isH5NeedCallback = intent.getBooleanExtra("h5_with_callback" ,false);
        }
    }

    /**
     * fragmentCode must be non-null, since a switch on a null String throws NullPointerException;
     * unknown codes fall back to the password fragment.
     */
    public void jumpTo(String fragmentCode) {
        Fragment fragment = getFragmentFromCode(fragmentCode);
        putFragmentIntoStack(fragment);
    }

    public void jumpToPerson(String phone, String code) {
        // Unlike jumpTo, this and the two methods below always build a fresh fragment carrying its
        // own arguments instead of reusing the cached field.
        RegisterNextFragment registerNextFragment = new RegisterNextFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("code", code);
        registerNextFragment.setArguments(bundle);
        putFragmentIntoStack(registerNextFragment);
    }

    public void jumpPersonRegister(int type) {
        RegisterFragment registerNextFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        registerNextFragment.setArguments(bundle);
        putFragmentIntoStack(registerNextFragment);
    }

    public void jumpBossRegister(String phone, String code) {
        BossRegisterFragment registerNextFragment = new BossRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("code", code);
        registerNextFragment.setArguments(bundle);
        putFragmentIntoStack(registerNextFragment);
    }

    private void putFragmentIntoStack(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // With 0 entries, the fragment is pushed and only added. With 1 or 2, the current top
        // becomes preFragment and the stack grows. With 3, the top is popped and replaced, so the
        // depth stays 3: for example, login, code and register plus a new fragment gives login,
        // code and the new fragment.
        if (fragments.size() == 0) {
            preFragment = null;
            fragments.push(fragment);
        } else if (fragments.size() == 1 || fragments.size() == 2) {
            //下一步
            preFragment = fragments.peek();
            fragments.push(fragment);
        } else if (fragments.size() == 3) {
            // 栈已满时替换栈顶
            preFragment = fragments.pop();
            fragments.push(fragment);
        }
        showFragment(fragment);
    }

    /**
     * Returns one cached instance per code, so leaving and reopening a screen brings back the same
     * fragment object.
     */
    private Fragment getFragmentFromCode(String fragmentCode) {
        LoginBaseFragment loginBaseFragment;
        switch (fragmentCode) {
            case LOGIN_CODE:
                if (loginCodeFragment == null) {
                    loginCodeFragment = new LoginCodeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("h5_with_callback", isH5NeedCallback);
                    loginCodeFragment.setArguments(bundle);
                }
                loginBaseFragment = loginCodeFragment;
                break;
            case LOGIN_PWD:
                LoginUtil.logEvent("quanguo_signin_dxlogin_codeloginclick");
                if (loginPwdFragment == null) {
                    loginPwdFragment = new LoginPwdFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("h5_with_callback" ,isH5NeedCallback);
                    loginPwdFragment.setArguments(bundle);
                }
                loginBaseFragment = loginPwdFragment;
                break;
            case REGISTER_NEXT:
                if (registerNextFragment == null) {
                    registerNextFragment = new RegisterNextFragment();

                    // Arguments are attached only when the callback flag is set, so otherwise the
                    // fragment gets no argument bundle at all.
                    if(isH5NeedCallback){
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("h5_with_callback", true);
                        registerNextFragment.setArguments(bundle);
                    }
                }
                loginBaseFragment = registerNextFragment;
                break;
            case REGISTER:
                if (registerFragment == null) {
                    registerFragment = new RegisterFragment();
                }
                loginBaseFragment = registerFragment;
                break;
            case BOSS_REGISTER:
                if (boosRegisterFragment == null) {
                    boosRegisterFragment = new BossRegisterFragment();
                }
                loginBaseFragment = boosRegisterFragment;
                break;
            default:
                LoginUtil.logEvent("quanguo_signin_dxlogin_codeloginclick");
                if (loginPwdFragment == null) {
                    loginPwdFragment = new LoginPwdFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("h5_with_callback", isH5NeedCallback);
                    loginPwdFragment.setArguments(bundle);
                }
                loginBaseFragment = loginPwdFragment;
        }
        return loginBaseFragment;
    }

    private void showFragment(Fragment fragment) {
        if (preFragment == null) {
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, at the cost of the change not being restored.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_login_fl, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .remove(preFragment)
                    .add(R.id.activity_login_fl, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCheckBind(boolean hasUserIdBinded, boolean recommend, String resolver) {

    }

    @Override
    public void onCheckUserBinded(boolean isBinded) {

    }

    public void ifWeChatBindRecommend() {
        presenter.checkIfUserBinded();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request code 9527 takes the same exit path as a successful login.
        if (requestCode == REQ_FIND_PWD && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 9527 && resultCode == RESULT_OK) {
            goBack();
        }
    }

    /**
     * 根据classname设置返回结果
     * 如需返回，请调用jumpBack2ComeFrom方法
     */
    private void jumpBackFromLogin(Activity act, Class cls) {
        // CLEAR_TOP with SINGLE_TOP returns to an existing instance of cls, if one is in the task,
        // instead of stacking a new one. The intent is only set as the result on act and is not
        // started here.
        Intent intentBack = new Intent();
        intentBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentBack.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentBack.setClass(act, cls);
        if(isH5NeedCallback){
            intentBack.putExtra("h5_with_callback", true);
        }
        act.setResult(207, intentBack);
    }

    /**
     * 根据登录状态跳转到指定activity
     */
    public void jumpBack2ComeFrom() {
        Intent backIntent = new Intent();
        // If the user is not logged in, the caller gets RESULT_CANCELED with an empty intent. If
        // logged in, it gets 207 plus the H5 callback flag. The screen finishes in both cases.
        if(!SpHelper.getInstance().getUserInfoBean().isLogin()){
            setResult(Activity.RESULT_CANCELED, backIntent);
        }else{
            backIntent.putExtra("h5_with_callback", isH5NeedCallback);
            setResult(207, backIntent);
        }
        finish();
    }

    public void goBack() {
        jumpBack2ComeFrom();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
    }

    /**
     *  登录状态发生改变后调用
     */
    @Override
    public void onLoginStateChanged(boolean newLoginState) {
        // Only a change to logged-in closes the screen; a logout leaves it open.
        if (newLoginState) {
            jumpBack2ComeFrom();
        }
    }



    /**
     * face 获取token
     */
    @Override
    public void onFaceToken(boolean item, String responseString) {
         if(item){
             // On success, responseString is the token passed to the SDK's pre-detect, with this
             // activity as the PreCallback, so onPreStart and onPreFinish follow.
             MegLiveManager.getInstance().preDetect(LoginRegisterActivity.this, responseString,
                     "",
                     "https://api.megvii.com",
                     LoginRegisterActivity.this);
         }
         else{
             hideProgressDialog();
             // Shows the server message when there is one and otherwise a generic login-failed
             // text.
             if (!TextUtils.isEmpty(responseString)) {
                 IcityToast.getInstance().showToastShort(BaseApplication.getInstance(),responseString);
             } else {
                 IcityToast.getInstance().showToastShort(BaseApplication.getInstance(),"登录失败");
             }
         }

    }

    /**
     * 指纹登录
     */
    @Override
    public void onFingerLogin(boolean result, String msg) {
        // The dialog is closed whatever the result, and the message is toasted for both success
        // and failure; only success records the login point.
        hideProgressDialog();
        if(result){
            CountlyUtil.getInstance().markPointWithInfo("successLogIn");
        }
        IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), msg);
    }

    /**
     * face 认证
     */
    @Override
    public void onFaceLogin(boolean result, String msg) {
        hideProgressDialog();
        if(result){
            CountlyUtil.getInstance().markPointWithInfo("successLogIn");
        }
        IcityToast.getInstance().showToastShort(BaseApplication.getInstance(),msg);
    }

    @Override
    public void onBackPressed() {
        // With 2 or 3 entries, the top is popped into preFragment so showFragment can remove it
        // and re-add the new top. Popping the code-login fragment instead exits the screen. With a
        // single entry, the screen exits; with an empty stack, back does nothing, since
        // super.onBackPressed is never called.
        if (fragments.size() == 3 || fragments.size() == 2) {
            preFragment = fragments.pop();
            if (preFragment instanceof LoginCodeFragment) {
                jumpBack2ComeFrom();
            } else {
                showFragment(fragments.peek());
            }
        } else if (fragments.size() == 1) {
            jumpBack2ComeFrom();
        }
    }

    @Override
    public void onCancel() {
        UIToolKit.getInstance().showToastShort(LoginRegisterActivity.this, "用户取消指纹登录");
    }

    @Override
    public void onAuthCallback(boolean result, String msg) {
        // Only a successful fingerprint check starts the server login, and only once the presenter
        // exists; the progress dialog stays up until onFingerLogin hides it.
        if(result){
            if(presenter!=null){
                showProgressDialog();
                presenter.fingerLogin();
            }

        }else{
            UIToolKit.getInstance().showToastShort(LoginRegisterActivity.this, msg);
        }
    }

    /**
     * 人脸认证
     */
    @Override
    public void faceLogin() {
        // The watcher acts only on request code 3, which matches the type passed to the permission
        // screen below, and only when the permission is granted.
        PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
            @Override
            public void onPermissionStateChanged(int requestCode, boolean isGranted) {
                if (isGranted && requestCode == 3) {
                    showProgressDialog();
                    presenter.getFaceToken();
                }
            }
        });
        // NEW_TASK with CLEAR_TOP starts the permission screen through the router; the result
        // comes back through the watcher registered above, not through onActivityResult.
        ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                .withString("title", "人脸认证")
                .withInt("type", 3)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation();
    }

    private static final int PERMISSION_REQUEST_CODE = 1122;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array gets the same denial toast as a refusal. The face token is
            // requested only when every permission in the array is granted.
            if (grantResults.length == 0) {
                UIToolKit.getInstance().showToastShort(LoginRegisterActivity.this, "您没有授权相机和文件权限，请在设置中打开授权");
            } else {
                boolean allPermissionsGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                    }
                }
                if (allPermissionsGranted) {
                    showProgressDialog();
                    presenter.getFaceToken();
                } else {
                    UIToolKit.getInstance().showToastShort(LoginRegisterActivity.this, "您没有授权相机和文件权限，请在设置中打开授权");
                }
            }
        }
    }

    /**
     * face sdk 回调
     */
    @Override
    public void onPreStart() {
        showProgressDialog();
    }

    @Override
    public void onPreFinish(String token, int errorCode, String errorInfo) {
        // Only error code 1000 moves on to detection. Any other code hides the dialog, shows a
        // toast and sends errorInfo to both the log and the analytics event.
        if (errorCode == 1000) {
            MegLiveManager.getInstance().startDetect(LoginRegisterActivity.this);
        } else {
            hideProgressDialog();
            ToastUtils.show(getString(com.caldanor.icity.face.R.string.error_tip_common));
            LogProxy.e("onPreFinish", errorInfo);
            MobclickAgent.onEvent(BaseApplication.getInstance(), "onPreFinish", errorInfo);
        }
    }

    @Override
    public void onDetectFinish(String processType, int errorCode, String errorInfo, String data) {
        if (errorCode == 1000) {
            // The dialog is shown again because it may have been dismissed since pre-detect.
            // showProgressDialog reuses the single dialog, so calling it while the dialog is
            // showing just leaves it up.
            showProgressDialog();
            // Base64.DEFAULT wraps its output with line breaks and ends with a newline, so the
            // server receives the encoded detection data in that wrapped form.
            byte[] bytesBase64 = Base64.encode(data.getBytes(), Base64.DEFAULT);
            String base64Data = new String(bytesBase64);

            presenter.faceLogin(processType, base64Data);
        } else {
            hideProgressDialog();
            ToastUtils.show(getString(com.caldanor.icity.face.R.string.face_upload_fail_content));
            LogProxy.e("onDetectFinish", errorInfo);
            MobclickAgent.onEvent(BaseApplication.getInstance(), "onDetectFinish", errorInfo);
        }
    }
}
