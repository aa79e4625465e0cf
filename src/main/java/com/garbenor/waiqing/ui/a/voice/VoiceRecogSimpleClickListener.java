/*
 * The voice button of a form field: its tag (ViewTag) names the field and its text box, and a
 * tap starts voice recognition into that box.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.view.View;
import android.widget.EditText;

import com.garbenor.voice.VoiceRecogManager;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class VoiceRecogSimpleClickListener implements View.OnClickListener{

	public static class ViewTag{
		public final InfoItemAdapter.InfoItem mInfoItem;
		public final EditText mEditText;

		public ViewTag(InfoItemAdapter.InfoItem infoItem,EditText editText){
			mInfoItem = infoItem;
			mEditText = editText;
		}
	}

	private final FillActivity mActivity;

	public VoiceRecogSimpleClickListener(FillActivity activity){
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		if(v.getTag() instanceof ViewTag){
			ViewTag tag = (ViewTag) v.getTag();
			if(!VoiceRecogInfoItemUIListener.isVoiceRecoging(tag.mInfoItem)){
				VoiceRecogManager.getInstance().requestRecog(
						new VoiceRecogInfoItemUIListener(mActivity, tag.mInfoItem, tag.mEditText));
			}
		}
	}
}
