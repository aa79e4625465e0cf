/*
 * Runs the KMS_SmpcAll routine once against the device engine named BJCADevice, after pointing the
 * security engine at a local profile directory. Each listed failure is printed and swallowed, so
 * those errors do not end the program abnormally.
 */
package cn.org.bjca.client.test.smpc;

import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_AppNotFoundException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.vs.security.VSSecurityEngineDeal;

import java.io.UnsupportedEncodingException;

public class TestSmpc 
{

	public static void main(String[] args)
	{
		try
		{
			// Set on the static SecurityEngineDeal before VS_getInstance is called, so the device
			// engine is obtained only after the profile location is configured.
			SecurityEngineDeal.setProfilePath("C:/BJCAROOT-ts");
			try 
			{
				VSSecurityEngineDeal sed = VSSecurityEngineDeal.VS_getInstance("BJCADevice");
				sed.KMS_SmpcAll();
			}  catch (SOR_SVSConnectException e) {
				e.printStackTrace();
			} catch (SOR_AppNotFoundException e) {
				e.printStackTrace();
			} catch (SOR_InitException e) {
				e.printStackTrace();
			} catch (SOR_CommonClientException e) {
				e.printStackTrace();
			} catch (ParameterTooLongException e) {
				e.printStackTrace();
			} catch (ParameterOutRangeException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (CommonClientException e) {
				e.printStackTrace();
			}
		} 
		catch (SVSConnectException e) 
		{
			e.printStackTrace();
		}	
	}
	
}
