/*
 * Central SIP controller around a pjsua2 endpoint: it starts and shuts down the SipApp wrapper,
 * builds and registers one SCAccount, places outgoing calls, meetings and monitor calls through a
 * single current SipSession, and drives Android audio (speaker, microphone mute, volumes,
 * ringtone, vibration, ringback tone). startup must run before any login or call, since it creates
 * the app and the configuration service and hooks the SCEndPoint callback; shutdown undoes that.
 * Registration state is kept in isRegistered, hasSuccessRegister and the inRegistering flag.
 * loginToSip hands a periodic checker to ClockManager, which calls checkTimeoutAndRegister; that
 * falls back to reRegister and then to reloginToSip with the stored configuration. Content
 * providers and managers are created on first request.
 */
package cn.jaldevel.sc_sip;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jaldevel.sc_sip.app.SCEndPoint;
import cn.jaldevel.sc_sip.app.SipApp;
import cn.jaldevel.sc_sip.call.SipBuddy;
import cn.jaldevel.sc_sip.call.SipCall;
import cn.jaldevel.sc_sip.cloudplatform.CloudPlatformMessageCmd;
import cn.jaldevel.sc_sip.history.CallHistoryManager;
import cn.jaldevel.sc_sip.meeting.MeetingHistoryManager;
import cn.jaldevel.sc_sip.meeting.MeetingManager;
import cn.jaldevel.sc_sip.storage.MeetingContentProvider;
import cn.jaldevel.sc_sip.storage.SipContentProvider;
import cn.jaldevel.sc_sip.storage.UserContentProvider;
import cn.jaldevel.sc_sip.user.SCAccount;
import cn.jaldevel.sc_sip.user.UserManager;
import cn.jaldevel.sc_sip.utils.BluetoothStateManager;
import cn.jaldevel.sc_sip.utils.ClockManager;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.utils.StringUtils;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.StringVector;

import velvirio.cn.sc_base.log.SCLog;

/**
 * Holds the SIP state for the process; the account is static and so is shared by every instance,
 * while the session, flags and managers belong to each instance.
 */
public class SipContext {
	private static final String TAG = SipContext.class.getName();

	private Context mContext;
	private SipApp app;
	/**
	 * Static, so a second SipContext sees and replaces the same account; it is null until
	 * loginToSip builds one and is reset to null by removeAccount, logoutSip or a failed delayed
	 * create.
	 */
	private static SCAccount mAccount;
	/**
	 * The only call slot: makeCall, makeMeeting and makeSurveillanceCall overwrite it, and an
	 * unforced reRegister will not rebuild the account while it is non-null.
	 */
	private SipSession mCurrentSession;

	private NetworkManager networkManager;
	private BluetoothStateManager bluetoothManager;

	private SipConfigurationService mSipConfigurationService;
	private SipHistoryService mSipHistoryService;

	private UserContentProvider userContentProvider;
	private SipContentProvider sipContentProvider;
	private MeetingContentProvider meetingContentProvider;
	private CallHistoryManager callHistoryManager;
	private ClockManager clockManager;
	private UserManager userManager;

	private Vibrator mVibrator;
	private Ringtone mRingtonePlayer;
	private ToneGenerator mRingBackPlayer;

	private MeetingHistoryManager meetingHistoryManager;

	/**
	 * True while a login or registration attempt is in flight, so reRegister and reloginToSip skip
	 * new attempts; loginToSip sets it and clears it only when the delayed account creation fails.
	 */
	private AtomicBoolean inRegistering = new AtomicBoolean(false);
	/**
	 * Desired speaker state, seeded from AudioManager at startup and updated by setSpeakerphoneOn;
	 * isSpeakerOn() re-applies it when the system state differs.
	 */
	private boolean isSpeakerOn = false; // 是否处于扬声器模式

	public static final String ACTION_PJSIP_TP_DESTROY = "cn.jaldevel.sc_sip.event.ACTION_PJSIP_TP_DESTROY";

	public SipContext(Context context) {
		super();
		this.networkManager = new NetworkManager();
		// Keeps the application context so this long-lived object never holds on to an Activity.
		this.mContext = context.getApplicationContext();
		this.bluetoothManager = new BluetoothStateManager();
		this.clockManager = new ClockManager();
	}

	public Context getContext() {
		return mContext;
	}

	public CallHistoryManager getCallHistoryManager() {
		// Created on first request and reused afterwards.
		if (callHistoryManager == null) {
			callHistoryManager = new CallHistoryManager(mContext,this);
		}
		return callHistoryManager;
	}

	/**
	 * Written by setRegStatus and cleared by removeAccount and logoutSip; volatile so a write from
	 * one thread is seen by readers on other threads.
	 */
	private volatile boolean isRegistered;

	public boolean isRegistered() {
		return isRegistered;
	}

	public void onlyUseOpus(int flag) {
		// Requires startup to have run, because app is null before it and after shutdown.
		app.useOnlyOpus(flag);
	}

	public void setPacketFlag(int packetFlag) {
		app.setPacketFlag(packetFlag);
	}

	public void setRegStatus(boolean isReg) {
		this.isRegistered = isReg;
		// A false status never clears hasSuccessRegister; only logoutSip does, so reloginToSip
		// keeps working after a dropped registration.
		if (this.isRegistered) {//如果当前注册状态为注册成功，那么表示曾经注册成功过
			hasSuccessRegister = this.isRegistered;
		}
	}

	public synchronized void setInRegistering(boolean isRegistering) {
		// The previous value returned by getAndSet is ignored, so this is a plain set under the
		// instance lock.
		this.inRegistering.getAndSet(isRegistering);
	}

	public SCAccount getAccount() {
		return mAccount;
	}

	public BluetoothStateManager getBluetoothManager() {
		return bluetoothManager;
	}

	/**
	 * Order matters: the configuration service must exist before the echo tail length and codec
	 * flag are read, and app.init must run before initConfig passes the codec flag to the app.
	 */
	public synchronized void startup(int port) {
		SCLog.i(TAG, "startup() sipPort="+port);
		app = new SipApp();
		networkManager.startup(mContext, this);
		clockManager.init(mContext);
		bluetoothManager.register(mContext);
		this.mSipConfigurationService = new SipConfigurationService(mContext);
		this.mSipHistoryService = new SipHistoryService(this);
		// Echo canceller tail length from configuration, 120 when nothing is stored.
		int echo = mSipConfigurationService.getInt("GENERIC_AUDIO_EC_TAIL_LENSipConfigurationEntry",120);
		app.init(mContext.getFilesDir().getAbsolutePath(),null,echo,port);
		initConfig();
		// Seeds the desired speaker state from the system, so the first isSpeakerOn() call does
		// not flip the speaker.
		isSpeakerOn = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
		// Routes endpoint events (multi-screen support, delayed 603 hang-up, unmatched BYE,
		// transport choices) to this instance; shutdown sets it back to null.
		SCEndPoint.callBack = scEndPointCallBack;
	}

	/**
	 * Default local SIP port for the no-argument startup.
	 */
	private int sipPort = 5098;
	public synchronized void startup() {
		startup(sipPort);
	}

	private void initConfig() {
		if (mSipConfigurationService != null) {
			// The codec flag defaults to 1 when not configured.
			onlyUseOpus(mSipConfigurationService.getInt("GENERIC_AUDIO_CODEC_FLAGSipConfigurationEntry", 1));
		}
	}

	/**
	 * Validates the number, registers the calling thread with pjsip, then dials through a new
	 * SipSession. Without an account, or while unregistered, it triggers reRegister and returns
	 * without dialing, so the user has to try again.
	 */
	public synchronized void makeCall(String numberToCall, SipCallMediaType mediaType) {
		String newNumber = StringUtils.filterNumber(numberToCall);
		// An empty result after filtering aborts with a toast before any library call.
		if (TextUtils.isEmpty(newNumber)){
			Toast.makeText(getContext(), "呼叫的号码无效！", Toast.LENGTH_LONG).show();
			return;
		}
		String pjsipSymlrThreadName = Thread.currentThread().getName();
		// pjsip needs a foreign thread registered before library calls, so the current thread is
		// registered under its own name.
		libRegisterThread(pjsipSymlrThreadName);
		if (mAccount != null) {
			String sipUri = "sip:" + newNumber + "@" + mAccount.getServer();
			// Dialing one's own number is rejected before the registration check.
			if (mAccount.getTel().equals(newNumber)) {
				Toast.makeText(mContext, "不能拨打自己", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isRegistered) {
				reRegister();
				return;
			}

			CallOpParam prm = new CallOpParam(false);
			CallSetting opt = prm.getOpt();
			boolean isVideo = false;
			// Both branches request one audio stream; the media type only decides the isVideo flag
			// passed to SipCall.
			if (mediaType == SipCallMediaType.Audio) {
				opt.setAudioCount(1);
				isVideo = false;
			} else {
				opt.setAudioCount(1);
				isVideo = true;
			}
			prm.setOpt(opt);

			// The new session becomes current before dialing; if createOutgoingCall fails, it is
			// destroyed and the slot is cleared.
			mCurrentSession = new SipSession(new SipCall(mAccount, -1,this,isVideo));
			if (!mCurrentSession.createOutgoingCall(sipUri, prm)) {
				removeCurrentSession();
				SCLog.w(TAG,"发起呼叫失败！"+ sipUri);
				Toast.makeText(getContext(), "发起呼叫失败！" + sipUri, Toast.LENGTH_LONG).show();
			}
		} else {
			reRegister();
		}

	}

	public boolean isNetworkReady() {
		return networkManager.isConnected();
	}
	
	public boolean isUsingSimNet() {
		return networkManager.isSimNet();
	}

	public UserManager getUserManager() {
		if (userManager == null) {
			userManager = new UserManager(this,getContext());
		}
		return userManager;
	}

	public boolean isStarted() {
		// False before startup and after shutdown, because app is null then.
		return app != null && app.isStarted();
	}

	public void setUserId(long userId) {
		// Must be set before the content providers are first created, since each provider takes
		// userId at construction and keeps it until destroyContentProvider.
		this.userId = userId;
	}

	public UserContentProvider getUserContentProvider() {
		if (userContentProvider == null) {
			// The provider is built directly instead of by the system, so attachInfo and onCreate
			// are called here by hand.
			userContentProvider = new UserContentProvider(userId);
			userContentProvider.attachInfo(mContext, null);
			userContentProvider.onCreate();
		}
		return userContentProvider;
	}
	public SipContentProvider getSipContentProvider() {
		if (sipContentProvider == null) {
			sipContentProvider = new SipContentProvider(userId);
			sipContentProvider.attachInfo(mContext, null);
			sipContentProvider.onCreate();
		}
		return sipContentProvider;
	}
	
	/**
	 * 从SipContext中获取登录的用户
	 * @return 登录的用户
	 */
	public String getLoginUser() {
		// Empty string when no account exists.
		String user = "";
		try {
			if (mAccount != null) {
				user = mAccount.getTel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * 从SipContext中获取登录的密码
	 * @return 登录的密码
	 */
	public String getLoginPass() {
		String pass = "";
		try {
			if (mAccount != null) {
				pass = mAccount.getPass();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pass;
	}

	public synchronized void shutdown() {
		SCLog.e(TAG, "shutdown()");
		// Stops the timer and the Bluetooth receiver and closes the providers before
		// deinitializing the library; clearing the SCEndPoint callback last stops endpoint events
		// from reaching this instance.
		clockManager.destroy();
		bluetoothManager.unregister(mContext);
		destroyContentProvider();
		if (app != null) {
			app.deinit();
			app = null;
		}
		SCEndPoint.callBack = null;
	}

	/**
	 * Config built by the most recent loginToSip; the delayed create reads this field, so a newer
	 * login inside the delay changes what gets created.
	 */
	private AccountConfig mAccCfg;
	public synchronized boolean loginToSip(String user, String pass, String serverIp, int port) {
		return loginToSip(user,pass,serverIp,port,false);
	}
	
	/** 重新登录sip
	 * @param user
	 * @param pass
	 * @param serverIp
	 * @param port
	 * @return 是否执行了登录
	 */
	public synchronized boolean reloginToSip(String user, String pass, String serverIp, int port, boolean openTls) {
		// Relogs only after at least one successful registration and only when no attempt is in
		// flight, so a first login has to go through loginToSip; the timer is cancelled here and
		// restarted by loginToSip.
		if (!inRegistering.get()&&hasSuccessRegister()) {
			Log.e(TAG, "reloginToSip()");
			networkManager.sendAccountChangeBroadcast(mContext, "音视频通话服务重新连接");
			// removeAccount leaves inRegistering false, and loginToSip then sets it again for the
			// new attempt.
			removeAccount();
			clockManager.cancel();
			return loginToSip(user,pass,serverIp,port,openTls);
		} else {
			Log.e(TAG, "reloginToSip() return false");
			return false;
		}
	}
	
	/** 登录sip 
	 * @param user
	 * @param pass
	 * @param serverIp
	 * @param port
	 * @return 是否执行了登录
	 */
	public synchronized boolean loginToSip(String user, String pass, String serverIp, int port, boolean openTls) {
		Log.e(TAG, "loginToSip() " +serverIp+","+port + " ," +openTls);
		
		// Marks an attempt in flight before the account exists, so concurrent reRegister calls
		// back off.
		inRegistering.getAndSet(true);
		
		mAccCfg = new AccountConfig();
		AuthCredInfoVector creds = mAccCfg.getSipConfig().getAuthCreds();
		creds.clear();
		// Credentials are added only when both user and password are non-empty; otherwise the
		// account is configured with no digest credentials.
		if (user.length() != 0 && pass.length() != 0) {
			// Realm "*" makes the credential apply to any realm the server challenges with; data
			// type 0 means the password is given in plain form.
			creds.add(new AuthCredInfo("Digest", "*", user,
					0, pass));
		}
		mAccCfg.setIdUri("sip:" + user + "@" + serverIp);

		mAccCfg.getRegConfig().setRegistrarUri("sip:" + serverIp);
		// Registration expires after 60 s and is refreshed 12 s before it expires.
		mAccCfg.getRegConfig().setTimeoutSec(60);
		mAccCfg.getRegConfig().setDelayBeforeRefreshSec(12);
		StringVector proxies = mAccCfg.getSipConfig().getProxies();
		proxies.clear();
		// Outbound proxy, for example host h and port 5061 with TLS gives
		// sip:h:5061;transport=tls;hide.
		String proxy = "sip:" + serverIp + ":" + port;
		if (openTls) {
			proxy += ";transport=tls;hide";
		}
		if (proxy.length() != 0)
			proxies.add(proxy);

		/* Enable ICE for this account */
		mAccCfg.getNatConfig().setIceEnabled(true);

		mAccCfg.getVideoConfig().setAutoTransmitOutgoing(true);
		mAccCfg.getVideoConfig().setAutoShowIncoming(true);
		// An older account is unregistered and deleted first, so only one account exists at a
		// time.
		if (mAccount != null) {
			removeAccount();
			mAccount = null;
		}
		mAccount = new SCAccount(mAccCfg,this,serverIp,port,user,pass);
		// Native account creation is deferred 500 ms on a Handler bound to the calling thread's
		// Looper, so this method needs a thread with a Looper, and it returns true before the
		// account actually exists.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mAccount.create(mAccCfg);
				} catch (Exception e) {
					// A failed create leaves mAccount null, which sends later calls down the
					// reRegister path.
					mAccount = null;
					setInRegistering(false);
					e.printStackTrace();
				}
			}
		}, 500);
		
		// Hands the periodic checker to ClockManager with 18000 ms values; each run compares
		// registration age with reRegisterCheckTime.
		clockManager.start(reRegisteThread, 18000L, 18000L);
		return true;
	}

	/**
	 * Hangs up any current session, then unregisters and deletes the account; unlike logoutSip, it
	 * leaves hasSuccessRegister and the timer as they are, so relogin stays possible.
	 */
	public void removeAccount() {
		isRegistered = false;
		setInRegistering(true);
		if (mAccount != null) {
			synchronized (accountLock) {
				// Checked again inside accountLock, so two threads cannot both delete the same
				// account.
				if (mAccount != null) {
					String pjsipSymlrThreadName = Thread.currentThread().getName();
					libRegisterThread(pjsipSymlrThreadName);
					try {
						if (mCurrentSession != null) {
							mCurrentSession.hangUpCall("account remove");
							removeCurrentSession();
						}
						// Unregister failures are only printed; deletion still goes ahead.
						mAccount.setRegistration(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.e(TAG, "removeAccount()");
					mAccount.delete();
					mAccount = null;
				}
			}
		}
		setInRegistering(false);
	}
	
	/**
	 * Full logout: it also clears hasSuccessRegister and cancels the timer, so neither the
	 * periodic check nor reloginToSip logs back in until loginToSip runs again.
	 */
	public void logoutSip() {
		isRegistered = false;
		hasSuccessRegister = false;
		clockManager.cancel();
		setInRegistering(true);
		if (mAccount != null) {
			synchronized (accountLock) {
				if (mAccount != null) {
					String pjsipSymlrThreadName = Thread.currentThread().getName();
					libRegisterThread(pjsipSymlrThreadName);
					try {
						if (mCurrentSession != null) {
							mCurrentSession.hangUpCall("logout sip");
							removeCurrentSession();
						}
						mAccount.setRegistration(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.e(TAG, "logoutSip()");
					mAccount.delete();
					mAccount = null;
				}
			}
		}
		setInRegistering(false);
	}
	
	public void destroyContentProvider() {
		// Each provider is shut down and nulled, so the next getter builds a new one, for example
		// with a new userId.
		if (sipContentProvider != null) {
			sipContentProvider.shutdown();
			sipContentProvider = null;
		}
		if (meetingContentProvider != null) {
			meetingContentProvider.shutdown();
			meetingContentProvider = null;
		}
		if (userContentProvider != null) {
			userContentProvider.shutdown();
			userContentProvider = null;
		}
	}

	/**
	 * Guards the account during deletion and re-registration, so removeAccount, logoutSip and
	 * reRegister do not act on it at the same time.
	 */
	private final Object accountLock = new Object();

	public SipConfigurationService getConfigurationService() {
		return mSipConfigurationService;
	}
	public SipHistoryService getSipHistoryService() {
		return mSipHistoryService;
	}
	public SipSession getCurrentSession() {
		return mCurrentSession;
	}
	public void setCurrentSession(SipSession session) {
		this.mCurrentSession = session;
	}

	public void removeCurrentSession() {
		Log.e(TAG,"removeCurrentSession 111"+Log.getStackTraceString(new Throwable("removeCurrentSession 222")));
		if (mCurrentSession == null) {
			return;
		}
		// The session is destroyed before the field is cleared; a second call finds null and
		// returns.
		mCurrentSession.destroy();
		mCurrentSession = null;
	}

	public void libRegisterThread(String pjsipSymlrThreadName) {
		try {
			// Uses the static endpoint; any exception is only printed, and the caller goes on.
			SipApp.ep.libRegisterThread(pjsipSymlrThreadName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 客户端访问系统扬声器打开或关闭回调方法
	 * Description:
	 * @param bool true 打开 fasle关闭
	 */
	public void setSpeakerphoneOn(boolean bool) {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int mode = audioManager.getMode();
		String modeStr = "Unknow Mode";
		// The mode switch only builds a label for the log line.
		switch (mode) {
			case AudioManager.MODE_NORMAL:
				modeStr = "AudioManager.MODE_NORMAL";
				break;
			case AudioManager.MODE_CURRENT:
				modeStr = "AudioManager.MODE_CURRENT";
				break;
			case AudioManager.MODE_IN_CALL:
				modeStr = "AudioManager.MODE_IN_CALL";
				break;

			case AudioManager.MODE_IN_COMMUNICATION:
				modeStr = "AudioManager.MODE_IN_COMMUNICATION";
				break;

			case AudioManager.MODE_INVALID:
				modeStr = "AudioManager.MODE_INVALID";
				break;

			case AudioManager.MODE_RINGTONE:
				modeStr = "AudioManager.MODE_RINGTONE";
				break;

			default:
				modeStr = "Unknow Mode";
				break;
		}
		SCLog.i(TAG,"setSpeakerphoneOn open = "+bool+" mode = " + modeStr);
		audioManager.setSpeakerphoneOn(bool);
		if (audioManager.isSpeakerphoneOn()) {
			Log.i(TAG, "打开扬声器");
		} else {
			Log.i(TAG, "关闭扬声器");
		}
		// Stores the requested state, not the one read back, so isSpeakerOn() keeps re-applying
		// it.
		this.isSpeakerOn = bool;
	}
	
	/**
	 *  调节音频麦克风的发送音量
	 */
	private float rxLevel = 1;
	/**
	 * Changes the transmit level of the capture device media; a missing capture media is skipped
	 * and errors are only logged.
	 */
	public void adjustMic(float value) {
		try {
			AudDevManager audDevManager = Endpoint.instance().audDevManager();
			AudioMedia audioMedia = audDevManager.getCaptureDevMedia();
			if (audioMedia != null) {
				audioMedia.adjustTxLevel(value);
				Log.i(TAG, "adjustMic value :" + value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, " adjustMic error");
		}
	}

	/**
	 *  获取音频麦克风的音量大小
	 */
	public float getCurrentVolume() {
		float level = -1;
		try {
			AudDevManager audDevManager = Endpoint.instance().audDevManager();
			AudioMedia audioMedia = audDevManager.getCaptureDevMedia();
			if (audioMedia != null) {
				level = audioMedia.getRxLevel();
				Log.e(TAG, " handle off");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " handle off level error!!!");
		}
		// A level of 1e-6 or less, including the -1 left when the lookup fails, falls back to
		// rxLevel, the last value given to adjustVolume (1 at start).
		if (level <= 1e-6) {
			level = rxLevel;
		}
		return level;
	}

	/**
	 *  调节音频麦克风的接收音量
	 */
	public void adjustVolume(float level) {
		try {
			AudDevManager audDevManager = Endpoint.instance().audDevManager();
			AudioMedia audioMedia = audDevManager.getCaptureDevMedia();
			// There is no null check here: a missing capture media throws, the exception is caught
			// below, and rxLevel changes only when the level was accepted.
			audioMedia.adjustRxLevel(level);
			this.rxLevel = level;
			Log.e("VOLUME","adjust level :"+level);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mic mute handle
	 * @param isOpen
	 */
	public void setMicrophoneMute(boolean isOpen) {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Passing true mutes the microphone, and the log labels follow that meaning.
		audioManager.setMicrophoneMute(isOpen);
		if (isOpen) {
			Log.i(TAG, "MIC" + "关闭");
		} else {
			Log.i(TAG, "MIC" + "打开");
		}
	}

	public boolean isVolumeSilent() {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Counts as silent only when the music stream volume is exactly 0.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	private int oldVolume = -1;
	public void setVolumeSilent(boolean isSilent) {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		int before = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: with volume 7, isSilent true sets it to 0 and remembers 7; isSilent false then
		// restores 7 and resets the marker to -1. Unmuting with nothing stored does nothing, and
		// muting an already silent stream stores nothing.
		if (isSilent && before != 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,AudioManager.FLAG_SHOW_UI);
			oldVolume = before;
		} else if (!isSilent && oldVolume != -1) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume,AudioManager.FLAG_SHOW_UI);
			oldVolume = -1;
		}
	}

	public boolean isSpeakerOn() {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Reading also corrects: if the system speaker state differs from the stored one, it is
		// forced back before the result is returned.
		if (audioManager.isSpeakerphoneOn() != isSpeakerOn) {
			audioManager.setSpeakerphoneOn(isSpeakerOn);
		}
		SCLog.e(TAG,"isSpeakerOn "+audioManager.isSpeakerphoneOn());
		return audioManager.isSpeakerphoneOn();
	}

	public boolean isMicrophoneMute() {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMicrophoneMute();
	}

	public void onVolumeChanged(boolean upOrDown) {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		if (upOrDown) {
			audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.AUDIOFOCUS_NONE);
		} else {
			audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.AUDIOFOCUS_NONE);
		}
	}

	public void setMaxVolume() {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Sets the voice-call stream to its maximum, with no UI flags.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,maxVolume, 0);
	}

	/**
	 * Reaches the Ringtone's private mLocalPlayer MediaPlayer by reflection to turn on looping, so
	 * the ring repeats until stopRing; when the field does not exist, the exception is printed and
	 * looping is not set.
	 */
	private void setRingtoneRepeat(Ringtone ringtone) {
		try {
			Field fields = Ringtone.class.getDeclaredField("mLocalPlayer");
			fields.setAccessible(true);
			MediaPlayer mp = (MediaPlayer) fields.get(ringtone);
			mp.setLooping(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	public void startRing() {
		// The player, speakerphone and ringtone audio mode are set up only on the first call after
		// stopRing; later calls replay the same player.
		if (mRingtonePlayer == null) {
			try {
				mRingtonePlayer = RingtoneManager.getRingtone(
						mContext,
						Settings.System.DEFAULT_RINGTONE_URI);
				AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_RINGTONE);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		if (mRingtonePlayer != null) {
			synchronized (mRingtonePlayer) {
				try {
					AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					Log.w(TAG,"startRing audio mode = "+audioManager.getMode());
					setRingtoneRepeat(mRingtonePlayer);
					mRingtonePlayer.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void startVibrator() {
		if (mVibrator == null) {
			mVibrator = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		if (mVibrator != null) {
			synchronized (mVibrator) {
				// 加入震动先等待500再震动800，如此重复
				long[] vibe = { 500, 800, 500, 800 };
				// Repeat index 0 restarts the pattern from its start, so the vibration continues
				// until stopVibrator.
				mVibrator.vibrate(vibe, 0);
			}
		}
	}

	public void stopVibrator() {
		if (mVibrator != null) {
			synchronized (mVibrator) {
				mVibrator.cancel();
				// Nulled so the next startVibrator fetches the service again.
				mVibrator = null;
			}
		}
	}

	public void stopRing() {
		if (mRingtonePlayer != null) {
			synchronized (mRingtonePlayer) {
				if (mRingtonePlayer != null) {
					mRingtonePlayer.stop();
					// Nulling the player makes the next startRing fetch a fresh ringtone and set
					// the speaker and ringtone mode again.
					mRingtonePlayer = null;
				}
			}
		}
	}

	public void startRingBackTone() {
		if (mRingBackPlayer == null) {
			try {
				// Tone generator on the voice-call stream at volume 100 of a 0 to 100 scale;
				// creation can throw RuntimeException, and then no ringback tone plays.
				mRingBackPlayer = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
			} catch (RuntimeException e) {
				Log.w(TAG,
						"Exception caught while creating local tone generator: "+ e);
				mRingBackPlayer = null;
			}
		}
		if (mRingBackPlayer != null) {
			synchronized (mRingBackPlayer) {
				if (mRingBackPlayer != null) {
					mRingBackPlayer.startTone(ToneGenerator.TONE_SUP_RINGTONE);
				}

			}
		}
	}

	public void stopRingBackTone() {
		if (mRingBackPlayer != null) {
			mRingBackPlayer.stopTone();
			// Released and nulled, so every startRingBackTone after a stop builds a new generator.
			mRingBackPlayer.release();
			mRingBackPlayer = null;
		}
	}

	public void reRegister() {
		reRegister(false);
	}

	/**
	 * Takes one of two paths. Unforced with a usable account, it resends the registration on that
	 * account; otherwise it rebuilds the account through reloginToSip with the stored settings. It
	 * does nothing without network or while an attempt is in flight.
	 */
	public void reRegister(boolean force) {
		Log.e(TAG, "reRegister("+force+")"+Log.getStackTraceString(new Throwable("reRegister")));
		if (!networkManager.isConnected()) {
			SCLog.e(TAG, "reRegister cancel : no network");
			return;
		}
		if (inRegistering.get()) {//已经在重新登录了
			SCLog.e(TAG, "reRegister cancel : inRegistering");
			return;
		}

		boolean useLastAccount = false;
		// Fast path that keeps the current account and only sets registration back on.
		if (!force && mAccount != null && mAccount.isAvailable()) {
			synchronized (accountLock) {
				if (mAccount != null && mAccount.isAvailable()) {
					String pjsipSymlrThreadName = Thread.currentThread().getName();
					libRegisterThread(pjsipSymlrThreadName);
					try {
						Log.e(TAG,"mAccount.setRegistration(true)");
						setInRegistering(true);
						mAccount.setRegistration(true);
						useLastAccount = true;
					} catch (Exception e) {
						e.printStackTrace();
						// If the registration call throws, the flag is cleared and the method
						// falls through to the rebuild path.
						setInRegistering(false);
					}
				}
			}
		}
		if (useLastAccount) {
			SCLog.e(TAG, "reRegister use last account");
			return;
		}

		// A forced rebuild drops the current session, while an unforced one gives up as long as a
		// call is active.
		if (force && getCurrentSession() != null) {
			removeCurrentSession();
		} else if (getCurrentSession() != null) {
			SCLog.e(TAG, "reRegister cancel : currentSession != null");
			return;
		}
		SCLog.e(TAG, "reRegister start");

		Log.w(TAG, "reRegister method : "+Log.getStackTraceString(new Throwable()));

		SipConfigurationService configurationService = getConfigurationService();
		String user = configurationService.getString("USERNAME.SipConfigurationEntry", "");
		String pass = configurationService.getString("PASSWORD.SipConfigurationEntry", "");
		String serverIp = configurationService.getString("HOST.SipConfigurationEntry", "");
		int port = configurationService.getInt("PORT.SipConfigurationEntry", 0);
		boolean openTls = configurationService.getBoolean("OPEN_TLS.SipConfigurationEntry", false);

		// Gives up only when all four values are empty; any one of them being set is enough to
		// attempt a relogin.
		if (TextUtils.isEmpty(user)
				&& TextUtils.isEmpty(pass)
				&& TextUtils.isEmpty(serverIp)
				&& port == 0) {// 配置为空，不执行sip服务
			return;
		}
		// reloginToSip still needs a previous successful registration, so this path never performs
		// a first login.
		reloginToSip(user, pass, serverIp, port,openTls);
	}

	private volatile boolean hasSuccessRegister = false;//是否曾经注册成功
	/**
	 * Time in ms supplied through updateRegisterTime; it stays 0 until then, so the age check is
	 * true at once.
	 */
	private long lastRegisterTime = 0;
	public boolean hasSuccessRegister() {
		return hasSuccessRegister;
	}
	public void checkTimeoutAndRegister() {
		//曾经注册成功后，定时检查连接情况，必要时重新注册
		long delTime = System.currentTimeMillis()-lastRegisterTime;
		SCLog.e(TAG,"has:"+hasSuccessRegister+";isR:"+isRegistered+";dur:"+delTime);
		// Re-registers only after a previous success, and only when currently unregistered or when
		// the last registration is older than reRegisterCheckTime. Example: a registration at t
		// checked at t+61 s gives 61000 > 60000, so reRegister runs if the network is up and no
		// call is active.
		if (hasSuccessRegister && (!isRegistered || delTime > reRegisterCheckTime)) {
			if (NetworkManager.isNetConnected(mContext)) {
				SCLog.e(TAG, "reRegister by reRegisteThread session="+ getCurrentSession());
				if (getCurrentSession() == null) {
					reRegister();
				}
			}
		}
		// Only logs when offline; nothing else is done here.
		if (!NetworkManager.isNetConnected(mContext)) {
			SCLog.e(TAG,"network unreachable");
		}
	}

	/**
	 * Runnable handed to ClockManager by loginToSip.
	 */
	private Runnable reRegisteThread = new Runnable() {
		public void run() {
			checkTimeoutAndRegister();
		}
	};
	/**
	 * Age in ms (60 s) after which even a registered account is refreshed by the periodic check.
	 */
	private static long reRegisterCheckTime = 60*1000;

	public void updateRegisterTime(long lastRegisterTime) {
		this.lastRegisterTime = lastRegisterTime;
	}

	public void makeMeeting(String meetingRoomId, boolean isAudio, String pstnNum) {
		makeMeeting(meetingRoomId, isAudio, pstnNum,false);
	}
	/**
	 * Starts a meeting by dialing the room id as a SIP user with a Call-Info header, and the
	 * caller becomes host. The checks run in order (usable account, no active call, registered),
	 * and the first and third trigger reRegister.
	 */
	public void makeMeeting(String meetingRoomId, boolean isAudio, String pstnNum,boolean isMultiVideo) {
		if (mAccount == null || !mAccount.isAvailable()) {
			ToastUtil.showToast(mContext, "用户需要重新登陆 正在登陆");
			reRegister();
			return;
		}
		if (mCurrentSession != null) {
			ToastUtil.showToast(mContext, "正在通话中");
			return;
		}
		if (!isRegistered) {
			ToastUtil.showToast(mContext, "用户需要重新登陆 正在登陆");
			reRegister();
			return;
		}

		CallOpParam prm = new CallOpParam(false);
		CallSetting opt = prm.getOpt();
		opt.setAudioCount(1);
		prm.setOpt(opt);

		SipHeaderVector headers = prm.getTxOption().getHeaders();
		SipHeader header = new SipHeader();
		header.setHName("Call-Info");
		// When the voice-meeting flag is set, media=close is sent and isMultiVideo is ignored;
		// otherwise media=open, with meet_type=multi_screen only when both isAudio and
		// isMultiVideo are true. Example: pstnNum 100 with both flags true gives
		// type=JK_MEET;media=open;meet_type=multi_screen;pstn=100.
		if(getConfigurationService().getBoolean("MEETING_VOICESipConfigurationEntry",false)){
			header.setHValue("type=JK_MEET;media=close;pstn="+pstnNum);
		}else{
			//是否支持多路视频：多路时增加 meet_type=multi_screen
			if (isAudio && isMultiVideo) {
				header.setHValue("type=JK_MEET;media=open;meet_type=multi_screen;pstn=" + pstnNum);
			} else {
				header.setHValue("type=JK_MEET;media=open;pstn=" + pstnNum);
			}
		}
		headers.add(header);
		prm.getTxOption().setHeaders(headers);
		String sipUri = "sip:" + meetingRoomId + "@" + mAccount.getServer();
		mCurrentSession = new SipSession(new SipCall(mAccount, -1,this,isAudio));
		mCurrentSession.setMeeting(true);
		mCurrentSession.setHost(true);
		mCurrentSession.setMultiVideo(isMultiVideo);
		setCurrentSession(mCurrentSession);
		if (!mCurrentSession.createOutgoingCall(sipUri, prm)) {
			removeCurrentSession();
			SCLog.w(TAG,"发起呼叫失败！"+ sipUri);
			Toast.makeText(getContext(), "发起呼叫失败！" + sipUri, Toast.LENGTH_LONG).show();
			return;
		} else {
			if (mCurrentSession != null) {
				mCurrentSession.setMeeting(true);
				mCurrentSession.setHost(true);
			}
		}
		// Unmutes the microphone once dialing has started, so a meeting does not start muted from
		// an earlier call.
		setMicrophoneMute(false);
	}

	public MeetingHistoryManager getMeetingHistoryManager() {
		if (meetingHistoryManager == null) {
			meetingHistoryManager = new MeetingHistoryManager(mContext,this);
		}
		return meetingHistoryManager;
	}

	public MeetingContentProvider getMeetingContentProvider() {
		if (meetingContentProvider == null) {
			meetingContentProvider = new MeetingContentProvider(userId);
			meetingContentProvider.attachInfo(mContext, null);
			meetingContentProvider.onCreate();
		}
		return meetingContentProvider;
	}

	/**
	 * Defaults to 0; providers built before setUserId use that value.
	 */
	private long userId = 0;

	/**
	 * videoManager 实例
	 */
	private VideoManager videoManager;
	VideoMultiManager videoMultiManager;

	/**
	 * Created once under the SipContext class lock, the same lock used by the other lazily created
	 * managers.
	 */
	public VideoManager getVideoManager() {
		if (videoManager == null) {
			synchronized (SipContext.class) {
				if (videoManager == null) {
					videoManager = new VideoManager(this);
				}
			}
		}
		return videoManager;
	}
	public VideoMultiManager getVideoMultiManager() {
		if (videoMultiManager == null) {
			synchronized (SipContext.class) {
				if (videoMultiManager == null) {
					videoMultiManager = new VideoMultiManager(this);
				}
			}
		}
		return videoMultiManager;
	}

	/**
	 * meetingManager 实例
	 */
	private MeetingManager meetingManager;

	/**
	 * The activity argument is not used; the same manager is returned until meetingStop destroys
	 * it.
	 */
	public MeetingManager getMeetingManager(Activity activity) {
		if (meetingManager == null) {
			synchronized (SipContext.class) {
				if (meetingManager == null) {
					meetingManager = new MeetingManager(this);
				}
			}
		}
		return meetingManager;
	}

	/**
	 * Destroys and clears the manager, so the next getMeetingManager builds a new one.
	 */
	public void meetingStop() {
		if (meetingManager != null) {
			synchronized (SipContext.class) {
				if (meetingManager != null) {
					meetingManager.destroy();
					meetingManager = null;
				}
			}
		}
	}

	/**
	 * 监控呼叫
	 * @param numberToCall
	 */
	public void makeSurveillanceCall(String numberToCall) {
		// Places a video call marked as surveillance, with a Call-Info header holding the JSON of
		// a CallInfo whose calltype is monitor_video; without an account it triggers reRegister
		// instead.
		String newNumber = StringUtils.filterNumber(numberToCall);
		if (TextUtils.isEmpty(newNumber)){
			Toast.makeText(getContext(), "呼叫的号码无效！", Toast.LENGTH_LONG).show();
			return;
		}
		if (mAccount == null) {
			ToastUtil.showToast(mContext,"用户需要重新登陆 正在登陆");
			reRegister();
			return;
		}
		String sipUri = "sip:" + newNumber + "@" + mAccount.getServer();
		if (mAccount.getTel().equals(newNumber)) {
			ToastUtil.showToast(mContext,"不能拨打自己");
			return;
		}
		//未注册
		if (!isRegistered) {
			ToastUtil.showToast(mContext,"用户需要重新登陆 正在登陆");
			reRegister();
			return;
		}
		CallOpParam prm = new CallOpParam(false);
		CallSetting opt = prm.getOpt();
		opt.setAudioCount(1);
		prm.setOpt(opt);
		SipHeaderVector headers = prm.getTxOption().getHeaders();
		SipHeader header = new SipHeader();
		header.setHName("Call-Info");
		CallInfo callInfo = new CallInfo();
		callInfo.setCalltype("monitor_video");
		// Gson turns the CallInfo fields into the header value.
		String callinfo = new Gson().toJson(callInfo);
		header.setHValue(callinfo);
		headers.add(header);
		prm.getTxOption().setHeaders(headers);
		// The video flag is always true for monitoring calls.
		mCurrentSession = new SipSession(new SipCall(mAccount, -1,this,true));
		setCurrentSession(mCurrentSession);
		mCurrentSession.setSurveillance(true);
		if (!mCurrentSession.createOutgoingCall(sipUri, prm)) {
			removeCurrentSession();
			SCLog.w(TAG,"发起呼叫失败！"+ sipUri);
			Toast.makeText(getContext(), "发起呼叫失败！" + sipUri, Toast.LENGTH_LONG).show();
		}
	}

	public boolean isLibRegister() {
		// Asks the static endpoint whether the current thread is registered with pjsip.
		return SipApp.ep.libIsThreadRegistered();
	}
	/**
	 * 发送及时消息
	 * @param tel
	 * @param content
	 * @param contentType
	 * @return 是否发送成功
	 */
	public boolean sendMessage(String tel,String content,String contentType){
		// Sends one SIP MESSAGE through a temporary non-subscribing buddy that is created, used
		// and deleted for each call; returns false on any exception, including when no account
		// exists.
		if (!isLibRegister()) {
			libRegisterThread(Thread.currentThread().getName());
		}
		// A trailing CRLF is appended to every body before sending.
		content+= "\r\n";
		SendInstantMessageParam param = new SendInstantMessageParam();
		param.setContentType(contentType);
		param.setContent(content);
		boolean sendOk = false;
		try {
			BuddyConfig buddyConfig = new BuddyConfig();
			buddyConfig.setUri("<sip:" + tel + "@" + getAccount().getServer() + ">");
			buddyConfig.setSubscribe(false);
			SipBuddy sipBuddy = new SipBuddy(this);
			try {
				sipBuddy.create(getAccount(), buddyConfig);
				sipBuddy.sendInstantMessage(param);
			} finally {
				sipBuddy.delete();
			}
			sendOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendOk;
	}

	public void sendCloudPlatform(CloudPlatformMessageCmd cloudCmd, String tel) {
		// A null command or an empty filtered number only shows a toast and sends nothing.
		if (cloudCmd == null) {
			ToastUtil.showToast(getContext(),"请双击中间按钮，设置预置点位");
			return;
		}
		String newNumber = StringUtils.filterNumber(tel);
		if (TextUtils.isEmpty(newNumber)){
			ToastUtil.showToast(getContext(),"号码为空，无法执行云台命令");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// Body is {"op":"ptz","cmd":...}, where cmd is whatever cloudCmd.toJson returns; a
			// JSONException is printed and the partly filled object is still sent.
			jsonObject.put("op", "ptz");
			jsonObject.put("cmd", cloudCmd.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendMessage(newNumber,jsonObject.toString(),"application/xml");
	}
	/**
	 * Endpoint callbacks, installed by startup and removed by shutdown.
	 */
	private SCEndPoint.CallBack scEndPointCallBack = new SCEndPoint.CallBack() {
		@Override
		public void multiScreen(boolean supportMultiScreen) {
			SCLog.i(TAG,"111 support-multi-screen supportMultiScreen="+ isSupportMultiScreen());
			setSupportMultiScreen(supportMultiScreen);
			SCLog.d(TAG,"222  support-multi-screen supportMultiScreen="+ isSupportMultiScreen());
		}

		@Override
		public void sendMsg603(String reason) {
			// The hang-up is delayed 1 s on scEndPointHandler and acts on whichever session is
			// current at that moment.
			scEndPointHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SCLog.e(TAG,"SCEndPoint.CallBack.sendMsg603 : currentSession["+(getCurrentSession() != null)+"] msg="+ reason);
					if (getCurrentSession() != null) {
						SCLog.e(TAG,"sipSession SCEndPoint.CallBack msg="+ reason);
						getCurrentSession().hangUpCall(reason);
					}
				}
			}, 1000);
		}

		@Override
		public void checkBye(String remoteDisplayName, String callID, boolean isClientInitiative) {
			SipSession session = getCurrentSession();
			// Hangs up only if the session matches the BYE: same call id, still in a call, and
			// either no display name given or a matching one.
			if (session != null && (remoteDisplayName == null || TextUtils.equals(session.getRemotePartyDisplayName(), remoteDisplayName))
					&& TextUtils.equals(session.getCallIDString(),callID) && session.isInCall()) {
				SCLog.e(TAG,"sipSession hangUpCall SCEndPoint.CallBack checkBye("+remoteDisplayName+", "+ callID +", "+isClientInitiative+")");
				getCurrentSession().hangUpCall("pjsip send bye but BroadcastReceiver do not receive TERMINATED");
			}
		}

		@Override
		public boolean localAudioUseUdp() {
			// Audio uses UDP unless configured otherwise, while video below does not use UDP
			// unless configured.
			return mSipConfigurationService.getBoolean("GENERAL_USE_UDP_TRANS_AUDIOSipConfigurationEntry",true);
		}

		@Override
		public boolean localVideoUseUdp() {
			boolean useUdp = mSipConfigurationService.getBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry",false);
			Log.d(TAG,"localVideoUseUdp isUdp="+useUdp);
			return useUdp;
		}

		@Override//多路，是否支持
		public int getLocalVideoTransPort() {
			// Picks the multi-video manager's UDP port for multi-video sessions and the single
			// VideoManager's port otherwise; a current session is expected here.
			if (getCurrentSession().isMultiVideo()) {
				return getVideoMultiManager().getLocalUdpPort();
			}
			return getVideoManager().getLocalUdpPort();
		}
	};
	/**
	 * Handler bound to the Looper of the thread that builds this object, so delayed 603 hang-ups
	 * run on that thread.
	 */
	private Handler scEndPointHandler = new Handler();
	/**
	 * Set only through the endpoint's multiScreen callback; false until that fires.
	 */
	private  boolean supportMultiScreen=false;
	public boolean isSupportMultiScreen() {
		return supportMultiScreen;
	}

	private void setSupportMultiScreen(boolean supportMultiScreen) {
		this.supportMultiScreen = supportMultiScreen;
	}
}
