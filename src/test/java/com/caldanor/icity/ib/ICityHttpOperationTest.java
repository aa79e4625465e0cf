package com.caldanor.icity.ib;

import static org.junit.Assert.assertEquals;

import com.caldanor.icity.base.app.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 代码里的 *.example 服务地址都指向同一个设置（设置页保存的环境选择存在应用的存储里）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ICityHttpOperationTest {

    @After
    public void clear() {
        System.clearProperty(ICityHttpOperation.SERVER_PROPERTY);
    }

    @Test
    public void exampleHostsGoToTheServerSetting() {
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, "http://127.0.0.1:9911");
        assertEquals("http://127.0.0.1:9911/usercenter/access/checkToken.v.2.0?a=1",
                ICityHttpOperation.resolveUrl("https://www.portal-one.example:8443/usercenter/access/checkToken.v.2.0?a=1"));
        assertEquals("http://127.0.0.1:9911/getCrt", ICityHttpOperation.resolveUrl("https://s.service-b.example/getCrt"));
    }

    @Test
    public void otherHostsStayAsGiven() {
        assertEquals("https://api.weibo.com/oauth2/default.html",
                ICityHttpOperation.resolveUrl("https://api.weibo.com/oauth2/default.html"));
    }
}
