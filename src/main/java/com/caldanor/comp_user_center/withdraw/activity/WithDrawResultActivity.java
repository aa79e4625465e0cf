/*
 * Shown after the account has been cancelled and the session ended: says so and, on "done" or
 * back, returns RESULT_OK so the screens that led here close too.
 */
package com.caldanor.comp_user_center.withdraw.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.view.CommonToolbar;

@Route(path = "/withdraw/WithDrawResultActivity")
public class WithDrawResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_withdraw_result);
        CommonToolbar toolbar = findViewById(R.id.toolbar_withdraw_result);
        toolbar.mTitleTv.setText(getTitleName());
        toolbar.mBackRl.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_withdraw_done).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public String getTitleName() {
        return "注销结果";
    }
}
