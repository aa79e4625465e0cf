package com.garbenor.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The plug-in's server found by company on the field-work stand-in, and the stored login replayed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerLookupTest {

	private FieldServers servers;
	private String base;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		base = "http://127.0.0.1:" + servers.http.getPort();
		System.setProperty(URLUtils.SERVER_SETTING, base);
		HostWrapper.init(RuntimeEnvironment.getApplication(), true);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void serverIsFoundByCompanyAndTheStoredLoginReplayed() throws Exception {
		WQSharedPreferenceDefine.setCompany("nobody");
		try {
			ZhifaDuijiangApplication.requestGetServerInfo();
			fail();
		} catch (StringIdException expected) {
		}
		WQSharedPreferenceDefine.setCompany("demo");
		SharedPreferenceDefine.setStringValue("httpuser", "zhang");
		SharedPreferenceDefine.setStringValue("pwd", "123456");
		assertTrue(ZhifaDuijiangApplication.requestGetServerInfo().url.startsWith(base));
		assertTrue(XApplication.IsLogined());
	}
}
