/*
 * Placeholder home fragment whose view comes unchanged from BaseFragment; all it adds is a
 * progress dialog shown when the view is created and dismissed at the next show/hide switch, plus
 * a fixed title and view name.
 */
package com.caldanor.icity.dazhousc.modules.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.icity.base.BaseFragment;

public class EmptyHomeFragment extends BaseFragment {
    /**
     * 创建视图时显示加载框
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showProgressDialog();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 显示状态变化时隐藏加载框
     *
     * @param hidden 是否隐藏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs for both true and false, so the dialog opened in onCreateView stays up until
        // the fragment's hidden state first changes.
        hideProgressDialog();
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    @Override
    public String getTitle() {
        return "空白界面";
    }

    /**
     * 获取视图名称
     *
     * @return 视图名称
     */
    @Override
    public String getViewName() {
        return "EmptyHomeFragment";
    }
}
