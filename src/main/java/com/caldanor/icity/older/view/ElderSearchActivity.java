/*
 * Host screen for the voice search page. It uses the same shell layout and white status bar setup
 * as the home screen, and adds a SearchFragment into shell_container. The fragment gets no
 * arguments, so its initIntent returns early and the close button keeps the visibility the layout
 * gives it.
 */
package com.caldanor.icity.older.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.older.R;

/**
 * @Description: 助老模块语音搜索页
 */

@Route(path = "/older/ElderSearchActivity")
public class ElderSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It shares the home screen's layout, which supplies shell_container.
        setContentView(R.layout.older_activity_elder);
        dealwithStatusbar();
        initView();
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
        SearchFragment elderHomeFragment = new SearchFragment();
        // Added without arguments, so the fragment's from value stays "".
        transaction.add(R.id.shell_container,elderHomeFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getTitleName() {
        // Same fixed title as the home screen.
        return "关怀模式";
    }
}
