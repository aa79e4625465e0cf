/*
 * Builds one vertical block that shows an item's text, a voice clip player and a row of photos.
 * The item comes from the manager and must implement TextPicVoiceProtocol. Empty text is hidden.
 * The voice player plugin is looked up once and reused for later updates.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.linearlistview.LinearListView;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.voice.Voice;
import com.garbenor.waiqing.utils.WUtils;

public class TextPicVoiceViewUpdater implements ViewUpdater{

	private SimplePlayVoiceActivityPlugin mPlayVoicePlugin;
	
	@Override
	public View onCreateView(ViewUpdaterManager manager) {
		LinearLayout layout = new LinearLayout(manager.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(manager.getContext()).inflate(R.layout.common_list_item_content, layout);
		SimpleViewHolder.get(layout);
		return layout;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onUpdateView(ViewUpdaterManager manager, View view) {
		SimpleViewHolder svh = SimpleViewHolder.get(view);
		// An item that does not implement the protocol makes this cast throw ClassCastException.
		TextPicVoiceProtocol title = (TextPicVoiceProtocol)manager.getItem();
		svh.setTextEmptyGone(R.id.tvContent, title.getContent());
		
		Voice voice = title.getVoice();
		// The plugin is fetched on the first update and cached; the view's context must be a
		// BaseActivity for this cast.
		if(mPlayVoicePlugin == null){
			mPlayVoicePlugin = WUtils.getSinglePlugin((BaseActivity) view.getContext(), SimplePlayVoiceActivityPlugin.class);
		}
		SimplePlayVoiceActivityPlugin.updateHttpVoiceUI(mPlayVoicePlugin, svh.findView(R.id.viewVoice), voice);
		
		WUtils.updateListPhoto((LinearListView)svh.findView(R.id.lvPhotos), title.getPics());
	}

}
