/*
 * Meter thread of MultiVerifySignatureThread: once a second prints how many verifications
 * succeeded in that second.
 */
package cn.org.bjca.client.test.verifysignature;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SpeedV extends Thread {
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SpeedV() {
		setDaemon(true);
	}

	public void run() {
		while (true) {
			int startok = VerifySignatureThread.okCount;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println(sdf.format(new Date()) + " : " + (VerifySignatureThread.okCount - startok) + " /s");
		}
	}
}
