/*
 * Worker that loops forever, signing the text of a fresh Math.random() value when id is 1 and
 * printing a line when id is 2. Every pass is counted in a counter shared by all instances.
 */
package cn.org.bjca.client.test.newsignture;

import cn.org.bjca.client.security.SecurityEngineDeal;

import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class SignRandomThread extends Thread {

    private CountDownLatch threadsSignal;// 计时器
    private SecurityEngineDeal sed;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static AtomicInteger okCount1 = new AtomicInteger(0);
    private static int id;

    public SignRandomThread(CountDownLatch threadsSignal, SecurityEngineDeal sed, int id) {
        this.threadsSignal = threadsSignal;
        this.sed = sed;
        // id is static, so each construction overwrites it for every instance; the last value set
        // wins.
        SignRandomThread.id = id;
    }

    public void run() {
            try {
                for(;;){
                	if(id == 1){
                		sed.signData(""+Math.random());
                	}
                	if(id == 2){
                		System.out.println("mei you....");
                	}                	
                	okCount1.incrementAndGet();
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                // Releases one count of the shared latch before the thread stops itself.
                threadsSignal.countDown();
                Thread.currentThread().stop();
            }
    }

}
