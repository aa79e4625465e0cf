/*
 * Each thread runs an endless SM3WithSM2 signing loop with its own Signature object and times
 * every sign call. It adds each success to static counters shared by every instance of this class,
 * and Speed samples those counters each second. The loop ends only when an exception escapes it.
 */
package cn.org.bjca.chaos.test.sign.muti.sign;

import java.security.KeyPair;
import java.security.Signature;
import java.util.concurrent.atomic.AtomicLong;

public class SignatureThread extends Thread {
	
	static long currentTime = System.currentTimeMillis();
	public static int totalThread;
	
	static int taskCount = 0;
	static AtomicLong okCount = new AtomicLong(0);
	public int n = 0;

	static long incrementtime = 0;
	
	private KeyPair keyPair;
	
    static byte[] inData = "hello".getBytes();
	
	public SignatureThread(int n,KeyPair keyPair) {
		this.n = n;
		this.keyPair = keyPair;
	}

	public void run() {
		try {
			// 初始化私钥
            Signature bjcajcer3=Signature.getInstance("SM3WithSM2", "BJCAJCE");
			bjcajcer3.initSign(keyPair.getPrivate());
			// 加载数据
			while (true) {
				bjcajcer3.update("hello".getBytes("UTF-8"));
				//开始时间
				long s1 = System.currentTimeMillis();
				
				// 签名
				byte[] signature = bjcajcer3.sign();

				//结束时间
				long s2 = System.currentTimeMillis();
				
				if (signature != null) {
						// okCount is an AtomicLong, so concurrent increments from all threads are
						// kept.
						okCount.incrementAndGet();

					// The summed milliseconds divided by the success count gives Speed its average
					// latency.
					synchronized (SignatureThread.class) {
						incrementtime += (s2 - s1);
					}
					continue;
				}

				// A null signature is reported, is not counted, and the loop tries again.
				System.err.println("error !!!");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
