/*
 * Keeps a presenter's fully qualified class name as a string constant.
 */
package com.caldanor.icity.dazhousc.modules.main.contract;

public interface RefContract {
    String FLOAT_PRESENTER = "com.caldanor.icity.hover.presenter.FloatingBtnPresenter";

}
