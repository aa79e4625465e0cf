/*
 * Prints, once per second, how many signatures completed during the last second and their mean
 * latency. It does this by differencing SignatureThread's shared counters taken before and after a
 * one-second sleep. For example, 2000 successes adding 4000 ms prints 2.
 */
package cn.org.bjca.chaos.test.sign.muti.test0018;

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
			// With zero successes the division is skipped and 0 ms is printed.
			if(endok!=0){
				eTime = (SignatureThread.incrementtime-time)/(endok);
			}
			System.out.println(sdf.format(new Date())+" : " + endok + " ,response time: "+eTime+" ms");
		}
	}
	
}
