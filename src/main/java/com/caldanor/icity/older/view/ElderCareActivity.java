/*
 * Host screen for the elder-care home page. onCreate sets the shell layout, gives the status bar a
 * white colour with theme "0", and then adds an ElderHomeFragment into shell_container through
 * commitAllowingStateLoss, which commits even after the state has been saved. The title returned
 * to BaseActivity is fixed.
 */
package com.caldanor.icity.older.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.older.R;

/**
 * @Description: 助老模块首页
 */

@Route(path = "/older/ElderCareActivity")
public class ElderCareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain shell_container, because initView adds the fragment into it.
        setContentView(R.layout.older_activity_elder);
        dealwithStatusbar();
        if (savedInstanceState == null) {
            initView();
        }
    }

    /**
     * 状态栏显示和文字颜色
     */
    private void dealwithStatusbar() {
        StatusBarUtil.clearColorSetting(this);
        StatusBarUtil.setStatusBar(0.0, this);
        StatusBarUtil.setStatuBarTheme(this, "0");
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_FFFFFF));
    }

    private void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ElderHomeFragment elderHomeFragment = new ElderHomeFragment();
        // The fragment is created without arguments.
        transaction.add(R.id.shell_container,elderHomeFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getTitleName() {
        // Title text supplied to BaseActivity.
        return "关怀模式";
    }
}
