/*
 * Drives a level meter from the decibel callbacks by resizing the injected statusBtn image, which
 * starts at height 0 when the plugin is prepared.
 */
package com.garbenor.duijiang.uis.plugin;

import android.view.View;

import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.AdjustDrawableHightImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class InterPhoneVoiceRateLight extends InterPhoneBasePlugin implements Runnable
{

	@ViewInject(idString = "gridbottom")
	private AdjustDrawableHightImageView statusBtn;

	public InterPhoneVoiceRateLight(LiveService liveService, View layoutVoiceRate)
	{
		super(liveService, layoutVoiceRate);
		FinalActivity.initInjectedView(this, layoutVoiceRate);
	}

	@Override
	public void perparePlugin()
	{
		statusBtn.adjustDrawableHeight(0);
	}

	@Override
	public void EnterRoomErrorTip(String str)
	{

	}

	@Override
	public void interPhoneStarted()
	{
	}

	@Override
	public void interPhoneClosed()
	{
		super.interPhoneClosed();
		statusBtn = null;
	}

	@Override
	public void run()
	{

	}

	@Override
	public void onDecibelChange(int decibel)
	{
		double result;
		// Clamps decibel minus 17 into 0..25 and scales it by 4, so 30 gives 13 and height 52,
		// while 10 gives 0 and 50 gives 100.
		result = decibel - 17;
		if (result < 0)
		{
			result = 0;
		}
		else if (result > 25)
		{
			result = 25;
		}

		statusBtn.adjustDrawableHeight((int) (result * 4));
	}
}
