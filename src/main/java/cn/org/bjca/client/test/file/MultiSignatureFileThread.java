/*
 * Drives a concurrent file-signing test: the first two command-line arguments set
 * SignatureFileThread's thread total and per-thread task count. The engine is obtained once, and
 * after a three-second pause the shared start time is stamped and the threads are launched.
 */
package cn.org.bjca.client.test.file;

import cn.org.bjca.client.security.SecurityEngineDeal;

/**
 * 多线程并发调用SVS，文件签名
 * 
 */
public class MultiSignatureFileThread { 
	
	public static void main(String[] args) {
		
		try {
			int n = 0;
			String tmpStr = "";
			if( (tmpStr = args[0])!=null ) {
			    n = Integer.parseInt(tmpStr);
			    SignatureFileThread.totalThread = n;
			}
			if( (tmpStr = args[1])!=null ) {
			    SignatureFileThread.taskCount = Integer.parseInt(tmpStr);
			}
			
			SecurityEngineDeal.getInstance("SecXV3Default");
			System.out.println("Multi-thread Signature start !!!!!!!!!!!!!!!!!!!!");
			
			// 休眠3秒
			Thread.sleep(3000);
			
			// 起动 n 个线程
		
			SignatureFileThread.currentTime = System.currentTimeMillis();
			
			// The pre-increment numbers the threads 1 to n.
			for(int i=0;i<n;){
				new SignatureFileThread(++i).start();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
