/*
 * Each second, samples the shared success count and summed latency, sleeps, and prints the
 * differences. For example, 500 new successes with 1500 ms added prints "500 ,response time: 3
 * ms".
 */
package cn.org.bjca.chaos.test.sign.muti.sign;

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
			// The guard avoids dividing by zero in a second with no successes; the report then
			// shows 0 ms.
			if(endok!=0){
				eTime = (SignatureThread.incrementtime-time)/(endok);
			}
			System.out.println(sdf.format(new Date())+" : " + endok + " ,response time: "+eTime+" ms");
		}
	}
	
}
