/*
 * Row adapter for broadcast records that shows the time, duration, sender name and avatar, plus a
 * voice icon that follows download and playback state. A download in progress shows the progress
 * bar, the record now playing shows the animated icon, and any other record shows a static icon.
 * An unread marker stays visible until the voice file exists locally.
 */
package com.garbenor.duijiang.uis.broadcast;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;

import net.tsz.afinal.annotation.view.ViewInject;

public class BroadCastRecordAdapter extends SetBaseAdapter<BroadCastRecord>{
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.duijiang_adapter_broadcastrecord);
		ViewHolder vh = (ViewHolder) convertView.getTag();
		BroadCastRecord item = (BroadCastRecord) getItem(position);
		if(item != null){
			vh.tvTime.setText(item.getCreateTime());
			vh.tvVoice.setText(item.getTime());
			vh.tvNickname.setText(item.user_name);
			XApplication.setBitmap(vh.ivAvatar, item.avatar, R.drawable.avatar_user);
			// Downloading is checked before playing, so a row never shows the progress bar and the
			// animation together.
			if(item.isDownloading()){
				vh.pbDownload.setVisibility(View.VISIBLE);
				vh.ivVoice.setVisibility(View.INVISIBLE);
			}else if(VoicePlayProcessor.getInstance().isPlaying(item)){
				vh.pbDownload.setVisibility(View.INVISIBLE);
				vh.ivVoice.setVisibility(View.VISIBLE);
				// The animation drawable is set again on each bind and must be started explicitly,
				// because an AnimationDrawable does not run on its own.
				vh.ivVoice.setImageResource(R.drawable.animlist_play_recordvoice_left);
				AnimationDrawable anim = (AnimationDrawable) vh.ivVoice.getDrawable();
				anim.start();
			} else{
				vh.ivVoice.setVisibility(View.VISIBLE);
				vh.pbDownload.setVisibility(View.INVISIBLE);
				vh.ivVoice.setImageResource(R.drawable.chat_b_voice3);
			}
		}
		// isDowned checks the file system until the file exists, so this marker hides once the
		// download has written the file.
		if(item.isDowned()){
			vh.unread.setVisibility(View.INVISIBLE);
		}else{
			vh.unread.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public static class ViewHolder{
		@ViewInject(idString="ivVoice")
		ImageView ivVoice;
		@ViewInject(idString="tvVoice")
		TextView tvVoice;
		@ViewInject(idString="tvNickname")
		TextView tvNickname;
		@ViewInject(idString="tvTime")
		TextView tvTime;
		@ViewInject(idString="ivAvatar")
		ImageView ivAvatar;
		@ViewInject(idString="unread")
		ImageView unread;
		@ViewInject(idString="pbDownload")
		ProgressBar pbDownload;
	}

}
