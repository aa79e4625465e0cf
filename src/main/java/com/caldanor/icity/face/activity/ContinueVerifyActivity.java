/*
 * Runs a live face check that continues an identity verification. The continue button asks for
 * camera and storage permissions, then the presenter requests a biz token using the name and ID
 * number from the launching Intent, and onGetBizToken passes that token to
 * MegLiveManager.preDetect. onPreFinish starts detection. onDetectFinish Base64-encodes the
 * returned data and sends it to presenter.verify or presenter.confirmFace according to face_type,
 * and the presenter answers through onVerify or confirmFace. Every exit goes through goBack, which
 * sets the Activity result from isVerifySuccess and closes the screen.
 */
package com.caldanor.icity.face.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.face.R;
import com.caldanor.icity.face.contract.ContinueVerifyContract;
import com.caldanor.icity.face.model.MarkBean;
import com.caldanor.icity.face.model.VerifyBean;
import com.caldanor.icity.face.presenter.ContinueVerifyPrensenterImpl;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

/**
 * 实名认证Activity
 */
@Route(path = "/verify/continueFaceVerify")
public class ContinueVerifyActivity extends BaseActivity implements View.OnClickListener, ContinueVerifyContract.ContinueVerifyView, DetectCallback, PreCallback {

    private static final String TAG = "FaceVerifyActivity";

    private ContinueVerifyPrensenterImpl prensenter;

    /**
     * Values of the face_type extra; onDetectFinish uses them to choose the upload call, and -1
     * (no extra sent) is handled like FACE_AND_NAME.
     */
    public static final int ONLY_FACE = 1000;
    public static final int FACE_AND_NAME = 2000;
    public static final int FACE_AND_PHONE = 3000;
    /**
     * Success code expected from the detect callbacks; it shares the value 1000 with ONLY_FACE,
     * but the two are compared against different inputs.
     */
    private static final int CODE_SUCCESS = 1000;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private TextView mTvVerifiedAccount;
    private String idCard;
    private String name;
    private String phoneNo;
    private ImageView mImgAvator;
    private Intent mIntent;
    private String imgUrl = "";
    private TextView mTvCancelVerify;
    private Button mBtnContinueVerify;
    private ImageView mImgClose;
    private int mFaceType = -1;
    private MegLiveManager megLiveManager;
    /**
     * Set only after a successful verify or confirm; goBack reads it to choose between RESULT_OK
     * with extras and RESULT_CANCELED.
     */
    private boolean isVerifySuccess = false;
    private boolean isH5NeedCallback = false;
    /**
     * User snapshot taken in onCreate; refreshUserInfo writes the verified fields into this same
     * object.
     */
    private UserInfoBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_continue_verify);
        prensenter = new ContinueVerifyPrensenterImpl(this);
        userInfoBean =  BaseApplication.getUserInfo();
        // initIntent must run before initViews because the avatar URL and the phone number shown
        // on screen come from the Intent extras.
        initIntent();
        initViews();
    }

    private void initIntent() {
        mIntent = getIntent();
        if (mIntent != null) {
            idCard = mIntent.getStringExtra("idCard");
            phoneNo = mIntent.getStringExtra("verifiedPhone");
            name = mIntent.getStringExtra("name");
            // Defaults to -1 when the caller sends no face_type, and the switch in onDetectFinish
            // routes that value to verify.
            mFaceType = mIntent.getIntExtra("face_type", -1);
            imgUrl = mIntent.getStringExtra("img_url");
        }
    }

    private void initViews() {
        mImgAvator = findViewById(R.id.img_verify_avator);
        // Loads imgUrl as a circular image, with verify_avator passed as the fallback drawable.
        PictureUtils.loadCircleCropIntoView(this, imgUrl, mImgAvator, R.drawable.verify_avator);
        mTvVerifiedAccount = findViewById(R.id.tv_verified_account);
        mTvVerifiedAccount.setText(phoneNo);
        mImgClose = findViewById(R.id.img_close_verify);
        mImgClose.setOnClickListener(this);
        mBtnContinueVerify = findViewById(R.id.btn_continue_verify);
        mBtnContinueVerify.setOnClickListener(this);
        mTvCancelVerify = findViewById(R.id.tv_cancle_verify);
        mTvCancelVerify.setOnClickListener(this);
    }

    @Override
    public String getTitleName() {
        return  getString(R.string.face_continueverify_title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close_verify) {
            goBack(false);
        } else if (id == R.id.btn_continue_verify) {
            //埋点
            CountlyUtil.getInstance().markPointWithoutMap("jn_continue_idCertification");
            //获动态权限
            if (PermissionUtils.getPermission(this,PERMISSION_REQUEST_CODE,
                    Manifest.permission.CAMERA
                    ,Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // The token request starts only when PermissionUtils.getPermission returns true;
                // on false this class does nothing more.
                showProgressDialog();
                //获取bizToken
                prensenter.getBizToken(name, idCard);
            }
        } else if (id == R.id.tv_cancle_verify) {
            goBack(false);
        }
    }

    @Override
    public void onGetBizToken(boolean isSuccess, String code) {
        // On success the code is the token for preDetect, which reports back through onPreStart
        // and onPreFinish on this Activity. On failure only a generic toast appears, and the user
        // can tap continue again.
        if (isSuccess) {
            showProgressDialog();
            megLiveManager = MegLiveManager.getInstance();
            megLiveManager.preDetect(this, code,"", "https://api.megvii.com", this);
        } else {
            IcityToast.getInstance().showToast(this,getString(R.string.error_tip_common));
        }
        hideProgressDialog();
    }

    @Override
    public void onBackPressed() {
        goBack(false);
    }

    @Override
    public void onVerify(boolean isSuccess, VerifyBean verifyBean, MarkBean markBean,String msg) {
        hideProgressDialog();
        if (isSuccess) {
            // The user info is rewritten only when the server marks the user as real-named with
            // "1" and someone is logged in. If the update throws, the user is reset with
            // UserInfoBean.logout and the update runs once more, this time without a catch.
            if(TextUtils.equals("1",verifyBean.isRealName) && LoginUtil.getInstance().isLogin()) {
                try {
                    refreshUserInfo(verifyBean);
                } catch (Exception e) {
                    //出错时重置用户信息后再保存一遍
                    UserInfoBean.logout(userInfoBean);
                    refreshUserInfo(verifyBean);
                }

            }
            isVerifySuccess = true;
            // An empty token means goBack adds no token extra.
            goBack(false,"");
        } else {
            if(!TextUtils.isEmpty(msg)){
                IcityToast.getInstance().showToast(this,msg);

            }else{
                IcityToast.getInstance().showToast(this,getString(R.string.error_tip_common));
            }
        }
    }

    private void refreshUserInfo(VerifyBean verifyBean) {
        LoginUtil.getInstance().updateAuth(userInfoBean,
                verifyBean.idCard,
                verifyBean.custName,
                verifyBean.checkPhone,
                verifyBean.faceRealNameCheck,
                verifyBean.phoneRealNameCheck);
    }

    @Override
    public void confirmFace(boolean isSuccess,String msg) {
        hideProgressDialog();
        if (isSuccess) {
            isVerifySuccess = true;
            // The msg from a successful confirm is passed back to the caller as the token extra.
            goBack(false,msg);
        } else {
            if(!TextUtils.isEmpty(msg)){
                IcityToast.getInstance().showToast(this,msg);

            }else{
                IcityToast.getInstance().showToast(this,getString(R.string.error_tip_common));
            }
        }
    }

    @Override
    public void onDetectFinish(String token, int errorCode, String errorMessage, String data) {
        if (errorCode == CODE_SUCCESS) {
            //上传人脸比对
            showProgressDialog();
            // Bytes of data are Base64-encoded with DEFAULT flags, which wrap lines. The token is
            // sent alongside them.
            String base64Str = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
            // ONLY_FACE and FACE_AND_PHONE confirm with the phone number only, while -1 and
            // FACE_AND_NAME also send the name and ID. Any other face_type value matches no case,
            // so no request is sent.
            switch (mFaceType) {
                case ONLY_FACE:
                    prensenter.confirmFace(phoneNo,token,base64Str);
                    break;
                case -1:
                case FACE_AND_NAME:
                    prensenter.verify(phoneNo, token, base64Str,name, idCard);
                    break;
                case FACE_AND_PHONE:
                    prensenter.confirmFace(phoneNo,token,base64Str);
                    break;
            }

        } else {
            IcityToast.getInstance().showToast(this,getString(R.string.face_upload_fail_content));
            LogProxy.e(TAG, errorMessage);
        }
    }

    /**
     * 返回
     */
    private void goBack(boolean result,String...token) {
        // Every call in this class passes result false, so the outcome depends on isVerifySuccess.
        // On success it returns RESULT_OK with face_type, phone, close, verifysuccecss and the
        // optional token. Otherwise it sets RESULT_CANCELED with a fresh empty Intent, so the
        // extras built here are not returned.
        Intent intent = new Intent();
        intent.putExtra("face_type",mFaceType);
        if(token.length>0&&!TextUtils.isEmpty(token[0])){
            intent.putExtra("token",token[0]);
        }
        intent.putExtra("phone",phoneNo );
        if (result) {
            setResult(RESULT_OK,intent);
        } else {
            if (isVerifySuccess) {
                intent.putExtra("close",true);
                if(isH5NeedCallback){
                    intent.putExtra("h5_with_callback", true);
                }
                intent.putExtra("verifysuccecss",true);
                setResult(RESULT_OK,intent);
            } else {
                intent.putExtra("close",false);
                setResult(RESULT_CANCELED,new Intent());
            }
        }
        // Calls the superclass handler directly, which skips this class's onBackPressed override;
        // that override would call goBack again.
        super.onBackPressed();

    }

    @Override
    public void onPreStart() {
        showProgressDialog();
    }

    @Override
    public void onPreFinish(String token, int errorCode, String errorMessage) {
        hideProgressDialog();
        // Only on CODE_SUCCESS does startDetect begin the live capture, whose result arrives in
        // onDetectFinish.
        if (errorCode == CODE_SUCCESS) {
            megLiveManager.startDetect(this);// 进行眨眼动作
        } else {
            IcityToast.getInstance().showToast(this,getString(R.string.error_tip_common));
            LogProxy.e(TAG, errorMessage);
        }
    }
}
