/*
 * Each thread checks the same shared signature taskCount times with the SVSDefault engine. It then
 * records its finish under a class lock, so the first thread to finish and the last one each print
 * the time since the shared start.
 */
package cn.org.bjca.client.test.verifysignature;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class VerifySignatureThread extends Thread {	
	public VerifySignatureThread(int num) {
		n = num;
	}

	static String inData;
	static String signedData;
	static String serverCert;
		
	static long currentTime    = System.currentTimeMillis();
	public static int  totalThread  = 0;
	static int  taskCount = 0;
	static int  okCount    = 0;
	public int  n;
	public static int countFinishedThread = 0;

	public void run() {
		SecurityEngineDeal testEngine = null;
		try {

			testEngine = SecurityEngineDeal.getInstance("SVSDefault");

			// 循环做多次，为了让线程能多做些事。
			for (int i = 0; i < taskCount; i++) {		 			
				if (testEngine.verifySignedData(serverCert, inData, signedData)) {
					synchronized (VerifySignatureThread.class) {
						okCount++;
					}
				} else {
					System.err.println("Verify signature error !!!");
				}
			}
			System.out.println("The " + n + "th thread is end .............");

			int finishedCount;
			// The increment and the read happen together under the class lock, so each thread gets
			// a distinct count from 1 to totalThread.
			synchronized (VerifySignatureThread.class) {
				finishedCount = ++countFinishedThread;
			}
			// 当所有线程都结束
			if (finishedCount == VerifySignatureThread.totalThread) {
				long lastTime = System.currentTimeMillis() - VerifySignatureThread.currentTime;

				System.out.println("@@@@@@@ All thread finished !!! Spent time == " + lastTime);
			}
			else if(finishedCount == 1) {
				long lastTime = System.currentTimeMillis() - VerifySignatureThread.currentTime;
				System.out.println("@@@@@@@ The fastest thread finished !!! Spent time == " + lastTime);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (testEngine != null) {
				testEngine.finalizeEngine();
			}
		}
	}
}
