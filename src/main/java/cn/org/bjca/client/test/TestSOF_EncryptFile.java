/*
 * Runs one JUnit test that encrypts a fixed file to the inherited cert through the inherited sed
 * engine, writes the output file and prints the returned boolean. All declared checked exceptions
 * are caught and printed, so none of them fails the test.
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

public class TestSOF_EncryptFile extends BaseTest{

	@Test
	public void test1(){
		boolean result;
		try {
			// The output path is the same file that TestSOF_DecryptFile reads, so running this
			// test first gives that test its input. The source file is read from drive D.
			result = sed.SOF_encryptFile(cert, "D://readme.txt", "D://readme_enc.txt");
			System.out.println(result);
		} catch (SOR_CommonClientException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SOR_ReadFileException e) {
			e.printStackTrace();
		} catch (SOR_SVSConnectException e) {
			e.printStackTrace();
		} catch (SOR_WriteFileException e) {
			e.printStackTrace();
		} catch (InitException e) {
			e.printStackTrace();
		} catch (SOR_ParameterNotSupportException e) {
			e.printStackTrace();
		} catch (SOR_InitException e) {
			e.printStackTrace();
		}
	}
}
