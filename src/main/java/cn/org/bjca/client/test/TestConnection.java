/*
 * Signs one fixed string with an engine obtained by name, then fetches the server certificate four
 * times, with a twenty-second pause before each fetch, and prints every result. Each step has its
 * own try block, so a failure is printed and the following steps still run. The one shared engine
 * reference, sed, links all the steps.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestConnection {
	
	public static void main(String[] args) {
		//获取加密引擎处理实例
		SecurityEngineDeal sed = null;
		String signData = null;
		String svsCert = null;
		try {
			 // If this lookup throws, sed stays null. Each later call then throws as well, and its
			 // own catch block prints that exception instead of stopping the run.
			 sed = SecurityEngineDeal.getInstance("SecXV3Default");
	
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("提前结束。。。。");
		}
		//签名值
		try {
				signData = sed.signData("hello"); 
				System.out.println("签名值 == ");
				System.out.println(signData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		//第一次获取服务器证书
		try {
			System.out.println("开始第一次睡眠。。。");
			// 20000 ms is twenty seconds. The same wait comes before each of the four fetches, so
			// a full run takes at least eighty seconds.
			Thread.sleep(20000);
			
		 } catch (Exception e) { 
			 e.printStackTrace();
		 }
		
		// Each fetch overwrites svsCert, so the only record of an earlier value is what was
		// already printed.
		try {
			 //读取服务器证书
			 svsCert = sed.getServerCertificate();
			 System.out.println("服务器证书11111111 ==");
			 System.out.println(svsCert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//第二次获取服务器证书
		try {
			System.out.println("开始第二次睡眠。。。");
			Thread.sleep(20000);
			
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		
		try {
			 //读取服务器证书
			 svsCert = sed.getServerCertificate();
			 System.out.println("服务器证书222222222 ==");
			 System.out.println(svsCert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//第三次获取服务器证书
		try {
			System.out.println("开始第三次睡眠。。。");
			Thread.sleep(20000);
			
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		
		try {
			 //读取服务器证书
			 svsCert = sed.getServerCertificate();
			 System.out.println("服务器证书3333333333 ==");
			 System.out.println(svsCert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//第四次获取服务器证书
		try {
			System.out.println("开始第四次睡眠。。。");
			Thread.sleep(20000);
			
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		
		try {
			 //读取服务器证书
			 svsCert = sed.getServerCertificate(); 
			 System.out.println("服务器证书44444444444444 ==");
			 System.out.println(svsCert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
