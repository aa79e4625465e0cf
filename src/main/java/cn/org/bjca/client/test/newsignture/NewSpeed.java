/*
 * Meter thread of SignMain: once a second prints how many signatures and how many random
 * requests succeeded in that second.
 */
package cn.org.bjca.client.test.newsignture;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewSpeed extends Thread {
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public NewSpeed() {
		setDaemon(true);
	}

	public void run() {
		while (true) {
			int startSign = SignThread.okCount.intValue();
			int startRandom = SignRandomThread.okCount1.intValue();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println(sdf.format(new Date()) + " : sign " + (SignThread.okCount.intValue() - startSign)
					+ " /s, random " + (SignRandomThread.okCount1.intValue() - startRandom) + " /s");
		}
	}
}
