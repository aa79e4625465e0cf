package com.caldanor.icity.ib.el;

/**
 * 主界面底部标签及其位置
 */
public enum BottomTab {
    HOME_TAB(0),
    HJ_NEWS_TAB(1),
    CODE_TAB(2),
    SERVICE_TAB(3),
    MINE_TAB(4);

    private final int mPosition;

    BottomTab(int position) {
        mPosition = position;
    }

    public int getmPosition() {
        return mPosition;
    }
}
