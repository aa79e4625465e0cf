/*
 * Voice input into one form field: while the recognizer runs the field counts as recognizing
 * (its voice button is disabled), and each recognized piece is inserted into the field's text
 * box at the cursor, which then updates the field's value as typing does.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.os.Bundle;
import android.widget.EditText;

import com.garbenor.voice.VoiceRecogManager;
import com.garbenor.voice.VoiceRecogSimpleTextBuilder;
import com.garbenor.voice.VoiceRecogTextBuilder;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashSet;
import java.util.Set;

public class VoiceRecogInfoItemUIListener implements VoiceRecogManager.VoiceRecogSDKListener{

	private static final Set<String> sRecogingIds = new HashSet<String>();

	public static boolean isVoiceRecoging(InfoItemAdapter.InfoItem item){
		return item != null && sRecogingIds.contains(item.getId());
	}

	private final FillActivity mActivity;
	private final InfoItemAdapter.InfoItem mItem;
	private final EditText mEditText;
	private final VoiceRecogTextBuilder mTextBuilder;

	public VoiceRecogInfoItemUIListener(FillActivity activity,InfoItemAdapter.InfoItem item,EditText editText){
		mActivity = activity;
		mItem = item;
		mEditText = editText;
		mTextBuilder = new VoiceRecogSimpleTextBuilder(editText.getSelectionStart());
	}

	private void setRecoging(boolean recoging){
		if(recoging){
			sRecogingIds.add(mItem.getId());
		}else{
			sRecogingIds.remove(mItem.getId());
		}
		mActivity.notifyInfoItemChanged(mItem.getId());
	}

	@Override
	public void onVoiceRecogStart() {
		setRecoging(true);
	}

	@Override
	public void onVoiceRecogStartFail(VoiceRecogManager.StartFailReason reason) {
		setRecoging(false);
	}

	@Override
	public void onVoiceRecogStop() {
		setRecoging(false);
	}

	@Override
	public void onResult(RecognizerResult result, boolean isLast) {
		String text = VoiceRecogManager.getInstance().parseIatResult(result.getResultString());
		if(text != null && text.length() > 0){
			mEditText.setText(mTextBuilder.onBuildText(mEditText.getText().toString(), text));
			mEditText.setSelection(mEditText.length());
		}
		if(isLast){
			setRecoging(false);
		}
	}

	@Override
	public void onError(SpeechError error) {
		setRecoging(false);
	}

	@Override
	public void onVolumeChanged(int volume, byte[] data) {
	}

	@Override
	public void onBeginOfSpeech() {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
	}
}
