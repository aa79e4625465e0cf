/*
 * Each thread first obtains private-key access right for key index 1 on the shared session. It
 * then signs a fixed 32-byte value endlessly through the device's internal ECC signing call. Each
 * call is timed into the static counters that Speed reads once a second.
 */
package cn.org.bjca.chaos.test.sign.muti.test0018;

import cn.org.bjca.chaos.crypto.CryptoException;
import cn.org.bjca.client.sdf.security.SDFSecurityEngineDeal;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class SignatureThread extends Thread {
	
	static long currentTime = System.currentTimeMillis();
	public static int totalThread;
	
	static int taskCount = 0;
	static AtomicLong okCount = new AtomicLong(0);
	public int n = 0;

	static long incrementtime = 0;
	
    static byte[] inData = "hello".getBytes();
    /**
     * Despite its name, this field holds the shared SDF engine object.
     */
    private SDFSecurityEngineDeal keyPair;
    private byte[] sessionHandle;
	public SignatureThread(int n,SDFSecurityEngineDeal keyPair,byte[] sessionHandle) {
		this.n = n;
		this.keyPair = keyPair;
		this.sessionHandle = sessionHandle;
	}

	public void run() {
		// The 32 ASCII bytes are built once per thread and reused for every signing call.
		byte[] sd = "12345678123456781234567812345678".getBytes();
		try {
			// The returned bytes must equal four zero bytes. Any other result throws
			// CryptoException, which is caught below and ends this thread before any signing.
			if(!Arrays.equals(keyPair.SDF_GetPrivateKeyAccessRight(sessionHandle, 1, "KEY_ACCESS_PIN".getBytes()), new byte[]{0,0,0,0})){
				
				throw new CryptoException("unable to get privatekey access right");
			}
			while (true) {
				//开始时间
				long s1 = System.currentTimeMillis();
				
				// 签名
				byte[] signature = keyPair.SDF_InternalSign_ECC(sessionHandle,1,sd);

				//结束时间
				long s2 = System.currentTimeMillis();
				
				if (signature != null) {
						okCount.incrementAndGet();

					// The elapsed milliseconds are summed only for non-null signatures, which
					// keeps Speed's average consistent with okCount.
					synchronized (SignatureThread.class) {
						incrementtime += (s2 - s1);
					}
					continue;
				}

				// A null result is printed, is not counted, and the loop continues.
				System.err.println("error !!!");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
