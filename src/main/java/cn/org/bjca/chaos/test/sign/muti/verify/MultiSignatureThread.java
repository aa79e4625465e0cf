/*
 * Registers the BJCAJCE provider and generates one SM2 key pair on sm2p256v1. It then starts
 * twenty verifying threads that all share that key pair, while Speed reports throughput each
 * second. Only the threads' public-key use matters here; the private key is never passed to a
 * signing call in this package.
 */
package cn.org.bjca.chaos.test.sign.muti.verify;

import cn.org.bjca.chaos.jcajce.spec.BJCAECGenParameterSpec;
import cn.org.bjca.chaos.jce.provider.BJCAJCEProvider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;

public class MultiSignatureThread {

	public static void main(String[] args) {
		try {
			// 启动监控线程
			Speed speed = new Speed();
			speed.start();
			
			//加载bjcajce的provider
            Security.addProvider(new BJCAJCEProvider());
			
            //总任务数
			int totalThread = 10000;
			SignatureThread.totalThread = totalThread;
			
			// 生成密钥对
			KeyPair keyPair = null;

			try {
				int keyUsage = 65536;
				BJCAECGenParameterSpec eSpec = new BJCAECGenParameterSpec(
						keyUsage, "sm2p256v1");
				// The provider must already be registered, because it is requested by the name
				// "BJCAJCE". A failure is printed and startup continues.
				KeyPairGenerator kpGen = KeyPairGenerator.getInstance("EC",
						"BJCAJCE");
				kpGen.initialize(eSpec, new SecureRandom());
				keyPair = kpGen.generateKeyPair();
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			System.out
					.println("Multi-thread Signature start !!!!!!!!!!!!!!!!!!!!");
			// The start time is reset right before launch, so setup time is excluded.
			SignatureThread.currentTime = System.currentTimeMillis();
			int i = 0;
			//创建20个线程
			while (i < 20) {
				// The counter is incremented before construction, so the threads are numbered 1 to
				// 20.
				i++;
				SignatureThread vt = new SignatureThread(i,keyPair);
				vt.start();
			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

}
