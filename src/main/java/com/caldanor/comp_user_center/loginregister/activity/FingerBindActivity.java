/*
 * Lets the user toggle an agreement checkbox image, then either skip or go on to the safety-center
 * screen through the router. Skipping saves the toggle state to preferences under a key built from
 * the logged-in user's phone number. The mAgree flag is shared: the checkbox listener is its only
 * writer and the skip listener reads it. Both buttons close the activity after acting.
 */
package com.caldanor.comp_user_center.loginregister.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;

@Route(path = "/login/FingerBindActivity")
public class FingerBindActivity extends BaseActivity {
    /**
     * Starts false, so skipping before any tap stores false; after that it always matches the tag
     * kept on the checkbox view.
     */
    private boolean mAgree=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_finger_bind);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        final ImageView mAgreeMent = findViewById(R.id.agree_iv);
        mAgreeMent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view tag holds the toggle state. A null tag on the first tap counts as not
                // agreed, so successive taps go null to true to false to true, and each tap swaps
                // the image to match.
                Object tag = v.getTag();
                if( tag == null){
                    mAgree = true;
                    mAgreeMent.setImageResource(R.drawable.user_center_iv_agree);
                    v.setTag(true);
                }else{
                    boolean isUnAgree = (boolean)tag;
                    if(isUnAgree){
                        mAgree = false;
                        mAgreeMent.setImageResource(R.drawable.user_center_iv_unagree);
                        v.setTag(false);
                    }else {
                        mAgree = true;
                        mAgreeMent.setImageResource(R.drawable.user_center_iv_agree);
                        v.setTag(true);
                    }
                }
            }
        });
        findViewById(R.id.btn_skip).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The key appends the phone number to a fixed prefix, so each account keeps its
                // own flag. The finger button path below writes nothing.
                SpHelper.getInstance().writeToPreferences("FINGER_STATUS_DAZHOU" + SpHelper.getInstance().getUserInfoBean().getPhoneNum(), mAgree);
                finish();
            }
        });
        findViewById(R.id.finger_btn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ARouter.getInstance().build("/user/SafeCenterActivity").navigation();
                finish();

            }
        });
    }

    @Override
    public String getTitleName() {
        return "开启指纹验证";
    }
}
