/*
 * Lists two agreement rows and opens the chosen one in the web route. Both rows share one
 * listener, which builds an IcityBean of type "web" with a title and an address and hands it to
 * "/web/WebviewActivity" as the "icityBean" parcelable. The row labels are formatted from the same
 * strings as the page titles, so each page's header matches the row that was tapped.
 */
package com.caldanor.comp_user_center.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.model.IcityBean;

/**
 * 用户协议
 */
public class ICityUserAgreementActivity extends BaseActivity {
    private View mCompact01;
    private View mCompact02;
    /**
     * The shared listener dispatches on the view id; a view with any other id does nothing.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_user_compact01) {
                IcityBean icityBean = new IcityBean();
                icityBean.setType("web");
                // Both rows load the same page address; the second row's address differs only by a
                // "#/privacy" fragment.
                icityBean.setGotoUrl("https://www.city-app.example:8443/icity/apps/areas/region/user-and-privacy-agreement/index.html");
                // The title is formatted with the app name, just like the row label set in
                // initView.
                icityBean.setName(getString(R.string.user_center_compact03,getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity")
                        .withParcelable("icityBean",icityBean).navigation();
            } else if (id == R.id.rl_user_compact02) {
                IcityBean bean = new IcityBean();
                bean.setType("web");
                bean.setName(getString(R.string.user_center_compact04,getString(R.string.shell_app_name)));
                bean.setGotoUrl("https://www.city-app.example:8443/icity/apps/areas/region/user-and-privacy-agreement/index.html#/privacy");
                ARouter.getInstance().build("/web/WebviewActivity")
                        .withParcelable("icityBean",bean).navigation();
            }
        }
    };
    private CommonToolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_icity_user_agreement);
        initView();
    }

    @Override
    public String getTitleName() {
        return ResourcesUtil.getString(this,R.string.user_center_user_compact);
    }

    private void initView() {
        mToolBar = findViewById(R.id.ct_compact);
        mToolBar.mTitleTv.setText(ResourcesUtil.getString(this,R.string.user_center_user_compact));
        // Back simply finishes this activity.
        mToolBar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCompact01 = findViewById(R.id.rl_user_compact01);
        // Both rows register the same listener, so it has to handle each of their ids.
        mCompact01.setOnClickListener(listener);
        mCompact02 = findViewById(R.id.rl_user_compact02);
        mCompact02.setOnClickListener(listener);
        TextView compact01Title = findViewById(R.id.tv_compact01);
        // Labels use the app name as their format argument, matching the names given to the web
        // pages in the listener.
        compact01Title.setText(getString(R.string.user_center_compact03,getString(R.string.shell_app_name)));
        TextView compact02Title = findViewById(R.id.tv_compact02);
        compact02Title.setText(getString(R.string.user_center_compact04,getString(R.string.shell_app_name)));
    }
}
