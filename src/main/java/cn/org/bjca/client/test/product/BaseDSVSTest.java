/*
 * Base JUnit fixture of the product sign/encrypt tests: before every test it points the security
 * engine at the profile folder and obtains the SM2 and RSA-1024 engines.
 */
package cn.org.bjca.client.test.product;

import cn.org.bjca.client.security.SecurityEngineDeal;

import org.junit.Before;

public class BaseDSVSTest {
	protected SecurityEngineDeal sedSM2 = null;
	protected SecurityEngineDeal sedRSA1024 = null;
	protected String inData = "123abcABC测试\u65fb\u73fa\u73a5\u5f22\u749f";
	protected byte[] inDataBytes = inData.getBytes();

	@Before
	public void init() throws Exception {
		/* 这里的参数为C:/BJCAROOT文件夹所在路径 */
		SecurityEngineDeal.setProfilePath("C:/BJCAROOT");
		sedSM2 = SecurityEngineDeal.getInstance("SM2");
		sedRSA1024 = SecurityEngineDeal.getInstance("rsa1024");
	}

}
