/*
 * Listener for IM notices that arrive through push, delivered to onHandlePushIMNotice.
 */
package com.garbenor.waiqing.push;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.im.IMNotice;

public interface IMNoticePushPlugin extends AppBaseListener{
	
	/**
	 * Push的IM_Notice 通知
	 * @param data
	 */
	public void onHandlePushIMNotice(IMNotice data);
}
