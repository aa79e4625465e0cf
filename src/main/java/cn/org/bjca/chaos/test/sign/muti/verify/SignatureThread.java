/*
 * Each thread repeatedly checks one fixed Base64-encoded signature over "hello" against the shared
 * public key with SM3WithSM2. It counts and times only the checks that return true. The static
 * counters are shared across all instances and sampled by Speed each second.
 */
package cn.org.bjca.chaos.test.sign.muti.verify;

import cn.org.bjca.chaos.util.encoders.Base64;

import java.security.KeyPair;
import java.security.Signature;
import java.util.concurrent.atomic.AtomicLong;

public class SignatureThread extends Thread {
	
	static long currentTime = System.currentTimeMillis();
	public static int totalThread;
	
	static int taskCount = 0;
	static AtomicLong okCount = new AtomicLong(0);
	public int n = 0;

	static volatile long incrementtime = 0;
	
	private KeyPair keyPair;
	
    static byte[] inData = "hello".getBytes();
	
	public SignatureThread(int n,KeyPair keyPair) {
		this.n = n;
		this.keyPair = keyPair;
	}

	public void run() {
		try {
			while (true) {
				// The value is decoded on every iteration, before the timed span begins.
				byte[] signature = Base64.decode("MEUCIQCb7x2DMIu1GY+7RhBFmgrS8mRmdXt+5PxJKBVZP/J4DQIgCLQ+iHE11MEV7pM/Mlwa5aPwYO5DauLQRX+Y4JvQwGs=");
				//开始时间
				long s1 = System.currentTimeMillis();
				
	            // A new Signature is obtained and initialized inside the timed span on every pass.
	            // The reported latency therefore includes provider lookup and key setup, not just
	            // verify().
	            Signature bjcajcer3=Signature.getInstance("SM3WithSM2", "BJCAJCE");
				bjcajcer3.initVerify(keyPair.getPublic());
				// 加载数据
				bjcajcer3.update("hello".getBytes("UTF-8"));
				boolean result = bjcajcer3.verify(signature);
				
				//结束时间
				long s2 = System.currentTimeMillis();
				
				if (result) {
						// okCount is atomic, so increments from all twenty threads are kept.
						okCount.incrementAndGet();

					synchronized (SignatureThread.class) {
						incrementtime += (s2 - s1);
					}
					continue;
				}

				// A false result is printed and is not counted, and the loop continues.
				System.err.println("error !!!");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
