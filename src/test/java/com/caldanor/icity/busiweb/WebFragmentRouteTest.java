package com.caldanor.icity.busiweb;

import static org.junit.Assert.assertEquals;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.ib.model.IcityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 经路由取到的网页 Fragment 带着路由参数（视频标签页即如此取得）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WebFragmentRouteTest {

    @Test
    public void routedWebFragmentKeepsItsIcityBean() {
        IcityBean bean = new IcityBean();
        bean.setGotoUrl("https://portal.example:8443/icity/apps/video/index.html");
        WebviewFragment fragment = (WebviewFragment) ARouter.getInstance().build("/web/WebFragment")
                .withParcelable("icityBean", bean).navigation();
        IcityBean routed = fragment.getArguments().getParcelable("icityBean");
        assertEquals(bean.getGotoUrl(), routed.getGotoUrl());
    }
}
