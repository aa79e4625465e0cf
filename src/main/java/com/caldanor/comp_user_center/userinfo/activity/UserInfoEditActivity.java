/*
 * Shows and edits the signed-in user's profile screen: avatar, nickname, city account, WeChat and
 * Alipay binding, address and invoice entries, and an ID code entry. onCreate builds a
 * UserInfoEditPresenter and starts several asynchronous loads. The presenter answers through the
 * UserInfoEditContract.View callbacks, which update the text views and the flags mWechatLoged,
 * mAliPayBinded, mPaassword and mCanclick. All taps go through one onClick, which ignores them
 * until isDataReady is set. Child screens report back through onActivityResult, which forwards
 * results to the WeChat login helper and the presenter. On leaving, the current userPersonalBean
 * is returned with a changed or unchanged result code.
 */
package com.caldanor.comp_user_center.userinfo.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.address.activity.AddressActivity;
import com.caldanor.comp_user_center.checkpwd.CheckPwdActivity;
import com.caldanor.comp_user_center.loginregister.IActivityResult;
import com.caldanor.comp_user_center.loginregister.WeChatLoginCenter;
import com.caldanor.comp_user_center.safecenter.main.activity.SafeCenterActivity;
import com.caldanor.comp_user_center.userinfo.DirectJumpInterface;
import com.caldanor.comp_user_center.userinfo.InputPasswordDialog;
import com.caldanor.comp_user_center.userinfo.contract.UserInfoEditContract;
import com.caldanor.comp_user_center.userinfo.model.AppPersonalBean;
import com.caldanor.comp_user_center.userinfo.model.UserInfoEditBean;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.comp_user_center.userinfo.presenter.UserInfoEditPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.LoginUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.util.image.BitmapUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.base.view.photoview.OnPhotoTapListener;
import com.caldanor.icity.base.view.photoview.PhotoView;
import com.caldanor.icity.ib.SetPasswordDialog;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.PermissionResult;
import com.caldanor.icity.ib.util.PictureUtils;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;

import java.io.File;

/**
 * Acts as the presenter's view, as the click listener for the page and its popups, and as the
 * listener for SetPasswordDialog (onGoToSafeClick) and InputPasswordDialog (onPasswordClick).
 */
@Route(path = "/user/UserInfoEditActivity")
public class UserInfoEditActivity extends BaseActivity implements
        UserInfoEditContract.View, View.OnClickListener, DirectJumpInterface, SetPasswordDialog.GoToSafeListener, InputPasswordDialog.InputPasswordClickListener {

    private static final String TAG = "UserInfoEditActivity";
    //相机的权限标识
    private static final int CAMERA = 0x191;

    /**
     * Matched in onRequestPermissionsResult, where a passing grant opens the image picker.
     */
    public static final int REQUEST_PHOTO_LIB_CODE = 2;

    /**
     * Request code for SafeCenterActivity, launched from onGoToSafeClick; its result decides
     * mPaassword.
     */
    private static final int GO_TO_SET_PASSWORD = 160;

    private ImageView mIvUserImg;
    private TextView mTvUserNick, mTvWechat, mTvAliPay, mTvAccountNum, mTvAddressNoAdd, mTvInvoiceNoAdd;
    private EditText mEtName;
    /**
     * Nickname last loaded into the views; the confirm branch compares the edited text against it
     * to detect "no change".
     */
    private String mOldNickName;
    private View mNameOk;
    private View mBtCam;
    private View mBtPhotoLibs;
    private View mBtBigImg;
    private View mBtCancle;
    private UserInfoEditPresenter mUserInfoEditPresenter;
    /**
     * Avatar URL; setUserInfo takes it from the bean, onUpdateUserPhoto replaces it, and
     * showBigImg loads whatever it holds at that moment.
     */
    private String mCurrentUrl;
    /**
     * mPhotoPopup and mUnbindPopup are built on first use and then reused; mAboutCodePopup is
     * rebuilt on every showBigImg call.
     */
    private BasePopupWindow mPhotoPopup;
    private BasePopupWindow mAboutCodePopup;
    private BasePopupWindow mUnbindPopup;
    private PhotoView mPopupImage;
    /**
     * Set only by a successful onGetAliPayInfo; while null, the Alipay row cannot start
     * authorization.
     */
    private AlipayInfo mAlipayInfo;
    /**
     * True while WeChat counts as bound; it decides whether tapping the WeChat row opens the
     * unbind prompt or starts binding.
     */
    private boolean mWechatLoged;
    private boolean mAliPayBinded;

    /**
     * Static, so every instance shares it; startCamera sets it to the current milliseconds plus
     * ".jpg", naming the temp file the camera writes.
     */
    public static String IMAGE_FILE_NAME;

    /**
     * Request codes for camera and gallery results; this class does not handle them itself, and
     * they reach the presenter at the end of onActivityResult.
     */
    public static int CAMERA_REQUEST_CODE = 0x0192;

    public static int GALLERY_REQUEST_CODE = 0x0193;

    public static int CROP_REQUEST_CODE = 0x0194;

    public final int BACK_CODE = 0x0190;

    public static int BACK_CHANGE = 0x0195;

    /**
     * Request code for AccountNumberShowActivity; onActivityResult handles it locally and returns
     * early, so the presenter never sees it.
     */
    public final static int SET_ACCOUNT_NUMBER = 0x0196;

    private CommonToolbar mToolBar;

    /**
     * Passed to IcityBean.setIsScreenShot for the license page opened from dealwithCitycode.
     */
    public static final int FORBID_SHOT = 1;

    /**
     * Becomes true only when an account-number edit changes the value; setDataWhenFinished then
     * picks RES_DATA_CHANGED.
     */
    public boolean isChange = false;

    /**
     * Stays empty until showPersonalDataOfApp fills it; while empty, tapping the invoice row only
     * refetches the data.
     */
    private String invoiceUrl = "";

    //微信解绑
    public static final int UNBIND_TYPE_WECHAT = 0x6E;
    //支付宝解绑
    public static final int UNBIND_TYPE_ALIPAY = 0x78;

    /**
     * This contract callback, and the two below it, take no action on this screen.
     */
    @Override
    public void onUpdateFinished(boolean flag) {

    }

    @Override
    public void onNecessaryDataGet(String data) {

    }

    @Override
    public void setUserInfo(UserInfoEditBean bean) {

    }

    /**
     * Calls run in this order: the presenter is created before any load is requested, and the
     * views are bound before the callbacks can touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_center_activity_user_info_edit);
        mToolBar = findViewById(R.id.ct_edit_toolbar);
        mUserInfoEditPresenter = new UserInfoEditPresenter(this);
        // Answered by onGetAliPayInfo, which sets isGetAlipayInfo whether or not the fetch worked.
        mUserInfoEditPresenter.getAlipayKeyInfo();
        initTitle();
        initView();
        // Every load callback hides the dialog, so the first answer dismisses it; onNewIntent
        // repeats the four loads below.
        showProgressDialog();
        mUserInfoEditPresenter.onBindedWechat(false);
        mUserInfoEditPresenter.getPersonalDataOfApp();
        mUserInfoEditPresenter.updateWechat();
        mUserInfoEditPresenter.getAliPayStatus();
    }

    //标题
    @Override
    public void initTitle() {
        // The toolbar back button goes through setDataWhenFinished, so it returns the same result
        // as the hardware back key.
        mToolBar.mTitleTv.setText(getString(R.string.user_center_tv_person));
        mToolBar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataWhenFinished();
            }
        });
    }

    /**
     * On success it stores the bean, rebinds and fills the views, and opens clicks; isGetFinished
     * also marks WeChat as bound. On failure it only shows a toast when isGetFinished is true.
     * Otherwise it builds a bean from the cached SpHelper user. If the cached user is neither
     * expected type, nothing is set and clicks stay blocked.
     */
    @Override
    public void showPersonalDataOfUser(boolean isSusses, UserPersonalBean userPersonalBean, boolean isGetFinished) {
        if (isSusses) {
            hideProgressDialog();
            this.setUserPersonalBean(userPersonalBean);
            // initView runs again here, finding the same views and setting the same listeners as
            // in onCreate.
            initView();
            setUserInfo();
            // isDataReady is the gate checked at the top of onClick.
            isDataReady = true;
            if (isGetFinished) {
                mTvWechat.setText(getResources().getString(R.string.user_center_binded));
            }
        } else {
            hideProgressDialog();
            if (isGetFinished) {
                UIToolKit.getInstance().showToastShort(this, "人气太旺了");
            }

            if (!isGetFinished) {
                //这里是为了获取头像，昵称，账号。
                UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
                String name = null;
                String url = null;
                String account = null;
                UserPersonalBean userPersonalBean1 = new UserPersonalBean();
                // AuthUserInfoBean is tested first, so an object that matches both checks takes
                // this branch.
                if (userInfoBean instanceof AuthUserInfoBean) {
                    //说明是实名认证用户
                    name = userInfoBean.getNickName();
                    url = userInfoBean.getImgUrl();
                    account = ((AuthUserInfoBean) userInfoBean).getCityAccount();

                    userPersonalBean1.imgUrl = url;
                    userPersonalBean1.nickName = name;
                    userPersonalBean1.cityAccount = account;

                    this.setUserPersonalBean(userPersonalBean1);
                    setUserInfo();
                    isDataReady = true;
                } else if (userInfoBean instanceof LoginUserInfoBean) {
                    //说明是一般用户
                    account = ((LoginUserInfoBean) userInfoBean).getCityAccount();
                    url = userInfoBean.getImgUrl();
                    name = userInfoBean.getNickName();
                    userPersonalBean1.imgUrl = url;
                    userPersonalBean1.nickName = name;
                    userPersonalBean1.cityAccount = account;

                    this.setUserPersonalBean(userPersonalBean1);
                    setUserInfo();
                    isDataReady = true;
                }
            }
        }
    }

    /**
     * Null until a personal-data callback sets it. setUserInfo, several onClick branches and
     * onActivityResult read its fields, and setDataWhenFinished returns it to the caller.
     */
    private UserPersonalBean userPersonalBean;

    public void setUserPersonalBean(UserPersonalBean userPersonalBean) {
        this.userPersonalBean = userPersonalBean;
    }

    @Override
    public void initView() {
        mIvUserImg = findViewById(R.id.iv_setting_user_img);
        mIvUserImg.setOnClickListener(this);

        mTvUserNick = findViewById(R.id.tv_user_name);
        mTvWechat = findViewById(R.id.tv_wechat_bind);
        mTvAliPay = findViewById(R.id.tv_alipay_bind);
        mEtName = findViewById(R.id.et_user_name);
        mNameOk = findViewById(R.id.tv_name_ok);
        mTvAccountNum = findViewById(R.id.tv_account_num);
        mTvAddressNoAdd = findViewById(R.id.tv_address_no_add);
        mTvInvoiceNoAdd = findViewById(R.id.tv_invoice_no_add);
        findViewById(R.id.rl_account_num).setOnClickListener(this);
        findViewById(R.id.rl_wechat).setOnClickListener(this);
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_id_code).setOnClickListener(this);
        findViewById(R.id.rl_user_address).setOnClickListener(this);
        findViewById(R.id.rl_user_invoice).setOnClickListener(this);

    }

    /**
     * Stores the three flags the Alipay row reads in onClick. If canClick is false, that row only
     * shows a wait toast.
     */
    @Override
    public void onGetAliPayStatus(boolean hasBind, boolean hasPassword, boolean canClick) {
        if (!hasBind) {
            mTvAliPay.setText(getResources().getString(R.string.user_center_un_bind));
        } else {
            mTvAliPay.setText(getResources().getString(R.string.user_center_binded));
        }
        mAliPayBinded = hasBind;
        mCanclick = canClick;
        mPaassword = hasPassword;

    }

    /**
     * True when a payment password exists; it comes from onGetAliPayStatus and the
     * GO_TO_SET_PASSWORD result.
     */
    private boolean mPaassword;


    /**
     * onResume refetches app data every time the screen returns, so the address and invoice
     * markers reflect edits made in child screens. Because onResume follows onCreate, the dialog
     * shown there is hidden almost at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mUserInfoEditPresenter.getPersonalDataOfApp();
        hideProgressDialog();
    }


    /**
     * The first back press closes an open photo or unbind popup. Only when neither is showing does
     * it set the result and finish. The result holds userPersonalBean under "userPersonalBean",
     * with code 0x79 (121) when isChange is true and 0x7A (122) otherwise.
     */
    private void setDataWhenFinished() {
        if (mPhotoPopup != null && mPhotoPopup.isShowing()) {
            mPhotoPopup.dismiss();
        } else if (mUnbindPopup != null && mUnbindPopup.isShowing()) {
            mUnbindPopup.dismiss();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("userPersonalBean", userPersonalBean);
            intent.putExtras(bundle);
            if (isChange) {
                setResult(RES_DATA_CHANGED, intent);
            } else {
                setResult(RES_DATA_UNCHANGED, intent);
            }
            finish();
        }
    }

    public final static int RES_DATA_CHANGED = 0X79;

    private final static int RES_DATA_UNCHANGED = 0X7A;

    /**
     * Used as the request code for AddressActivity; 0x7B is 123.
     */
    private final static int RES_ADDRESS_SET = 0X7b;

    /**
     * Last step of binding: the row tap calls authAliPay, then onAuthResult calls saveAlipayInfo,
     * then this runs. It hides the dialog shown when authAliPay started, and it sets the flag and
     * label from the outcome.
     */
    @Override
    public void onSaveAlipayInfo(boolean isSuccess, WalletInfoBean walletInfoBean, String msg) {
        hideProgressDialog();
        if (isSuccess) {
            mAliPayBinded = true;
            mTvAliPay.setText(getResources().getString(R.string.user_center_binded));
            UIToolKit.getInstance().showToastShort(this, "绑定支付宝成功");
        } else {
            mAliPayBinded = false;
            mTvAliPay.setText(getResources().getString(R.string.user_center_un_bind));
            UIToolKit.getInstance().showToastShort(this, msg);
        }
    }

    /**
     * On success the dialog stays up until onSaveAlipayInfo ends the chain. On failure it shows
     * the result's memo, or a generic message if there is no result.
     */
    @Override
    public void onAuthResult(boolean isSuccess, AuthResult authResult) {
        if (isSuccess) {
            mUserInfoEditPresenter.saveAlipayInfo(authResult.getAuthCode());
        } else {
            hideProgressDialog();
            if (authResult != null) {
                UIToolKit.getInstance().showToastShort(this, authResult.getMemo());
            } else {
                UIToolKit.getInstance().showToastShort(this, "认证失败");
            }
        }
    }

    /**
     * Requires userPersonalBean to be non-null. The label shows the nickname if there is one.
     * Otherwise, for a LoginUserInfoBean, it shows the city account, or else the phone number. For
     * an AuthUserInfoBean, the label is then overwritten with the masked real name, whose first
     * character becomes "*": "ABC" shows as "*BC".
     */
    public void setUserInfo() {
        mOldNickName = userPersonalBean.nickName;
        mEtName.setText(mOldNickName);

        UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();


        if (!TextUtils.isEmpty(mOldNickName)) {
            mTvUserNick.setText(mOldNickName);
        } else {
            if (userInfoBean instanceof LoginUserInfoBean) {
                String account = ((LoginUserInfoBean) userInfoBean).getCityAccount();
                if (!TextUtils.isEmpty(account)) {
                    mTvUserNick.setText(account);
                } else {
                    mTvUserNick.setText(((LoginUserInfoBean) userInfoBean).getPhoneNum());
                }

                if (userInfoBean instanceof AuthUserInfoBean) {
                    String realName = ((AuthUserInfoBean) userInfoBean).realName;
                    String userName = "*" + realName.substring(1, realName.length());
                    if (!TextUtils.isEmpty(userName)) {
                        mTvUserNick.setText(userName);
                    }
                }
            }
        }
        mCurrentUrl = userPersonalBean.imgUrl;

        // The avatar loads only when the URL is neither empty nor the literal text "null";
        // otherwise the view keeps its current image.
        if (!TextUtils.equals("null", mCurrentUrl)) {
            if (!TextUtils.isEmpty(mCurrentUrl)) {
                PictureUtils.loadCircleCropIntoView(this, mCurrentUrl, mIvUserImg, R.drawable.user_profile_avatar);
            }
        }

        // The account label is always taken from the bean, even when the nickname label fell back
        // to the account or the phone.
        mTvAccountNum.setText(userPersonalBean.cityAccount);

    }

    @Override
    public void onBackPressed() {
        setDataWhenFinished();
        if (isFinishing()) {
            super.onBackPressed();
        }
    }

    /**
     * Whatever the parameter is called, its value sets both the WeChat row text and mWechatLoged.
     */
    @Override
    public void onUpdateWechat(boolean updateAliPayResult) {
        hideProgressDialog();
        mWechatLoged = updateAliPayResult;
        if (updateAliPayResult) {
            mTvWechat.setText(getResources().getString(R.string.user_center_binded));
        } else {
            mTvWechat.setText(getResources().getString(R.string.user_center_un_bind));
        }
    }

    /**
     * When a flag is true, its "not added" marker is hidden. A failed or null answer changes
     * nothing except hiding the dialog.
     */
    @Override
    public void showPersonalDataOfApp(boolean isSussess, AppPersonalBean personalDataOfAppBean) {
        hideProgressDialog();
        if (isSussess) {
            if (personalDataOfAppBean != null) {
                mTvAddressNoAdd.setVisibility(personalDataOfAppBean.consigneeAddress ? View.GONE : View.VISIBLE);
                mTvInvoiceNoAdd.setVisibility(personalDataOfAppBean.invoiceAssistant ? View.GONE : View.VISIBLE);
                invoiceUrl = personalDataOfAppBean.invoiceUrl;
            }
        }
    }

    /**
     * Set after the first onGetAliPayInfo, success or not. It lets the Alipay row tell "still
     * loading" apart from "loaded but failed".
     */
    private boolean isGetAlipayInfo;


    @Override
    public void onGetAliPayInfo(boolean isGet, AlipayInfo alipayInfo, String msg) {
        isGetAlipayInfo = true;
        if (isGet) {
            mAlipayInfo = alipayInfo;
        }
    }

    /**
     * End of the unbind chain: the row or unbind button opens the password dialog, onPasswordClick
     * calls unbindAliPay, then this runs. On failure the row returns to the bound state.
     */
    @Override
    public void onUnbindAlipay(boolean success, String message) {
        hideProgressDialog();
        if (success) {
            mAliPayBinded = false;
            mTvAliPay.setText(getResources().getString(R.string.user_center_un_bind));
            UIToolKit.getInstance().showToastShort(this, "解绑支付宝成功");
        } else {
            mAliPayBinded = true;
            mTvAliPay.setText(getResources().getString(R.string.user_center_binded));
            UIToolKit.getInstance().showToastShort(this, message);
        }
    }

    private boolean mCanclick;

    @Override
    public void onClick(View v) {
        // All taps, including popup buttons, are dropped until a personal-data callback sets
        // isDataReady.
        if (!isDataReady) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_setting_user_img) {   //头像
            selectUserpic();

        } else if (id == R.id.tv_user_name) {                                    //修改昵称
            mEtName.setVisibility(View.VISIBLE);
            mEtName.setText(mOldNickName);
            mEtName.requestFocus();
            mNameOk.setVisibility(View.VISIBLE);
            mTvUserNick.setVisibility(View.GONE);
            setInputMethodManager(mEtName);

        } else if (id == R.id.tv_name_ok) {                                        //确定
            // Checks run in order: unchanged, then StringUtil.isValidate, which here shows the
            // empty-nickname message, then special characters. Only a name that passes all three
            // updates the label and goes to updateNickName. The label changes before the server
            // answers.
            String userNick = mEtName.getText().toString().trim();
            if (TextUtils.equals(mOldNickName, userNick)) {
                LogProxy.d(TAG, "onClick: name -> no change");
            } else if (StringUtil.isValidate(userNick)) {
                UIToolKit.getInstance().showToastShort(this, getString(R.string.user_center_error_nick_notnull));
            } else if (StringUtil.isContainSpecial(userNick)) {
                UIToolKit.getInstance().showToastShort(this,
                        getString(R.string.user_center_contant_noallow_word));
            } else {
                mTvUserNick.setText(userNick);
                mUserInfoEditPresenter.updateNickName(userNick);
            }
            // The editor closes in every case, including after a rejected name.
            mTvUserNick.setVisibility(View.VISIBLE);
            mEtName.setVisibility(View.GONE);
            mNameOk.setVisibility(View.GONE);
            hideInputMethodManager();

        } else if (id == R.id.btn_take_photo) {  //用相机拍照
            // The watcher is registered before the permission screen opens, so the grant cannot be
            // missed. It acts only on a grant for type 2, the same type passed to the screen
            // below.
            mPhotoPopup.dismiss();
            PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.
                    PermissionStateWatcher() {

                @Override
                public void onPermissionStateChanged(int permissionType, boolean isAuthorized) {
                    if (isAuthorized && permissionType == 2) {
                        gotoCamera();
                    }
                }
            });
            ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                    .withString("title", "拍照")
                    .withInt("type", 2)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
        } else if (id == R.id.btn_pick_photo) {  //用户图库
            // Same pattern as the camera branch, but keyed to type 1 and ending in gotoPhotoLib.
            mPhotoPopup.dismiss();
            PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.
                    PermissionStateWatcher() {
                @Override
                public void onPermissionStateChanged(int permissionType, boolean isAuthorized) {
                    if (isAuthorized && permissionType == 1) {
                        gotoPhotoLib();
                    }
                }
            });
            ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                    .withString("title", "图库")
                    .withInt("type", 1)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
        } else if (id == R.id.but_cancel) {
            mPhotoPopup.dismiss();
        } else if (id == R.id.btn_view_photo) {
            mPhotoPopup.dismiss();
            showBigImg();
        } else if (id == R.id.rl_account_num) {
            // The bean goes to the account screen; its result comes back under SET_ACCOUNT_NUMBER.
            Intent intent = new Intent(this, AccountNumberShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("userPersonalBean", userPersonalBean);
            intent.putExtras(bundle);
            startActivityForResult(intent, SET_ACCOUNT_NUMBER);
        } else if (id == R.id.rl_wechat) {
            // A bound account gets the confirm popup, dismissed first so unbindWechat can re-show
            // it with the WeChat tag. An unbound account starts login through a new
            // WeChatLoginCenter kept in iUMS, so onActivityResult can forward results to it.
            if (mWechatLoged) {
                if (mUnbindPopup != null) {
                    mUnbindPopup.dismiss();
                }
                unbindWechat(UNBIND_TYPE_WECHAT);
            } else {
                iUMS = new WeChatLoginCenter(this);
                iUMS.request();
            }
        } else if (id == R.id.rl_alipay) {
            // If the row is not yet clickable, it only shows a wait toast. Bound with a password
            // opens the password prompt to unbind, and bound without one opens SetPasswordDialog.
            // Unbound with a password starts authorization when mAlipayInfo is present, refetches
            // it if the earlier fetch failed, or waits if no answer has come. Unbound without a
            // password opens SetPasswordDialog.
            if (mCanclick) {
                if (mAliPayBinded) {
                    if (mPaassword) {

                        inputPassword();
                    } else {
                        dialog = new SetPasswordDialog();
                        dialog.setListener(this);
                        dialog.setmCanFinish(false);
                        dialog.show(getSupportFragmentManager(), null);
                    }

                } else {
                    if (mPaassword) {
                        if (mAlipayInfo != null) {
                            showProgressDialog();
                            mUserInfoEditPresenter.authAliPay(mAlipayInfo);
                        } else {
                            if (isGetAlipayInfo) {
                                UIToolKit.getInstance().showToastShort(this, "支付宝信息获取失败,重新获取");
                                mUserInfoEditPresenter.getAlipayKeyInfo();
                            } else {
                                UIToolKit.getInstance().showToastShort(this, "正在获取支付宝信息,请稍候");
                            }
                        }

                    } else {
                        dialog = new SetPasswordDialog();
                        dialog.setListener(this);
                        dialog.setmCanFinish(false);
                        dialog.show(getSupportFragmentManager(), null);

                    }
                }
            } else {
                UIToolKit.getInstance().showToastShort(this, "正在获取支付宝信息,请稍候");
            }


        } else if (id == R.id.btn_unbind) {
            if (mUnbindPopup != null) {
                mUnbindPopup.dismiss();
            }
            // The dialog is shown before either path. For Alipay it stays up until onPasswordClick
            // and onUnbindAlipay, and for WeChat until onUnBindWechat.
            showProgressDialog();
            Object tag = v.getTag();
            if (tag != null && tag instanceof Integer) {
                int type = (int) tag;
                if (type == UNBIND_TYPE_ALIPAY) {
                    inputPassword();

                } else if (type == UNBIND_TYPE_WECHAT) {
                    //调用解绑
                    mUserInfoEditPresenter.unbindWechat();
                }
            }
        } else if (id == R.id.btn_cancel) {
            if (mUnbindPopup != null) {
                mUnbindPopup.dismiss();
            }
        } else if (id == R.id.rl_id_code) {
            // Two cities get the plain QR screen directly; every other city goes through the
            // license check in dealwithCitycode.
            if (isCurCityTianjin() || isCurCityTaiyuan()) {

                ARouter.getInstance().build("/cert/QRCodeActivity")
                        .withBoolean("isNeed", false)
                        .withString("imgpath", userPersonalBean.imgUrl)
                        .withString("nickname", userPersonalBean.nickName)
                        .navigation();
            } else {
                dealwithCitycode();
            }
        } else if (id == R.id.rl_user_address) {
            Intent intent = new Intent(this, AddressActivity.class);
            startActivityForResult(intent, RES_ADDRESS_SET);
        } else if (id == R.id.rl_user_invoice) {
            // With no invoice URL yet, the tap only refetches app data; the user must tap again
            // once showPersonalDataOfApp has filled it.
            if (TextUtils.isEmpty(invoiceUrl)) {
                mUserInfoEditPresenter.getPersonalDataOfApp();
            } else {
                IcityBean icityBean = new IcityBean();
                icityBean.setType("app");
                icityBean.setName("发票助手");
                icityBean.setGotoUrl(invoiceUrl);
                icityBean.setLevel(2);
                icityBean.setFromPage("个人信息");
                ARouter.getInstance().build("/web/WebviewActivity")
                        .withParcelable("icityBean", icityBean)
                        .navigation();
            }
        }
    }

    /**
     * Compares the cached user's city code with a fixed code. The cached user and its city code
     * must be non-null.
     */
    private boolean isCurCityTianjin() {
        UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
        return userInfoBean.getCityCode().equals("120000");
    }

    //是否当前城市是太原
    private boolean isCurCityTaiyuan() {
        UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
        return userInfoBean.getCityCode().equals("140100");
    }

    /**
     * The entered password comes back through onPasswordClick.
     */
    private void inputPassword() {
        InputPasswordDialog instance = InputPasswordDialog.getInstance();
        instance.setListener(this);
        instance.show(getSupportFragmentManager(), "inputPassword");
    }

    /**
     * The first call inflates, wires and shows the popup. Later calls reuse it, retag the unbind
     * button and reset the description for the given type. The type only affects the description
     * text and the tag that onClick reads.
     */
    private void unbindWechat(int type) {

        if (mUnbindPopup == null) {

            View unbindView = LayoutInflater.from(this).inflate(R.layout.user_center_layout_popup_unbind_wechat, null);
            mUnbindPopup = new BasePopupWindow(unbindView, DeviceUtil.getDeviceScreenWidth(this), WindowManager.LayoutParams.MATCH_PARENT);
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            TextView tv = unbindView.findViewById(R.id.desc);
            if (type == UNBIND_TYPE_WECHAT) {
                tv.setText(R.string.user_center_unbind_wechat);
            } else if (type == UNBIND_TYPE_ALIPAY) {
                tv.setText(R.string.user_center_unbind_alipay);
            }
            mUnbindPopup.setBackgroundDrawable(dw);
            unbindView.findViewById(R.id.btn_unbind).setTag(type);
            unbindView.findViewById(R.id.btn_unbind).setOnClickListener(this);
            unbindView.findViewById(R.id.btn_cancel).setOnClickListener(this);
            mUnbindPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mUnbindPopup.setDark(mUnbindPopup.getContentView(), SpHelper.getInstance().isDarkMode());
            mUnbindPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            View unbindView = mUnbindPopup.getContentView();
            if (unbindView == null) {
                return;
            }
            View view = unbindView.findViewById(R.id.btn_unbind);
            if (view != null) {
                view.setTag(type);
            }
            TextView tv = unbindView.findViewById(R.id.desc);
            if (type == UNBIND_TYPE_WECHAT) {
                tv.setText(R.string.user_center_unbind_wechat);
            } else if (type == UNBIND_TYPE_ALIPAY) {
                tv.setText(R.string.user_center_unbind_alipay);
            }
            // Outside touch and focus are set only when the popup is reused, not when it is first
            // built.
            mUnbindPopup.setOutsideTouchable(true);
            mUnbindPopup.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            mUnbindPopup.setBackgroundDrawable(dw);
            mUnbindPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mUnbindPopup.setDark(mUnbindPopup.getContentView(), SpHelper.getInstance().isDarkMode());
            mUnbindPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mUnbindPopup.update();
        }

    }


    /**
     * The listener is handed over right after the request. If StringUtil.isValidate(state) is
     * true, nothing happens. A state of "0" opens the plain QR screen. A state of "1" either opens
     * the QR-and-certificate screen or opens gotoUrl as a page with screenshots forbidden,
     * depending on StringUtil.isValidate(gotoUrl). That page goes through CheckPwdActivity when
     * isAuth is "1".
     */
    private void dealwithCitycode() {

        mUserInfoEditPresenter.getIsOpenLicense();
        mUserInfoEditPresenter.setIsOpenLicenseListener((state, gotoUrl, isAuth) -> {

            if (StringUtil.isValidate(state)) {

            } else if (TextUtils.equals("1", state)) {
                if (StringUtil.isValidate(gotoUrl)) {
                    // Inside this branch state is already "1", so isNeed comes down to isAuth
                    // equalling "1".
                    ARouter.getInstance().build("/cert/QRCodeAndCertActivity")
                            .withBoolean("isNeed", ("1".equals(state) && "1".equals(isAuth)))
                            .withString("imgpath", userPersonalBean.imgUrl)
                            .withString("nickname", userPersonalBean.nickName)
                            .navigation(getContext());
                } else {
                    IcityBean icityBean = new IcityBean();
                    icityBean.setLevel(2);
                    icityBean.setGotoUrl(gotoUrl);
                    icityBean.setType("app");
                    icityBean.setSecurity("normal");
                    icityBean.setIsScreenShot(FORBID_SHOT);

                    if ("1".equals(isAuth)) {

                        Intent intent = new Intent();
                        intent.setClass(UserInfoEditActivity.this, CheckPwdActivity.class);
                        intent.putExtra("title", "验证身份");
                        intent.putExtra("type", "type_pwd_4_nothing");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("icityBean", icityBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ClickHelperUtil.getInstance().doJump(icityBean, false);
                    }
                }
            } else if (TextUtils.equals("0", state)) {
                ARouter.getInstance().build("/cert/QRCodeActivity")
                        .withBoolean("isNeed", false)
                        .withString("imgpath", userPersonalBean.imgUrl)
                        .withString("nickname", userPersonalBean.nickName)
                        .navigation(UserInfoEditActivity.this);
            }
        });


    }


    /**
     * Builds a new full-screen popup each time, showing mCurrentUrl. The back key or a tap on the
     * photo dismisses it.
     */
    public void showBigImg() {
        View view = getLayoutInflater().inflate(R.layout.user_center_layout_big_img_popup, null);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    mAboutCodePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        mAboutCodePopup = new BasePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // 设置PopupWindow可触摸
        mAboutCodePopup.setTouchable(true);
        // 设置PopupWindow外部区域是否可触摸
        mAboutCodePopup.setOutsideTouchable(true);
        //给PopupWindow设置动画
        mAboutCodePopup.setAnimationStyle(R.style.user_center_PopupAnimation);

        mPopupImage = view.findViewById(R.id.user_headshot_popup_image);
        mPopupImage.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                mAboutCodePopup.dismiss();
            }
        });
        PictureUtils.loadBigPictureIntoView(this, mCurrentUrl, mPopupImage);
        mAboutCodePopup.setDark(mAboutCodePopup.getContentView(), SpHelper.getInstance().isDarkMode());
        mAboutCodePopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * resolveActivity guards against the case where no app handles ACTION_GET_CONTENT, which would
     * otherwise throw ActivityNotFoundException. The picked image returns under
     * GALLERY_REQUEST_CODE.
     */
    private void gotoPhotoLib() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        boolean hasPhotoLib = false;
        if (intent.resolveActivity(getPackageManager()) != null) {
            hasPhotoLib = true;
        }
        if (hasPhotoLib) {
            startActivityForResult(intent, GALLERY_REQUEST_CODE);
        } else {
            UIToolKit.getInstance().showToastShort(this, "未找到图片查看器");
        }
    }

    private void gotoCamera() {
        startCamera();
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (BitmapUtil.hasSdcard()) {
            IMAGE_FILE_NAME = System.currentTimeMillis() + ".jpg";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(UserInfoEditActivity.this, "com.caldanor.icity.dazhousc.fileProvider",
                        new File(FileUtils.getTempPath(), IMAGE_FILE_NAME));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getTempPath(), IMAGE_FILE_NAME)));
            }
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            UIToolKit.getInstance().showToastShort(this, getString(R.string.user_center_error_camera1));
        }

    }


    /**
     * 显示输入法，并把光标移到末尾.
     *
     * @param editText 须要显示输入法的控件
     */
    public void setInputMethodManager(EditText editText) {
        // After the keyboard opens, the cursor moves to the end: for text "abc" the selection
        // becomes 3.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
        editText.setSelection(editText.getText().length());
    }

    /**
     * 隐藏输入法.
     */
    public void hideInputMethodManager() {
        // peekDecorView returns null before the window's decor exists, and then there is no
        // keyboard to hide.
        View localView = getWindow().peekDecorView();
        if (null != localView) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }


    /**
     * On first use the popup is inflated and its four buttons are cached in fields and routed to
     * onClick. Later calls reapply the background, dark mode and focus, then show it again at the
     * bottom of the page.
     */
    @Override
    public void selectUserpic() {
        if (mPhotoPopup == null) {
            View photoView = LayoutInflater.from(this).inflate(R.layout.user_center_layout_popup_photo, null);
            mPhotoPopup = new BasePopupWindow(photoView, DeviceUtil.getDeviceScreenWidth(this), WindowManager.LayoutParams.MATCH_PARENT);

            ColorDrawable dw = new ColorDrawable(0xB0000000);
            mPhotoPopup.setBackgroundDrawable(dw);

            if (mBtCam == null) {
                mBtCam = photoView.findViewById(R.id.btn_take_photo);
            }

            if (mBtPhotoLibs == null) {
                mBtPhotoLibs = photoView.findViewById(R.id.btn_pick_photo);
            }

            if (mBtBigImg == null) {
                mBtBigImg = photoView.findViewById(R.id.btn_view_photo);
            }

            if (mBtCancle == null) {
                mBtCancle = photoView.findViewById(R.id.but_cancel);
            }

            mBtCam.setOnClickListener(this);
            mBtPhotoLibs.setOnClickListener(this);

            mBtBigImg.setOnClickListener(this);
            mBtCancle.setOnClickListener(this);
            mPhotoPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPhotoPopup.setDark(mPhotoPopup.getContentView(), SpHelper.getInstance().isDarkMode());
            mPhotoPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } else {
            mPhotoPopup.setOutsideTouchable(true);
            mPhotoPopup.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            mPhotoPopup.setBackgroundDrawable(dw);
            mPhotoPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPhotoPopup.setDark(mPhotoPopup.getContentView(), SpHelper.getInstance().isDarkMode());
            mPhotoPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mPhotoPopup.update();
        }

    }

    /**
     * On success the presenter is asked to refresh with onBindedWechat(true), and the dialog is
     * left to that follow-up. On failure the message is shown and the dialog is hidden.
     */
    @Override
    public void onBindWechat(boolean bindResult, String msg) {
        mWechatLoged = bindResult;
        if (bindResult) {
            UIToolKit.getInstance().showToast(this, "微信绑定成功");
            mUserInfoEditPresenter.onBindedWechat(true);
        } else {
            UIToolKit.getInstance().showToast(this, msg);
            hideProgressDialog();
        }

    }

    /**
     * mWechatLoged is the inverse of the outcome: a successful unbind leaves it false, and a
     * failed one keeps it true.
     */
    @Override
    public void onUnBindWechat(boolean unbindResult) {
        hideProgressDialog();
        mWechatLoged = !unbindResult;
        if (!unbindResult) {
            UIToolKit.getInstance().showToast(this, "人气太旺了");
            mTvWechat.setText(getResources().getString(R.string.user_center_binded));
        } else {
            UIToolKit.getInstance().showToast(this, "微信解绑成功");
            mTvWechat.setText(getResources().getString(R.string.user_center_un_bind));
        }
    }

    /**
     * Updating mCurrentUrl means the big-image popup shows the new photo; the circle crop matches
     * how setUserInfo draws the avatar.
     */
    @Override
    public void onUpdateUserPhoto(String imgPath) {
        mCurrentUrl = imgPath;
        Glide.with(this).load(imgPath).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mIvUserImg);

    }

    /**
     * Null until the user first taps the unbound WeChat row; after that it receives every activity
     * result.
     */
    private IActivityResult iUMS;

    /**
     * Every result goes first to the WeChat helper, if one exists. SET_ACCOUNT_NUMBER is handled
     * here and returns early. All other codes, including the address and password ones, also reach
     * the presenter at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iUMS != null) {
            iUMS.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == SET_ACCOUNT_NUMBER) {
            if (resultCode == RESULT_OK) {
                // Only read on RESULT_OK. isChangable defaults to 0 when missing, and the bean and
                // label change only if the account really differs.
                String cityAccount = data.getStringExtra("cityAccount");
                int canModify = data.getIntExtra("isChangable", 0);
                if (!TextUtils.equals(cityAccount, userPersonalBean.cityAccount)) {
                    isChange = true;
                    userPersonalBean.cityAccount = cityAccount;
                    userPersonalBean.canModify = canModify;
                    mTvAccountNum.setText(userPersonalBean.cityAccount);
                }
            }
            return;
        } else if (requestCode == RES_ADDRESS_SET) {
            // RES_ADDRESS_SET is 123, so this branch fires on a result code of 4, hiding the "not
            // added" marker; any other code shows it.
            if (resultCode == RES_ADDRESS_SET - 119) {
                mTvAddressNoAdd.setVisibility(View.GONE);
            } else {
                mTvAddressNoAdd.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == GO_TO_SET_PASSWORD) {
            // The password dialog closes whatever the outcome. RESULT_OK means a password now
            // exists, and anything else clears the flag.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (resultCode == RESULT_OK) {
                mPaassword = true;
            } else {
                mPaassword = false;
            }
        }
        mUserInfoEditPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //处理动态权限
        String result;
        // The camera case returns without calling super, but the gallery case still passes to
        // super.
        if (requestCode == CAMERA) {
            result = "相机";
            if (PermissionUtils.checkPermissionResultPass(this, grantResults, result)) {
                startCamera();
            }
            return;
        } else if (requestCode == REQUEST_PHOTO_LIB_CODE) {
            result = "相册";
            if (PermissionUtils.checkPermissionResultPass(this, grantResults, result)) {
                gotoPhotoLib();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private SetPasswordDialog dialog;

    /**
     * Called from SetPasswordDialog. It opens the safe center with "is_from_wallet" set, and the
     * result comes back under GO_TO_SET_PASSWORD.
     */
    @Override
    public void onGoToSafeClick() {
        Intent intent = new Intent(this, SafeCenterActivity.class);
        intent.putExtra("is_from_wallet", true);
        startActivityForResult(intent, GO_TO_SET_PASSWORD);
    }

    /**
     * The password from InputPasswordDialog goes to unbindAliPay, and the outcome arrives in
     * onUnbindAlipay.
     */
    @Override
    public void onPasswordClick(String string) {
        showProgressDialog();
        mUserInfoEditPresenter.unbindAliPay(string);

    }

    /**
     * Repeats the four loads from onCreate, but not getAlipayKeyInfo, so the cached mAlipayInfo is
     * kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showProgressDialog();
        mUserInfoEditPresenter.onBindedWechat(false);
        mUserInfoEditPresenter.getPersonalDataOfApp();
        mUserInfoEditPresenter.updateWechat();
        mUserInfoEditPresenter.getAliPayStatus();
    }

    /**
     * Used as the navigation context by dealwithCitycode.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getTitleName() {
        return "个人信息页面";
    }

}
