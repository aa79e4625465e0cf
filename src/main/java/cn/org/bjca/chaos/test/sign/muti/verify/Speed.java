/*
 * Each second, prints the number of successful verifications in that second and their average
 * milliseconds. These are the differences in the shared counters across a one-second sleep. For
 * example, 1200 successes adding 2400 ms prints 2.
 */
package cn.org.bjca.chaos.test.sign.muti.verify;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Speed extends Thread{

	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public void run(){
		while(true){
			int startok = SignatureThread.okCount.intValue();
			long time = SignatureThread.incrementtime;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int endok = SignatureThread.okCount.intValue()-startok;
			long eTime=0;
			// This guard prevents division by zero when no verification succeeded in the window.
			if(endok!=0){
				eTime = (SignatureThread.incrementtime-time)/(endok);
			}
			System.out.println(sdf.format(new Date())+" : " + endok + " ,response time: "+eTime+" ms");
		}
	}
	
}
