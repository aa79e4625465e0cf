/*
 * Renders the voice messages others sent to the talk group, in the left-hand bubble layout. Each
 * drawn message gets the provider's ReadHistory as its ext object: the ids of the voices already
 * heard, kept in the user's database, so the unread mark and the "next unheard voice" of the
 * record screen survive a restart. The icon animates while the message plays; a tap plays it.
 */
package com.garbenor.duijiang.uis.record;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.messageviewprovider.IMMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;

import java.util.HashSet;

public class VoiceViewLeftProvider extends IMMessageViewProvider {

	/** Ids of the voice messages heard; saved on every addition. */
	public static class ReadHistory extends IDObject {
		private static final long serialVersionUID = 1L;
		static final String ID = "duijiang_voice_read";

		private final HashSet<String> mMsgIds = new HashSet<String>();

		public ReadHistory() {
			super(ID);
		}

		public synchronized boolean isRead(String msgId) {
			return mMsgIds.contains(msgId);
		}

		public void addMsgid(String msgId) {
			synchronized (this) {
				if (!mMsgIds.add(msgId)) {
					return;
				}
			}
			XDB.getInstance().updateOrInsert(this, true);
		}

		static ReadHistory load() {
			ReadHistory h = XDB.getInstance().readById(ID, ReadHistory.class, true);
			return h == null ? new ReadHistory() : h;
		}
	}

	protected final Context mContext;
	private ReadHistory mReadHistory;

	public VoiceViewLeftProvider(Context context) {
		mContext = context;
	}

	@Override
	public boolean acceptHandle(XMessage msg) {
		return msg.getType() == XMessageTypes.VOICE && !msg.isFromSelf();
	}

	@Override
	public View getView(XMessage msg, View convertView, ViewGroup parent) {
		VoiceViewHolder holder = convertView == null ? null : (VoiceViewHolder) convertView.getTag(R.id.tag_holder);
		if (holder == null || convertView.getTag(R.id.tag_provider) != this) {
			convertView = onCreateVoiceView(parent.getContext());
			holder = new VoiceViewHolder();
			onSetViewHolder(convertView, holder, msg);
			convertView.setTag(R.id.tag_holder, holder);
			convertView.setTag(R.id.tag_provider, this);
		}
		setShowWarningView(holder.mViewWarning, false);
		holder.mTextViewNickname.setText(msg.getDisplayName());
		onUpdateView(holder, msg);
		final XMessage clicked = msg;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onVoiceClicked(clicked);
			}
		});
		return convertView;
	}

	/** A tap plays the voice; one not fetched yet is downloaded first, and the screen plays it on arrival. */
	protected void onVoiceClicked(XMessage msg) {
		if (msg.isFileExists()) {
			VoicePlayProcessor.getInstance().play(msg);
		} else if (!msg.isDownloading()) {
			msg.setDownloading(true);
			AndroidEventManager.getInstance().pushEvent(EventCode.DownloadMessageFile, msg);
		}
	}

	protected View onCreateVoiceView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.message_content_voice_left, null);
	}

	protected void onSetViewHolder(View v, VoiceViewHolder holder, XMessage msg) {
		holder.mImageViewAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
		holder.mTextViewNickname = (TextView) v.findViewById(R.id.tvNickname);
		holder.mImageViewVoice = (ImageView) v.findViewById(R.id.ivVoice);
		holder.mTextViewVoice = (TextView) v.findViewById(R.id.tvVoice);
		holder.mProgressBar = (ProgressBar) v.findViewById(R.id.pb);
		holder.mViewWarning = v.findViewById(R.id.ivWarning);
		holder.mViewUnread = v.findViewById(R.id.ivUnread);
	}

	protected void onUpdateView(VoiceViewHolder holder, XMessage msg) {
		if (mReadHistory == null) {
			mReadHistory = ReadHistory.load();
		}
		if (!(msg.getExtObj() instanceof ReadHistory)) {
			msg.setExtObj(mReadHistory);
		}
		ImageView voice = holder.mImageViewVoice;
		if (msg.isDownloading()) {
			holder.mProgressBar.setVisibility(View.VISIBLE);
			voice.setVisibility(View.GONE);
		} else {
			holder.mProgressBar.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
			if (VoicePlayProcessor.getInstance().isPlaying(msg)) {
				voice.setImageResource(R.drawable.animlist_play_recordvoice_left);
				((AnimationDrawable) voice.getDrawable()).start();
			} else {
				voice.setImageResource(R.drawable.chat_b_voice3);
			}
		}
		holder.mViewUnread.setVisibility(
				((ReadHistory) msg.getExtObj()).isRead(msg.getId()) ? View.GONE : View.VISIBLE);
		showSeconds(holder.mTextViewVoice, msg);
		holder.mTextViewNickname.setVisibility(View.VISIBLE);
		XApplication.setBitmap(holder.mImageViewAvatar, null, R.drawable.avatar_user);
	}

	/** AMR voice frames are 20 ms each: 50 frames make a second. */
	protected void showSeconds(TextView tv, XMessage msg) {
		tv.setText(Math.max(1, (msg.getVoiceFrameCount() + 49) / 50) + "''");
	}

	protected void setShowWarningView(View warning, boolean show) {
		warning.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
