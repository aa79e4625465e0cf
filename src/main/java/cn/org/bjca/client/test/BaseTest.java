/*
 * Base JUnit fixture of the SOF suite: before every test it points the SOF engine at the profile
 * folder and obtains the SOF engines the tests use (RSA and SM2 signing apps, RSA and SM2
 * timestamp apps), plus the two servers' certificates and an XML document to sign.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.sof.security.SOFSecurityEngineDeal;

import org.junit.Before;

public class BaseTest {
	protected SOFSecurityEngineDeal sed = null;
	protected SOFSecurityEngineDeal sed_sm2 = null;
	protected SOFSecurityEngineDeal sed_tss = null;
	protected SOFSecurityEngineDeal sed_tss_sm2 = null;
	protected String cert = null;
	protected String cert_sm2 = null;
	protected String signDataXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><data>123abcABC</data></root>";

	@Before
	public void init() throws Exception {
		/* 这里的参数为C:/BJCAROOT文件夹所在路径 */
		SOFSecurityEngineDeal.SOF_setProfilePath("C:/BJCAROOT");
		sed = SOFSecurityEngineDeal.SOF_getInstance("SVSDefault");
		sed_sm2 = SOFSecurityEngineDeal.SOF_getInstance("SM2");
		sed_tss = SOFSecurityEngineDeal.SOF_getInstance("TSSDefault");
		sed_tss_sm2 = SOFSecurityEngineDeal.SOF_getInstance("TSSSM2");
		cert = sed.SOF_getServerCertificate();
		cert_sm2 = sed_sm2.SOF_getServerCertificate();
	}

}
