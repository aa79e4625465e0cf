/*
 * Starts a once-per-second throughput monitor and registers the BJCAJCE provider. It then
 * generates one SM2 key pair on the sm2p256v1 curve and launches ten signing threads that all
 * share that key pair. The monitor starts before any signing, so its first reports can show zero.
 * All counters are statics on SignatureThread, which Speed reads without any handshake.
 */
package cn.org.bjca.chaos.test.sign.muti.sign;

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
				// "BJCAJCE". Any failure here is only printed, and startup continues.
				KeyPairGenerator kpGen = KeyPairGenerator.getInstance("EC",
						"BJCAJCE");
				kpGen.initialize(eSpec, new SecureRandom());
				keyPair = kpGen.generateKeyPair();
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			System.out
					.println("Multi-thread Signature start !!!!!!!!!!!!!!!!!!!!");
			// The start time is reset just before the threads launch, so it excludes provider
			// loading and key generation.
			SignatureThread.currentTime = System.currentTimeMillis();
			int i = 0;
			//创建10个线程
			while (i < 10) {
				// The counter is incremented before construction, so the threads are numbered 1 to
				// 10.
				i++;
				SignatureThread vt = new SignatureThread(i,keyPair);
				vt.start();
			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

}
