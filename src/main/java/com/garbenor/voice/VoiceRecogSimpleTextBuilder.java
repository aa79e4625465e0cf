/*
 * Inserts each result at a remembered position and moves that position past it, so successive
 * results stay in order.
 */
package com.garbenor.voice;

public class VoiceRecogSimpleTextBuilder implements VoiceRecogTextBuilder{
	
	private int mInsertPos = -1;
	
	public VoiceRecogSimpleTextBuilder(int insertPos){
		mInsertPos = insertPos;
	}
	
	@Override
	public String onBuildText(String oldText, String speechResult) {
		StringBuffer sb = new StringBuffer(oldText);
		if(mInsertPos < 0 || mInsertPos > sb.length()){
			sb.append(speechResult);
		}else{
			sb.insert(mInsertPos, speechResult);
			// E.g. "abcd" at 2 plus "XY" gives "abXYcd", next position 4.
			mInsertPos += speechResult.length();
		}
		return sb.toString();
	}
}
