/*
 * Plugin for SendBroadCastActivity that calls switchToDown once 180 seconds pass without the timer
 * being rearmed. start arms the timer, loud decibel readings rearm it, and stop or the activity's
 * destruction cancels it. hasdelay counts consecutive loud readings.
 */
package com.garbenor.duijiang.uis.plugin;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.broadcast.SendBroadCastActivity;

/**
 * 无声音3分钟后自动上麦下讲
 * 
 * */
public class NoSpeackAutoFinish extends ActivityPlugin<SendBroadCastActivity> implements SatusChangeListener
{

	private Runnable delayFinish = new Runnable()
	{
		public void run()
		{
			mActivity.switchToDown();
		}
	};
	private int hasdelay = 0;

	public void start()
	{
		hasdelay = 0;
		// Removing first keeps repeated start calls from queueing a second switchToDown.
		mActivity.removeCallbacks(delayFinish);
		mActivity.postDelayed(delayFinish, 180 * 1000);
	}

	public void stop()
	{
		mActivity.removeCallbacks(delayFinish);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the pending runnable so it does not run after the activity is destroyed.
		stop();
	}

	@Override
	public void onChangeRoom()
	{
		
	}

	@Override
	public void onNetWorkCanAvailable()
	{
		
	}

	@Override
	public void onNetWorkUnAvailable()
	{
		
	}

	@Override
	public void onSpeackStatusChange()
	{
		
	}

	@Override
	public void onSpeackTimeDown(int seconds)
	{
		
	}

	@Override
	public void onSpeackTimeOut()
	{
		
	}

	@Override
	public void onSpeackTimeOutkeyUp()
	{
		
	}

	@Override
	public void onError(LiveService.LiveService_ERROR errocode)
	{
		
	}

	@Override
	public void EnterRoomErrorTip(String str)
	{
		
	}

	@Override
	public void startEnterRoom()
	{
		
	}

	@Override
	public void endEnterRoom(boolean istrue)
	{
		
	}

	@Override
	public void EnterRoomNumberChanged(int number)
	{
		
	}

	@Override
	public void startQuitRoom()
	{
		
	}

	@Override
	public void endQuitRoom(boolean istrue)
	{
		
	}

	@Override
	public void onAvContextInitResult(boolean success)
	{
		
	}

	@Override
	public void onAvContextStartInit()
	{
		
	}

	@Override
	public void onDecibelChange(int decibel)
	{
		// Readings above 32 count as speech. In a run of loud readings the timer is rearmed on the
		// 1st, 5th, 9th and so on, because hasdelay cycles 0, 1, 2, 3 and then resets without
		// rearming. Any quiet reading resets the count, so the next loud one rearms at once.
		if (decibel > 32 )
		{
			if(hasdelay == 0)
			{
				mActivity.removeCallbacks(delayFinish);
				mActivity.postDelayed(delayFinish, 180 * 1000);
				hasdelay++;
			}
			else if( hasdelay < 3)
			{
				hasdelay++;
			}
			else
			{
				hasdelay = 0;
			}
		}
		else
		{
			hasdelay = 0;
		}
	}

	@Override
	public void onOutRoomUserStartSpeack(String identify)
	{
		
	}

	@Override
	public void startWaitRetryEnterRoom()
	{
		
	}

	@Override
	public void waitRetryEnterRoom_Clock(int i)
	{
		
	}

	@Override
	public void onAvContextStartClose()
	{
		
	}

	@Override
	public void onAvContextEndClose()
	{
		
	}

}
