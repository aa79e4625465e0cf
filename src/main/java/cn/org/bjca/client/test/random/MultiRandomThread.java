/*
 * Starts a load run of random-number generation. The first argument sets how many RandomThread
 * workers to launch and the second how many calls each one makes; both are written into
 * RandomThread's static fields before any thread starts.
 */
package cn.org.bjca.client.test.random;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class MultiRandomThread 
{
	public static void main(String[] args) 
	{
		try
		{
			int maxRandomThread = 0;
			if(null != args[0])
			{
				maxRandomThread = Integer.parseInt(args[0]);
				RandomThread.totalThread = maxRandomThread;
			}
			
			if(null != args[1])
			{
				int taskCount = Integer.parseInt(args[1]);
				RandomThread.taskCount = taskCount;
			}
			
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SecXV3Default");
			System.out.println("Multi-thread get random start !!!!!!!!!!!!!!!!!!!!");
			Thread.sleep(3000);
			
			// Reset just before launching, so the elapsed times the workers print leave out the
			// three-second pause.
			RandomThread.currentTime = System.currentTimeMillis();
			for (int i = 0; i < maxRandomThread; i++) 
			{
				RandomThread threadHandler = new RandomThread(i + 1);
				threadHandler.start();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
