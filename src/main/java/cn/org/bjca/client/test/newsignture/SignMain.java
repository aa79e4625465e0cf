/*
 * Runs an open-ended signing load. It parses an id and a thread count, starts NewSpeed, then
 * starts one SignThread and one SignRandomThread per count, all sharing one engine and one latch,
 * and waits on the latch.
 */
package cn.org.bjca.client.test.newsignture;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;

import java.util.concurrent.CountDownLatch;

public class SignMain {
	/**
	 * id is handed to every worker: 1 makes them sign, 2 makes them print.
	 */
	static int id, numThread; 

	public static void main(String[] args) {
		 String tmpStr = "";
		 if( (tmpStr = args[0])!=null ) {
			 id = Integer.parseInt(tmpStr);
		 }
		 if( (tmpStr = args[1])!=null ) {
			 numThread = Integer.parseInt(tmpStr);
		 }

		 try {
			 new NewSpeed().start();
			 CountDownLatch threadsSignal = new CountDownLatch(numThread);
			 SecurityEngineDeal sed = SecurityEngineDeal.getInstance("BJCADevice");
			 for(int i=0;i<numThread;i++){
				 SignThread thread = new SignThread(threadsSignal, sed, id); 
			     SignRandomThread randomthread = new SignRandomThread(threadsSignal, sed, id);
			     thread.start(); 
			     randomthread.start();
			     
			 }
			 // Workers count down only when an exception ends their loop, so this returns after
			 // numThread such exits among the 2 × numThread workers.
			 threadsSignal.await();
		 }catch (SVSConnectException e) {
			e.printStackTrace();
		 } catch (ApplicationNotFoundException e) {
			e.printStackTrace();
		 }catch (InitException e) {
			e.printStackTrace();
		 } catch (Exception e) {
			e.printStackTrace();
		}

	}

}
