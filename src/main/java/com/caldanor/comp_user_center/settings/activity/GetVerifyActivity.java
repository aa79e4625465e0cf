/*
 * Lets the signed-in user start setting a password by verifying the stored phone number. initTitle
 * reads the number from the saved user info and shows it masked on the commit button. A tap opens
 * VerifyCodeActivity for a result, passing the number, a "setPassword" SMS type and the type this
 * screen was started with.
 */
package com.caldanor.comp_user_center.settings.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.activity.VerifyCodeActivity;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.view.CommonToolbar;

@Route(path = "/user/GetVerifyActivity")
public class GetVerifyActivity extends BaseActivity implements View.OnClickListener{

    private CommonToolbar mCommonTitle;
    private TextView mCommit;
    private String phoneNum;
    public static final int RES_SUCCESS = 112;//成功
    private static final int REQ_CONFIRM_CODE = 116;//请求校验验证码
    private int mType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_get_verify);
        // A missing "type" extra becomes -1 and is passed on unchanged as fromType.
        mType = getIntent().getIntExtra("type",-1);
        initTitle();
    }

    private void initTitle() {
        mCommonTitle = findViewById(R.id.ct_title);
        mCommit = findViewById(R.id.tv_commit);
        mCommonTitle.mTitleTv.setText(getString(R.string.user_center_set_secret));
        mCommonTitle.mBackRl.setOnClickListener(view -> onBackPressed());
        mCommit.setOnClickListener(this);

        phoneNum = SpHelper.getInstance().getUserInfoBean().getPhoneNum();
        // With no stored number the button keeps the text from its layout.
        if(!TextUtils.isEmpty(phoneNum)){
            StringBuilder building = new StringBuilder();
            // Masks the middle four digits of a 3-4-4 digit run; for example "12345678901" becomes
            // "123****8901". A number with no such run is shown unchanged.
            building.append(getString(R.string.user_center_phone_desc)).append(phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")).append(getString(R.string.user_center_verify));
            mCommit.setText(building.toString());
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.user_center_set_secret);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_commit) {
            // Without a stored number, a tap does nothing.
            if(!TextUtils.isEmpty(phoneNum)){
                Intent intent = new Intent(this, VerifyCodeActivity.class);
                intent.putExtra("sendToNo",phoneNum);
                intent.putExtra("emsType","setPassword");
                intent.putExtra("fromType",mType);
                startActivityForResult(intent,REQ_CONFIRM_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return under this request code only writes a log entry; all other results
        // are ignored.
        if (requestCode == REQ_CONFIRM_CODE && resultCode == RESULT_OK){
            Log.e("AAA", "onActivityResult: " );
        }
    }
}
