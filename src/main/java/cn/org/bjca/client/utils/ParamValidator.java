/*
 * Collects argument checks before a request is built: each check that fails adds the parameter's
 * name to the result text, and notValid() tells whether any failed.
 */
package cn.org.bjca.client.utils;

public class ParamValidator {

	private StringBuilder validRes = new StringBuilder();

	public ParamValidator checkBytesNotNull(String name, byte[] value) {
		if (value == null) {
			fail(name);
		}
		return this;
	}

	public ParamValidator checkStringNotNull(String name, String value) {
		if (value == null) {
			fail(name);
		}
		return this;
	}

	private void fail(String name) {
		if (validRes.length() > 0) {
			validRes.append(", ");
		}
		validRes.append(name).append(" is null");
	}

	public boolean notValid() {
		return validRes.length() > 0;
	}

	public String getValidRes() {
		return validRes.toString();
	}
}
