/*
 * Opens one SDF device and one session, then starts 200 signing threads that share that device
 * object and session handle. The per-second Speed monitor starts first. No key pair is generated;
 * the threads sign with key index 1 through the device.
 */
package cn.org.bjca.chaos.test.sign.muti.test0018;

import cn.org.bjca.client.sdf.security.SDFSecurityEngineDeal;

public class MultiSignatureThread {

	public static void main(String[] args) {
		try {
			// 启动监控线程
			Speed speed = new Speed();
			speed.start();
			

			SDFSecurityEngineDeal testDeal = SDFSecurityEngineDeal.SDF_OpenDevice();
			byte[] phSessionHandle = testDeal.SDF_OpenSession();
			

            //总任务数
			int totalThread = 10000;
			SignatureThread.totalThread = totalThread;

			System.out
					.println("Multi-thread Signature start !!!!!!!!!!!!!!!!!!!!");
			SignatureThread.currentTime = System.currentTimeMillis();
			int i = 0;
			//创建200个线程
			while (i < 200) {
				i++;
				// Every thread receives the same engine instance and the same session handle.
				SignatureThread vt = new SignatureThread(i,testDeal,phSessionHandle);
				vt.start();
			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

}
