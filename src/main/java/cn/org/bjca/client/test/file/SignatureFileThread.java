/*
 * Each thread signs the same file taskCount times through the engine. It then raises a static
 * finish counter and prints the elapsed time, measured from the start stamp set by the launcher.
 */
package cn.org.bjca.client.test.file;

import cn.org.bjca.client.security.SecurityEngineDeal;

/**
 * 线程实体类
 */
public class SignatureFileThread extends Thread {
    public int n;
    public static int totalThread;
    public static int countFinishedThread;
    static long currentTime = System.currentTimeMillis(); 
    static int taskCount = 0;
    
    
    public SignatureFileThread(int i){
        this.n = i;
    }
    
    public void run() {
        SecurityEngineDeal m = null; 
        try {
           
            
            m = SecurityEngineDeal.getInstance("SecXV3Default");
                
            for(int i=0;i<taskCount;i++){
            	m.signFile("G:/centOS操作系统/Edit111.xml");
                
            }
            
            System.out.println("The "+n+"th thread is end .............");
            
            // The counter is read and written under the class lock, and the value this thread
            // computes decides which report it prints.
            int finished;
            synchronized (SignatureFileThread.class) {
                finished = countFinishedThread + 1;
                countFinishedThread = finished;
            }
            
            // The total check comes first, so with totalThread = 1 the only finisher prints just
            // the all-finished line.
            if (finished == totalThread) {
                
                long time = System.currentTimeMillis() - currentTime;
                System.out.println("@@@@@@@ All thread finished !!! Spent time == "+time);
                
            } else if (finished == 1) {
            	long time = System.currentTimeMillis() - currentTime;
            	System.out.println("@@@@@@@ The fastest thread finished !!! Spent time == "+time);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the engine obtained above is finalized; m is still null if getInstance
            // itself threw.
            if(m != null)
                m.finalizeEngine();
        }       
    }
}
