/*
 * When this server setup is installed, it sets several UI globals and rebuilds the chat send
 * plugins as photo, video and location. onServerUnInstalled does nothing, so these settings stay
 * in place until other code changes them.
 */
package com.garbenor.waiqing;

import com.garbenor.core.R;
import com.garbenor.im.message.video.VideoSendPlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.waiqing.activity.main.FunctionActivity;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.im.ui.LocationSendPlugin;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.utils.WUtils;

public class NormalServerHandler implements URLUtils.ServerChangeHandler{

	@Override
	public void onServerInstalled(String oldServer) {
		FunctionActivity.UseHomeNameTitle = true;
		LocusActivity.DefaultListMode = false;
		InternalAddressBooksActivity.ShowAllGroup = false;
		// Cleared first so that installing more than once does not add the plugins twice.
		IMGlobalSetting.publicSendPlugins.clear();
		IMGlobalSetting.publicSendPlugins.add(new TypeSendPlugin(
				WUtils.getString(R.string.photo), 
				R.drawable.main2_icon_chat_photo, 
				1));
		IMGlobalSetting.publicSendPlugins.add(new VideoSendPlugin(
				WUtils.getString(R.string.video), 
				R.drawable.main2_icon_chat_viedo));
		IMGlobalSetting.publicSendPlugins.add(new LocationSendPlugin());
	}

	@Override
	public void onServerUnInstalled() {
		
	}

}
