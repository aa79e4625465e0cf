package com.caldanor.icity.ib;

import com.caldanor.icity.base.BaseFragment;

/**
 * 主页各标签页 Fragment 的基类
 */
public abstract class IcityBaseFragment extends BaseFragment {
}
