package com.caldanor.icity.ib;

import com.caldanor.icity.base.BaseFragment;

/**
 * 主页各标签页 Fragment 的基类
 */
public abstract class IcityBaseFragment extends BaseFragment {

    /**
     * 收到推送时由宿主调用；子类按需重写
     */
    public void onReceiverPush() {
    }

    /**
     * 定位/城市变化时由宿主调用；子类按需重写
     */
    public void onLocationChange() {
    }
}
