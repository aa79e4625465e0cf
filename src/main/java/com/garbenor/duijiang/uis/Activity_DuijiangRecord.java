/*
 * Shows the recorded voice history of one intercom group as a read-only chat list and plays its
 * voice messages. The static launchers pass the group id and name. onCreate binds to the live
 * service, and once it connects the title shows the live and member counts and initLoad requests
 * the first page through a GetRecord event. Each pull-down asks for more from the offset the
 * previous result returned, and results are inserted at the top of the list. A custom play
 * processor handles voice downloads and playback, searching toward lower list positions.
 * Reflection detaches the parent's connection prompt and calls the parent's private
 * open-or-download method.
 */
package com.garbenor.duijiang.uis;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.record.VoiceViewLeftProvider;
import com.garbenor.duijiang.uis.record.VoiceViewRightProvider;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoiceMessageNormalPlayProcessor;
import com.garbenor.im.messageprocessor.VoiceMessagePlayProcessor;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.NotifyConnectionEventHandler;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;
import com.garbenor.view.PulldownableListView;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Activity_DuijiangRecord extends ChatActivity implements
		SatusChangeListener {
	private static final boolean UseContinuousPlay = false;
	/**
	 * Intent extra keys, read back in onCreate and onNewIntent.
	 */
	protected static final String EXTRA_ID = "id";
	protected static final String EXTRA_NAME = "name";

	// Time of the last launch, used to ignore repeated launches within 500 ms
	private static long lunchtime;

	/**
	 * Ignores a call that comes within 500 ms of the last launch: launching at t=1000 and calling
	 * again at t=1300 gives 300, which is not > 500, so nothing starts. lunchtime is updated only
	 * when a launch happens. backMainActivity is false, so finish() will not start the live
	 * activity.
	 */
	public static void LunchActivity(Activity act, String id, String name) {
		long t = System.currentTimeMillis();
		if (t - lunchtime > 500) {
			Intent it = new Intent(act,
					QavsdkApplication.getAppContext()
							.getDuijiangRecordActivityClass());
			it.putExtra(EXTRA_ID, id);
			it.putExtra(EXTRA_NAME, name);
			it.putExtra("backMainActivity", false);
			act.startActivity(it);
			lunchtime = t;
		}
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK so a non-Activity Context can start it. It shares lunchtime with
	 * LunchActivity, so the 500 ms guard covers both launchers together.
	 */
	public static void LunchNewTaskActivity(Context act, String id,
			String name, boolean backMainActivity) {
		long t = System.currentTimeMillis();
		if (t - lunchtime > 500) {
			Class<?> clas = QavsdkApplication.getAppContext()
					.getDuijiangRecordActivityClass();
			VedioLiveDebugLog.write("showRecord 2...");
			Intent it = new Intent(act, clas);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra(EXTRA_ID, id);
			it.putExtra(EXTRA_NAME, name);
			it.putExtra("backMainActivity", backMainActivity);
			act.startActivity(it);
			lunchtime = t;
		}
	}

	protected String mName;
	/**
	 * Paging cursor: initLoad resets it to 0, and each successful GetRecord result replaces it
	 * with the Integer the result carries.
	 */
	protected int offset;
	protected boolean hasmore;

	/**
	 * Created in onInit; onResume, onPause and onDestroy all forward to it.
	 */
	protected VoiceMessagePlayProcessor mPlayProcessor;
	/**
	 * Null until onServiceConnected runs; initLoad and onNewIntent check it before use.
	 */
	private LiveService liveservice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VedioLiveDebugLog.write("Activity_DuijiangRecord onCreate");
		mId = getIntent().getStringExtra(EXTRA_ID);
		mName = getIntent().getStringExtra(EXTRA_NAME);
		if (TextUtils.isEmpty(mId)) {
			finish();
		}
		// Saves a vcard for the local user carrying the app nickname, so the user's own messages
		// have a name to show.
		VCardProvider.getInstance()
				.setLoadVCardInfo(0, PicUrlObject.class);

		if (!TextUtils.isEmpty(IMKernel.getLocalUser())) {
			PicUrlObject vo = new PicUrlObject(IMKernel.getLocalUser());
			vo.setName(QavsdkApplication.getUnikename());
			VCardProvider.getInstance().saveVCard(vo);
		}
		// mId and mName are already set here, and onInitAttribute reads mName for the title.
		super.onCreate(savedInstanceState);
		mEditView.setVisibility(View.GONE);
		onInitialVoicePlayer();

		// These events drive the read-marking branch at the end of onEventRunEnd.
		addAndManageEventListener(EventCode.VoicePlayStarted);
		addAndManageEventListener(EventCode.VoicePlayErrored);
		// The title becomes two centered lines so setTitle can put the counts under the name.
		getTextViewTitle().setSingleLine(false);
		getTextViewTitle().setTextSize(16f);
		getTextViewTitle().setGravity(Gravity.CENTER);

		// Once connected, the activity registers as a status listener, draws the title with
		// counts, and starts the first load. A disconnect leaves liveservice as it was.
		connetion = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				liveservice = ((LiveIBinder) service).getService();
				liveservice.addLister(Activity_DuijiangRecord.this);
				setTitle();
				initLoad();
			}
		};
		// BIND_AUTO_CREATE starts the service if needed; onDestroy unbinds with the same
		// connection.
		bindService(new Intent(Activity_DuijiangRecord.this, QavsdkApplication.service), connetion, BIND_AUTO_CREATE);

		// Reads the parent's private handler field, unregisters it from the three IM connection
		// events, clears the field, then hides the handler's prompt view. The field names must
		// match the parent's private members, or getDeclaredField throws and the exception is only
		// printed.
		try {
			// 重写不允许显示网络未连接
			Field field = ChatActivity.class
					.getDeclaredField("mNotifyConnectionEventHandler");
			field.setAccessible(true);

			NotifyConnectionEventHandler mNotifyConnectionEventHandler = (NotifyConnectionEventHandler) field
					.get(this);

			removeEventListener(EventCode.IM_ConnectionInterrupt);
			removeEventListener(EventCode.IM_Login);
			removeEventListener(EventCode.IM_LoginStart);
			unregisterActivityEventHandler(EventCode.IM_ConnectionInterrupt,
					mNotifyConnectionEventHandler);
			unregisterActivityEventHandler(EventCode.IM_Login,
					mNotifyConnectionEventHandler);
			unregisterActivityEventHandler(EventCode.IM_LoginStart,
					mNotifyConnectionEventHandler);
			// The field is cleared, but the local reference is still used below to reach the
			// prompt view.
			field.set(this, null);

			field = NotifyConnectionEventHandler.class
					.getDeclaredField("mViewPromptConnection");
			field.setAccessible(true);
			((View) field.get(mNotifyConnectionEventHandler))
					.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		VedioLiveDebugLog.write("Activity_DuijiangRecord finish");
		// Defaults to true, so an intent without this extra returns to the live activity.
		// LunchActivity passes false.
		if (getIntent().getBooleanExtra("backMainActivity", true)) {
			VedioLiveDebugLog.write("Activity_DuijiangRecord finish 1");
			startActivity(new Intent(Activity_DuijiangRecord.this,
					QavsdkApplication.live));
		}
		super.finish();
	}

	@Override
	protected void onAddMessageViewProvider() {
		// The time provider is added ahead of the parent's providers, with yesterday-style time
		// labels enabled.
		mMessageAdapter.addIMMessageViewProvider(new TimeViewProvider()
				.setUseYesterdayTime(true));
		super.onAddMessageViewProvider();
		mMessageAdapter.addIMMessageViewProvider(new VoiceViewLeftProvider(this));
		mMessageAdapter.addIMMessageViewProvider(new VoiceViewRightProvider(this));
	}

	/**
	 * Builds "name\n  live/members". For the name "Team" with 3 live and 10 members, number is "
	 * 3/10" (length 5) and the text is 11 chars. The name covers 0..4 at 1.1x, the counts cover
	 * 6..11 at 0.7x in grey, and the image span replaces the space at index 5 with the top_number
	 * drawable.
	 */
	private void setTitle() {
		String number = " " + liveservice.getGrouplivenumber() + "/"
				+ liveservice.getGroupMembernumber();
		SpannableString ss = new SpannableString(mName + "\n " + number);
		Drawable drawable = getResources().getDrawable(R.drawable.top_number);
		drawable.setBounds(0, 0, (int) (1f * drawable.getIntrinsicWidth()),
				(int) (1f * drawable.getIntrinsicHeight()));
		ss.setSpan(new RelativeSizeSpan(0.7f), ss.length() - number.length(),
				ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		ss.setSpan(new RelativeSizeSpan(1.1f), 0, mName.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(0xffcacaca),
				ss.length() - number.length(),
				ss.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new ExImageSpan(drawable),
				ss.length() - number.length() - 1, ss.length()
						- number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getTextViewTitle().setText(ss);
		findViewById(R.id.tip).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the processor and player, unbinds, and removes the listener so the service
		// stops calling back into this activity.
		mPlayProcessor.onDestroy();
		this.onReleaseVoicePlayer();
		unbindService(connetion);
		if (liveservice != null) {
			liveservice.removeLister(this);
		}
	}

	/**
	 * The player is a shared singleton: it is initialized in onCreate, then stopped and released
	 * in onDestroy.
	 */
	protected void onInitialVoicePlayer() {
		VoicePlayProcessor.getInstance().initial();
	}

	protected void onReleaseVoicePlayer() {
		VoicePlayProcessor.getInstance().stop();
		VoicePlayProcessor.getInstance().release();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleText = mName;
		baseAttribute.mActivityLayoutId = R.layout.duijiang_activity_chat;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlayProcessor.onResume();
		// Pushed on every resume, without a progress indicator.
		pushEventNoProgress(EventCode.AppForceground);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayProcessor.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes finish() read the new backMainActivity flag. If the id is unchanged,
		// nothing reloads.
		setIntent(intent);
		String id = intent.getStringExtra(EXTRA_ID);
		String name = intent.getStringExtra(EXTRA_NAME);
		if (!mId.equals(id)) {
			// Switching groups clears the list and the play queue, reloads from offset 0, and
			// redraws the counts only if the service is already bound.
			mId = id;
			mName = name;
			getTextViewTitle().setText(mName);
			mMessageAdapter.clear();
			mPlayProcessor.clear();
			mListView.setCanRun(true);
			this.initLoad();
			if (liveservice != null)
				setTitle();
		}
	}

	@Override
	protected void onInit() {
		super.onInit();
		// The processor must exist before initLoad, which returns early while mPlayProcessor is
		// null.
		mPlayProcessor = onCreateVoiceMessagePlayProcessor();
		mPlayProcessor.onCreate();
		mPlayProcessor.start();

		// If the service has not connected yet, this returns without a request; onServiceConnected
		// calls initLoad again.
		this.initLoad();
	}

	/**
	 * Subclasses can supply another processor; the default is the inner class below.
	 */
	protected VoiceMessagePlayProcessor onCreateVoiceMessagePlayProcessor() {
		return this.new ExVoiceMessageNormalPlayProcessor();
	}

	protected void initLoad() {
		// Loads only when both the processor and the service exist. The load resets paging and
		// disables pull-down until the result's Boolean re-enables it.
		if (mPlayProcessor == null || liveservice == null) {
			return;
		}

		hasmore = false;
		offset = 0;

		mListView.setCanRun(false);

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("intercom_id", mId);
		maps.put("offset", "" + offset);
		// Shows progress for the first page; pull-down requests in onStartRun use the no-progress
		// variant. The service's current group goes along as an extra parameter.
		pushEvent(DuijiangURLUtils.GetRecord, maps,
				liveservice.currentgduijiangroup);

	}

	@Override
	public void onStartRun(PulldownableListView listView) {
		super.onStartRun(listView);
		if (liveservice == null) {
			mListView.endRun();
			return;
		}

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("intercom_id", mId);
		maps.put("offset", "" + offset);
		// Uses the offset left by the last GetRecord result.
		pushEventNoProgress(DuijiangURLUtils.GetRecord, maps,
				liveservice.currentgduijiangroup);

	}

	@Override
	public void onEventRunEnd(Event event) {
		// Download results are handled here without calling super. The result is recorded through
		// setUploadSuccess on both the list copy and the event's message, then the message is
		// redrawn.
		if (event.getEventCode() == EventCode.DownloadMessageFile) {
			XMessage msg = (XMessage) event.getParamAtIndex(0);
			if (msg != null) {
				XMessage targetMessage = mMessageAdapter.findItem(msg.getId());
				if (event.isSuccess()) {
					if (targetMessage != null) {
						targetMessage.setUploadSuccess(true);
						msg.setUploadSuccess(true);
					}
				} else {
					VedioLiveDebugLog.write("DownloadMessageFile faile:"
							+ msg.getVoiceDownloadUrl());
					if (targetMessage != null) {
						targetMessage.setUploadSuccess(false);
						msg.setUploadSuccess(false);
					}
				}
				redrawMessage(msg);
			}
		} else {
			super.onEventRunEnd(event);

			if (event.isEventCode(DuijiangURLUtils.GetRecord)) {
				if (event.isSuccess()) {
					List<XMessage> messages = event.findReturnParam(List.class);
					// A missing list counts as empty, so the insert and scroll below still run.
					if (messages == null) {
						messages = Collections.emptyList();
					}
					messages = this.addGroupTimeMessage(messages);
					// Inserted at the top. With 20 new rows (time rows included) and 1 header,
					// selection goes to 21, offset by the pull-down height, which keeps the
					// previously first row in view.
					mMessageAdapter.addAllItem(0, messages);
					mPlayProcessor.setMessages(mMessageAdapter.getAllItem());
					mListView.setSelectionFromTop(
							messages.size() + mListView.getHeaderViewsCount(),
							mListView.getPullDownViewHeight());

					mListView.endRun();

					// The result carries a Boolean that re-enables pull-down and an Integer that
					// becomes the next offset.
					this.mListView.setCanRun(event.findReturnParam(
							Boolean.class).booleanValue());
					this.offset = event.findReturnParam(Integer.class)
							.intValue();
					VedioLiveDebugLog.write("get URLUtils.GetRecord:"
							+ this.offset);
				}
				// Runs on failure too, so an empty list always shows the tip.
				if (mMessageAdapter.getCount() > 0) {
					findViewById(R.id.tip).setVisibility(View.GONE);
				} else {
					findViewById(R.id.tip).setVisibility(View.VISIBLE);
				}
			} else if (event.getEventCode() == EventCode.VoicePlayStarted
					|| event.getEventCode() == EventCode.VoicePlayErrored) {
				// A voice counts as read once playback starts or fails, but only for messages
				// whose ext object is a ReadHistory.
				XMessage msg = event.findParam(XMessage.class);
				if (!msg.isReaded()
						&& msg.getExtObj() instanceof VoiceViewLeftProvider.ReadHistory) {
					((VoiceViewLeftProvider.ReadHistory) msg.getExtObj()).addMsgid(msg.getId());
					redrawMessage(msg);
				}
			}
		}
	}

	@Override
	protected void onWarningViewClicked(XMessage msg) {
		// Calls the parent's private openOrDownloadMessage by name; any failure is only printed.
		try {
			Method method = ChatActivity.class.getDeclaredMethod(
					"openOrDownloadMessage", XMessage.class);
			method.setAccessible(true);
			method.invoke(this, msg);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * While not paused, it handles only voice download results itself and passes no events to
	 * super. A successful download plays the message, stopping any current playback first. A
	 * failed one moves on to the next undownloaded message. While paused, every event goes to
	 * super.
	 */
	private class ExVoiceMessageNormalPlayProcessor extends
			VoiceMessageNormalPlayProcessor {
		@Override
		public void onEventRunEnd(Event event) {
			if (!mIsPaused) {
				if (event.getEventCode() == EventCode.DownloadMessageFile) {
					XMessage msg = (XMessage) event.getParamAtIndex(0);
					if (msg.getType() == XMessageTypes.VOICE) {
						mDownloadingMessage = null;
						if (event.isSuccess()) {
							if (!mIsPlaying) {
								VoicePlayProcessor.getInstance().play(msg);
							} else {
								VoicePlayProcessor.getInstance().stop();
								VoicePlayProcessor.getInstance().play(msg);
							}
						} else {
							XMessage next = getNextNotDownloadedMessage(msg
									.getId());
							if (next != null) {
								requestDownloadVoice(next);
							}
						}
					}
				}
			} else {
				super.onEventRunEnd(event);
			}
		}

		@Override
		public XMessage getNextNotDownloadedMessage(String startMsgId) {
			XMessage target = null;
			Integer pInteger = mMapMessageIdToPos.get(startMsgId);
			if (pInteger != null) {
				int pos = pInteger;
				if (pos > 0) {
					for (int i = pos - 1; i >= 0; i--) {
						XMessage msg = mListVoiceMessage.get(i);
						if (!msg.isFromSelf() && !msg.isFileExists()) {
							target = msg;
							break;
						}
					}
				}
			}
			return target;
		}

		@Override
		public XMessage getNextDownloadedAndNotPlayedMessage(String startMsgId) {
			// 上一个
			XMessage ret = null;
			Integer pInteger = mMapMessageIdToPos.get(startMsgId);
			if (pInteger != null) {
				int pos = pInteger;
				if (pos > 0) {
					for (int i = pos - 1; i >= 0; i--) {
						XMessage msg = mListVoiceMessage.get(i);
						VoiceViewLeftProvider.ReadHistory history = ((VoiceViewLeftProvider.ReadHistory) msg.getExtObj());
						if (!msg.isFromSelf() && !history.isRead(msg.getId())) {
							if (msg.isFileExists()) {
								ret = msg;
							}
							break;
						}
					}
				}
			}
			return ret;
		}
	}

	@Override
	public void startEnterRoom() {
	}

	@Override
	public void endEnterRoom(boolean enterroomsuccess) {
	}

	@Override
	public void EnterRoomErrorTip(String message) {
	}

	@Override
	public void startQuitRoom() {
	}

	@Override
	public void endQuitRoom(boolean quitroomsuccess) {
	}

	/**
	 * The only status callback used: room count changes redraw the title counts.
	 */
	@Override
	public void EnterRoomNumberChanged(int number) {
		setTitle();
	}

	@Override
	public void onNetWorkCanAvailable() {
	}

	@Override
	public void onNetWorkUnAvailable() {
	}

	@Override
	public void onDecibelChange(int db) {
	}

	@Override
	public void onOutRoomUserStartSpeack(String id) {
	}

	@Override
	public void onChangeRoom() {
	}

	@Override
	public void onAvContextStartInit() {
	}

	@Override
	public void onAvContextInitResult(boolean result) {
	}

	@Override
	public void onSpeackStatusChange() {
	}

	@Override
	public void onAvContextStartClose() {
	}

	@Override
	public void onAvContextEndClose() {
	}

	@Override
	public void onSpeackTimeDown(int second) {
	}

	@Override
	public void onSpeackTimeOut() {
	}

	@Override
	public void onSpeackTimeOutkeyUp() {
	}

	/**
	 * Set in onCreate and passed to unbindService in onDestroy.
	 */
	private ServiceConnection connetion;

	@Override
	public void waitRetryEnterRoom_Clock(int second) {
	}

	@Override
	public void startWaitRetryEnterRoom() {
	}

	@Override
	public void onError(LiveService.LiveService_ERROR error) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return false before super, so neither this activity nor its base classes act
		// on them.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
