package com.caldanor.icity.ib.el;

import com.caldanor.icity.base.el.ElModuleApi;

/**
 * 主界面各模块对外公开的接口
 */
public interface IcityElModuleApi {

    /**
     * 主界面：切换底部标签、显示消息红点
     */
    interface MainMessageApi extends ElModuleApi {
        void changeBottomTab(int position);

        void showRedPoint(boolean show);
    }

    /**
     * 我的页：显示红点、刷新
     */
    interface MainMineApi extends ElModuleApi {
        void showRedPoint(boolean show);

        void updateMine();
    }
}
