/*
 * Shows an identity-verification screen whose root view is revealed one second after creation;
 * both the toolbar back control and the commit button simply close the screen.
 */
package com.caldanor.icity.buscode.view;

import android.os.Bundle;
import android.view.View;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.buscode.R;

public class AliFaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_activity_ali_face);
        final View viewById = findViewById(R.id.root_ali);
        // The root is set VISIBLE 1000 ms after creation; until then it keeps whatever visibility
        // the layout gives it.
        viewById.postDelayed(new Runnable() {
            public void run() {
                viewById.setVisibility(View.VISIBLE);
            }
        }, 1000);

        CommonToolbar commonToolbar = findViewById(R.id.ct_title);
        commonToolbar.mTitleTv.setText("身份验证");
        commonToolbar.mBackRl.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.et_commit).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public String getTitleName() {
        // Returns null because the title is written straight into the toolbar above.
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
