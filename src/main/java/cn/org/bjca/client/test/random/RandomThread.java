/*
 * Worker for the multi-threaded random test. Each thread calls genRandom(10) taskCount times, then
 * bumps a class-wide finish counter. If it is the first or the last thread to finish, it prints
 * the time elapsed since currentTime.
 */
package cn.org.bjca.client.test.random;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class RandomThread extends Thread 
{
	public static int countFinishedThread;
	public static int totalThread;
	public int n;
	static long currentTime = System.currentTimeMillis();
	static int taskCount = 0;

	public RandomThread(int i) 
	{
		n = i;
	}

	public void run() 
	{
		SecurityEngineDeal sed = null;
		try 
		{
			sed = SecurityEngineDeal.getInstance("SecXV3Default");
			
			for(int i = 0; i < taskCount; i++)
			{
				sed.genRandom(10);
			}
			System.out.println("The " + n + "th thread is end .............");
			int finishedCount;
			// Shared counter is updated by all threads
			synchronized (RandomThread.class)
			{
				countFinishedThread = countFinishedThread + 1;
				// Reading the count inside the lock gives each thread a distinct value: with
				// totalThread 4 the finishers see 1, 2, 3 and 4, so one prints the fastest line
				// and one prints the all-finished line.
				finishedCount = countFinishedThread;
			}
			
			// All thread finished
			if(finishedCount == totalThread)
			{
				long endTime = System.currentTimeMillis();
				long spentTime = endTime - currentTime;
				System.out.println("@@@@@@@ All thread finished !!! Spent time == " + spentTime);
			}else if(finishedCount == 1)
			{
				long endTime = System.currentTimeMillis();
				long spentTime = endTime - currentTime;
				System.out.println("@@@@@@@ The fastest thread finished !!! Spent time == " + spentTime);
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			if(null != sed)
				sed.finalizeEngine();
		}
	}
}
