/*
 * Runs one JUnit test that asks the inherited sed engine to decrypt one file into another under
 * the name "SVSDefault" and prints the returned boolean. Every checked exception the call declares
 * is caught and printed, so none of them fails the test.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ParameterNotSupportException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ReadFileException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_WriteFileException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TestSOF_DecryptFile extends BaseTest{

	@Test
	public void test1(){
		boolean result;
		try {
			// The input path is the file that TestSOF_EncryptFile writes, so that test has to run
			// first for this one to have something to decrypt.
			result = sed.SOF_decryptFile("SVSDefault", "D://readme_enc.txt", "D://readme_dec.txt");
			System.out.println(result);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_ReadFileException e) {
			e.printStackTrace();
		} catch (SOR_WriteFileException e) {
			e.printStackTrace();
		} catch (InitException e) {
			e.printStackTrace();
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		} catch (SOR_ParameterNotSupportException e) {
			e.printStackTrace();
		}
	}
}
