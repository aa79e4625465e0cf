/*
 * Renders voice messages sent by the current user, using the right-hand bubble layout. The list
 * calls acceptHandle to claim a message, onCreateVoiceView to inflate the layout, onSetViewHolder
 * once per holder to set the idle mic icon, and onUpdateView on each refresh. onUpdateView shows
 * either a progress bar or the voice icon, animates the icon while this message is playing, and
 * flags failed uploads with the warning view. It also fills in the seconds, hides the nickname and
 * loads the user's own avatar.
 */
package com.garbenor.duijiang.uis.record;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;

public class VoiceViewRightProvider extends VoiceViewLeftProvider{

	public VoiceViewRightProvider(Context context) {
		super(context);
	}
	
	@Override
	public boolean acceptHandle(XMessage msg) {
		// Only type-2 messages whose isFromSelf is true are claimed here.
		return msg.getType() == XMessageTypes.VOICE && msg.isFromSelf();
	}
	
	@Override
	protected void onUpdateView(VoiceViewHolder holder, XMessage msg){
		if(msg.isUploading() || msg.isDownloading()){
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mImageViewVoice.setVisibility(View.GONE);
		}else{
			ImageView voice_iv=holder.mImageViewVoice;		//获取到语音图标
			holder.mProgressBar.setVisibility(View.GONE);
			voice_iv.setVisibility(View.VISIBLE);
			if(msg.isUploadSuccess()){					//上传成功
				// When this message is playing, the animation-list drawable is set and its
				// animation restarted on every refresh; otherwise the static icon is shown.
				if(VoicePlayProcessor.getInstance().isPlaying(msg)){
				    voice_iv.setImageResource(R.drawable.animlist_play_voice_right);
		            ((AnimationDrawable) voice_iv.getDrawable()).start();
				}else{
					voice_iv.setImageResource(R.drawable.chat_g_voice3);
				}
				
			}else{													//失败了以后
				voice_iv.setImageResource(R.drawable.chat_g_voice3);
				// The warning is raised only on this path, when the message is neither
				// transferring nor uploaded successfully.
				setShowWarningView(holder.mViewWarning,true);
			}
		}
		showSeconds(holder.mTextViewVoice, msg);	//显示语音秒数	
		holder.mTextViewNickname.setVisibility(View.INVISIBLE);  //隐藏自己的昵称
		int defimgres;
		// A bubble id of "conductor" picks the group fallback image; any other id, including null,
		// gets the plain user image.
		if("conductor".equals(msg.getBubbleId())){
			defimgres=R.drawable.talkie_group_default;
		}else{
			defimgres=R.drawable.avatar_user;
		}		
		QavsdkApplication.setBitmap(holder.mImageViewAvatar, QavsdkApplication.getAvatar(),defimgres);			//显示我的图像头像
	}
	
	@Override
	protected void onSetViewHolder(View v,VoiceViewHolder holder, XMessage msg) {
		super.onSetViewHolder(v, holder, msg);
		holder.mImageViewVoice.setImageResource(R.drawable.chat_g_voice3);	//默认显示小话筒	
	}
	
	@Override
	protected View onCreateVoiceView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.message_content_voice_right, null);
	}
}
