/*
 * Makes the whole top background tappable: any click on the module's root view builds an ARouter
 * request for /older/ElderSearchActivity and navigates there. The module holds no other content or
 * data.
 */
package com.caldanor.icity.older.module;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.older.R;
import com.caldanor.icity.older.view.ElderHomeFragment;

/**
 * 首页顶部背景
 */
public class TopBgModule extends BaseModule {

    public TopBgModule(ElderHomeFragment homeFragment) {
        super(homeFragment);
        rootView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ARouter.getInstance()
                        .build("/older/ElderSearchActivity")
                        .navigation();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.older_top_bg_item;
    }
}
