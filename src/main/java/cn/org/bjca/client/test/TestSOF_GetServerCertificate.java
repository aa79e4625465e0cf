/*
 * Standalone entry point that gets an engine named "SVSDefault" through SOF_getInstance and prints
 * the server certificate it returns. Unlike the JUnit tests, it creates its own engine instead of
 * inheriting one, so it runs from a plain main.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.sor.exceptions.SOR_AppNotFoundException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.sof.security.SOFSecurityEngineDeal;

import java.io.UnsupportedEncodingException;

public class TestSOF_GetServerCertificate {
	public static void main(String[] args) {
		try {

			SOFSecurityEngineDeal sed = SOFSecurityEngineDeal.SOF_getInstance("SVSDefault");
			String cert = sed.SOF_getServerCertificate();
			System.out.println(cert);

		} catch (SOR_SVSConnectException e) {
			// Each failure is only printed, and main still returns normally.
			e.printStackTrace();
		} catch (SOR_AppNotFoundException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		}
	}
}
