/*
 * Base JUnit fixture that, before every test, points the security engine at a profile folder and
 * obtains the engine instance named TSSDefault for subclasses to use.
 */
package cn.org.bjca.client.test.product;

import cn.org.bjca.client.security.SecurityEngineDeal;

import org.junit.Before;

public class BaseTSSTest {
	protected SecurityEngineDeal sed = null;
	protected String inData = "123abcABC测试\u65fb\u73fa\u73a5\u5f22\u749f";
	protected byte[] inDataBytes = inData.getBytes();

	@Before
	public void init() throws Exception {
		/* 这里的参数为C:/BJCAROOT文件夹所在路径 */
		SecurityEngineDeal.setProfilePath("C:/BJCAROOT");
		sed = SecurityEngineDeal.getInstance("TSSDefault");
	}

}
