/*
 * Handles document viewer errors by printing the trace, logging the message under the BaseActivity
 * tag, and showing a short toast.
 */
package com.caldanor.icity.odf.utils;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.LogProxy;
import com.dorvador.ofdview.interfaces.OnErrorListener;

public class OnOFDViewErrorListener implements OnErrorListener{
    @Override
    public void onError(Throwable throwable) {
        throwable .printStackTrace();
        LogProxy.e("BaseActivity","odf ------->onError-------->"+throwable.getMessage());
        ToastUtil.customShow(BaseApplication.getInstance(),"文档已被删除或文档损坏！");
    }
}
