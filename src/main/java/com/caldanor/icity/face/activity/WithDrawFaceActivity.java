/*
 * Runs the face check for account cancellation. The user enters a name and an ID number; the ID
 * field takes input from an attached SafeKeyBoardView. The OK button validates both fields with
 * VerifyUtil, asks for camera and storage permissions, then requests a biz token from
 * WithDrawFacePresenter. The token goes to MegLiveManager.preDetect, onPreFinish starts detection,
 * and onDetectFinish sends the encoded result with the saved name and ID to withDrawFace. The
 * progress dialog stays up across this whole chain, and each failure branch hides it. A RESULT_OK
 * from any screen started with request code 1100 finishes this one with RESULT_OK.
 */
package com.caldanor.icity.face.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.util.VerifyUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.face.R;
import com.caldanor.icity.face.contract.WithDrawFaceContract;
import com.caldanor.icity.face.presenter.WithDrawFacePresenter;
import com.caldanor.icity.ib.safekeyboard.SafeEditText;
import com.caldanor.icity.ib.safekeyboard.SafeKeyBoardAdapter;
import com.caldanor.icity.ib.safekeyboard.SafeKeyBoardView;
import com.caldanor.icity.ib.util.LoginUtil;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

@Route(path = "/faceDraw/WithDrawFaceActivity")
public class WithDrawFaceActivity extends BaseActivity implements WithDrawFaceContract.View, PreCallback, DetectCallback {

    private static final String TAG = "WithDrawIDCardActivity";
    private WithDrawFacePresenter withDrawFacePresenter;
    private SafeKeyBoardView safeKeyBoardView;
    private TextView mBtnNext;
    /**
     * These two flags are updated by EditChangedListener from length checks only; setBtnNextStyle
     * enables the OK button only when both are true.
     */
    private boolean isIdCardValid = false;
    private boolean isNameValid = false;
    private ImageView mIvDelete;
    /**
     * Saved when the click checks pass, so that onRequestPermissionsResult can request the token
     * after the permission dialog returns.
     */
    private String mIDCardNum;
    private String mIDCardName;
    /**
     * Must match the code given to getPermission, so that the answer is handled in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_withdraw_face);
        withDrawFacePresenter = new WithDrawFacePresenter(this);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        boolean showOther = false;
        if (intent != null) {
            // Without the "show" extra the other-method section stays hidden.
            showOther = intent.getBooleanExtra("show", false);
        }
        findViewById(R.id.ll_other_method).setVisibility(showOther ? View.VISIBLE : View.GONE);
        initTitle();
        SafeEditText mNameEt = findViewById(R.id.et_card_name);
        // Safe input is turned off for the name field. The key listener below writes only into
        // mCardEt.
        mNameEt.setSafeEnable(false);
        SafeEditText mCardEt = findViewById(R.id.et_card_no);
        mBtnNext = findViewById(R.id.tv_ok);
        findViewById(R.id.tv_ok).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                showProgressDialog();
                String cardName = mNameEt.getText().toString().trim();
                // Lowercased, so a letter such as X is checked and sent as x.
                String cardNo = mCardEt.getText().toString().trim().toLowerCase();
                boolean isNameVerify =  VerifyUtil.verifyName(cardName);
                boolean isCardVerify = VerifyUtil.verifyIdCard(cardNo);
                if(isNameVerify&&isCardVerify){
                    mIDCardNum = cardNo;
                    mIDCardName = cardName;
                    // If permissions are already granted, the token is requested at once;
                    // otherwise onRequestPermissionsResult continues with the saved fields.
                    if (PermissionUtils.getPermission(WithDrawFaceActivity.this,PERMISSION_REQUEST_CODE,
                            Manifest.permission.CAMERA
                            ,Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        showProgressDialog();
                        // 通过姓名和身份证号获取bizToken
                        withDrawFacePresenter.getBizToken(cardName,cardNo);
                    }
                }else{
                    // Lists the failed fields: the name label alone, the ID label alone, or both
                    // joined by "、". For example, if only the ID fails, the text is just the ID
                    // label, with no separator.
                    String errMsg = ""+(isNameVerify?"":getString(R.string.face_auth_verify_name))
                            + (isCardVerify?"":((isNameVerify?"":"、")+getString(R.string.face_auth_verify_idcard)));
                    String toastMsg = getString(R.string.face_auth_verify_more,errMsg,errMsg);
                    Toast.makeText(WithDrawFaceActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }

            }
        });
        findViewById(R.id.tv_other).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ARouter.getInstance().build("/unfeedback/FeedbackAIAssistantActivity").navigation();
            }
        });

        findViewById(R.id.ll_phone_verify).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Request code 1100 is matched in onActivityResult, so an OK from this screen also
                // closes this one.
                ARouter.getInstance().build("/withdraw/WithDrawIDCardActivity").navigation(WithDrawFaceActivity.this,1100);
            }
        });
        safeKeyBoardView = SafeKeyBoardView.attach(this);
        mNameEt.addTextChangedListener(new EditChangedListener(mNameEt));
        mCardEt.addTextChangedListener(new EditChangedListener(mCardEt));
        // Both fields attach to the same keyboard view; onBackPressed hides it first when it is
        // visible.
        mCardEt.attach(safeKeyBoardView);
        mNameEt.attach(safeKeyBoardView);
        mIvDelete = findViewById(R.id.iv_normal_idcard_delete);
        mIvDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clears the ID and sets the invalid state directly, so the button disables and
                // the delete icon hides at once.
                if(!mCardEt.getText().toString().isEmpty()){
                    mCardEt.setText("");
                    isIdCardValid=false;
                    setBtnNextStyle();
                    mIvDelete.setVisibility(View.GONE);
                }
            }
        });
        safeKeyBoardView.setItemClickListener(new SafeKeyBoardAdapter.OnClickListener() {
            @Override
            public void click(String text) {
                // The delete key removes the character before the cursor, but only when the cursor
                // is past position 0. Any other key text is inserted at the cursor. For example,
                // "1234" with the cursor at 3 becomes "124" after delete.
                if (TextUtils.equals("删除", text)) {
                    //如果是删除
                    if (mCardEt.getText().length() > 0 && getEditTextCursorIndex(mCardEt) > 0) {
                        mCardEt.getText().delete(getEditTextCursorIndex(mCardEt) - 1, getEditTextCursorIndex(mCardEt));
                    }
                } else {
                    mCardEt.getText().insert(getEditTextCursorIndex(mCardEt), text);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==PERMISSION_REQUEST_CODE){
            // Access counts as granted only if every entry is PERMISSION_GRANTED. An empty array,
            // which Android sends when the request is interrupted, gets the same refusal toast.
            if (grantResults.length!=0){
                boolean flag = true;
                for (int result:grantResults){
                    if (result != PackageManager.PERMISSION_GRANTED){
                        flag = false;
                    }
                }
                if (flag){
                    showProgressDialog();
                    // 通过姓名和身份证号获取bizToken
                    withDrawFacePresenter.getBizToken( mIDCardName,mIDCardNum);
                } else {
                    hideProgressDialog();
                    UIToolKit.getInstance().showToastShort(this,"您没有授权相机和文件权限，请在设置中打开授权");
                }
            }else{
                hideProgressDialog();
                UIToolKit.getInstance().showToastShort(this,"您没有授权相机和文件权限，请在设置中打开授权");
            }
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        CommonToolbar toolbar = findViewById(R.id.ct_about);
        toolbar.mTitleTv.setText("账号注销");
        toolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private int getEditTextCursorIndex(EditText et) {
        return et.getSelectionStart();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the safe keyboard; a later press cancels the screen.
        if (safeKeyBoardView.getVisibility() == View.VISIBLE) {
            safeKeyBoardView.hide();
            return;
        }
        setResult(RESULT_CANCELED,null);
        finish();
    }

    @Override
    public void onGetBizToken(boolean isSuccess, String bizToken) {
        // On success the dialog stays open while preDetect runs; only the failure branch hides it.
        if (isSuccess) {
            MegLiveManager megLiveManager = MegLiveManager.getInstance();
            megLiveManager.preDetect(this, bizToken, "", "https://api.megvii.com",this);
        } else {
            hideProgressDialog();
            UIToolKit.getInstance().showToast(this,getString(R.string.error_tip_common));
        }
    }

    @Override
    public void onWithDrawFace(boolean isSuccess, String msg) {
        if (isSuccess) {
            //校验登录状态，已退出登录时跳转注销结果页
            LoginUtil.getInstance().checkToken("off", new LoginUtil.ICheckTokenLisenter() {
                @Override
                public void onLoginSuccess() {
                    hideProgressDialog();
                }

                @Override
                public void onLoginOut() {
                    hideProgressDialog();
                    ARouter.getInstance().build("/withdraw/WithDrawResultActivity").navigation(WithDrawFaceActivity.this,1100);
                }

                @Override
                public void onLoginFail() {
                    hideProgressDialog();
                }
            });

        } else {
            hideProgressDialog();
            UIToolKit.getInstance().showToastShort(this,msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone-verify screen and the result screen are both started with 1100, so an OK from
        // either one finishes this screen with RESULT_OK.
        if(requestCode==1100&&resultCode== RESULT_OK){
            setResult(RESULT_OK ,null);
            finish();
        }
    }

    @Override
    public void onPreStart() {
        showProgressDialog();
    }

    @Override
    public void onPreFinish(String token, int errorCode, String errorMessage) {
        // On 1000 detection starts and the dialog remains open. Otherwise the dialog is hidden, a
        // generic error is shown and the message is logged.
        if (errorCode == 1000) {
            MegLiveManager.getInstance().startDetect(this);// 进行眨眼动作
        } else {
            hideProgressDialog();
            UIToolKit.getInstance().showToast(this,getString(R.string.error_tip_common));
            LogProxy.e(TAG, errorMessage);
        }
    }

    @Override
    public void onDetectFinish(String token, int errorCode, String errorMessage, String data) {
        if (errorCode == 1000) {
            //上传人脸比对
            showProgressDialog();
            // Bytes of data are Base64-encoded with DEFAULT flags and sent with the token and the
            // saved name and ID.
            String base64Str = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
            withDrawFacePresenter.withDrawFace(token,base64Str, mIDCardName,mIDCardNum);
        } else {
            // A USER_CANCEL message only hides the dialog without a toast; other failures also
            // show a toast and log the message.
            if(TextUtils.equals("USER_CANCEL" ,errorMessage)){
                hideProgressDialog();
            }else{
                hideProgressDialog();
                UIToolKit.getInstance().showToast(this,getString(R.string.face_auth_upload_fail_content));
                LogProxy.e(TAG, errorMessage);
            }

        }
    }

    @Override
    public String getTitleName() {
        return "账号注销";
    }
    private void setBtnNextStyle() {
        // Clickable and enabled always change together, following the two validity flags.
        if (isIdCardValid && isNameValid) {
            mBtnNext.setClickable(true);
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setClickable(false);
            mBtnNext.setEnabled(false);
        }
    }
    /**
     * One TextWatcher class serves both fields and tells them apart by view id.
     */
    private class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private EditText et;

        public EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (et.getId() == R.id.et_card_no) {
                // Length alone decides this flag: 15 or 18 characters pass, so 17 keeps the button
                // disabled. Content checks are left to VerifyUtil on click.
                isIdCardValid = (temp.length() == 15 || temp.length() == 18) ? true : false;
                if(temp.length()>0){
                    mIvDelete.setVisibility(View.VISIBLE);
                }else{
                    mIvDelete.setVisibility(View.GONE);
                }
                setBtnNextStyle();
            } else if (et.getId() == R.id.et_card_name) {
                // Any non-empty name counts as valid here; VerifyUtil.verifyName does the stricter
                // check on click.
                isNameValid = temp.length() >= 1 ? true : false;
                setBtnNextStyle();
            }
        }
    }
}
